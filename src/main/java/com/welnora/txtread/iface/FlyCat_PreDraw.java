package com.welnora.txtread.iface;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface FlyCat_PreDraw {

	/**
	 * Draws on the canvas using the given paint, id and scale.
	 */
	public void drawView(Canvas canvas,Paint paint,int id,float scale);
}
