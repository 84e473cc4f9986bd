/*
 * View that hands drawing and touch handling to a key controller.
 */
package com.welnora.keysystem;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class Xym_KeyView.java
 *	继承自view，绘制按钮并把触摸事件交给按钮控制处理
 */
public class Xym_KeyView extends View {
	
	private Xym_KeyControl xkeycontrol;

	public Xym_KeyView(Context context) {
		super(context);
	}

	public void setXkeycontrol(Xym_KeyControl xkeycontrol) {
		this.xkeycontrol = xkeycontrol;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fails with a NullPointerException unless setXkeycontrol ran first.
		xkeycontrol.drawKey(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		xkeycontrol.screenClick(event);
		// Redraws after every touch, and returning true keeps the later events of the gesture
		// coming to this view.
		postInvalidate();
		return true;
	}

}
