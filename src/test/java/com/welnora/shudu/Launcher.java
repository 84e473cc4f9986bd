package com.welnora.shudu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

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
		for (long end = System.currentTimeMillis() + 20000; !help.isShown() || loading(help); ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("help not laid out");
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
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

	private static boolean loading(View help) throws Exception {
		Field map = help.getClass().getDeclaredField("map");
		map.setAccessible(true);
		return map.getInt(help) == -1;
	}

	private static void write(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
