package com.sysato.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 Pojo 类中的字段->该字段为分页中的数据
 * @Target(ElementType.FIELD) 
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD) 
public @interface PageData {

}
