/*
 * Callback that receives each distinct function from FunctionFactory.forEach.
 */
package org.milavia;

/**
 * 遍历函数工厂中的函数的接口。
 */
public interface FunctionIterator {
	public void next(Function f);
}
