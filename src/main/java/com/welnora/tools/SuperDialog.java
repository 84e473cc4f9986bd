/*
 * Abstract base for popup dialogs drawn through a DialogView. Subclasses supply content, display,
 * touch handling and drawing. This class holds the shared Paint, the selection index and an
 * optional MenuClickDeal callback, and turns a selection into either a close or a callback.
 */
package com.welnora.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.common.CommonObject;

public abstract class SuperDialog {
	public Paint paint = null;
	public DialogView dialogView = null;
	public Context context = null;
	public MenuClickDeal mcd = null; 
	public int selindex = 0;
	public CommonObject cobj = CommonObject.getInstance();
	public PopupWindow popupWindow;
	public abstract void setContent(String[] tstring,MenuClickDeal md);
	public abstract void showDialog(View view);
	public abstract void screenClick(MotionEvent event);
	public abstract void drawDialog(Canvas canvas);
	
	public void setPaint(Paint lpaint){
		paint = lpaint;
	}
	
	public void setContent(String[] tstring){
		this.setContent(tstring, null);
	}
	
	public synchronized void closeDialog(){
		// popupWindow is never assigned here, so a subclass must set it before this is called.
		popupWindow.dismiss();
	}
	
	public float txtWidth(String text){
		float wz;
		if(!"".equals(text)){
			wz = paint.measureText(text);
		}
		else{
			wz = 0;
		}
		return wz;
	}
	
	/**
	 * Draws diff stroked rounded rectangles, each inset one pixel more, giving a border diff
	 * pixels thick; width and height act as the right and bottom edges. The paint is left in FILL
	 * style afterwards.
	 */
	public void drawBackgroud(Canvas canvas,int x,int y,int width,int height,int diff){
		paint.setStyle(Paint.Style.STROKE);
		for(int i=0;i<diff;i++){
			canvas.drawRoundRect(new RectF(x+i,y+i,width-i,height-i),diff,diff,paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}
	
	public DialogView getView(){
		return dialogView;
	}
	
	/**
	 * Without a callback a selection just closes the dialog; with one, the index is passed on and
	 * reset to -1 so it is reported only once.
	 */
	public void getResult(){
		if(mcd == null){
			if(selindex != -1){
				closeDialog();
			}
		}
		else{
			if(selindex != -1){
				mcd.clickMenu(selindex);
				selindex = -1;
			}
		}
	}

}
