package com.welnora.txtread.iface;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface FlyCat_PreDraw {

	/**
	 * Draws on the canvas with the reader's paint, line height and text area height.
	 */
	public void drawView(Canvas canvas,Paint paint,int fheight,float txtheight);
}
