/*
 * Marker annotation for classes, retained at runtime so reflection can read it, inherited by
 * subclasses, with an optional value defaulting to empty.
 */
package kd.hr.hom.business.application.service.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Service注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@Deprecated
public @interface Service {

	String value() default "";
}
