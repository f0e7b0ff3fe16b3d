/*
 * Lazily created shared registry that binds names to Function objects. call runs a registered
 * function, or otherwise calls a JNI native method with the params turned into a string. The
 * static helpers wrap the shared instance, and forEach visits each distinct function object once,
 * even when it is bound under several names.
 */
package org.milavia;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 函数工厂，是一组函数的合集。本类的各种接口都是类方法。
 */
public class FunctionFactory {

	static FunctionFactory instance;
	
	public static FunctionFactory getInstance() {
		
		if(instance==null) {
			instance = new FunctionFactory();
		}
		
		return instance;
	}
	
	/**
	 * HashMap: binding an existing name replaces the previous function.
	 */
	Map<String, Function> functionMap = new HashMap<String, Function>();
	
	/**
	 * 将一个函数对像，绑定到指定的函数名上。
	 * @param name 要绑定的函数名。
	 * @param function 要绑定的函数对像。
	 */
	public void addFunction(String name, Function function) {
		functionMap.put(name, function);
	}
	
	/**
	 * 取得一个额定名称所绑定的函数对像。
	 * @param name 函数名称。
	 * @return 查到的函数对像。如果没有绑定该名称的函数，则返回null。
	 */
	public Function getFunction(String name) {
		return functionMap.get(name);
	}
	
	/**
	 * 
	 * 查询函数工厂里是否含有指定名称的函数。
	 * 
	 * @param name 要查询的函数名称。
	 * @return 如果含有所需的函数，则返回true；否则返回false。
	 */
	public boolean contains(String name) {
		return functionMap.containsKey(name);
	}
	
	/**
	 * 调用名称为name的函数，并传入参数params。
	 * 如果这个名称的函数在函数工厂中是一个java函数，则调用callJava(name, params);
	 * 否则，视为一个native函数，调用callNative(name, String.valueOf(params));
	 */
	public <P,R> R call(String name, P params) {
		System.out.println("Call Function "+name+" "+params);
		Function<P,R> function = functionMap.get(name);
		R result;
		if(function != null) {
			result = callJava(name, params);
		}else {
			try {
				// String.valueOf turns null params into "null". Any Throwable, such as
				// UnsatisfiedLinkError when the native method has no implementation, yields null.
				// The native String is cast unchecked to R, so a caller expecting another type
				// fails at its own assignment.
				result = (R) callNative(name, String.valueOf(params));
			} catch (Throwable e) {
				e.printStackTrace();
				result=null;
			}
		}
		return result;
	}
	
	/**
	 * 直接执行本地java函数，不管函数工厂中是否有没有这个函数
	 * @param name 要执行的函数名称。
	 * @param params 传入函数的参数。
	 * @return 函数执行的返回结果。
	 */
	public <P,R> R callJava(String name, P params) {
		Function<P,R> function = functionMap.get(name);
		R result;
		if(function != null) {
			// A missing name prints a message and returns null; the native path is never tried.
			result = function.apply(params);
		}else {
			System.out.printf("Can't find java function %s", name);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 直接执行Native函数，不管函数工厂中是否有没有这个函数
	 * @param name 要执行的Native函数名称。
	 * @param params 传入函数的参数。
	 * @return 函数执行的返回结果。
	 */
	public static native String callNative(String name, String params);
	
	/**
	 * 遍历函数工厂中的函数。
	 */
	public static void forEach(FunctionIterator iterator) {
		Map<String, Function> map = getInstance().functionMap;
		// Deduplicates by equals/hashCode, which is identity unless Function overrides them; visit
		// order follows HashMap iteration and is unspecified.
		Set<Function> functions = new HashSet<Function>();
		Collection<Function> values = map.values();
		for(Function fun : values){
		    if(!functions.contains(fun)) {
		    	iterator.next(fun);
		    }
		    functions.add(fun);
		}
	}
	
	/**
	 * 便利方法，调用此方法，等效于调用getInstance().addFunction(name, function);
	 */
	public static void registerFunction(String name, Function function) {
		getInstance().addFunction(name, function);
	}
	
	/**
	 * 便利方法，调用此法，等效于调用getInstance().call(name, params);
	 */
	public static <P,R> R callFunction(String name, P params) {
		return getInstance().<P,R>call(name, params);
	}
	
	/**
	 * 便利方法，调用此法，等效于调用getInstance().callJava(name, params);
	 */
	public static String callLocal(String name, String params) {
		// Unlike callFunction, never falls back to the native call.
		return getInstance().<String,String>callJava(name, params);
	}

}
