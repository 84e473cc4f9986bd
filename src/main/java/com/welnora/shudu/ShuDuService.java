/*
 * Android service that, when created, places a 9x9 overlay window sized from a saved font size and
 * removes it when destroyed. onCreate reads the text size with readWidthRMS and derives a cell
 * width, a cell height and a baseline offset from the Paint's font metrics. It passes these, with
 * the window manager and layout parameters, to MyWindow before adding that window. Bound clients
 * reach the service instance through LocalBinder.
 */
package com.welnora.shudu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShuDuService extends Service{
	private WindowManager windowManager = null; 
	private LayoutParams windowManagerParams = null;
	
	private LocalBinder localBinder = new LocalBinder();
	private MyWindow mwindow = null;
	
	@Override
	public IBinder onBind(Intent service) {
		return localBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		windowManagerParams = new LayoutParams();
		windowManagerParams.type = LayoutParams.TYPE_PHONE;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal: the overlay takes no key focus, and touches outside
		// it go to the windows behind.
		windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		Paint lpaint = new Paint();
		lpaint.setAntiAlias(true);
		lpaint.setAlpha(255);
		lpaint.setTextSize(readWidthRMS(this));
		FontMetrics fm = lpaint.getFontMetrics();
		// exactval becomes the baseline offset that centres a digit vertically in a cell: the
		// font's top distance minus half the gap between line height and the glyph height.
		// Example: top -38, bottom 10 and glyph height 30 give lineHeight 48 and exactval 38 - 9 =
		// 29.
		float exactval = Math.abs(fm.top);
		Rect bounds = new Rect();  
    	lpaint.getTextBounds("1", 0, 1, bounds);  
    	int fheight = bounds.height();
    	int lineHeight = (int) Math.ceil(fm.bottom - fm.top);
    	int fw = (int) Math.ceil(lpaint.measureText("0"));
    	exactval = exactval - (lineHeight - fheight)/2f;
		// Each cell is as wide as the digit 0 and as tall as the glyph of 1, with nine cells per
		// side.
		windowManagerParams.width = fw * 9;
		windowManagerParams.height = fheight * 9;
		windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		mwindow = new MyWindow(this,windowManager,windowManagerParams,windowManagerParams.width,fheight * 9,lpaint,fw,fheight,exactval);
		windowManager.addView(mwindow, windowManagerParams);
		 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay only when onCreate got far enough to create it.
		if(mwindow != null && windowManager != null){
			windowManager.removeView(mwindow);
		}
	}
	
	/**
	 * Returns the int stored at the start of the app-private file widthpath, or 40 when the file
	 * is missing or unreadable; the stream is closed in every case.
	 */
	public int readWidthRMS(Context context) {//读取保存的字体大小
        DataInputStream dis = null;// 数据输入流对象
        int size = 40;// 定义要读取数据的变量
        try {
            dis = new DataInputStream(context
                    .openFileInput("widthpath"));// 打开指定文件的输入流
            size = dis.readInt();// 读取int数据
        } catch (FileNotFoundException e) {
        	size = 40;
        } catch (IOException e) {
        	size = 40;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return size;
    }
	
	public class LocalBinder extends Binder {
        public ShuDuService getService() {
        	return ShuDuService.this;
        }
    }
}
