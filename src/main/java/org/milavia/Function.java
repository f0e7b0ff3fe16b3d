package org.milavia;

/**
 * 一个函数接口，程序员可以定义自己的函数类。
 */
public  interface Function<P,R> {
    /**
     * 运行函数的方法。
     */
    public R apply(P p);
}
