/*
 * Exercises AudioRecorder, ImageUtil and FileUtil against Robolectric's shadow MediaRecorder,
 * native graphics and mounted external storage. The recorder's private fields are reached by
 * reflection: startTime is moved back to fake a recording's length, and recorder is read to
 * inspect the shadow's state. Test pictures are JPEGs with a red left half and a blue right half
 * plus an EXIF orientation, so rotating and cropping can be told apart by pixel colour. The
 * open-file checks read /proc/self/fd, which exists only on Linux hosts.
 */
package com.sydelio.crabyter.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sydelio.crabyter.*;
import com.sydelio.crabyter.common.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/** Voice recording, images and files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest extends AppTestSupport {

	/**
	 * Each listener callback appends one word, plus the name and length for stop and too-long, so
	 * a sequence can be compared as a string like "[start, short]".
	 */
	private final List<String> events = new ArrayList<>();

	private final AudioRecorder recorder = new AudioRecorder(new AudioRecorder.AudioRecorderListener() {
		public void onRecordStart() { events.add("start"); }
		public void onRecordStop(String name, long len) { events.add("stop " + name + " " + len); }
		public void onRecordCancel() { events.add("cancel"); }
		public void onRecordTooShot() { events.add("short"); }
		public void onRecordTooLong(String name, long len) { events.add("long " + name + " " + len); }
	});

	private static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private Field field(String name) throws Exception {
		Field f = AudioRecorder.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Moving the start back by ms makes the next length measurement at least ms; for example, 5000
	 * yields a length of 5000 or more.
	 */
	private void startedAgo(long ms) throws Exception {
		field("startTime").setLong(recorder, System.currentTimeMillis() - ms);
	}

	private synchronized String last() {
		return events.isEmpty() ? "" : events.get(events.size() - 1);
	}

	/**
	 * Reads the field on every call instead of caching it, so the check always looks at the
	 * recorder's current MediaRecorder.
	 */
	private ShadowMediaRecorder mic() throws Exception {
		return shadowOf((MediaRecorder) field("recorder").get(recorder));
	}

	@Test
	public void recordingStopsCancelsAndReportsTooShortAndTooLong() throws Exception {
		File voice = storage(CommAppConstants.WY_VOICE_PATH_DIR);
		recorder.startRecord();
		assertTrue(recorder.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic().getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mic().getAudioSource());
		assertEquals(voice, new File(mic().getOutputPath()).getParentFile());
		// A stop straight after the start is reported as too short, and the MediaRecorder is still
		// released.
		recorder.stopRecord();
		assertEquals("[start, short]", events.toString());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic().getState());

		recorder.startRecord();
		// The start is moved back only after startRecord has set it, so a length between 5000 ms
		// and MAX_TIME_LEN is reported as a normal stop.
		startedAgo(5000);
		recorder.stopRecord();
		String[] stop = last().split(" ");
		assertEquals("stop", stop[0]);
		assertTrue(Long.parseLong(stop[2]) >= 5000 && Long.parseLong(stop[2]) < AudioRecorder.MAX_TIME_LEN);
		// The stop event carries the name without its extension; the file on disk adds .amr.
		assertEquals(stop[1] + ".amr", new File(mic().getOutputPath()).getName());

		recorder.startRecord();
		File recording = new File(mic().getOutputPath());
		// The shadow writes no file, so one is created here to show that cancelling deletes it.
		assertTrue(recording.createNewFile()); // what the real recorder writes
		recorder.cancelRecord();
		assertEquals("cancel", last());
		assertFalse(recorder.isRecording());
		assertFalse(recording.exists());

		recorder.startRecord();
		// No stop is called here. Once the start is moved past MAX_TIME_LEN, the recorder itself
		// ends the recording and reports it too long, while await keeps the looper running.
		startedAgo(AudioRecorder.MAX_TIME_LEN + 1000);
		await("the watcher to stop a long recording", () -> last().startsWith("long "));
		assertFalse(recorder.isRecording());
		assertTrue(Long.parseLong(last().split(" ")[2]) >= AudioRecorder.MAX_TIME_LEN);

		// With storage unmounted, startRecord throws before any callback, and the recorder does
		// not enter the recording state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		int before = events.size();
		assertThrows(IOException.class, recorder::startRecord);
		assertFalse(recorder.isRecording());
		assertEquals(before, events.size());
	}

	/**
	 * Builds a w by h picture with a red left half and a blue right half. JPEG quality 95 keeps
	 * the colours near pure for the reddish check, and the orientation is written into the EXIF
	 * data after compression.
	 */
	private static File picture(int w, int h, int orientation) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		for (int x = 0; x < w / 2; x++) {
			for (int y = 0; y < h; y++) {
				b.setPixel(x, y, Color.RED);
			}
		}
		File f = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f;
	}

	/**
	 * Only the dimensions are set on the options, which is all the sample-size calculation reads.
	 */
	private static int sample(int w, int h, int reqW, int reqH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return ImageUtil.calculateInSampleSize(o, reqW, reqH);
	}

	private static boolean reddish(int c) {
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	@Test
	public void sampleSizeHalvesUntilBothSidesFitWhateverTheOrientation() throws Exception {
		// The sides are compared long side to long side. 4000x3000 against 1280x800 halves to
		// 2000x1500, then to 1000x750, which fits, so the answer is 4 in either orientation; 801
		// wide needs one halving.
		assertEquals(4, sample(4000, 3000, 800, 1280));
		assertEquals(4, sample(3000, 4000, 800, 1280));
		assertEquals(1, sample(800, 1280, 800, 1280));
		assertEquals(2, sample(801, 1280, 800, 1280));

		// A sample of 4 turns 400x300 into exactly 100x75, which keeps the aspect ratio inside the
		// 100x160 bound.
		Bitmap small = ImageUtil.decodeSampledBitmapFromUri(picture(400, 300, 1).getPath(), 100, 160);
		assertEquals(100, small.getWidth());
		assertEquals(75, small.getHeight());

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Object[] back = new Object[2];
		// The loading runs in the background and calls back with the view and the bitmap, so the
		// test polls until the callback has filled the array.
		ImageUtil.imgExcute(RuntimeEnvironment.getApplication(), view, (v, b) -> { back[0] = v; back[1] = b; }, picture(1600, 1200, 1).getPath());
		await("the loaded picture", () -> back[0] != null);
		assertTrue(back[0] == view && ((Bitmap) back[1]).getWidth() <= 200 && ((Bitmap) back[1]).getHeight() <= 200);
	}

	@Test
	public void compressingTurnsUprightCropsToTheTargetAndSaves() throws Exception {
		File shot = picture(400, 300, ExifInterface.ORIENTATION_ROTATE_90);
		// The rotate-90 orientation tag reads back as 90 degrees, and the normal tag reads back as
		// 0.
		assertEquals(90, ImageUtil.getDegree(shot.getPath()));
		assertEquals(0, ImageUtil.getDegree(picture(40, 30, ExifInterface.ORIENTATION_NORMAL).getPath()));

		// The output goes under storage at crabyter/<folder>/<name>, and the method returns that
		// full path.
		String saved = ImageUtil.compressImage(shot.getPath(), 150, 200, "pics/p1", "a.png");
		assertEquals(storage("crabyter/pics/p1/a.png").getPath(), saved);
		Bitmap out = BitmapFactory.decodeFile(saved);
		assertEquals(150, out.getWidth());
		assertEquals(200, out.getHeight());
		// rotated 90 degrees clockwise: the picture's left (red) half is now on top
		assertTrue(reddish(out.getPixel(75, 20)));
		assertFalse(reddish(out.getPixel(75, 180)));

		// The cropped copy gets a 13-digit .jpg name in the crabyter folder.
		File cropped = ImageUtil.compressImageFile(picture(400, 300, ExifInterface.ORIENTATION_NORMAL).getPath(), 100, 150);
		assertEquals(storage("crabyter"), cropped.getParentFile());
		assertTrue(cropped.getName().matches("\\d{13}\\.jpg"));
		out = BitmapFactory.decodeFile(cropped.getPath());
		assertEquals(100, out.getWidth());
		assertEquals(150, out.getHeight());
		// the centre crop spans the red/blue border
		assertTrue(reddish(out.getPixel(10, 75)));
		assertFalse(reddish(out.getPixel(90, 75)));
	}

	/** How many of this process's open files are that file. */
	private static long handles(File f) {
		// Each entry is a symbolic link to an open file, and links are compared with the canonical
		// path so that links in the path do not hide a match.
		try (var fds = Files.list(Paths.get("/proc/self/fd"))) {
			String path = f.getCanonicalPath();
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().equals(path);
				} catch (IOException e) {
					return false; // closed meanwhile
				}
			}).count();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void picturesAndTheMediaCursorAreClosedAfterUse() throws Exception {
		File shot = picture(400, 300, ExifInterface.ORIENTATION_NORMAL);
		assertNotNull(ImageUtil.getPathBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(shot), 200, 200));
		// A count of zero right after the call means the method closed every stream it opened on
		// the file.
		assertEquals(0, handles(shot));
		File cropped = ImageUtil.compressImageFile(shot.getPath(), 100, 150);
		assertEquals(0, handles(cropped));

		// The picture is saved in the background, so the wait finds a .jpg other than the cropped
		// one that no handle holds. saved[0] keeps the last file checked, which is the match when
		// the wait succeeds.
		ImageUtil.saveBitmap(BitmapFactory.decodeFile(shot.getPath()));
		File[] saved = new File[1];
		await("the saved picture to be closed", () -> Arrays.stream(storage("crabyter").listFiles())
				.anyMatch(f -> !f.equals(cropped) && f.getName().endsWith(".jpg") && handles(saved[0] = f) == 0));
		// The saved picture keeps the full 400-pixel width.
		assertEquals(400, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		media.addRow(new Object[] { shot.getPath() });
		// Registers a provider under the "media" authority that answers every query with the
		// one-row cursor, so listAlldir's paths and its closing of the cursor can both be checked.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		assertEquals(Arrays.asList(shot.getPath()), ImageUtil.listAlldir(RuntimeEnvironment.getApplication()));
		assertTrue(media.isClosed());
	}

	@Test
	public void generatedFilesAreTimeNamedOrNamedInTheirFolder() {
		// The type decides the extension: .jpg for images and .caf for sound, each in the crabyter
		// folder with a 13-digit name.
		File image = FileUtil.generateFile(FileUtil.FILE_TYPE_IMAGE);
		File sound = FileUtil.generateFile(FileUtil.FILE_TYPE_SOUND);
		assertEquals(storage("crabyter"), image.getParentFile());
		assertTrue(image.getParentFile().isDirectory());
		assertTrue(image.getName().matches("\\d{13}\\.jpg"));
		assertTrue(sound.getName().matches("\\d{13}\\.caf"));

		// The folder-and-name form creates the folders but not the file itself.
		File doc = FileUtil.generateFile("download/tools", "guide.pdf");
		assertEquals(storage("crabyter/download/tools/guide.pdf"), doc);
		assertTrue(doc.getParentFile().isDirectory());
		assertFalse(doc.exists());
	}
}
