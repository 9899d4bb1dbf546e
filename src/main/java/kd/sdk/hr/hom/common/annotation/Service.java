/*
 * Names an implementation of an extensible service interface. The service factory loads the
 * interface's implementations and picks the one whose value equals the requested name, ignoring
 * case; so the annotation is kept at run time and placed on classes.
 */
package kd.sdk.hr.hom.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务实现标识
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Service {

    String value();
}
