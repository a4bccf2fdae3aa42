// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Loads copies of the records in the in-memory data store, so only saved changes last.
 */
public class BusinessDataServiceHelper {
	/**
	 * The data store: records per entity name, keyed by id.
	 */
	public static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

	public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
		Map<String, DynamicObject> records = STORE.getOrDefault(type.getName(), Collections.emptyMap());
		return Arrays.stream(ids).map(id -> records.get(String.valueOf(id))).filter(Objects::nonNull)
				.map(record -> (DynamicObject) copy(record)).toArray(DynamicObject[]::new);
	}

	/**
	 * The selectFields argument is ignored in this stub, so every property of the first match is
	 * copied, whereas the platform loads only the listed fields.
	 */
	public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
		return records(entity, filters).findFirst().map(record -> (DynamicObject) copy(record)).orElse(null);
	}

	static Stream<DynamicObject> records(String entity, QFilter[] filters) {
		return STORE.getOrDefault(entity, Collections.emptyMap()).values().stream()
				.filter(record -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(record)));
	}

	public static Object copy(Object value) {
		if (value instanceof DynamicObject) {
			DynamicObject source = (DynamicObject) value;
			DynamicObject target = new DynamicObject(source.getDataEntityType());
			source.getValues().forEach((name, v) -> target.set(name, copy(v)));
			return target;
		}
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection target = new DynamicObjectCollection();
			((DynamicObjectCollection) value).forEach(row -> target.add((DynamicObject) copy(row)));
			return target;
		}
		return value;
	}
}
