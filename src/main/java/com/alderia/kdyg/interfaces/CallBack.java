/*
 * Single-method callback that takes and returns an untyped Object; DialogUtils uses it to report
 * user choices.
 */
package com.alderia.kdyg.interfaces;

public interface CallBack {
	Object callBack(Object o);
}
