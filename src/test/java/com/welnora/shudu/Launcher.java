package com.welnora.shudu;

import static com.welnora.Ui.await;
import static com.welnora.Ui.field;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: runs MainActivity in Robolectric as a device would, on the phone-sized screen that
 * robolectric.properties gives, and writes what the screen shows
 * to target/board.png (the window) and target/help.png (the first-launch help over it).
 * Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).create().start().resume()
				.visible().windowFocusChanged(true).get();
		View window = ma.getWindow().getDecorView();
		View help = ma.fc.fcv;
		await(() -> help.isShown() && (int) field(help, "map") == 0);
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		write(screen, "target/board.png");
		int[] at = new int[2];
		help.getLocationOnScreen(at);
		canvas.translate(at[0], at[1]);
		help.draw(canvas);
		write(screen, "target/help.png");
	}

	private static void write(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
