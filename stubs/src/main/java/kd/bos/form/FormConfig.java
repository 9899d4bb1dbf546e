// Stand-in for the platform class: the runtime configuration of a form (its caption).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    private final LocaleString caption;

    public FormConfig(String caption) {
        this.caption = new LocaleString(caption);
    }

    public LocaleString getCaption() {
        return caption;
    }
}
