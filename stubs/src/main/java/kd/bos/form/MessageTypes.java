// Stand-in for the platform enum: the kind of a client message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
