/*
 * The reply of the remote face detection service: trace id, error code and description. It is
 * read from JSON, so it is a bean with a no-arg constructor; a second constructor builds an error
 * reply.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * 人脸检测结果
 */
public class FaceDetectResult {

    private String traceId;

    private Integer errorCode;

    private String description;

    public FaceDetectResult() {
    }

    /**
     * @param traceId     链路号
     * @param errorCode   错误码
     * @param description 描述
     */
    public FaceDetectResult(String traceId, int errorCode, String description) {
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
}
