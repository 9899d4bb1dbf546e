/*
 * Always returns false, so the effective-date validation is never skipped.
 */
package kd.hr.hom.business.domain.service.util;

/**
 * @Description 入职验证工具
 */
public class OnbrdValidateUtils {
	/**
	 * 是否跳过生效日期校验
	 *
	 * @return
	 */
	public static boolean isSkipEffectDateValidate() {
		return false;
	}
}
