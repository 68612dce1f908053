package com.sysato.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义 Pojo 类->该类需要本地缓存
 * @Target(ElementType.TYPE) 
 * 为定义 Pojo 类类型->需要进行本地缓存
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE) 
public @interface LocalCache {

}
