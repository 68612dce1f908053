/*
 * Runtime-retained annotation for methods, fields and parameters, carrying an optional name that
 * is empty by default and readable through reflection.
 */
package com.sysato.fastxml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
        ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER
})
public @interface XMLField {
    String name() default "";
}
