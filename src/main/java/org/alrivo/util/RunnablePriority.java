/*
 * Abstract Runnable that carries an integer priority, fixed at construction; subclasses supply
 * run.
 */
package org.alrivo.util;

/**
* <p>
* 封装优先级Runnable
* </p>
*/
public abstract class RunnablePriority implements Runnable {
	
	private int priority;
	
	public int getPriority() {
		return priority;
	}

	public RunnablePriority(int priority) {
		super();
		this.priority = priority;
	}

}
