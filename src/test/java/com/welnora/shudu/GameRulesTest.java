/*
 * Drives MainActivity to check that the solver refuses clashing digits, how digit and arrow keys
 * move the selection, and what a launch reads back from saved files. selIndex is 9 * i + j for
 * cell nums[i][j], with i across and j down.
 */
package com.welnora.shudu;

import static com.welnora.Ui.field;
import static com.welnora.Ui.idle;
import static com.welnora.Ui.showing;
import static com.welnora.Ui.tap;
import static com.welnora.Ui.tapKey;
import static com.welnora.shudu.MainActivityTest.board;
import static com.welnora.shudu.MainActivityTest.launch;
import static com.welnora.shudu.MainActivityTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.IOException;

/** The rules that entering, checking and saving a puzzle rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private final CommonObject cobj = CommonObject.getInstance();

	private static DataOutputStream save(String name) throws IOException {
		return new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE));
	}

	/**
	 * Presses the solve key and expects the named message, no solving under way and exactly the
	 * two clashing digits filled. It then empties the grid and closes the message, ready for the
	 * next case.
	 */
	private static void assertRefused(MainActivity ma, GameView gv, String message) {
		tapKey(gv, 111);
		assertTrue(showing(ma.msg));
		assertEquals(message, ((String[]) field(ma.msg, "msgstr"))[0]);
		assertFalse(gv.loadstatus);
		int filled = 0;
		for (NumObj[] column : gv.nums) {
			for (NumObj c : column) {
				filled += c.num == 0 ? 0 : 1;
				c.num = 0;
			}
		}
		assertEquals(2, filled);
		tap(ma.msg.getView(), 10, 10);
	}

	@Test
	public void repeatedDigitInColumnRowOrBoxIsNamedAndNothingIsSolved() {
		MainActivity ma = launch();
		GameView gv = board(ma);
		gv.nums[2][0].num = 5;
		gv.nums[2][5].num = 5;
		assertRefused(ma, gv, "第[c:#FF0000]3列[/c]存在重复数字，请检查");
		gv.nums[0][4].num = 7;
		gv.nums[8][4].num = 7;
		assertRefused(ma, gv, "第[c:#FF0000]5行[/c]存在重复数字，请检查");
		// These two differ in row and column but share the box of columns 7 to 9, rows 1 to 3.
		gv.nums[6][0].num = 2;
		gv.nums[7][2].num = 2;
		assertRefused(ma, gv, "区域【[c:#FF0000]1-3行,7-9列[/c]】存在重复数字，请检查");
	}

	@Test
	public void digitStepsAndStopsAtEdgeArrowsWrapAndSolvingIgnoresTouches() {
		GameView gv = board(launch());
		tapCell(gv, 7, 2);
		// Entering 1 at 7, 2 steps the selection to 8, 2; entering 2 there leaves it at 74,
		// because that is the last column.
		tapKey(gv, 1);
		tapKey(gv, 2);
		assertEquals(2, gv.nums[8][2].num);
		assertEquals(9 * 8 + 2, gv.selIndex);
		// Right from the last column wraps to column 0 of the same row, selIndex 2; down from the
		// bottom wraps to the top in the same way.
		tapKey(gv, 103);
		assertEquals(2, gv.selIndex);
		tapKey(gv, 102);
		assertEquals(9 * 8 + 2, gv.selIndex);
		tapCell(gv, 4, 8);
		tapKey(gv, 101);
		assertEquals(9 * 4, gv.selIndex);
		tapKey(gv, 100);
		assertEquals(9 * 4 + 8, gv.selIndex);

		// While loadstatus is set, digit keys and cell taps are ignored.
		gv.loadstatus = true;
		tapKey(gv, 3);
		tapCell(gv, 0, 0);
		assertEquals(0, gv.nums[4][8].num);
		assertEquals(9 * 4 + 8, gv.selIndex);
	}

	@Test
	public void savedOrientationGridAndKeyLayoutAreReadBack() throws IOException {
		try (DataOutputStream out = save("ScreenLoction")) {
			out.writeInt(7);
		}
		try (DataOutputStream out = save("NumLoction")) {
			for (int n = 1; n <= 3; n++) {
				out.writeInt(n);
				out.writeInt(NumObj.FLAG_OLD + n - 1);
			}
		}
		try (DataOutputStream out = save("XYM_SHUDU_VKEY")) {
			for (float v : new float[] {10, 20, 30, 40}) {
				out.writeFloat(v);
			}
		}
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		idle();
		GameView gv = board(ma);
		assertEquals(GameView.MODEL_PORTRAIT, gv.screen_model);
		assertFalse(ma.fc.fcv.isShown());
		// The three values fill down column 0, so cells are saved column by column. Flag FLAG_OLD
		// + 2 reads back as FLAG_DESTROY, and cells past the file's end are empty with FLAG_OLD.
		assertEquals("123", "" + gv.nums[0][0].num + gv.nums[0][1].num + gv.nums[0][2].num);
		assertEquals(NumObj.FLAG_DESTROY, gv.nums[0][2].flag);
		assertEquals(0, gv.nums[0][3].num);
		assertEquals(NumObj.FLAG_OLD, gv.nums[0][3].flag);
		// In portrait the saved key file is not applied: the right key keeps its default x of two
		// key widths.
		assertEquals(cobj.xkeyc.getDefaultWidth() * 2, cobj.xkeyc.getKeyForValue(103).getX(), 0);

		try (DataOutputStream out = save("ScreenLoction")) {
			out.writeInt(10000);
		}
		gv = board(launch());
		assertEquals(GameView.MODEL_LANDSCAPE, gv.screen_model);
		Xym_Key right = cobj.xkeyc.getKeyForValue(103);
		assertEquals(10, right.getX(), 0);
		assertEquals(20, right.getY(), 0);
		assertEquals(30, right.getImage().getWidth());
		assertEquals(40, right.getImage().getHeight());
	}
}
