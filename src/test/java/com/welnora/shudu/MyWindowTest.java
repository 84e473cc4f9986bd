/*
 * Starts ShuDuService under Robolectric and inspects the MyWindow it adds to the window manager.
 * The window shows the grid from a saved NumLoction, drawn in each flag's colour, or the default
 * icon when no grid was saved, and a drag moves it.
 */
package com.welnora.shudu;

import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataOutputStream;
import java.io.IOException;

/** The floating window that ShuDuService shows. */
@RunWith(RobolectricTestRunner.class)
public class MyWindowTest {
	/** The floating window that is shown now, or null. */
	static MyWindow window() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
		MyWindow shown = null;
		// The last MyWindow among the added views is returned; if there is none, the result is
		// null.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			shown = v instanceof MyWindow ? (MyWindow) v : shown;
		}
		return shown;
	}

	private static MyWindow startService() {
		Robolectric.buildService(ShuDuService.class).create();
		return window();
	}

	/** Counts the pixels of cell (i, j) whose colour is near the given one. */
	private static int pixels(MyWindow win, int i, int j, int color) {
		int n = 0;
		for (int x = win.fontWidth * i; x < win.fontWidth * (i + 1); x++) {
			for (int y = win.fontHeight * j; y < win.fontHeight * (j + 1); y++) {
				int p = win.ico.getPixel(x, y);
				// A pixel counts when its red, green and blue differences add up to under 60, so
				// shaded pixels at a digit's edge count too.
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void digitsAreDrawnInTheirFlagsColours() throws IOException {
		try (DataOutputStream out = new DataOutputStream(
				RuntimeEnvironment.getApplication().openFileOutput("NumLoction", Context.MODE_PRIVATE))) {
			int[] flags = {NumObj.FLAG_OLD, NumObj.FLAG_MATCH, NumObj.FLAG_DESTROY};
			for (int k = 0; k < 81; k++) {
				out.writeInt(8);
				// Every cell holds 8, with flags cycling FLAG_OLD, FLAG_MATCH, FLAG_DESTROY, so
				// cells 0, 1 and 2 get one each.
				out.writeInt(flags[k % 3]);
			}
		}
		MyWindow win = startService();
		// cells are stored column by column: cell k is (k / 9, k % 9)
		assertTrue(pixels(win, 0, 0, Color.BLACK) > 0);
		assertTrue(pixels(win, 0, 1, Color.parseColor("#2828FF")) > 0);
		assertTrue(pixels(win, 0, 2, Color.RED) > 0);
		// No red in cell 0, 0 shows that each cell takes its own flag's colour.
		assertEquals(0, pixels(win, 0, 0, Color.RED));
	}

	@Test
	public void withoutGridTheIconShowsAtDefaultSizeAndDragMovesWithoutReopening() {
		MyWindow win = startService();
		// With no saved grid the text size is 40 and the picture is btn/ico.png scaled to the
		// window's size.
		assertEquals(40, win.paint.getTextSize(), 0);
		Bitmap icon = win.resizeImage(win.getImgForAssets("btn/ico.png"), win.width, win.height);
		assertTrue(icon.sameAs(win.ico));

		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) win.getLayoutParams();
		touch(win, MotionEvent.ACTION_DOWN, 100, 100);
		touch(win, MotionEvent.ACTION_MOVE, 150, 130);
		touch(win, MotionEvent.ACTION_UP, 150, 130);
		// The drag from 100, 100 to 150, 130 moves the window by 50, 30 and starts no activity,
		// which a tap would.
		assertEquals(50, lp.x);
		assertEquals(30, lp.y);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
