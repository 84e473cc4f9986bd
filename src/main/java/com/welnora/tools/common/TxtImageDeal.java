package com.welnora.tools.common;

import android.graphics.Bitmap;

/**
 * Txt_deal reads the returned bitmap's size at once, so dealImage must not return null.
 */
public interface TxtImageDeal {
	public Bitmap dealImage(String ppath);
}
