// Stand-in for the platform class: raised when a property path does not fit the entity model.
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ORMDesignException extends KDException {
    private static final long serialVersionUID = 1L;

    public ORMDesignException(String code, String message) {
        super(new ErrorCode(code, message));
    }
}
