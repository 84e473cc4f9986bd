/*
 * Callbacks the reader uses to load images by key and to handle the back press.
 */
package com.welnora.txtread.iface;

import android.graphics.Bitmap;

public interface FlyCat_ReadDeal {

	//传入key值，返回bitmap
	public Bitmap dealImage(String key);
	//点击返回键触发
	public void clickBack();
}
