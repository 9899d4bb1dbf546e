// Stand-in for the platform class: the context of the operation being run.
package kd.bos.context;

public class OperationContext {
    private static OperationContext current = new OperationContext();

    public static OperationContext get() {
        return current;
    }
}
