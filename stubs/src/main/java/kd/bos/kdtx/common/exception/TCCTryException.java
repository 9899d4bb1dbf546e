// Stand-in for the platform class: the failure of the try step of a distributed transaction; the cause holds the reason.
package kd.bos.kdtx.common.exception;

public class TCCTryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TCCTryException(String message, Throwable cause) {
        super(message, cause);
    }
}
