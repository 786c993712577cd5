package com.game.good.ecarte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a user would and writes what the table shows to target/table.png.
 * Robolectric's surface is never created and gives no canvas, so this does the host's part:
 * it tells the table its size, starts its loop and draws the frames into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	static final int WIDTH = 600;
	static final int HEIGHT = 813;

	@Test
	public void start() throws Exception {
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		Main main = activity.main;
		main.surfaceChanged(main.getHolder(), 0, WIDTH, HEIGHT);
		main.surfaceCreated(main.getHolder());
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		main.vPanel.drawFrame(canvas);
		DrawBitmap deal = main.vPanel.bmpBtnDeal;
		int x = main.getStartPosX() + deal.getPosX() + deal.getWidth() / 2;
		int y = main.getStartPosY() + deal.getPosY() + deal.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		for(int i=0;i<300 && main.vPanel.state == 4;i++){
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		synchronized(main){
			main.vPanel.drawFrame(canvas);
		}
		main.surfaceDestroyed(main.getHolder());
		File file = new File(System.getProperty("ecarte.outDir", "target"), "table.png");
		try(FileOutputStream out = new FileOutputStream(file)){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The table after Deal: " + file.getAbsolutePath());
		assertTrue(main.engine.getCardLayout().trump != null);
	}
}
