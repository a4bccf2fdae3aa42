/*
 * Accepts every supplier change check: the result has success true and an empty message, whatever
 * the id.
 */
package kd.scm.common.task;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * 无扩展时的默认实现：全部通过
 */
public class SupChgFilterDefService implements ISupChgFilterService {
	@Override
	public Map<String, Object> supplierChgFilter(long supplierId) {
		Map<String, Object> result = new HashMap<>(2);
		result.put("success", Boolean.TRUE);
		result.put("message", "");
		return result;
	}
}
