package com.welnora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_Key;
import com.welnora.keysystem.Xym_KeyControl;
import com.welnora.tools.SuperDialog;
import com.welnora.tools.common.Button;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do as a user: touches at screen positions, drawing, waiting for workers. */
public final class Ui {
	private Ui() {
	}

	/**
	 * Sets CommonObject up for a caller of the toolkit as MainActivity does (paint, screen, font,
	 * context, the arrow and menu keys) and returns a view of a started Activity to show dialogs
	 * over.
	 */
	public static View toolkit() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(a);
		a.setContentView(anchor);
		CommonObject cobj = CommonObject.getInstance();
		cobj.paint = new Paint();
		cobj.paint.setAntiAlias(true);
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		cobj.screenWidth = dm.widthPixels;
		cobj.screenHeight = dm.heightPixels;
		cobj.initFontInfo(cobj.paint);
		cobj.context = a;
		cobj.xkeyc = new Xym_KeyControl(a, cobj.screenWidth, cobj.screenHeight);
		int k = cobj.xkeyc.getDefaultWidth(), h = cobj.screenHeight;
		cobj.xkeyc.addKey(new Xym_Key(k, h - 3 * k, k, k, null, "up", 100));
		cobj.xkeyc.addKey(new Xym_Key(k, h - k, k, k, null, "down", 101));
		cobj.xkeyc.addKey(new Xym_Key(0, h - 2 * k, k, k, null, "left", 102));
		cobj.xkeyc.addKey(new Xym_Key(2 * k, h - 2 * k, k, k, null, "right", 103));
		cobj.xkeyc.addKey(new Xym_Key(k, h - 2 * k, k, k, null, "menu", 104));
		idle();
		return anchor;
	}

	public static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** A drag in steps of 16 ms, as a finger moves. */
	public static void swipe(View v, float x1, float y1, float x2, float y2, int steps) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			sleep(16);
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Taps the middle of the system key with this value, as the board or a dialog shows it. */
	public static void tapKey(View v, int value) {
		Xym_Key k = CommonObject.getInstance().xkeyc.getKeyForValue(value);
		tap(v, k.getX() + k.getWidth() / 2, k.getY() + k.getHeight() / 2);
	}

	/** Taps the middle of button index of a dialog that lays its options out as buttons. */
	public static void tapButton(SuperDialog d, int index) {
		Button b = ((Button[]) field(d, "btn"))[index];
		tap(d.getView(), (b.x + b.ex) / 2, (b.y + b.ey) / 2);
	}

	/** Taps the fine-adjust panel's key with this value, times over. */
	public static void tapPanel(View v, Xym_KeyControl xc, int value, int times) {
		for (Xym_Key k : (List<Xym_Key>) field(xc, "sysgroup")) {
			for (int i = 0; k.getValue() == value && i < times; i++) {
				tap(v, k.getX() + k.getWidth() / 2, k.getY() + k.getHeight() / 2);
			}
		}
	}

	public static boolean showing(SuperDialog d) {
		return d.popupWindow != null && d.popupWindow.isShowing();
	}

	/** Draws the view as the screen would, so its onDraw runs. */
	public static Bitmap draw(View v) {
		CommonObject cobj = CommonObject.getInstance();
		Bitmap b = Bitmap.createBitmap(cobj.screenWidth, cobj.screenHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 20 s for a worker thread, running the main looper meanwhile. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
			idle();
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads a field that the code keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
