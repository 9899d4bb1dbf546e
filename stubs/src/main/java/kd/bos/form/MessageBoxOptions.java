// Stand-in for the platform enum: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK,
    OKCancel,
    YesNo
}
