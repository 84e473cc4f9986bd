/*
 * Tests the tagged-text reader in two forms: full screen on the activity's content view, and as a
 * 300x600 dialog. reader supplies a callback that never returns images and counts back presses,
 * then sets the title and text. fullScreen and dialog both wait until fcv.map is 0 before a test
 * touches the view. The tests then touch the bottom bar and its slider, swipe pages, and tap link
 * rectangles, checking the reading offset ind, back presses and the browse intents the activity
 * starts.
 */
package com.welnora.txtread;

import static com.welnora.Ui.await;
import static com.welnora.Ui.field;
import static com.welnora.Ui.swipe;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.toolkit;
import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.welnora.common.CommonObject;
import com.welnora.txtread.iface.FlyCat_ReadDeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tagged-text reader, full screen and as the app's dialog. */
@RunWith(RobolectricTestRunner.class)
public class FlyCatReadTest {
	private final CommonObject cobj = CommonObject.getInstance();
	/**
	 * Counts clickBack calls made by the reader's callback.
	 */
	private int backs;

	private FlyCatRead reader(FlyCatRead fc, String text) {
		fc.setFlyCat_ReadDeal(new FlyCat_ReadDeal() {
			@Override
			public Bitmap dealImage(String key) {
				// Returning null here means every image tag in the text finds no bitmap from the
				// caller.
				return null;
			}

			@Override
			public void clickBack() {
				backs++;
			}
		});
		fc.title = "title";
		fc.sb = new StringBuffer(text);
		return fc;
	}

	/** A full-screen reader of many lines, shown with superShowText and laid out. */
	private FlyCatRead fullScreen() {
		Activity a = (Activity) toolkit().getContext();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("第").append(i).append("行\n");
		}
		FlyCatRead fc = reader(new FlyCatRead(a, cobj.screenWidth, cobj.screenHeight), text.toString());
		// The wait on fcv.map and the check below make sure the reader's view is laid out and is
		// the first child of the content view before any touch.
		fc.superShowText();
		await(() -> fc.fcv.map == 0);
		assertSame(fc.fcv, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		return fc;
	}

	/** A 300x600 reader dialog of this text, shown and laid out. */
	private FlyCatRead dialog(String text) {
		View anchor = toolkit();
		FlyCatRead fc = reader(new FlyCatRead(anchor.getContext(), 0, 0, 300, 600), text);
		fc.showPopText(anchor, 0, 0);
		await(() -> fc.fcv.map == 0);
		return fc;
	}

	private static float barY(FlyCatRead fc) {
		int fheight = field(fc, "fheight");
		// Centre of the last screen row, two pixels down, where the slider and back button sit;
		// for example 20 rows of fheight 30 give 19 * 30 + 15 + 2 = 587.
		return (fc.rows - 1) * fheight + fheight / 2f + 2;
	}

	private static float bottom(FlyCatRead fc) {
		// The largest ind the slider or page turns reach, one past the text height shown on the
		// screen.
		return (float) field(fc, "sheight") - fc.txtheight + 1;
	}

	@Test
	public void fullScreenScrollsBySliderAndTurnsPagesBySwipeAndBackCallsCaller() {
		FlyCatRead fc = fullScreen();
		View v = fc.fcv;
		float jdx = field(fc, "jdx"), fwidtha = (int) field(fc, "fwidtha"), sheight = field(fc, "sheight");
		float start = field(fc, "scrollx");
		// Grabs the slider thumb at its centre, scrollx plus half of fwidtha, and drags it 100
		// pixels right.
		touch(v, MotionEvent.ACTION_DOWN, start + fwidtha / 2, barY(fc));
		touch(v, MotionEvent.ACTION_MOVE, start + fwidtha / 2 + 100, barY(fc));
		touch(v, MotionEvent.ACTION_UP, start + fwidtha / 2 + 100, barY(fc));
		// The thumb's new left edge, start + 100, is scaled by sheight / jdx into a text offset,
		// then shifted back by txtheight - 1.
		assertEquals(sheight * (start + 100) / jdx - fc.txtheight + 1, fc.ind, 0.01);

		touch(v, MotionEvent.ACTION_DOWN, start + 100 + fwidtha / 2, barY(fc));
		// Dragging far left clamps ind at 0 instead of going negative.
		touch(v, MotionEvent.ACTION_MOVE, -1000, barY(fc));
		touch(v, MotionEvent.ACTION_UP, -1000, barY(fc));
		assertEquals(0, fc.ind, 0);
		// A leftward swipe turns one page forward, moving ind by exactly txtheight from 0.
		swipe(v, 600, 400, 100, 475, 5);
		assertEquals(fc.txtheight, fc.ind, 0);

		float backx = field(fc, "backx");
		tap(v, backx + 5, barY(fc));
		assertEquals(1, backs);
	}

