// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables an operation is run with.
 */
public class OperateOption {
	private final Map<String, String> variables = new HashMap<>();

	public String getVariableValue(String name, String defaultValue) {
		return variables.getOrDefault(name, defaultValue);
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}
}
