/*
 * Tests the menu list dialog under Robolectric, driving its view with the Ui helpers for key
 * presses, touches, swipes and draws. Each test opens a dialog through show, which wires every
 * chosen row index into the chosen list, then reads the dialog's public fields (selindex, listx,
 * listy, fkheight, fheight) or its private ones through field to check selection, scrolling and
 * drawing.
 */
package com.welnora.tools.list;

import static com.welnora.Ui.await;
import static com.welnora.Ui.draw;
import static com.welnora.Ui.field;
import static com.welnora.Ui.swipe;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.tapKey;
import static com.welnora.Ui.toolkit;
import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The menu list: keys, taps, drags and flings. */
@RunWith(RobolectricTestRunner.class)
public class MenuListDialogTest {
	/**
	 * Collects the row index passed to the dialog's callback on each choice; JUnit builds a fresh
	 * test object per test, so it starts empty every time.
	 */
	private final List<Integer> chosen = new ArrayList<>();

	/**
	 * Anchors the dialog on the toolkit view and uses that view's context, so taps and keys reach
	 * a shown dialog.
	 */
	private MenuListDialog show(String[] items, int perPage) {
		View anchor = toolkit();
		MenuListDialog d = new MenuListDialog(anchor.getContext());
		d.setContent(items, chosen::add, perPage);
		d.showDialog(anchor);
		return d;
	}

	/**
	 * Row labels differ only by their index, so n rows give n distinct strings.
	 */
	private static String[] items(int n) {
		String[] items = new String[n];
		for (int i = 0; i < n; i++) {
			items[i] = "第" + i + "项";
		}
		return items;
	}

	@Test
	public void arrowKeysMoveAndWrapMenuKeyChoosesAndADragChoosesNothing() {
		MenuListDialog d = show(new String[] {"甲", "乙", "丙"}, 3);
		View v = d.getView();
		// The first press of 100 lands on row 0, the second wraps back to the last row 2, and 101
		// then wraps from 2 forward to 0.
		tapKey(v, 100);
		assertEquals(0, d.selindex);
		tapKey(v, 100);
		assertEquals(2, d.selindex);
		tapKey(v, 101);
		assertEquals(0, d.selindex);
		tapKey(v, 103);
		tapKey(v, 104);
		assertEquals(List.of(1), chosen);

		// x sits just inside the list's left edge and y at the middle of the first row.
		float x = d.listx + 5, y = d.listy + d.fkheight / 2f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// Moving one pixel further than fheight makes the gesture a drag, so lifting the finger
		// must not choose a row.
		touch(v, MotionEvent.ACTION_MOVE, x + d.fheight + 1, y);
		touch(v, MotionEvent.ACTION_UP, x + d.fheight + 1, y);
		assertEquals(List.of(1), chosen);
		// A plain tap at the same point chooses row 0, which shows the drag left the list where it
		// was.
		tap(v, x, y);
		assertEquals(List.of(1, 0), chosen);
	}

	@Test
	public void flingRunsOnTheWayTheListWasDragged() {
		MenuListDialog d = show(items(60), 8);
		float x = d.listx + 5, y = d.listy + d.fkheight * 6;
		// The 100 pixel upward swipe is followed by waiting until by passes three rows, so the
		// list must keep moving after the finger lifts.
		swipe(d.getView(), x, y, x, y - 100, 5);
		await(() -> Math.abs((int) field(d, "by")) > 3 * d.fkheight);
		tap(d.getView(), x, d.listy + d.fkheight / 2f);
		// Tapping the top visible row after the fling must choose an index past 2, because the
		// list ended more than three rows down.
		assertTrue(chosen.get(0) > 2);
	}

	@Test
	public void aPageTallerThanTenRowsIsFilledAcrossThreeBitmaps() {
		MenuListDialog d = show(items(21), 15);
		float x = d.listx + 5, y = d.listy + d.fkheight / 2f;
		touch(d.getView(), MotionEvent.ACTION_DOWN, x, y);
		touch(d.getView(), MotionEvent.ACTION_MOVE, x, y - 2000);
		touch(d.getView(), MotionEvent.ACTION_UP, x, y - 2000);
		// 21 rows with 15 per page can scroll by at most 21 - 15 = 6 rows, so the 2000 pixel drag
		// stops at by = -6 * fkheight.
		assertEquals(-6 * d.fkheight, (int) field(d, "by"));
		// rows 6-9, 10-19 and 20 of the list lie in three bitmaps; row 20 is the page's last
		Bitmap shown = draw(d.getView());
		// Samples two pixels in from the list's right edge; screen rows 7 and 14 show list rows 13
		// and 20, so the last bitmap must be drawn like the middle one.
		int right = d.listx + (int) field(d, "width") - 2;
		assertEquals(shown.getPixel(right, d.listy + d.fkheight * 7 + d.fkheight / 2),
				shown.getPixel(right, d.listy + d.fkheight * 14 + d.fkheight / 2));
	}
}
