// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a stored record: "=" or "in", joined with and() and or(). A reference compares
 * by its id, numbers by value. An "in" keeps the given collection itself.
 */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();
	private final List<QFilter> ors = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		ors.add(new QFilter(property, cp, value));
		return this;
	}

	public boolean test(DynamicObject record) {
		String actual = key(record.get(property));
		boolean own = "in".equals(cp) ? ((Collection<?>) value).stream().anyMatch(v -> key(v).equals(actual)) : key(value).equals(actual);
		return own && ands.stream().allMatch(f -> f.test(record)) || ors.stream().anyMatch(f -> f.test(record));
	}

	private static String key(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : String.valueOf(value);
	}
}
