package org.alrivo.util;

import java.util.Comparator;

/**
 * Orders the download queue: a RunnablePriority with a higher priority comes first.
 */
public class ComparePriority implements Comparator<Runnable> {

	@Override
	public int compare(Runnable lhs, Runnable rhs) {
		return Integer.compare(((RunnablePriority) rhs).getPriority(), ((RunnablePriority) lhs).getPriority());
	}
}
