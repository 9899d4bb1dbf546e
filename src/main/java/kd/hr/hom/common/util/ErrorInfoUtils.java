/*
 * Turns the outcome of an operation into one line of text for logs and tips: the result's own
 * message followed by the message of each error or validation entry, joined with "; ". Blank
 * messages are left out, and a null result gives an empty string.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 操作结果错误信息
 */
public class ErrorInfoUtils {

    private ErrorInfoUtils() {
    }

    /**
     * 获取操作结果的错误信息
     *
     * @param operationResult 操作结果
     * @return 错误信息
     */
    public static String getMessage(OperationResult operationResult) {
        if (operationResult == null) {
            return "";
        }
        List<String> messages = new ArrayList<>();
        if (HRStringUtils.isNotBlank(operationResult.getMessage())) {
            messages.add(operationResult.getMessage());
        }
        List<IOperateInfo> infos = operationResult.getAllErrorOrValidateInfo();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                if (info != null && HRStringUtils.isNotBlank(info.getMessage())) {
                    messages.add(info.getMessage());
                }
            }
        }
        return String.join("; ", messages);
    }
}
