// Stand-in for the platform class: base of the plug-ins that take part in converting source bills into target bills.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {
    private OperateOption option = OperateOption.create();

    /** The conversion's option variables. */
    public OperateOption getOption() {
        return option;
    }

    /** Set by the platform before the events run. */
    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
