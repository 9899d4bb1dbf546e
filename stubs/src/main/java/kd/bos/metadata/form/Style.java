// Stand-in for the platform class: the style of a control (border, margin, padding).
package kd.bos.metadata.form;

public class Style {
    private Border border;
    private Margin margin;
    private Padding padding;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }
}
