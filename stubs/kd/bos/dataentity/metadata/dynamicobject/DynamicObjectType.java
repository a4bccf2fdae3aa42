// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * The entity type of a stored record.
 */
public class DynamicObjectType {
	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
