// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Rows of a query, read once they are fetched.
 */
public class DataSet implements AutoCloseable, Iterable<DynamicObject> {
	private final List<DynamicObject> rows;

	public DataSet(List<DynamicObject> rows) {
		this.rows = rows;
	}

	@Override
	public Iterator<DynamicObject> iterator() {
		return rows.iterator();
	}

	@Override
	public void close() {
	}
}
