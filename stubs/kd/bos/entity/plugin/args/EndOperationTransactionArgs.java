// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class EndOperationTransactionArgs extends BeforeOperationArgs {
	public EndOperationTransactionArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		super(operationKey, validExtDataEntities);
	}
}
