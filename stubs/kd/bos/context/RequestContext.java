// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.context;

import java.util.UUID;

/**
 * The current user and trace of the request being run.
 */
public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private final String traceId = UUID.randomUUID().toString();
	private String userId;

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTraceId() {
		return traceId;
	}
}
