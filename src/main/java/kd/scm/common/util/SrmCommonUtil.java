/*
 * Writes one srm_auditinfo record per call and saves it at once. It copies the bill's id, entity
 * name, audit status and opinion, and stamps the request's user and the current time.
 */
package kd.scm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrmCommonUtil {
	/**
	 * 记录单据的审核信息：审核状态、审核意见、操作人和时间
	 */
	public static void recordAuditInfo(DynamicObject bill) {
		DynamicObject auditInfo = new DynamicObject(EntityMetadataCache.getDataEntityType("srm_auditinfo"));
		auditInfo.set("billid", bill.getPkValue());
		auditInfo.set("entitytype", bill.getDataEntityType().getName());
		auditInfo.set("auditstatus", bill.get("auditstatus"));
		auditInfo.set("auditopinion", bill.get("auditopinion"));
		// The user is whatever the request context holds, or null if none was set.
		auditInfo.set("user", RequestContext.get().getUserId());
		auditInfo.set("auditdate", TimeServiceHelper.now());
		SaveServiceHelper.save(new DynamicObject[] {auditInfo});
	}
}
