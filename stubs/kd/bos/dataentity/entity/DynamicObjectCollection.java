// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The rows of an entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
}
