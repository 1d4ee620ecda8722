/*
 * Static helpers for the REST layer: scanning a package for classes, joining control and method
 * paths with exactly one slash, regex matching of URLs, and recording where {name} placeholders
 * sit among a path's slash-separated pieces.
 */
package org.brivibex.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import com.google.common.reflect.ClassPath;

/**
 * 类描述：rest 工具方法
 */
public class RestUtil {
	//取得包及其子包下所有的类。
	public static Class<?>[] getClasses(String pack) throws IOException{
		List<Class<?>> classes=new ArrayList<Class<?>>();
		// The thread's context class loader makes classes visible to the web application findable;
		// only top-level classes are returned, nested ones are skipped.
		for(ClassPath.ClassInfo info:ClassPath.from(Thread.currentThread().getContextClassLoader())
				.getTopLevelClassesRecursive(pack)){
			classes.add(info.load());
		}
		return classes.toArray(new Class<?>[classes.size()]);
	}
	public static boolean isEmpty(String str){
		return str==null||str.length()==0;
	}
	//控制类路径和方法路径以一个"/"相连。
	public static String concatContralPath(String controlPath,String methodPath){
		// A null or empty method path maps the method to the control path itself.
		if(isEmpty(methodPath))
			return controlPath;
		return concatPaths(controlPath, methodPath);
	}
	public static boolean isMatcher(String regex,String url){
		return Pattern.matches(regex, url);
	}
	//{name}参数名及其在path.split("/")中的位置。
	public static void initParanms(HashMap<String,Integer> paranms,String path){
		String[] pieces=path.split("/");
		for(int i=0;i<pieces.length;i++){
			// Example: "/user/{id}/{tab}" splits to "", "user", "{id}", "{tab}", giving id at 2
			// and tab at 3; the leading empty piece shifts every index by one.
			if(pieces[i].matches("\\{\\w+\\}"))
				paranms.put(pieces[i].substring(1, pieces[i].length()-1), i);
		}
	}
	public static String getRandomString(String prefix,String suffix){
		return (prefix==null?"":prefix)+UUID.randomUUID().toString().replace("-", "")+suffix;
	}
	public static String concatPaths(String dir,String name){
		String pre=dir.endsWith("/")?dir.substring(0, dir.length()-1):dir;
		// Example: concatPaths("/user/", "/hello") gives "/user/hello"; only one slash is trimmed
		// from each side.
		return pre+"/"+(name.startsWith("/")?name.substring(1):name);
	}
}
