/*
 * Runs with native graphics on a 480x800dp screen, so the decor view can be measured, drawn into
 * an ARGB bitmap and saved. The test passes only once the first tab shows 乐王新人 and the screen text
 * starts with the top bar's lines.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity, the manifest's launcher, with its TopView and first tab filled from
 * the replacement server. Prints what the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest extends AppTest {

	@Test
	public void appStarts() throws Exception {
		MainActivity main = startMain();
		View root = main.getWindow().getDecorView();
		// the first tab, filled from the replacement server
		waitFor(() -> shownText(root).contains("乐王新人"));
		String text = shownText(root);
		System.out.println("== MainActivity shows ==\n" + text);
		int width = main.getResources().getDisplayMetrics().widthPixels;
		int height = main.getResources().getDisplayMetrics().heightPixels;
		// The view is measured and laid out at the display's pixel size so that draw fills the
		// whole bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
		assertTrue(MainActivity.getTopView().isShown());
		// The text must begin with the top bar's 扫描 and 乐王首页 lines.
		assertTrue(text.startsWith("扫描\n乐王首页\n"));
	}
}
