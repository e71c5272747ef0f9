package com.solbevia.ugmate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: starts the stand-in device and server of stubs/, puts the phone on the
 * device's Wi-Fi, runs the app from its launcher in Robolectric, prints the texts of the screen
 * it reaches and saves that screen as target/screen.png. Not part of the test run (mvn test
 * -Dtest=StartApp runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stubs.start("GMateDevice.java");
		Stubs.start("StandInServer.java");
		AppDriver.setWifi("GMate-STANDIN");
		AppDriver app = AppDriver.launch().run(Long.getLong("start.millis", 3000));
		System.out.println("== screen: " + app.current.getClass().getSimpleName());
		for (String text : app.visibleTexts()) {
			System.out.println("   " + text);
		}
		View root = app.current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}
}
