/*
 * Renames each bill's supplier to the bill's enterprise name. Bills without a supplier reference
 * or with a blank enterprise are skipped, and the supplier is reloaded from srm_supplier by id and
 * saved only when its stored name differs.
 */
package kd.scm.adm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AdmCommonUtils {
	/**
	 * 供应商名称与注册资料的企业名称不同时，更新供应商名称
	 */
	public static void updateEnterpriseNames(DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			DynamicObject supplier = bill.getDynamicObject("supplier");
			String enterprise = bill.getString("enterprise");
			if (supplier == null || StringUtils.isBlank(enterprise)) {
				continue;
			}
			DynamicObject[] suppliers = BusinessDataServiceHelper.load(new Object[] {supplier.getPkValue()}, EntityMetadataCache.getDataEntityType("srm_supplier"));
			for (DynamicObject record : suppliers) {
				if (!StringUtils.equals(enterprise, record.getString("name"))) {
					record.set("name", enterprise);
					SaveServiceHelper.save(new DynamicObject[] {record});
				}
			}
		}
	}
}
