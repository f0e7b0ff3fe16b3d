/*
 * Callback contract through which a dialog reports a button choice with a typed payload.
 */
package com.veltelix.dialog;

public abstract interface ClickLiseter<T> {
    void onClick(int leftOrRight, int index,T obj);
}
