// Stand-in for the platform class: the base of form plug-ins, bound to the form it serves.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public class AbstractFormPlugin implements IFormPlugin {
    private IFormView view;

    /** Binds the plug-in to its form, as the platform does when it opens the form. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