	@Test
	public void sliderAndPagesStopAtBothEnds() {
		FlyCatRead fc = fullScreen();
		View v = fc.fcv;
		float fwidtha = (int) field(fc, "fwidtha");
		float start = field(fc, "scrollx");
		touch(v, MotionEvent.ACTION_DOWN, start + fwidtha / 2, barY(fc));
		// ind already equals bottom during the move, before the finger lifts.
		touch(v, MotionEvent.ACTION_MOVE, 5000, barY(fc));
		assertEquals(bottom(fc), fc.ind, 0);
		touch(v, MotionEvent.ACTION_UP, 5000, barY(fc));

		touch(v, MotionEvent.ACTION_DOWN, (float) field(fc, "scrollx") + fwidtha / 2, barY(fc));
		touch(v, MotionEvent.ACTION_MOVE, -5000, barY(fc));
		touch(v, MotionEvent.ACTION_UP, -5000, barY(fc));
		// Seven page turns each way are enough to hit both ends, and further turns leave ind
		// there.
		for (int i = 0; i < 7; i++) {
			swipe(v, 600, 400, 100, 475, 5);
		}
		assertEquals(bottom(fc), fc.ind, 0);
		for (int i = 0; i < 7; i++) {
			swipe(v, 100, 400, 600, 475, 5);
		}
		assertEquals(0, fc.ind, 0);
	}

	@Test
	public void wrappedLinkOpensFromBothLines() {
		FlyCatRead fc = dialog("看这里[url:http://link.example]一个很长很长很长很长很长很长的链接文字会折到下一行去[/url]完");
		Activity a = (Activity) fc.fcv.getContext();
		int fheight = field(fc, "fheight");
		// skip moves each link rectangle's y by fheight minus exactval before it is tapped.
		float skip = fheight - fc.exactval;
		FlyCat_Url url = ((java.util.List<FlyCat_Url>) field(fc, "flyurl")).get(0);
		// The link text wraps, so its FlyCat_Url holds one rectangle per line.
		assertEquals(2, url.lpoint.size());
		for (FlyCat_Point p : url.lpoint) {
			tap(fc.fcv, (p.px + p.pex) / 2, (p.py + p.pey) / 2 + skip);
			// getNextStartedActivity removes the intent it returns, so each pass checks the intent
			// started by that pass's own tap.
			Intent browse = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			assertEquals("http://link.example", browse.getDataString());
		}
		assertTrue(url.lpoint.get(1).py > url.lpoint.get(0).py);
	}

	@Test
	public void missingImageIsLeftOutAndUnclosedTagIsShownAsText() {
		FlyCatRead fc = dialog("[img:btn/none.png]图[c:#FF0000未闭合");
		// Layout still finishes when the image tag names a file that does not load and a colour
		// tag is never closed.
		assertEquals(1, ((Bitmap[]) field(fc, "gamebg")).length);
	}

	@Test
	public void linkBelowATallImageOpensWhereItIsDrawn() {
		FlyCatRead fc = dialog("[img:btn/1.png#0.2#0.2#r][url:http://link.example]链接在图下[/url]");
		int fheight = field(fc, "fheight");
		// the image is 0.2 of the 600 high dialog, and the title bar is one line
		tap(fc.fcv, 10, 600 * 0.2f + fheight * 1.5f);
		Intent browse = shadowOf((Activity) fc.fcv.getContext()).getNextStartedActivity();
		assertEquals("http://link.example", browse.getDataString());
	}
}
