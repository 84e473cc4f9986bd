/*
 * Forwards drawing and touches to FlyCatRead, so setFc must be called first. While map is -1 it
 * draws the loading screen and ignores taps. Otherwise it draws normal or dialog text by readMode.
 * Touches are always consumed, so later events of a gesture arrive.
 */
package com.welnora.txtread;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class FlyCatReadView extends View {
    private FlyCatRead fc;
    //地图编号，-1时表示为初始界面，加载界面
    protected int map = -1;

    public FlyCatReadView(Context context) {
        super(context);
    }

    public void setFc(FlyCatRead fc) {
        this.fc = fc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == -1) {
            fc.drawInit(canvas);
        } else if (fc.readMode == FlyCatRead.READ_MODE_NORMAL) {
            fc.drawtxt(canvas);
        } else {
            fc.drawdialogtxt(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (map != -1) {
            fc.screenClick(event);
        }
        return true;
    }

}
