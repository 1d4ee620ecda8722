package org.brivibex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述类Controller参数信息
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlMapping {

	 //控制器方法路径
	String path() default "";  
	//是否注入加载
	boolean isload() default false;

	//是否销毁
	boolean isdestroy() default false;

	
	// Http 请求方式
	String httpMethod() default "";

	
}
