/*
 * Starts the app the way the launcher would and captures the first real screen. It brings up a
 * CrabyterServer on crabyter.port (8089 by default) only when JsonAppClient.HOST_PROPERTY is not
 * already set. It then builds AppStartActivity with a MAIN/LAUNCHER intent, lets two seconds of
 * looper time pass for the splash, and builds whatever activity the splash started. That screen's
 * visible texts are printed by a depth-first walk, and its decor view is drawn into
 * target/screen.png using native graphics mode.
 */
package com.sydelio.crabyter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.ui.AppStartActivity;
import com.wy.common.client.impl.JsonAppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.CrabyterServer;

/**
 * The program's start (mvn -q test -Dtest=Launch): the server stand-in, unless crabyter.api names
 * one already running, then the app from its launcher screen until the splash opens the next
 * screen, which is printed with the texts it shows and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Stays null when an outside server is named, so only a server started here is stopped at
		// the end.
		CrabyterServer server = null;
		if (System.getProperty(JsonAppClient.HOST_PROPERTY) == null) {
			server = CrabyterServer.start(Integer.getInteger("crabyter.port", 8089));
			System.setProperty(JsonAppClient.HOST_PROPERTY, "http://127.0.0.1:" + server.port() + "/api");
		}
		System.out.println("Server: " + System.getProperty(JsonAppClient.HOST_PROPERTY));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity start = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
		// idleFor advances the paused looper's clock, so callbacks posted with delays of up to two
		// seconds run. If nothing was started by then, next is null and the following line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(start).getNextStartedActivity();
		// The activity class is looked up by name from the started intent, so any screen the
		// splash picks can be built.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which setup and the extra second of
		// idling have produced.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("PNG: target/screen.png");
		if (server != null) {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Hidden views, and views with no area on screen, are skipped together with all their
		// children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
