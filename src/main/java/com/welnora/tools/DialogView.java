/*
 * View that hands all of its drawing and touch input to a SuperDialog, which holds the dialog
 * logic.
 */
package com.welnora.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class DialogView extends View{
	private SuperDialog sd;
	
	private DialogView(Context context){
		super(context);
	}
	
	public DialogView(Context context,SuperDialog sd){
		super(context);
		this.sd = sd;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		sd.drawDialog(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){ // 屏幕被点击
		sd.screenClick(event);
		return true;
	}
}
