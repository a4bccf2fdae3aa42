// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stores copies of records in the in-memory data store; a record without an id gets a new one.
 */
public class SaveServiceHelper {
	private static long lastId = 100000L;

	public static synchronized Object[] save(DynamicObject[] objects) {
		for (DynamicObject object : objects) {
			if (object.getPkValue() == null) {
				object.set("id", ++lastId);
			}
			BusinessDataServiceHelper.STORE.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
					.put(String.valueOf(object.getPkValue()), (DynamicObject) BusinessDataServiceHelper.copy(object));
		}
		return objects;
	}

	public static void update(DynamicObject object) {
		save(new DynamicObject[] {object});
	}
}
