/*
 * Shows a small draggable floating view that leads back to the board. On construction it draws a
 * miniature of the saved board from the private file "NumLoction", read as 81 pairs of ints
 * (digit, flag). If that file is absent or too short, it uses the scaled asset icon instead.
 * Dragging moves the window through WindowManager. A release after little movement restarts
 * MainActivity in a new task and stops ShuDuService.
 */
package com.welnora.shudu;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MyWindow extends View {
	Paint paint;
	int fontWidth = 0;// 字体宽度
	int fontHeight = 0;// 字体高度
	int width = 0;
	int height = 0;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowManagerParams = null;
	float exactval = 0;//矫正的误差值
	//程序图标部分
	Bitmap ico = null;
	float sx, sy, ex, ey, movelength = 0f;
	boolean keydown = false;

	public MyWindow(Context context, WindowManager windowManager,
			WindowManager.LayoutParams windowManagerParams) {
		// Defaults: a 90×90 window of 10×10 font cells and exactval 1.
		this(context, windowManager, windowManagerParams, 90, 90, new Paint(), 10, 10, 1.0f);
	}

	public MyWindow(Context context, WindowManager windowManager,
			WindowManager.LayoutParams windowManagerParams, int width,
			int height, Paint paint, int fontWidth, int fontHeight, float exactval) {
		super(context);
		this.paint = paint;
		this.fontWidth = fontWidth;
		this.fontHeight = fontHeight;
		this.exactval = exactval;
		this.width = width;
		this.height = height;
		this.windowManager = windowManager;
		this.windowManagerParams = windowManagerParams;
		createIcon(context);
		// Uses the asset icon if createIcon produced none.
		if (ico == null) {
			ico = resizeImage(getImgForAssets("btn/ico.png"), width, height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates are used because the view itself moves during a drag, which
			// would shift view-relative positions.
			sx = event.getRawX();
			sy = event.getRawY();
			movelength = 0;
			keydown = true;
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			ex = event.getRawX();
			ey = event.getRawY();
			// The tap threshold is twice the font width, 20 pixels with the default width of 10.
			if (movelength <= fontWidth * 2) {
				Intent intents = new Intent();
				// 再次获取程序
				intents.setClass(getContext().getApplicationContext(),
						MainActivity.class);
				// Starting an activity from a context that is not an activity requires this flag.
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intents);
				getContext().stopService(
						new Intent(getContext().getApplicationContext(),
								ShuDuService.class));
			}
			keydown = false;
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ex = event.getRawX();
			ey = event.getRawY();
			movelength = movelength + Math.abs(ex - sx) + Math.abs(ey - sy);
			// 距离大于字符宽度的两倍时，进行的是拖动事件，不进行子程序切换
			if (movelength > fontWidth * 2) {
				keydown = false;
				postInvalidate();
			}

			// The window follows every move, even below the tap threshold. ceil rounds each step
			// upward, e.g. -0.4 becomes 0, and sx/sy move by the same whole step so that the rest
			// carries into the next one.
			windowManagerParams.x = windowManagerParams.x
					+ (int) Math.ceil(ex - sx);
			windowManagerParams.y = windowManagerParams.y
					+ (int) Math.ceil(ey - sy);

			// 刷新
			windowManager.updateViewLayout(this, windowManagerParams);
			sx = sx + (int) Math.ceil(ex - sx);
			sy = sy + (int) Math.ceil(ey - sy);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAlpha(200);
		// The icon is drawn at partial alpha; while it is pressed, a dark veil marks the touch.
		canvas.drawBitmap(ico, 0, 0, paint);
		if (keydown) {
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			canvas.drawRect(0, 0, width, height, paint);
		}
	}

	/**
	 * 绘制用于缩小的图标
	 */
	private void createIcon(Context context) {
		// Each digit gets one fontWidth by fontHeight slot, so the bitmap is nine slots on each
		// side.
		ico = Bitmap.createBitmap(9 * fontWidth, 9 * fontHeight,
				Bitmap.Config.ARGB_8888);
		Canvas icoc = new Canvas(ico);
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAlpha(255);
		icoc.drawRect(0, 0, width, height, paint);

		DataInputStream dis = null;
		try {
			dis = new DataInputStream(context.openFileInput("NumLoction"));

			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					// Values are read with i over x and j over y, matching GameView's nums[i][j];
					// a short file throws EOFException, an IOException, which reaches the
					// asset-icon branch below.
					int onum = dis.readInt();
					int flag = dis.readInt();
					if (flag == NumObj.FLAG_OLD) {
						paint.setColor(Color.parseColor("#000000"));
					} else if (flag == NumObj.FLAG_MATCH) {
						paint.setColor(Color.parseColor("#2828FF"));
					} else if (flag == NumObj.FLAG_DESTROY) {
						paint.setColor(Color.parseColor("#FF0000"));
					}
					// An empty cell (0) is left blank, as on the board.
					if (onum > 0)
						icoc.drawText(onum + "", fontWidth * i, fontHeight * j
								+ exactval, paint);
				}
			}
		} catch (FileNotFoundException e1) {
			// Any partly drawn miniature is replaced by the asset icon.
			ico = resizeImage(getImgForAssets("btn/ico.png"), width,height);
		} catch (IOException e2) {
			ico = resizeImage(getImgForAssets("btn/ico.png"), width,height);
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (IOException e) {
			}
		}

	}

	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		return resizeImage(bitmap, (float) w, (float) h);
	}

	/**
	 * The scale factors map the source size onto w×h, so a 180-pixel icon scaled to 90 uses 0.5;
	 * filtering smooths the result.
	 */
	public Bitmap resizeImage(Bitmap bitmap, float w, float h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = w / width;
		float scaleHeight = h / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	public Bitmap getImgForAssets(String fpath) {
		Bitmap bmp = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fpath);
			// bmp stays null if the asset can't be opened.
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
}
