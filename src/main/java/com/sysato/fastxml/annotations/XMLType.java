/*
 * Runtime-retained class-level annotation holding a name, empty by default, and a separator string
 * that defaults to "#".
 */
package com.sysato.fastxml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
        ElementType.TYPE
})
public @interface XMLType {
    String name() default "";

    String separator() default "#";
}
