// Stand-in for the platform class: an operation a form runs, with the option variables it carries.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class AbstractOperate {
    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }
}
