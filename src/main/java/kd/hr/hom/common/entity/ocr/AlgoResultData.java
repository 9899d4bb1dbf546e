/*
 * The reply of the remote OCR service for one image: trace id, error code (0 means recognized),
 * description and the recognized data. It is read from and written to JSON, so it is a bean with a
 * no-arg constructor; a second constructor builds an error reply without data.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * OCR识别结果
 */
public class AlgoResultData {

    private String traceId;

    private Integer errorCode;

    private String description;

    private Object data;

    public AlgoResultData() {
    }

    /**
     * @param traceId     链路号
     * @param errorCode   错误码
     * @param description 描述
     */
    public AlgoResultData(String traceId, int errorCode, String description) {
        this.traceId = traceId;
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
