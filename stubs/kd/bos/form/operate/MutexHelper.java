// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Set;

/**
 * An in-memory lock table: a lock is refused while it is held.
 */
public class MutexHelper {
	private static final Set<String> LOCKS = new HashSet<>();

	public static synchronized boolean require(String entity, Object pk, String operation, StringBuilder errMsg) {
		return LOCKS.add(entity + "/" + pk + "/" + operation);
	}

	public static synchronized void release(String entity, String operation, String pk) {
		LOCKS.remove(entity + "/" + pk + "/" + operation);
	}
}
