/*
 * Callback that receives the index of the menu entry a dialog reports as chosen.
 */
package com.welnora.tools;

public interface MenuClickDeal {
	public void clickMenu(int ind);
}
