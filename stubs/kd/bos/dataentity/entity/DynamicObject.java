// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A record or entry row as named values. A dotted name reads through references ("org.id"), and
 * "x_id" with no value of its own reads the id of reference x.
 */
public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject() {
		this(null);
	}

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	/**
	 * The named values as they are held, for the example's output.
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			Object reference = get(name.substring(0, dot));
			return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
		}
		if (name.endsWith("_id")) {
			Object reference = values.get(name.substring(0, name.length() - 3));
			return reference instanceof DynamicObject ? ((DynamicObject) reference).getPkValue() : null;
		}
		return null;
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public long getLong(String name) {
		return getBigDecimal(name).longValue();
	}

	public int getInt(String name) {
		return getBigDecimal(name).intValue();
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object value = get(name);
		return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
	}
}
