/*
 * Writes the given flag into haveconfirm on the srm_issuerfi records the bills reference, loading
 * and saving them as one batch.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SupplierUtil {
	/**
	 * 反写发放RFI是否回应：只处理发放RFI ID有值的单据
	 */
	public static void setIssuerfiHaveconfirm(DynamicObject[] bills, String number) {
		List<Object> issuerfiIds = new ArrayList<>(bills.length);
		for (DynamicObject bill : bills) {
			String issuerfiid = bill.getString("issuerfiid");
			if (StringUtils.isNotBlank(issuerfiid)) {
				// Blank ids are skipped, and a non-numeric id throws NumberFormatException.
				issuerfiIds.add(Long.valueOf(issuerfiid));
			}
		}
		// With no referenced record there is no load and no save.
		if (issuerfiIds.isEmpty()) {
			return;
		}
		DynamicObject[] issuerfis = BusinessDataServiceHelper.load(issuerfiIds.toArray(), EntityMetadataCache.getDataEntityType("srm_issuerfi"));
		for (DynamicObject issuerfi : issuerfis) {
			issuerfi.set("haveconfirm", number);
		}
		SaveServiceHelper.save(issuerfis);
	}
}
