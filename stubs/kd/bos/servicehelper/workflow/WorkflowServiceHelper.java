// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper.workflow;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * No workflow engine is rebuilt: each started process is stored as a record of wf_processinstance.
 */
public class WorkflowServiceHelper {
	public static void tryTriggerProcess(String pk, String operation, String entity, Map<String, Object> variables) {
		DynamicObject process = new DynamicObject(EntityMetadataCache.getDataEntityType("wf_processinstance"));
		process.set("entity", entity);
		process.set("billid", pk);
		process.set("operation", operation);
		process.set("variables", variables);
		SaveServiceHelper.save(new DynamicObject[] {process});
	}
}
