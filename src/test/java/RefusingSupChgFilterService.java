/*
 * Refuses only supplier id 999; the message names the id even when the check succeeds.
 */
import java.util.HashMap;
import java.util.Map;

import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * A test extension that refuses supplier registration 999.
 */
public class RefusingSupChgFilterService implements ISupChgFilterService {
	@Override
	public Map<String, Object> supplierChgFilter(long supplierId) {
		Map<String, Object> result = new HashMap<>(2);
		// 999 matches the registration that the save test expects to be refused.
		result.put("success", supplierId != 999L);
		result.put("message", "refused " + supplierId);
		return result;
	}
}
