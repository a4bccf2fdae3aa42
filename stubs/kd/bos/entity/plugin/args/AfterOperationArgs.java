// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs extends BeforeOperationArgs {
	public AfterOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		super(operationKey, validExtDataEntities);
	}
}
