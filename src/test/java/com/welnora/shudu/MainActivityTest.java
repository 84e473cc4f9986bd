/*
 * Runs MainActivity under Robolectric and works its keys, menu, reader, key settings, floating
 * window and close dialog by touch, as a user would. The static helpers, shared with
 * GameRulesTest, launch the activity, find the GameView as the content view's first child, fill
 * the grid, and tap cells and menu rows at their drawn positions. Files saved in one launch stay
 * for later launches in the same test, and the save tests rely on that.
 */
package com.welnora.shudu;

import static com.welnora.Ui.await;
import static com.welnora.Ui.field;
import static com.welnora.Ui.idle;
import static com.welnora.Ui.showing;
import static com.welnora.Ui.sleep;
import static com.welnora.Ui.swipe;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.tapButton;
import static com.welnora.Ui.tapKey;
import static com.welnora.Ui.tapPanel;
import static com.welnora.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_Key;
import com.welnora.tools.list.MenuListDialog;
import com.welnora.txtread.FlyCatRead;
import com.welnora.txtread.FlyCat_Point;
import com.welnora.txtread.FlyCat_Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.util.List;

/** The app's jobs, each run as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A known puzzle (rows top to bottom) and its one solution. */
	static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
	static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

	private final CommonObject cobj = CommonObject.getInstance();

	static MainActivity launch() {
		// setup runs the activity through create, start, resume and visible but gives no window
		// focus, and the first-launch help waits for focus.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static GameView board(MainActivity ma) {
		return (GameView) ((ViewGroup) ma.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** nums[i][j] has i across and j down. */
	static void enter(GameView gv, String grid) {
		for (int k = 0; k < 81; k++) {
			// k runs along each row: k = 11 is across 2, down 1, which is nums[2][1].
			gv.nums[k % 9][k / 9].num = grid.charAt(k) - '0';
			// Setting FLAG_OLD on every cell marks all 81 as given digits rather than solver
			// output.
			gv.nums[k % 9][k / 9].flag = NumObj.FLAG_OLD;
		}
	}

	static void tapCell(GameView gv, int i, int j) {
		NumObj c = gv.nums[i][j];
		tap(gv, (c.x + c.ex) / 2f, (c.y + c.ey) / 2f);
	}

	static void awaitReader(FlyCatRead fc) {
		// await runs the main looper until the reader is shown with map at 0, or fails after 20 s.
		await(() -> fc.fcv.isShown() && (int) field(fc.fcv, "map") == 0);
	}

	/** Taps row index of the menu at its own position. */
	static void tapMenuRow(MenuListDialog menu, int index) {
		int listx = field(menu, "listx"), listy = field(menu, "listy"), fkheight = field(menu, "fkheight");
		// Rows stack fkheight apart from listy, so row 2 is tapped at listy + 2.5 * fkheight, 5
		// pixels in from listx.
		tap(menu.getView(), listx + 5, listy + fkheight * index + fkheight / 2f);
	}

	@Test
	public void startLaysOutPortraitBoardAndShowsHelpOnFirstLaunchOnly() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity ma = c.get();
		GameView gv = board(ma);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ma.getRequestedOrientation());
		assertEquals(GameView.MODEL_PORTRAIT, gv.screen_model);
		assertEquals("切换为横屏", cobj.kdes);
		assertEquals(0, gv.nums[0][0].x);
		// The portrait board spans the whole width, from x 0 to screenWidth.
		assertEquals(cobj.screenWidth, gv.nums[8][8].ex);
		for (int v : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 100, 101, 102, 103, 104, 105, 106, 107, 111, 112, 113}) {
			assertNotNull("key " + v, cobj.xkeyc.getKeyForValue(v));
		}
		Xym_Key menu = cobj.xkeyc.getKeyForValue(104), nine = cobj.xkeyc.getKeyForValue(9);
		// The menu key keeps the place Ui.toolkit also gives it: one key width in and two key
		// widths up from the bottom. Key 9 ends at the bottom-right corner.
		assertEquals(menu.getWidth(), menu.getX(), 0);
		assertEquals(cobj.screenHeight - 2 * menu.getWidth(), menu.getY(), 0);
		assertEquals(cobj.screenWidth, nine.getX() + nine.getWidth(), 0);
		assertEquals(cobj.screenHeight, nine.getY() + nine.getHeight(), 0);
		assertFalse(ma.fc.fcv.isShown());

		// Focus brings up the help on a first launch; a second launch in the same test shows none.
		c.windowFocusChanged(true);
		awaitReader(ma.fc);
		assertEquals("软件帮助-青山客", ma.fc.title);

		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		idle();
		assertFalse(later.fc.fcv.isShown());
	}

	@Test
	public void enterPuzzleWithCellTapsDigitArrowAndDeleteKeys() {
		GameView gv = board(launch());
		NumObj cell = gv.nums[3][4];
		tapCell(gv, 3, 4);
		assertEquals(9 * 3 + 4, gv.selIndex);
		tapKey(gv, 5);
		assertEquals(5, cell.num);
		assertEquals(NumObj.FLAG_OLD, cell.flag);
		// After a digit the selection steps one across, from 31 to 40; up then goes to 39, left to
		// 30 and down back to 31.
		assertEquals(9 * 4 + 4, gv.selIndex);
		tapKey(gv, 100);
		assertEquals(9 * 4 + 3, gv.selIndex);
		tapKey(gv, 102);
		tapKey(gv, 101);
		assertEquals(9 * 3 + 4, gv.selIndex);
		tapKey(gv, 112);
		assertEquals(0, cell.num);
	}

	@Test
	public void solveFillsDeducedBlueAndSearchedRedThenTapClosesMessage() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		enter(gv, PUZZLE);
		tapKey(gv, 111);
		// Solving runs off the main thread, so the wait ends only once the message shows and
		// loadstatus is false again.
		await(() -> showing(ma.msg) && !gv.loadstatus);
		assertEquals("程序解题完成，解题各阶段的数字分别以不同的颜色标出", ((String[]) field(ma.msg, "msgstr"))[0]);
		for (int k = 0; k < 81; k++) {
			NumObj c = gv.nums[k % 9][k / 9];
			assertEquals(SOLUTION.charAt(k) - '0', c.num);
			if (PUZZLE.charAt(k) != '0') {
				assertEquals(NumObj.FLAG_OLD, c.flag);
			} else {
				// Filled cells carry FLAG_MATCH or FLAG_DESTROY according to the stage that found
				// them, while given digits keep FLAG_OLD.
				assertTrue(c.flag == NumObj.FLAG_MATCH || c.flag == NumObj.FLAG_DESTROY);
			}
		}
		tap(ma.msg.getView(), 10, 10);
		assertFalse(showing(ma.msg));
	}

	@Test
	public void clearRemovesRedThenBlueThenOwnDigits() {
		GameView gv = board(launch());
		gv.nums[0][0].num = 1;
		gv.nums[1][0].num = 2;
		gv.nums[1][0].flag = NumObj.FLAG_MATCH;
		gv.nums[2][0].num = 3;
		gv.nums[2][0].flag = NumObj.FLAG_DESTROY;
		// Each press of 113 clears one class: first the FLAG_DESTROY 3, then the FLAG_MATCH 2,
		// then the 1 left at its default flag.
		tapKey(gv, 113);
		assertEquals("120", "" + gv.nums[0][0].num + gv.nums[1][0].num + gv.nums[2][0].num);
		tapKey(gv, 113);
		assertEquals("100", "" + gv.nums[0][0].num + gv.nums[1][0].num + gv.nums[2][0].num);
		tapKey(gv, 113);
		assertEquals("000", "" + gv.nums[0][0].num + gv.nums[1][0].num + gv.nums[2][0].num);
	}

	@Test
	public void menuChoosesByArrowKeysAndMenuKeyOrByTap() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		tapKey(gv, 104);
		assertTrue(showing(ma.menu));
		View mv = ma.menu.getView();
		// Four downs and then the menu key choose a row; the menu closes and no reader opens.
		for (int i = 0; i < 4; i++) {
			tapKey(mv, 101);
		}
		tapKey(mv, 104);
		assertFalse(showing(ma.menu));
		assertFalse(ma.fc.fcv.isShown());

		tapKey(gv, 104);
		tapMenuRow(ma.menu, 2);
		assertFalse(showing(ma.menu));
		awaitReader(ma.fc);
		assertEquals("关于作者-青山客", ma.fc.title);
	}

	@Test
	public void helpScrollsPagesOpensLinksAndClosesWithRedX() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		FlyCatRead fc = ma.fc;
		tapKey(gv, 104);
		tapMenuRow(ma.menu, 1);
		awaitReader(fc);
		View rv = fc.fcv;
		// A swipe that runs mostly leftward leaves ind at txtheight; the later drag 400 down
		// brings it back below once isclick clears.
		swipe(rv, 600, 400, 100, 475, 5);
		assertEquals(fc.txtheight, fc.ind, 0);
		swipe(rv, 300, 300, 300, 700, 5);
		sleep(100);
		await(() -> !fc.isclick);
		assertTrue(fc.ind < fc.txtheight);

		int fheight = field(fc, "fheight");
		// The close mark is an fheight square in the top-right corner; tapping its middle hides
		// the reader and releases gamebg.
		tap(rv, cobj.screenWidth - fheight / 2f, fheight / 2f);
		assertFalse(rv.isShown());
		assertNull(fc.gamebg);

		tapKey(gv, 104);
		tapMenuRow(ma.menu, 2);
		awaitReader(fc);
		List<FlyCat_Url> urls = field(fc, "flyurl");
		FlyCat_Point p = urls.get(0).lpoint.get(0);
		// Link points are in text coordinates, so on screen a point sits fheight - exactval lower
		// and ind higher.
		float skip = fheight - fc.exactval;
		tap(rv, (p.px + p.pex) / 2, (p.py + p.pey) / 2 + skip - fc.ind);
		Intent browse = shadowOf(ma).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://qingshanke.example", browse.getDataString());
	}

	@Test
	public void keySettingsMoveAdjustAndSaveForNextLaunch() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		tapKey(gv, 104);
		tapMenuRow(ma.menu, 0);
		View kv = cobj.xkeyc.getxKeyView();
		assertTrue(kv.isShown());
		Xym_Key five = cobj.xkeyc.getKeyForValue(5);
		float x = five.getX(), y = five.getY(), w = five.getWidth();
		float cx = x + w / 2, cy = y + w / 2;
		// Dragging from key 5's middle by 40 left and 30 up moves the key by exactly that.
		touch(kv, MotionEvent.ACTION_DOWN, cx, cy);
		touch(kv, MotionEvent.ACTION_MOVE, cx - 40, cy - 30);
		touch(kv, MotionEvent.ACTION_UP, cx - 40, cy - 30);
		assertEquals(x - 40, five.getX(), 0);
		assertEquals(y - 30, five.getY(), 0);

		sleep(100);
		tap(kv, cx - 40, cy - 30); // the second press within a second opens the panel
		assertEquals(1, (int) field(cobj.xkeyc, "keyState"));
		// These four panel keys end with 1005, which shuts the panel; together they widen the key
		// by 9 and redraw its image at that width.
		tapPanel(kv, cobj.xkeyc, 1008, 1);
		tapPanel(kv, cobj.xkeyc, 1003, 1);
		tapPanel(kv, cobj.xkeyc, 1002, 1);
		tapPanel(kv, cobj.xkeyc, 1005, 1);
		assertEquals(w + 9, five.getWidth(), 0);
		assertEquals((int) (w + 9), five.getImage().getWidth());

		// Holding the left edge for a second opens the AlertDialog whose first item saves and
		// hides the key view.
		touch(kv, MotionEvent.ACTION_DOWN, 5, cobj.screenHeight / 2f);
		sleep(1000);
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存并返回软件", shadowOf(menu).getItems()[0]);
		shadowOf(menu).clickOnItem(0);
		idle();
		assertFalse(kv.isShown());

		// The next launch reads back the moved x and the widened key.
		launch();
		Xym_Key again = cobj.xkeyc.getKeyForValue(5);
		assertEquals(x - 40, again.getX(), 0);
		assertEquals(w + 9, again.getWidth(), 0);
	}

	@Test
	public void switchScreenSwapsLayoutsAndIsSavedForNextLaunch() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		// The qualifiers make the screen report landscape sizes once the activity swaps
		// orientation.
		RuntimeEnvironment.setQualifiers("+land");
		tapKey(gv, 107);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ma.getRequestedOrientation());
		assertEquals(GameView.MODEL_LANDSCAPE, gv.screen_model);
		assertEquals("切换为竖屏", cobj.kdes);
		assertTrue(cobj.screenWidth > cobj.screenHeight);
		// the board is centred across the width, the function keys stand in a row above the digits
		assertEquals(cobj.screenWidth - gv.nums[8][0].ex, gv.nums[0][0].x, 1);
		Xym_Key clear = cobj.xkeyc.getKeyForValue(113), one = cobj.xkeyc.getKeyForValue(1);
		assertEquals(one.getX(), clear.getX(), 0);
		assertEquals(one.getY() - one.getHeight(), clear.getY(), 0);

		// The next launch starts in landscape from the saved choice.
		MainActivity next = launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
		assertEquals(GameView.MODEL_LANDSCAPE, board(next).screen_model);
	}

	@Test
	public void minimiseSavesGridAndShowsFloatingWindowUntilTapped() throws Exception {
		MainActivity ma = launch();
		GameView gv = board(ma);
		// At launch the selection is nums[0][0], so 7 becomes the first pair saved in NumLoction.
		tapKey(gv, 7);
		tapKey(gv, 105);
		assertTrue(ma.isFinishing());
		try (DataInputStream in = new DataInputStream(ma.openFileInput("NumLoction"))) {
			assertEquals(7, in.readInt());
			assertEquals(NumObj.FLAG_OLD, in.readInt());
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShuDuService.class.getName(), started.getComponent().getClassName());

		ServiceController<ShuDuService> sc = Robolectric.buildService(ShuDuService.class, started).create();
		// Creating the service shows the floating window, a phone-type overlay nine cells wide.
		MyWindow win = MyWindowTest.window();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) win.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, lp.type);
		assertEquals(24, win.paint.getTextSize(), 0); // 12sp at this screen's scaled density of 2
		assertEquals(win.fontWidth * 9, lp.width);

		// A tap reopens MainActivity with FLAG_ACTIVITY_NEW_TASK, which a start from outside an
		// activity needs, and stops the service; destroying the service removes the window.
		tap(win, 20, 20);
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ShuDuService.class.getName(), stopped.getComponent().getClassName());
		sc.destroy();
		assertNull(MyWindowTest.window());
	}

	@Test
	public void closeAsksFirstAndOnlyTrueSavesAndCloses() throws Exception {
		MainActivity ma = launch();
		GameView gv = board(ma);
		tapKey(gv, 4);
		// Key 106 asks first with a two-button dialog: button 1 only closes it, while button 0
		// saves the grid and finishes.
		tapKey(gv, 106);
		assertTrue(showing(ma.msgbtn));
		tapButton(ma.msgbtn, 1);
		assertFalse(showing(ma.msgbtn));
		assertFalse(ma.isFinishing());

		tapKey(gv, 106);
		tapButton(ma.msgbtn, 0);
		assertTrue(ma.isFinishing());
		try (DataInputStream in = new DataInputStream(ma.openFileInput("NumLoction"))) {
			assertEquals(4, in.readInt());
		}
	}

	@Test
	public void backKeyIsSwallowed() {
		MainActivity ma = launch();
		// Both halves of a back press go through, yet the activity keeps running.
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ma.isFinishing());
	}
}
