/*
 * Marks a class, readable at runtime, as one whose instances should get a page cache.
 */
package com.sysato.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义 Pojo 类->该类需要页面缓存
 * invalid_time: 缓存内容有效期
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageCache {
	/**
	 * Validity period; 3600 when the annotation leaves it out.
	 */
	public int invalid_time() default 3600;
}
