/*
 * Shows each drawn dialog of the toolkit over the Activity that Ui.toolkit sets up, then taps,
 * drags and presses keys on its view and checks what reaches the caller. caller adds each index a
 * dialog passes back to chosen, so the list keeps every choice of a test in order. Txt_deal, which
 * turns tagged text into a bitmap, is checked through the pixels it draws.
 */
package com.welnora.tools;

import static com.welnora.Ui.draw;
import static com.welnora.Ui.field;
import static com.welnora.Ui.showing;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.tapButton;
import static com.welnora.Ui.tapKey;
import static com.welnora.Ui.toolkit;
import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.welnora.common.CommonObject;
import com.welnora.tools.common.Button;
import com.welnora.tools.common.Txt_deal;
import com.welnora.tools.list.GoodListDialog;
import com.welnora.tools.message.MessageButtonDialog;
import com.welnora.tools.message.MessageListDialog;
import com.welnora.tools.speak.SpeakDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The drawn dialogs as a caller of the toolkit uses them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final CommonObject cobj = CommonObject.getInstance();
	private final List<Integer> chosen = new ArrayList<>();
	private final MenuClickDeal caller = chosen::add;
	private View anchor;

	@Before
	public void setUp() {
		// Sets up the shared CommonObject and the arrow and menu keys that tapKey presses again
		// for each test.
		anchor = toolkit();
	}

	private static Bitmap solid(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Holds button index with a finger that wobbles a few pixels about the press point. */
	private static void jitteryPress(SuperDialog d, int index) {
		Button b = ((Button[]) field(d, "btn"))[index];
		float x = (b.x + b.ex) / 2, y = (b.y + b.ey) / 2;
		touch(d.getView(), MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 30; i++) {
			// Thirty moves swing 3 pixels across and sit 3 down, a wobble the dialog still takes
			// as a press.
			touch(d.getView(), MotionEvent.ACTION_MOVE, x + 3 * (i % 2), y + 3);
		}
		touch(d.getView(), MotionEvent.ACTION_UP, x, y + 3);
	}

	@Test
	public void messageListPassesTappedOptionAndRefusesFewerThanTwoStrings() {
		MessageListDialog d = new MessageListDialog(anchor.getContext(), cobj.paint);
		// The first string is the prompt and the rest are options; button 1 reports 1.
		d.setContent(new String[] {"选一个", "甲", "乙", "丙"}, caller);
		d.showDialog(anchor);
		assertTrue(showing(d));
		draw(d.getView());
		tapButton(d, 1);
		assertEquals(List.of(1), chosen);
		jitteryPress(d, 2);
		assertEquals(List.of(1, 2), chosen);
		// With only a prompt, setContent throws.
		assertThrows(RuntimeException.class, () -> d.setContent(new String[] {"只有一句"}, caller));
	}

	@Test
	public void buttonsWrapIntoRowsAndADragChoosesNothing() {
		MessageButtonDialog d = new MessageButtonDialog(anchor.getContext(), cobj.paint);
		String[] content = new String[9];
		content[0] = "很多按钮";
		for (int i = 1; i < 9; i++) {
			content[i] = "第" + i + "个按钮";
		}
		d.setContent(content, caller);
		d.showDialog(anchor);
		Button[] btn = field(d, "btn");
		// Eight buttons need more than one row, yet the last one stays on screen.
		assertTrue(btn[7].y > btn[0].y);
		assertTrue(btn[7].ey <= cobj.screenHeight);
		tapButton(d, 7);
		assertEquals(List.of(7), chosen);
		jitteryPress(d, 3);
		assertEquals(List.of(7, 3), chosen);

		touch(d.getView(), MotionEvent.ACTION_DOWN, btn[0].x + 2, btn[0].y + 2);
		// Moving more than fheight from the press chooses nothing, though the finger lifts back on
		// button 0.
		touch(d.getView(), MotionEvent.ACTION_MOVE, btn[0].x + 2, btn[0].y + 2 + cobj.fheight + 1);
		touch(d.getView(), MotionEvent.ACTION_UP, btn[0].x + 2, btn[0].y + 2);
		assertEquals(List.of(7, 3), chosen);
		assertThrows(RuntimeException.class, () -> d.setContent(new String[] {"只有一句"}, caller));
	}

	@Test
	public void goodListChoosesByTapOrKeysAndCloseButtonChoosesNothing() {
		cobj.memoryMap.put("red", solid(Color.RED, 10, 10));
		cobj.memoryMap.put("green", solid(Color.GREEN, 10, 10));
		// An entry's first field names a bitmap in memoryMap or an asset path in assetMap.
		cobj.assetMap.put("one", "btn/1.png");
		GoodListDialog d = new GoodListDialog(anchor.getContext(), cobj.paint);
		d.setTitle("物品");
		d.setContent(new String[] {"red#红色的#东西", "green#绿色", "one#数字一"}, caller);
		d.showDialog(anchor);
		int x = field(d, "x"), y = field(d, "y"), gsx = field(d, "gsx"), jx = field(d, "jx");
		// The first item's centre is at x + gsx + jx and y + jx, each plus half of gwidth.
		float cx = x + gsx + jx + cobj.gwidth / 2f, cy = y + jx + cobj.gwidth / 2f;
		Bitmap shown = draw(d.getView());
		assertEquals(Color.RED, shown.getPixel((int) cx, (int) cy));
		tap(d.getView(), cx, cy);
		assertEquals(List.of(0), chosen);
		draw(d.getView());
		assertNotNull(((Bitmap[]) field(d, "msgimg"))[0]);

		// Down from 0 gives 1, left twice wraps through 0 to 2, right wraps back to 0, and the
		// menu key then chooses 0.
		tapKey(d.getView(), 101);
		assertEquals(1, d.selindex);
		tapKey(d.getView(), 102);
		tapKey(d.getView(), 102);
		assertEquals(2, d.selindex);
		tapKey(d.getView(), 103);
		assertEquals(0, d.selindex);
		tapKey(d.getView(), 104);
		assertEquals(List.of(0, 0), chosen);

		int btnx = field(d, "btnx"), btny = field(d, "btny");
		// The close button is an fheight square at btnx, btny; it shuts the dialog with no choice.
		tap(d.getView(), btnx + cobj.fheight / 2f, btny + cobj.fheight / 2f);
		assertFalse(showing(d));
		assertEquals(List.of(0, 0), chosen);
		assertThrows(RuntimeException.class, () -> d.setContent(new String[] {"red"}, caller));
	}

	@Test
	public void speakShowsEntriesPartByPartHeadLeftOrMirroredRightThenReports() {
		Bitmap head = solid(Color.GREEN, cobj.headwidth, cobj.headwidth);
		for (int y = 0; y < head.getHeight(); y++) {
			for (int x = head.getWidth() / 2; x < head.getWidth(); x++) {
				// The head is green on the left and blue on the right, so the colour at its left
				// edge tells whether it was mirrored.
				head.setPixel(x, y, Color.BLUE);
			}
		}
		cobj.memoryMap.put("head", head);
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			longText.append("话");
		}
		SpeakDialog d = new SpeakDialog(anchor.getContext(), cobj.paint);
		// Each entry has four # fields: a number, the memoryMap key of the head, then two texts.
		d.setContent(new String[] {"2#head#左边#你好", "1#head#右边#" + longText}, caller);
		d.showDialog(anchor);
		View v = d.getView();
		Bitmap shown = draw(v);
		assertEquals(Color.GREEN, shown.getPixel(2, 2));
		int draws = 0;
		do {
			tap(v, 10, 10);
			shown = draw(v);
			draws++;
		} while (chosen.isEmpty() && draws < 10);
		// A hundred characters do not fit one part, so it takes more than two taps before the
		// caller gets 1.
		assertTrue(draws > 2);
		assertEquals(List.of(1), chosen);
		tap(v, 10, 10);
		d.closeDialog();

		SpeakDialog once = new SpeakDialog(anchor.getContext(), cobj.paint);
		once.setContent(new String[] {"1#head#右边#好"}, null);
		once.showDialog(anchor);
		shown = draw(once.getView());
		float w = field(once, "w");
		// The entry starting with 1 draws the head mirrored at the right edge, so blue is at its
		// left.
		assertEquals(Color.BLUE, shown.getPixel((int) w - cobj.headwidth + 2, 2));
		tap(once.getView(), 10, 10);
		draw(once.getView());
		// With a null caller, the last tap and a redraw still close the dialog.
		assertFalse(showing(once));
	}

	@Test
	public void textTagsColourBackgroundImageAndWrapAtWidth() {
		cobj.memoryMap.put("blue", solid(Color.BLUE, 4, 4));
		Txt_deal td = new Txt_deal(200, cobj.paint);
		Bitmap b = td.txtToImage(new StringBuffer("[bc:#00FF00][c:#FF0000]红[/c][/bc][img:blue#fh#fh]"));
		float w = cobj.paint.measureText("红");
		// The result is one line as wide as the character plus an fheight square image, rounded
		// up, on a green background.
		assertEquals(Math.ceil(w + cobj.fheight), b.getWidth(), 0);
		assertEquals(cobj.fheight, b.getHeight());
		assertEquals(Color.GREEN, b.getPixel(1, 1));
		assertEquals(Color.BLUE, b.getPixel((int) w + cobj.fheight / 2, cobj.fheight / 2));
		boolean red = false;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < cobj.fheight; y++) {
				red |= b.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);

		StringBuilder many = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			many.append("字");
		}
		b = td.txtToImage(new StringBuffer(many));
		int perLine = (int) (200 / cobj.paint.measureText("字"));
		// perLine characters fit in 200 pixels; with a 24-pixel glyph that is 8, and 30 characters
		// take ceil(30 / 8) = 4 lines.
		assertEquals(cobj.fheight * (int) Math.ceil(30.0 / perLine), b.getHeight());
		assertTrue(b.getWidth() <= 200);
	}

	@Test
	public void unclosedTagIsDrawnAsTextAndMissingImageIsLeftOut() throws InterruptedException {
		Txt_deal td = new Txt_deal(200, cobj.paint);
		Bitmap[] made = new Bitmap[2];
		// Running on a daemon thread joined for at most 10 s keeps a hang in parsing from stalling
		// the run.
		Thread t = new Thread(() -> {
			made[0] = td.txtToImage(new StringBuffer("[c:#FF0000红"));
			made[1] = td.txtToImage(new StringBuffer("红[img:nothing#fh#fh]"));
		});
		t.setDaemon(true);
		t.start();
		t.join(10000);
		float w = 0;
		for (char c : "[c:#FF0000红".toCharArray()) {
			w += cobj.paint.measureText(String.valueOf(c));
		}
		// The unclosed tag stays as text, measured one character at a time; the missing image
		// takes no room.
		assertEquals(Math.ceil(w), made[0].getWidth(), 0);
		assertEquals(Math.ceil(cobj.paint.measureText("红")), made[1].getWidth(), 0);
	}
}
