package com.welnora.txtread.iface;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws on the canvas using the given paint, id and scale.
 */
public interface FlyCat_EndDraw {
	//在canvas上画东西
	public void drawView(Canvas canvas,Paint paint,int id,float scale);
}
