/*
 * Runs Xym_KeyControl full screen over a plain Activity with one system key and two game keys that
 * cover the same square, and drives it by raw touches. keys builds a fresh control and fresh keys
 * on each call and records pressOk and exit in fields, so a second call after saving shows what
 * readRms restores.
 */
package com.welnora.keysystem;

import static com.welnora.Ui.field;
import static com.welnora.Ui.idle;
import static com.welnora.Ui.sleep;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.tapPanel;
import static com.welnora.Ui.toolkit;
import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnora.common.CommonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The key system shown full screen, with game keys beside the system keys. */
@RunWith(RobolectricTestRunner.class)
public class KeySystemTest {
	private final CommonObject cobj = CommonObject.getInstance();
	private Xym_Key sys, low, high;
	private Xym_Key pressed;
	private int exits;

	private Xym_KeyControl keys(Activity a) {
		// Both controls in a test use this one store, so the second reads what the first saved.
		Xym_KeyValue.KEYPATH = "XYM_KEYCONFIG";
		Xym_KeyControl xc = new Xym_KeyControl(a, cobj.screenWidth, cobj.screenHeight);
		sys = new Xym_Key(10, 10, 50, 50, null, "sys", 100);
		high = new Xym_Key(200, 200, 100, 100, null, "high", 1001, 5);
		low = new Xym_Key(200, 200, 100, 100, null, "low", 1000, 1, 20, 20, 160, 0);
		xc.addKey(sys);
		xc.addGameKey(high);
		xc.addGameKey(low);
		xc.xkeydeal = new Xym_KeyDeal() {
			@Override
			public void pressOk(Xym_Key xkey, int keyvalue) {
				pressed = xkey;
			}

			@Override
			public void exit() {
				exits++;
			}
		};
		return xc;
	}

	@Test
	public void fullScreenSelectsLowestPriorityMovesSavesAndReadsBackInOrder() {
		Activity a = (Activity) toolkit().getContext();
		Xym_KeyControl xc = keys(a);
		xc.showKeyView();
		View v = xc.getxKeyView();
		assertSame(v, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		// A touch at 250, 250 falls on both low and high, and only low is selected.
		touch(v, MotionEvent.ACTION_DOWN, 250, 250);
		assertTrue(low.isselect);
		assertFalse(high.isselect);
		// The drag of 30 across and 40 down moves low from 200, 200 to 230, 240 and leaves high
		// alone.
		touch(v, MotionEvent.ACTION_MOVE, 280, 290);
		touch(v, MotionEvent.ACTION_UP, 280, 290);
		assertEquals(230, low.getX(), 0);
		assertEquals(240, low.getY(), 0);
		assertEquals(200, high.getX(), 0);

		// Holding the right edge for a second brings up an AlertDialog whose first item saves and
		// calls exit.
		touch(v, MotionEvent.ACTION_DOWN, cobj.screenWidth - 5, cobj.screenHeight / 2f);
		sleep(1000);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, exits);

		Xym_KeyControl again = keys(a);
		again.readRms();
		assertEquals(10, sys.getX(), 0);
		assertEquals(200, high.getX(), 0);
		assertEquals(230, low.getX(), 0);
		assertEquals(240, low.getY(), 0);
	}

	@Test
	public void panelOpensOnlyOnQuickSecondTapAndKeepsSizeWithinBounds() {
		Xym_KeyControl xc = keys((Activity) toolkit().getContext());
		xc.showKeyView();
		View v = xc.getxKeyView();
		tap(v, 250, 250);
		sleep(1100);
		tap(v, 250, 250);
		// Two taps more than a second apart leave keyState at 0; a third tap 100 ms later opens
		// the panel.
		assertEquals(0, (int) field(xc, "keyState"));
		sleep(100);
		tap(v, 250, 250);
		assertEquals(1, (int) field(xc, "keyState"));

		tapPanel(v, xc, 1008, 1);
		tapPanel(v, xc, 1003, 10);
		// Ten taps of 1003 stop at width 160 and twenty of 1004 stop at 20, the bounds low was
		// built with.
		assertEquals(160, low.getWidth(), 0);
		tapPanel(v, xc, 1004, 20);
		assertEquals(20, low.getWidth(), 0);
		tapPanel(v, xc, 1009, 1);
		tapPanel(v, xc, 1003, 30);
		assertEquals(400, low.getHeight(), 0);
		tapPanel(v, xc, 1005, 1);
		assertEquals(0, (int) field(xc, "keyState"));
		assertSame(low, pressed);
	}
}
