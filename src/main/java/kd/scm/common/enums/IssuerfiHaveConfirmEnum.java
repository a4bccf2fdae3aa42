/*
 * Two response flags, Y and N, whose number is the constant's own name.
 */
package kd.scm.common.enums;

/**
 * 发放RFI是否回应
 */
public enum IssuerfiHaveConfirmEnum {
	Y, N;

	public String getNumber() {
		return name();
	}
}
