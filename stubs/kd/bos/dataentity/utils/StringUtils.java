// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	public static String replace(String text, String search, String replacement) {
		return text == null ? null : text.replace(search, replacement);
	}
}
