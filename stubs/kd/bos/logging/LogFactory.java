// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		return new Log(type.getName());
	}
}
