// Stand-in for the platform enum: the button the user chose in a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes
}
