package kd.sdk.scm.common.extpoint;

import java.util.Map;

/**
 * 供应商变更过滤扩展点：结果中 success 为 Boolean，message 为提示信息
 */
public interface ISupChgFilterService {
	Map<String, Object> supplierChgFilter(long supplierId);
}
