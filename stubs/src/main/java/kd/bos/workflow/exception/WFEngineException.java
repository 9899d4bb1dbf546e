// Stand-in for the platform class: an error raised by the workflow engine.
package kd.bos.workflow.exception;

public class WFEngineException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WFEngineException(String message) {
        super(message);
    }
}
