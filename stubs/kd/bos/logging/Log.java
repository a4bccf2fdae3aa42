// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.logging;

/**
 * Writes to standard error.
 */
public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void info(String message) {
		System.err.println("INFO " + name + " " + message);
	}

	public void error(String message) {
		System.err.println("ERROR " + name + " " + message);
	}
}
