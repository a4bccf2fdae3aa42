// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

/**
 * A validator: a bill it gives an error drops out of the operation.
 */
public abstract class AbstractValidator {
	private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
	private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

	public Set<String> preparePropertys() {
		return new HashSet<>();
	}

	public abstract void validate();

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
	}

	public Map<ExtendedDataEntity, List<String>> getErrors() {
		return errors;
	}
}
