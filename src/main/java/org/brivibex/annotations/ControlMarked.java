package org.brivibex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义控制器 路由
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlMarked {

	/**
	 * 控制器 路由
	 */
	String path(); 
	
	/**
	 * 是否单例
	 */
	boolean isSingleton() default true;

	

	
}
