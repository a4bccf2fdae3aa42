// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity.resource;

/**
 * Gives a message text with its arguments put in; the text is not translated.
 */
public class ResManager {
	public static String loadKDString(String text, String id, String system, Object... args) {
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	public static String loadResFormat(String text, String id, String system, Object... args) {
		for (int i = 0; i < args.length; i++) {
			text = text.replace("%" + (i + 1), String.valueOf(args[i]));
		}
		return text;
	}
}
