/*
 * Splits each error message at newlines and records each non-blank line as its own error, so a
 * joined message gives one error per rule.
 */
package kd.scm.common.validators;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 多行错误信息按行拆分，每个非空行作为一条错误
 */
public abstract class DealErrorInfoValidator extends AbstractValidator {
	@Override
	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		for (String line : message.split("\n")) {
			if (StringUtils.isNotBlank(line)) {
				super.addErrorMessage(dataEntity, line);
			}
		}
	}
}
