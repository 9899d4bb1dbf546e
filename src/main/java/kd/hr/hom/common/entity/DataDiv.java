/*
 * A result of a check: the data it is about and the list of error messages found. The list is
 * live and starts empty, so a check adds to getErrMsgs() directly and an empty list means it
 * passed.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据及校验错误信息
 *
 * @param <T> 数据
 */
public class DataDiv<T> {

    private final T data;

    private final List<String> errMsgs = new ArrayList<>();

    public DataDiv(T data) {
        this.data = data;
    }

    /**
     * The live error list.
     */
    public List<String> getErrMsgs() {
        return errMsgs;
    }
}
