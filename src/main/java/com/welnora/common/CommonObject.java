/*
 * Process-wide singleton sharing screen metrics, the Android context, the key controller, a paint
 * and two image lookup tables. Callers must set screenWidth, screenHeight, context and xkeyc
 * before calling the methods that read them. initFontInfo then derives text and layout sizes from
 * the screen size. timgdeal turns an image key into a bitmap, and the key helpers mark, draw and
 * clear the pressed state of the controller's keys.
 */
package com.welnora.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import com.welnora.keysystem.Xym_Key;
import com.welnora.keysystem.Xym_KeyControl;
import com.welnora.keysystem.Xym_KeyValue;
import com.welnora.tools.common.TxtImageDeal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CommonObject {
	private static final CommonObject cobj = new CommonObject();
	
	public int screenWidth;
	public int screenHeight;
	public int fheight;
	public int headwidth;
	public int gwidth;
	public float exactval;
	public int mapwidth;

	public Context context;

	public Xym_KeyControl xkeyc;
	public Handler handler;
	public Paint paint;

	/**
	 * memoryMap holds ready bitmaps, while assetMap maps a key to an asset path that is decoded on
	 * demand.
	 */
	public HashMap<String, Bitmap> memoryMap = new HashMap<String, Bitmap>();
	public HashMap<String, String> assetMap = new HashMap<String, String>();
	
	private CommonObject() {

	}

	public static CommonObject getInstance() {
		return cobj;
	}
	

    public TxtImageDeal timgdeal = new TxtImageDeal() {

        @Override
        public Bitmap dealImage(String keystr) {//判断是内存图像还是资产图像
            // memoryMap wins when both maps hold the key. An asset hit is decoded again on each
            // call and not stored. A key in neither map, or an unreadable asset, yields null.
            return memoryMap.get(keystr)!=null?memoryMap.get(keystr):assetMap.get(keystr)!=null?getImgForAssets(assetMap.get(keystr)):null;
        }
    };

    public void drawDownKey(Canvas canvas, Paint paint) {//画出点击按钮
        // Only the first key found in the down state gets a translucent black rounded overlay at
        // alpha 100 of 255, because the loop breaks after drawing it.
        paint.setColor(Color.parseColor("#000000"));
        paint.setAlpha(100);
        for (int i = 0; i < xkeyc.keygroup.size(); i++) {
            Xym_Key xkey = xkeyc.keygroup.get(i);
            if (xkey.action == Xym_KeyValue.SYS_ACTION_DOWN) {
                canvas.drawRoundRect(new RectF(xkey.getX(), xkey.getY(), xkey.getX() + xkey.getWidth(), xkey.getY() + xkey.getHeight()), 5, 5, paint);
                break;
            }
        }
        // Restores full opacity on the passed paint, but its colour stays black.
        paint.setAlpha(255);
    }

    public void clearKeyAction() {//清除所有按钮状态
        for (int i = 0; i < xkeyc.keygroup.size(); i++) {
            Xym_Key xkey = xkeyc.keygroup.get(i);
            xkey.action = Xym_KeyValue.SYS_ACTION_UP;
        }
    }

    public String kdes = "";

    public int keyDown(float sx, float sy) {//按下按钮
        // A value of -1 means no key lies under the point. Otherwise the matching key is marked
        // down, so drawDownKey highlights it until clearKeyAction resets it.
        int kval = xkeyc.getKeyValue(sx, sy);
        if (kval != -1) {
            Xym_Key xkey = xkeyc.getKeyForValue(kval);
            xkey.action = Xym_KeyValue.SYS_ACTION_DOWN;
        }
        return kval;
    }

    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        // The casts select the float overload; without them this call would resolve to itself.
        return resizeImage(bitmap, (float)w, (float)h);
    }

    public Bitmap resizeImage(Bitmap bitmap, float w, float h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Float division gives separate per-axis factors. For example, 100x50 to 200x25 gives 2.0
        // and 0.5, so the aspect ratio is not kept.
        float scaleWidth = w / width;
        float scaleHeight = h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
    }

    public int adjustFontSize(int width, int height) {
        // The starting 30 is always overwritten as the nesting picks a tier. For example, 480x800
        // stops at 24 because 480 is not above 480, 720x1280 reaches 30, and any width of 240 or
        // less gives 10.
        int size = 30;
        if (width > 240 && (height > 240 || height >= width)) {
            size = 14;
            if (width > 320 && (height > 320 || height >= width)) {
                size = 24;
                if (width > 480 && (height > 480 || height >= width)) {
                    size = 26;
                    if (width > 540 && (height > 540 || height >= width)) {
                        size = 30;
                    }
                }
            }
        } else {
            size = 10;
        }
        return size;
    }
    
    /**
     * 根据分辨率初始化字体
     * 屏幕分辨率和字体大小坐下转换
     */
    public void initFontInfo(Paint paint) {
        int fsize = adjustFontSize(this.screenWidth, this.screenHeight);
        paint.setTextSize(fsize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative above the baseline, so fheight is the full line height and exactval
        // is the offset from a line's top to its baseline.
        this.fheight = (int) (fm.bottom - fm.top);
        this.exactval = Math.abs(fm.top);
        this.headwidth = this.screenWidth / 7;
        this.gwidth = this.screenHeight / 6;
    }

    /**
     * 判断两个图像是否点击
     * 
     * @return boolean
     */
    public boolean ishit(int imgx, int imgy, int imgw, int imgh, int x, int y, int width, int height) {
        // Equal top-left corners count as a hit even at zero size. Otherwise the boxes must
        // overlap strictly, so (0,0,10,10) and (10,0,5,5), which only touch edges, do not hit.
        boolean is = false;
        // 左右边界与中间交叉相同
        if (imgx == x && imgy == y) {
            is = true;
        }
        // 中间 到中间
        else if (imgy < y + height && imgy + imgh > y) {
            if (imgx < x + width && imgx + imgw > x) {
                is = true;
            }
        }
        return is;
    }

    /**
     * 根据所在asset的路径获得图片
     * 
     * @param fpath
     * @return bitmap
     */
    public Bitmap getImgForAssets(String fpath) {
        Bitmap b1 = null;
        // Needs context set; returns null if the asset cannot be opened or decoded.
        AssetManager am = this.context.getResources().getAssets();
        try {
            InputStream is = am.open(fpath);
            b1 = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b1;
    }
}
