// Stand-in for the platform class: the current session, which finds an open form by its page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.Views;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open form with that page id, or null. */
    public IFormView getView(String pageId) {
        return Views.byPageId(pageId);
    }
}
