// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
	public static Date now() {
		return new Date();
	}
}
