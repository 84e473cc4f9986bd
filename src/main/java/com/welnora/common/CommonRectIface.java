/*
 * Callback that CommonRect runs when a tested point lands inside it.
 */
package com.welnora.common;

public interface CommonRectIface {
	public void clickRect();
}
