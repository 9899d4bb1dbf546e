/*
 * A guide item passed as a custom parameter to the mobile guide detail form; it carries nothing
 * the module reads and is Serializable so it can travel as a form parameter.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * 引导信息
 */
public class GuideEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
