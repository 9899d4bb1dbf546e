/*
 * Wraps one styling step as a functional interface whose single abstract method, setStyle, applies
 * it, so a lambda can act as a style.
 */
package kd.hr.hom.business.application.service.page;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;

/**
 * 样式封装为策略模式
 */
@FunctionalInterface
public interface StyleAdapter {

    public void setStyle();

    /**
     * 工厂Flex
     */
    default FlexPanelAp getPanelAp(){
        // Each call builds a new panel; nothing is cached.
        return new FlexPanelAp();
    }

    /**
     *  label控制器
     */
    default LabelAp getLabelAp(){
        return new LabelAp();
    }

    /**
     * 竖条控制器
     */
    default VectorAp getVectorAp(){
        return new VectorAp();
    }
}
