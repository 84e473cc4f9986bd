package com.welnora.txtread.iface;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws on the canvas with the reader's paint, line height and text area height.
 */
public interface FlyCat_EndDraw {
	//在canvas上画东西
	public void drawView(Canvas canvas,Paint paint,int fheight,float txtheight);
}
