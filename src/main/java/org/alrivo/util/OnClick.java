package org.alrivo.util;

/**
 * Answer of a share, sign-in or picker screen: args come back to the caller.
 */
public interface OnClick {
	void click(int code, int index, String[] args);
}
