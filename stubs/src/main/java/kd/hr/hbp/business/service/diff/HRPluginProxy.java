// Stand-in for the platform class: calls the extension plug-ins of one extension point; a run installs none.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    /** Answers the results of the installed plug-ins: none is installed, so nothing is called and the list is empty. */
    public <R> List<R> callReplace(Function<T, R> call) {
        return new ArrayList<>();
    }
}
