/*
 * Wraps one row under validation: the business record the checks read and change, the raw row it
 * came from, its row index, a context object and an optional error callback. Every error added
 * goes into the row's error queue and, when a callback is given, is passed at once to it together
 * with the context and the raw row; this is how an import validator writes the row's errors to its
 * import log. Warnings are kept apart: they neither count as errors nor reach the callback.
 */
package kd.hr.hom.common.entity;

import java.util.LinkedList;
import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验行数据包装
 *
 * @param <R> 原始行数据
 * @param <C> 上下文（如导入日志）
 */
public class HomCommonWrapper<R, C> {

    private final DynamicObject bizData;

    private final R rowData;

    private final int rowIndex;

    private final C context;

    private final ErrorCallback<C, R> callback;

    private final Queue<String> errorMsgs = new LinkedList<>();

    private final Queue<String> warningMsgs = new LinkedList<>();

    /**
     * @param bizData  业务数据
     * @param rowData  原始行数据
     * @param rowIndex 行号
     * @param context  上下文
     * @param callback 错误回调，可为null
     */
    public HomCommonWrapper(DynamicObject bizData, R rowData, int rowIndex, C context, ErrorCallback<C, R> callback) {
        this.bizData = bizData;
        this.rowData = rowData;
        this.rowIndex = rowIndex;
        this.context = context;
        this.callback = callback;
    }

    public DynamicObject getBizData() {
        return bizData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Queues the error and hands it to the callback, if any.
     */
    public void addErrMsg(String msg) {
        errorMsgs.add(msg);
        if (callback != null) {
            callback.onError(context, rowData, msg);
        }
    }

    /**
     * Keeps a warning; it is not an error of the row.
     */
    public void addWarningMsg(String msg) {
        warningMsgs.add(msg);
    }

    public int getErrorMsgNum() {
        return errorMsgs.size();
    }

    /**
     * The live error queue, oldest first.
     */
    public Queue<String> getErrorMsgs() {
        return errorMsgs;
    }

    /**
     * Receives each error added to a wrapper.
     *
     * @param <C> 上下文
     * @param <R> 原始行数据
     */
    @FunctionalInterface
    public interface ErrorCallback<C, R> {

        void onError(C context, R rowData, String msg);
    }
}
