/*
 * Audit status codes held as string constants in a class with only a private constructor.
 */
package kd.scm.common.enums;

/**
 * 供应商注册资料审核状态
 */
public final class SrmSupplierStatusEnum {
	/**
	 * 已提交，等待审核
	 */
	public static final String SUBMIT = "B";

	private SrmSupplierStatusEnum() {
	}
}
