package com.welnora.tools.common;

import android.graphics.Bitmap;

/**
 * dealImage returns null for an image it cannot give, and Txt_deal then leaves it out.
 */
public interface TxtImageDeal {
	public Bitmap dealImage(String ppath);
}
