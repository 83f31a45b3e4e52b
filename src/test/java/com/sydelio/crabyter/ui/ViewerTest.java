/*
 * Tests ImageFloatActivity on real bitmaps and TestActivity's upload-info call. Native graphics
 * mode makes decoded pixels and sizes real. touch() builds multi-pointer events and is reused by
 * StudyWorkTest.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.*;
import android.graphics.Matrix;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.sydelio.crabyter.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.*;
import java.nio.charset.*;

/** The image viewer and the upload-info check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTestSupport {

	static MotionEvent touch(int action, float... xy) {
		// Takes one (x, y) pair per pointer, with pointer ids 0 to n-1. For example, (100, 100,
		// 200, 100) gives two pointers 100 px apart, and an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Both times are now. The values after the coordinates are meta state 0, button state 0,
		// precision 1 and 1, device, edge flags, source and flags 0.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float[] values(ImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void imageViewerShowsTheLocalImageDragsZoomsAndGoesBack() throws Exception {
		// Built without an extra, the viewer must show this file. The bitmap is 40x30 and solid
		// red so that size and pixel can both be checked.
		File png = new File(Environment.getExternalStorageDirectory(), "crabyter/病例首页/pickup/0902102807408.png");
		png.getParentFile().mkdirs();
		Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ImageFloatActivity viewer = Robolectric.buildActivity(ImageFloatActivity.class).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.big_img_picture);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(20, 15));

		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The first touch switches the view to matrix scaling, so the drag and zoom show up in
		// getImageMatrix().
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		float[] before = values(image);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 150));
		float[] dragged = values(image);
		assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 50, dragged[Matrix.MTRANS_Y], 0.01);
		assertEquals(before[Matrix.MSCALE_X], dragged[Matrix.MSCALE_X], 0.0001);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 150));

		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(second, 100, 100, 200, 100));
		// The fingers go from 100 px apart to 200 px apart, so the scale doubles.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		float[] zoomed = values(image);
		assertEquals(dragged[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.0001);
		assertEquals(dragged[Matrix.MSCALE_Y] * 2, zoomed[Matrix.MSCALE_Y], 0.0001);
		// the zoom centres on the fingers' mid point (150, 100), which stays put
		assertEquals(150 + (dragged[Matrix.MTRANS_X] - 150) * 2, zoomed[Matrix.MTRANS_X], 0.01);

		// A full back press, down then up, must finish the viewer.
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());

		File other = new File(png.getParentFile(), "0902102807409.png");
		try (FileOutputStream out = new FileOutputStream(other)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A pictureurl extra takes the place of the default file; the 20 px width shows which one
		// was loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFloatActivity.class).putExtra("pictureurl", other.getPath());
		ImageFloatActivity passed = Robolectric.buildActivity(ImageFloatActivity.class, intent).setup().get();
		assertEquals(20, ((BitmapDrawable) ((ImageView) passed.findViewById(R.id.big_img_picture)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void uploadInfoCheckSendsOneRequestAndPrintsTheReply() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failed wait does not
		// leave later tests printing into it.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Robolectric.buildActivity(TestActivity.class).setup();
			await("the reply to be printed", () -> printed.toString(StandardCharsets.UTF_8).contains("result===="));
		} finally {
			System.setOut(console);
		}
		String out = printed.toString(StandardCharsets.UTF_8);
		// no session: the stand-in answers GetUploadInfo with its auth error
		assertEquals(out, 1, out.split("result====", -1).length - 1);
		assertTrue(out, out.contains("登录已失效"));
	}
}
