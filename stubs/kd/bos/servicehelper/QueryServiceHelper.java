// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Queries the data store as flat rows. Select fields are "path [alias]", comma separated; a
 * reference read as a value gives its id; a path through an entry gives one row per entry row.
 */
public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		String[] fields = selectFields.split(",");
		for (DynamicObject record : BusinessDataServiceHelper.records(entity, filters).collect(Collectors.toList())) {
			String entry = null;
			for (String field : fields) {
				String path = field.trim().split("\\s+")[0];
				int dot = path.indexOf('.');
				if (dot > 0 && record.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
					entry = path.substring(0, dot);
				}
			}
			List<DynamicObject> scopes = entry == null ? Collections.singletonList(record) : record.getDynamicObjectCollection(entry);
			for (DynamicObject scope : scopes) {
				DynamicObject row = new DynamicObject();
				for (String field : fields) {
					String[] parts = field.trim().split("\\s+");
					Object value = entry != null && parts[0].startsWith(entry + ".") ? scope.get(parts[0].substring(entry.length() + 1)) : record.get(parts[0]);
					row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
		DynamicObjectCollection rows = query(entity, selectFields, filters);
		rows.sort((a, b) -> a.get(orderBy) instanceof Number ? a.getBigDecimal(orderBy).compareTo(b.getBigDecimal(orderBy))
				: String.valueOf(a.get(orderBy)).compareTo(String.valueOf(b.get(orderBy))));
		return new DataSet(rows);
	}
}
