// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
	/**
	 * The control strategy that the data store (entity bd_ctrlstrategy) holds for a base data
	 * entity and org, else null.
	 */
	public static String getBdCtrlStrgy(String entity, String orgId) {
		DynamicObject strategy = BusinessDataServiceHelper.loadSingle("bd_ctrlstrategy", "ctrlstrategy",
				new QFilter[] {new QFilter("entity", "=", entity), new QFilter("org", "=", orgId)});
		return strategy == null ? null : strategy.getString("ctrlstrategy");
	}
}
