// Stand-in for the platform enum: the state a form is opened in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
