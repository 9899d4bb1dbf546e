// Stand-in for the platform enum: how a form is opened.
package kd.bos.form;

public enum ShowType {
    Modal,
    Floating,
    InContainer,
    MainNewTabPage
}
