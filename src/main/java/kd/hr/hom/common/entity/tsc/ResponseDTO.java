/*
 * The envelope of a message sent to the recruiting side: the onboarding type code, whether the
 * operation succeeded and the result payload. It is written to JSON, so it is a bean with a no-arg
 * constructor.
 */
package kd.hr.hom.common.entity.tsc;

/**
 * 响应信息
 *
 * @param <T> 结果
 */
public class ResponseDTO<T> {

    private String onboardType;

    private Boolean success;

    private T result;

    public String getOnboardType() {
        return onboardType;
    }

    public void setOnboardType(String onboardType) {
        this.onboardType = onboardType;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
