// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A bill as an operation's validators see it.
 */
public class ExtendedDataEntity {
	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
