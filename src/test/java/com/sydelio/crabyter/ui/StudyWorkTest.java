/*
 * Drives the study screens end to end under Robolectric. Each test logs in through the
 * AppTestSupport helpers, seeds PNG files on external storage with matching upload rows, then
 * works SubjectActivity, the camera and picture-detail activities and UploadService, checking
 * views, toasts, dialogs, files and database rows. The helpers share state: study() keeps the
 * SubjectActivity controller in subject, and camera(), back() and the detail test pause and resume
 * it so only one screen is in the foreground at a time. Most checks poll with await or drain the
 * main looper with idle, because the views are filled in after the click that asks for them.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydelio.crabyter.AppTestSupport;
import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.ArrayListAdapter;
import com.sydelio.crabyter.adapter.PictureAdapter;
import com.sydelio.crabyter.adapter.PictureDetailAdapter;
import com.sydelio.crabyter.adapter.ToUploadAdapter;
import com.sydelio.crabyter.adapter.UploadPictureAdapter;
import com.sydelio.crabyter.adapter.UploadedPictureAdapter;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.PictureItem;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.sydelio.crabyter.fragment.ChildItemFragment;
import com.sydelio.crabyter.fragment.ReportFragment;
import com.sydelio.crabyter.fragment.To_UploadFragment;
import com.sydelio.crabyter.fragment.UploadedFragment;
import com.sydelio.crabyter.fragment.UploadedPictureFragment;
import com.sydelio.crabyter.service.UploadService;
import com.wy.common.AppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/** A study's screen, photographing, the to-upload list, picture detail, upload, uploaded list, report. */
@RunWith(RobolectricTestRunner.class)
public class StudyWorkTest extends AppTestSupport {

	/**
	 * Study 2's name. The first test expects the studies grid to show it at position 1, and
	 * study() passes it as the studyname extra.
	 */
	private static final String STUDY = "晚期肺癌靶向治疗疗效观察";
	/**
	 * Set only by study(). camera(), back() and the detail test call pause() and resume() on it,
	 * so they must run after study().
	 */
	private ActivityController<SubjectActivity> subject;
	/**
	 * Counts the files picture() has written. It is pre-incremented, so the first call writes a
	 * name ending in 101 at 9 px wide and the second one ending in 102 at 10 px wide. The
	 * different sizes give each file different bytes, which the per-file byte comparison in the
	 * upload test depends on.
	 */
	private int shots;

	/**
	 * Opens a new helper on the application context on every call and returns its databaseHelper.
	 * The tests seed and query patient and upload rows through it.
	 */
	private static DictionaryOpenHelper.DatabaseHelper db() {
		return new DictionaryOpenHelper(RuntimeEnvironment.getApplication()).databaseHelper;
	}

	/**
	 * One folder per picture type. shoot() counts the files in it, and the photographing test
	 * places a plain file at this path so that a shot of that type cannot be saved.
	 */
	private static File folder(String type) {
		return new File(Environment.getExternalStorageDirectory(), "crabyter/" + type + "/pickup");
	}

	/** Logs in and opens study 2 the way the studies grid does. */
	private SubjectActivity study() {
		createAccount("doctor1", "secret1", "13800000001");
		login("doctor1", "secret1");
		// Cleared so that upload() later gets the upload service as the next started service, not
		// one started by login.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the token service
		// Set the same way the studies grid does before it opens a study. picture(), camera() and
		// the queries all work under study "2".
		CommAppContext.setStudyid("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
				.putExtra("studyname", STUDY).putExtra("isfordemo", false);
		// setup() takes the activity through create, start and resume; idle() then runs the work
		// it posted.
		subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup();
		idle();
		return subject.get();
	}

	/** A shot of that type for the patient, stored for upload as the camera screen stores it, with a real PNG. */
	private String picture(String code, int category, String type) throws Exception {
		// Creates the type folder if it is missing, so the first picture of a type can be written.
		File dir = folder(type);
		dir.mkdirs();
		File file = new File(dir, "0101000000" + (100 + ++shots) + ".png");
		// A real PNG is written because the detail and zoom screens decode it and the upload test
		// compares its bytes with what the server received.
		ImageIO.write(new BufferedImage(8 + shots, 6, BufferedImage.TYPE_INT_RGB), "png", file);
		PictureItem item = new PictureItem();
		item.setFilename(file.getName());
		item.setType(type);
		item.setCategory(category);
		// Set again before each insert, because several tests seed pictures before study() runs
		// and the rows are later read back under study "2".
		CommAppContext.setStudyid("2");
		// Stores one path-to-item entry under the given patient code, the same shape the camera
		// screen produces.
		db().insertUpload(Collections.singletonMap(file.getPath(), item), code);
		return file.getPath();
	}

	private static Fragment shown(SubjectActivity s) {
		// The fragment currently in the subject container, used to tell which tab or page is
		// showing.
		return s.getSupportFragmentManager().findFragmentById(R.id.subject_fl);
	}

	private static List<String> patients(SubjectActivity s) {
		// The patient strip wraps its items in a single child row, so the codes are read from that
		// row's children in display order. The result is an empty list when no patient is pending.
		ViewGroup row = (ViewGroup) ((ViewGroup) s.findViewById(R.id.fragment_to_upload_patient)).getChildAt(0);
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			codes.add(label(row.getChildAt(i), R.id.item_toupload_patientname));
		}
		return codes;
	}

	private static RadioButton patient(SubjectActivity s, int i) {
		ViewGroup row = (ViewGroup) ((ViewGroup) s.findViewById(R.id.fragment_to_upload_patient)).getChildAt(0);
		// Each patient item holds its RadioButton as the first child. Clicking it makes that
		// patient the one whose groups are listed.
		return (RadioButton) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
	}

	/** The shown patient's pictures: type and count for each group. */
	private static String groups(View root, int listId) {
		ListView list = (ListView) root.findViewById(listId);
		StringBuilder b = new StringBuilder();
		// Builds "type+count" entries joined by commas. For example, two 病例首页 pictures and one 入组表
		// picture give "病例首页2,入组表1"; an empty adapter gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			UploadPictureItem item = (UploadPictureItem) list.getAdapter().getItem(i);
			b.append(b.length() == 0 ? "" : ",").append(item.getPathtype()).append(item.getPathList().size());
		}
		return b.toString();
	}

	private static void awaitGroups(SubjectActivity s, String expected) {
		// Polls until the to-upload group list spells exactly the expected string, since it is
		// refilled after clicks and resumes.
		await("groups " + expected, () -> expected.equals(groups(s.getWindow().getDecorView(), R.id.fragment_to_upload_picture_lv)));
	}

	/** The first picture group of the to-upload list, the one with the delete buttons. */
	private static View first(SubjectActivity s) {
		return row(s, R.id.fragment_to_upload_picture_lv, 0);
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(SubjectActivity s, int listId, int i) {
		ListView list = (ListView) s.findViewById(listId);
		// getChildAt only sees rows that have been laid out, so this waits for row i to exist. i
		// counts shown rows, not adapter positions beyond the screen.
		await("row " + i, () -> list.getChildAt(i) != null);
		return list.getChildAt(i);
	}

	private static void confirm(String title) {
		// Takes the most recent dialog, checks its title so the wrong dialog is not confirmed, and
		// presses its confirm button. idle() then lets the confirmed action run.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, label(dialog.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		idle();
	}

	private PhotoActivtiy camera(SubjectActivity s) {
		click(s, R.id.fragment_toupload_graph);
		// Fetches the PhotoActivtiy the click started.
		PhotoActivtiy photo = next(s, PhotoActivtiy.class);
		// The subject screen is paused as it would be behind the camera. back() resumes it.
		subject.pause();
		// Waits until the categories have loaded (the first one reads 临床病例) and today's patient
		// code exists in the database. Shots taken earlier could be stored without them.
		await("categories", () -> "临床病例".equals(text(photo, R.id.photo_cases)));
		await("a patient code", () -> !db().QueryPatient("2").isEmpty());
		SurfaceView view = (SurfaceView) ((ViewGroup) photo.findViewById(R.id.cameraView)).getChildAt(0);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Robolectric never creates the surface, so surfaceCreated is sent to every registered
		// callback by hand. The loop runs over a copy, so callbacks that add or remove callbacks
		// do not disturb it.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder); // Robolectric makes no surface by itself
		}
		return photo;
	}

	/** Takes a shot once the camera has focused, and checks a new file is in that type's folder. */
	private static void shoot(PhotoActivtiy photo, String type) {
		// The folder may not exist before the first shot of a type, which counts as zero files.
		int before = folder(type).exists() ? folder(type).list().length : 0;
		ShadowToast.reset();
		click(photo, R.id.take_photo);
		// The shot is taken only when focus reports success. Passing true here makes the camera
		// write the file that the count below checks.
		shadowOf(photo.myCamera).invokeAutoFocusCallback(true, photo.myCamera);
		idle();
		assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
		// Exactly one new file means the shot landed in the folder of the type currently shown.
		assertEquals(before + 1, folder(type).list().length);
	}

	private void back(PhotoActivtiy photo) {
		await("the camera screen to close", photo::isFinishing);
		// Resuming the subject screen, as happens when the camera closes, makes the to-upload list
		// read the newly stored shots.
		subject.resume();
		idle();
	}

	private void upload(SubjectActivity s) {
		click(s, R.id.fragment_toupload_upload_picture);
		confirm("是否上传图片");
		// The confirmed upload only starts the service. The test checks that the start intent
		// targets UploadService and carries study "2".
		Intent started = shadowOf(s).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("studyid"));
		// Robolectric does not run started services, so the service is built from the captured
		// intent and given flags 0 and start id 1.
		Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
		awaitToast("上传成功");
	}

	@Test
	public void aStudyOpensFromTheGridWithItsTabsAndBackClearsTheStudyId() {
		createAccount("doctor1", "secret1", "13800000001");
		login("doctor1", "secret1");
		StudyItem item = new StudyItem();
		item.setId(2);
		// Adds study 2 on the server before the second login, so the grid lists three studies: the
		// demo at 0, STUDY at 1, and one more.
		assertEquals(1, JsonParser.getCallResult(AppClient.AddStudy(item)).getCallResult());
		MainActivity main = login("doctor1", "secret1");
		GridView grid = (GridView) main.findViewById(R.id.fragment_study_gv);
		await("the studies", () -> grid.getAdapter().getCount() == 3);
		assertTrue(((StudyItem) grid.getAdapter().getItem(0)).isIsForDemo());
		assertEquals(STUDY, ((StudyItem) grid.getAdapter().getItem(1)).getStudyName());

		// Position 1 opens STUDY. Leaving through the home-back button must finish the screen and
		// reset the study id to "".
		grid.performItemClick(null, 1, 1);
		SubjectActivity study = next(main, SubjectActivity.class);
		assertEquals("2", CommAppContext.getStudyid());
		assertEquals(STUDY, text(study, R.id.subject_title));
		assertTrue(shown(study) instanceof To_UploadFragment);
		click(study, R.id.subject_uploaded);
		assertTrue(shown(study) instanceof UploadedFragment);
		click(study, R.id.subject_report);
		assertNotNull(study.findViewById(R.id.lay_population));
		click(study, R.id.subject_to_upload);
		assertTrue(shown(study) instanceof To_UploadFragment);
		click(study, R.id.subject_home_back);
		assertTrue(study.isFinishing());
		assertEquals("", CommAppContext.getStudyid());

		// The demo study at position 0 opens with study id "1" and the report tab checked. Its
		// other two tabs show the report page with type=1 and type=2 instead of the picture lists.
		grid.performItemClick(null, 0, 0);
		SubjectActivity demo = next(main, SubjectActivity.class);
		assertEquals("1", CommAppContext.getStudyid());
		assertTrue(((RadioButton) demo.findViewById(R.id.subject_report)).isChecked());
		assertNotNull(demo.findViewById(R.id.lay_population));
		click(demo, R.id.subject_to_upload);
		assertTrue(shown(demo) instanceof ReportFragment);
		assertTrue(loadedUrl(shown(demo).getView(), R.id.report_webview).endsWith("/app/AppHtml/Report?studyid=1&type=1"));
		click(demo, R.id.subject_uploaded);
		assertTrue(loadedUrl(shown(demo).getView(), R.id.report_webview).endsWith("/app/AppHtml/Report?studyid=1&type=2"));
		click(demo, R.id.subject_home_back);
		assertEquals("", CommAppContext.getStudyid());
	}

	@Test
	public void photographingSavesShotsOfEachTypeAndCompleteStoresThemForUpload() throws Exception {
		SubjectActivity s = study();
		PhotoActivtiy photo = camera(s);
		click(photo, R.id.take_photo);
		shadowOf(photo.myCamera).invokeAutoFocusCallback(false, photo.myCamera); // drops the tap, keeps the camera
		assertFalse(shadowOf(photo.myCamera).isReleased());
		// Moving to the next category shows CRF with its first type, 入组表. Moving back shows the
		// first category's first type, 病例首页.
		click(photo, R.id.photo_cases_add);
		assertEquals("CRF", text(photo, R.id.photo_cases));
		assertEquals("入组表", text(photo, R.id.photo_type));
		click(photo, R.id.photo_cases_reduction);
		assertEquals("病例首页", text(photo, R.id.photo_type));
		shoot(photo, "病例首页");
		click(photo, R.id.photo_type_add);
		assertEquals("影像检查", text(photo, R.id.photo_type));
		shoot(photo, "影像检查");
		// The complete button counts saved shots; two types with one shot each make 2.
		assertEquals("完成 (2)", text(photo, R.id.complete));
		folder("基因检测报告").getParentFile().mkdirs();
		assertTrue(folder("基因检测报告").createNewFile()); // a file in the folder's place: the shot cannot be written
		click(photo, R.id.photo_type_add);
		click(photo, R.id.take_photo);
		shadowOf(photo.myCamera).invokeAutoFocusCallback(true, photo.myCamera);
		idle();
		// The count stays at 2 when the shot could not be written.
		assertEquals("完成 (2)", text(photo, R.id.complete));

		click(photo, R.id.complete);
		back(photo);
		// Complete stores the shots under a code made of today's yyyyMMdd date followed by 001,
		// the first patient of the day.
		String code = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
		await("the patient", () -> patients(s).equals(Collections.singletonList(code)));
		View root = s.getWindow().getDecorView(); // the shots are stored in no set order
		await("both types", () -> Set.of(groups(root, R.id.fragment_to_upload_picture_lv).split(",")).equals(Set.of("病例首页1", "影像检查1")));

		PhotoActivtiy again = camera(s); // starts again from the first type
		click(again, R.id.photo_type_add);
		assertEquals("影像检查", text(again, R.id.photo_type));
	}

	@Test
	public void theBackDialogKeepsThePatientForTheNextVisitWhileCompleteStartsANewOne() {
		SubjectActivity s = study();
		PhotoActivtiy first = camera(s);
		shoot(first, "病例首页");
		click(first, R.id.photo_back);
		confirm("提示");
		back(first);

		PhotoActivtiy second = camera(s);
		shoot(second, "病例首页");
		click(second, R.id.complete);
		back(second);
		PhotoActivtiy third = camera(s);
		shoot(third, "病例首页");
		click(third, R.id.complete);
		back(third);

		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		await("two patients", () -> patients(s).equals(List.of(today + "001", today + "002")));
		awaitGroups(s, "病例首页2");
	}

	@Test
	public void theCaseButtonsWaitForTheCategoriesAndTheCameraLetsGoOfItsSensor() throws Exception {
		// The seeded picture gives the to-upload list a row, which the detail screen at the end is
		// opened from.
		picture("P1", 1, "病例首页");
		SubjectActivity s = study();
		SensorManager sensors = (SensorManager) s.getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present, the camera screen registers exactly one sensor listener;
		// the test checks that destroy() removes it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		awaitGroups(s, "病例首页1");
		CommAppContext.setStudyid("9"); // a study without image categories
		click(s, R.id.fragment_toupload_graph);
		// Built straight from the started intent, so the camera opens while the study has no
		// categories.
		ActivityController<PhotoActivtiy> photo = Robolectric.buildActivity(PhotoActivtiy.class, shadowOf(s).getNextStartedActivity()).setup();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		click(photo.get(), R.id.photo_cases_add);
		click(photo.get(), R.id.photo_cases_reduction);
		// Stepping categories with none loaded leaves the type empty instead of failing.
		assertEquals("", text(photo.get(), R.id.photo_type));
		photo.destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// The detail screen, opened for study 9, must also stay open when its category buttons are
		// pressed without categories.
		first(s).findViewById(R.id.item_picture_img).performClick();
		BigPictureActivtiy big = next(s, BigPictureActivtiy.class);
		click(big, R.id.big_img_cases_add);
		click(big, R.id.big_img_cases_reduction);
		assertFalse(big.isFinishing());
	}

	@Test
	public void theToUploadListShowsPatientsByTypeAndDeletesMarkedPictures() throws Exception {
		String first = picture("P1", 1, "病例首页");
		picture("P1", 1, "病例首页");
		picture("P1", 2, "入组表");
		picture("P2", 1, "影像检查");
		SubjectActivity s = study();
		await("the patients", () -> patients(s).equals(List.of("P1", "P2")));
		// Patient 0 is checked first. Its groups follow the stored types: two 病例首页 and one 入组表,
		// while P2's single 影像检查 appears only after P2 is clicked.
		awaitGroups(s, "病例首页2,入组表1");
		assertTrue(patient(s, 0).isChecked());
		patient(s, 1).performClick();
		awaitGroups(s, "影像检查1");
		assertTrue(patient(s, 1).isChecked());
		assertFalse(patient(s, 0).isChecked());
		patient(s, 0).performClick();
		awaitGroups(s, "病例首页2,入组表1");

		View row = first(s);
		// The first delete tap only enters marking mode: the select-all button and a checkbox per
		// picture become visible.
		row.findViewById(R.id.item_picture_delete_btn).performClick();
		idle();
		row = first(s);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_picture_all_btn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_picture_delete).getVisibility());
		row.findViewById(R.id.item_picture_all_btn).performClick();
		idle();
		// Select-all marks every picture of P1, including the 入组表 one in the other group, so three
		// rows come back from QueryUploadDelete.
		assertEquals(3, db().QueryUploadDelete("P1", "2", 1).size());
		row = first(s);
		assertTrue(((CheckBox) row.findViewById(R.id.item_picture_delete)).isChecked());

		// Cancel clears all marks in the database and hides the marking controls again.
		row.findViewById(R.id.item_picture_cancel_btn).performClick();
		idle();
		assertEquals(0, db().QueryUploadDelete("P1", "2", 1).size());
		row = first(s);
		assertEquals(View.GONE, row.findViewById(R.id.item_picture_all_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_picture_delete).getVisibility());

		row.findViewById(R.id.item_picture_delete_btn).performClick();
		idle();
		row = first(s);
		// A delete tap in marking mode with nothing marked only shows a toast.
		row.findViewById(R.id.item_picture_delete_btn).performClick();
		awaitToast("请选择需要删除的图片");
		row = first(s);
		((CheckBox) row.findViewById(R.id.item_picture_delete)).setChecked(true);
		row.findViewById(R.id.item_picture_delete_btn).performClick();
		confirm("删除选中的图片?");
		assertFalse(new File(first).exists());
		awaitGroups(s, "病例首页1,入组表1");
	}

	@Test
	public void aPictureCellScrolledToTheNextPictureKeepsTheMarkOfTheFirst() throws Exception {
		String marked = picture("P1", 1, "病例首页");
		picture("P1", 1, "病例首页");
		// A bare activity is enough to inflate the adapter's cells outside any study screen.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UploadPictureItem item = db().QueryUploadPicture("P1", "2").get(0);
		PictureAdapter adapter = new PictureAdapter(activity, item);
		adapter.setList(item.getPathList());
		// Puts the adapter in marking mode, so its cells show their checkboxes.
		adapter.setdelete(true);
		GridView grid = new GridView(activity);
		View cell = adapter.getView(0, null, grid);
		((CheckBox) cell.findViewById(R.id.item_picture_delete)).setChecked(true);
		// The cell marked for picture 0 is reused for picture 1. Rebinding must not carry the mark
		// over, so only the first path stays marked.
		adapter.getView(1, cell, grid);
		assertEquals(List.of(marked), db().QueryUploadDelete("P1", "2", 1));
	}

	@Test
	public void aPictureRowReusedForATypeWithoutPicturesShowsNoneOfTheLastType() throws Exception {
		picture("P1", 1, "病例首页");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UploadPictureItem none = new UploadPictureItem();
		none.setPathtype("入组表");
		// A type with an empty picture list, placed after the stored type so that row 1 reuses the
		// row built for row 0.
		none.setPathList(new ArrayList<>());
		ListView list = new ListView(activity);
		View row = null;
		for (ArrayListAdapter<UploadPictureItem> adapter : List.of(new UploadPictureAdapter(activity),
				new UploadedPictureAdapter(activity), new ToUploadAdapter(activity, null))) {
			ArrayList<UploadPictureItem> types = db().QueryUploadPicture("P1", "2");
			types.add(none);
			adapter.setList(types);
			row = adapter.getView(0, null, list);
			assertEquals("病例首页", label(row, R.id.item_picture_type));
			// Each adapter must reuse the given row and clear what the last type put there: the
			// type label and the inner list's adapter.
			assertSame(row, adapter.getView(1, row, list));
			assertEquals("", label(row, R.id.item_picture_type));
			assertNull(((AdapterView<?>) row.findViewById(R.id.item_picture_lv)).getAdapter());
		}
		// After the loop, row is the ToUploadAdapter's row; its delete button stays hidden for a
		// type with no pictures.
		assertEquals(View.GONE, row.findViewById(R.id.item_picture_delete_btn).getVisibility()); // the to-upload row's
	}

	@Test
	public void twoFingersLandingCloseThenSpreadingLeaveTheZoomedPictureOpen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the zoom dialog on a real seeded file, the same dialog that thumbnails open.
		new PictureDetailAdapter(activity).dialog(activity, picture("P1", 1, "病例首页"));
		Dialog zoom = ShadowDialog.getLatestDialog();
		View image = zoom.findViewById(R.id.dialog_img_big);
		image.dispatchTouchEvent(ViewerTest.touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger lands 5 px from the first and then spreads to 100 px. Spacing that
		// small must neither close nor crash the dialog.
		image.dispatchTouchEvent(ViewerTest.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 105, 100));
		image.dispatchTouchEvent(ViewerTest.touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
		assertTrue(zoom.isShowing());
	}

	@Test
	public void thePictureDetailChangesTypeAndPatientOrDeletesThePicture() throws Exception {
		String moved = picture("P1", 1, "病例首页");
		picture("P1", 1, "病例首页");
		picture("P2", 1, "影像检查");
		SubjectActivity s = study();
		awaitGroups(s, "病例首页2");
		first(s).findViewById(R.id.item_picture_img).performClick();
		BigPictureActivtiy big = next(s, BigPictureActivtiy.class);
		subject.pause();
		// Waits for the categories and the patient codes to load. P1 is preselected because the
		// picture came from P1's list.
		await("the categories", () -> "临床病例".equals(text(big, R.id.big_img_cases)));
		assertEquals("病例首页", text(big, R.id.big_img_type));
		Spinner codes = (Spinner) big.findViewById(R.id.big_img_sp);
		await("the patient codes", () -> codes.getAdapter().getCount() == 2);
		assertEquals("P1", codes.getSelectedItem());

		ImageView image = (ImageView) big.findViewById(R.id.big_img_picture);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		// A one-finger drag of (30, 40) must move the image translation by the same amount.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 40, 50, 0));
		image.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01f);
		assertEquals(before[Matrix.MTRANS_Y] + 40, after[Matrix.MTRANS_Y], 0.01f);
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Here too the fingers start 5 px apart, so spreading them leaves the scale unchanged.
		image.dispatchTouchEvent(ViewerTest.touch(second, 10, 10, 15, 10)); // too close together to zoom from
		image.dispatchTouchEvent(ViewerTest.touch(MotionEvent.ACTION_MOVE, 10, 10, 200, 10));
		image.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.0001f);
		image.dispatchTouchEvent(ViewerTest.touch(MotionEvent.ACTION_UP, 10, 10));

		// Stepping back from the first category changes nothing, so the next type after 病例首页 in
		// the same category is 影像检查. Stepping forward then shows CRF with its first type, 入组表.
		click(big, R.id.big_img_cases_reduction);
		click(big, R.id.big_img_type_add);
		assertEquals("影像检查", text(big, R.id.big_img_type));
		click(big, R.id.big_img_cases_add);
		assertEquals("CRF", text(big, R.id.big_img_cases));
		assertEquals("入组表", text(big, R.id.big_img_type));
		// Picks P2. Saving moves the picture to P2 as 入组表, leaving P1 with one 病例首页 and giving P2
		// the groups 入组表1 and 影像检查1.
		codes.setSelection(1);
		idle();
		click(big, R.id.big_img_save);
		assertTrue(big.isFinishing());
		subject.resume();
		awaitGroups(s, "病例首页1");
		patient(s, 1).performClick();
		awaitGroups(s, "入组表1,影像检查1");
		// The moved file keeps its path and is now listed under P2.
		assertEquals(moved, db().QueryUploadedPicture("P2", "2", 0).get(0));

		// Opening P2's first group shows the picture's stored category and type, CRF and 入组表,
		// rather than the first category. Deleting it removes its file even though the type was
		// changed on screen first.
		first(s).findViewById(R.id.item_picture_img).performClick();
		BigPictureActivtiy other = next(s, BigPictureActivtiy.class);
		subject.pause();
		await("the CRF picture's own type", () -> "CRF".equals(text(other, R.id.big_img_cases)));
		assertEquals("入组表", text(other, R.id.big_img_type));
		click(other, R.id.big_img_type_add);
		assertEquals("随访表", text(other, R.id.big_img_type));
		click(other, R.id.big_img_delete);
		confirm("删除这张图片");
		assertTrue(other.isFinishing());
		assertFalse(new File(moved).exists());
		subject.resume();
		awaitGroups(s, "影像检查1");
	}

	@Test
	public void uploadSendsEachPictureRegistersItAndEmptiesTheList() throws Exception {
		// Three pictures across two patients; codes[i] is the patient of paths[i] for the
		// server-side comparison.
		String[] paths = {picture("P1", 1, "病例首页"), picture("P1", 2, "入组表"), picture("P2", 1, "影像检查")};
		String[] codes = {"P1", "P1", "P2"};
		SubjectActivity s = study();
		awaitGroups(s, "病例首页1,入组表1");
		upload(s);
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			// Each file on the server is byte-for-byte the local file, stored under study 2, its
			// patient and its file name.
			assertArrayEquals(Files.readAllBytes(file.toPath()), server.uploadedFile("2", codes[i], file.getName()));
		}
		Set<String> registered = new HashSet<>();
		// Each picture is registered with its patient, category, type and status 0.
		for (ImageUploadInfo info : JsonParser.getUploadedInfo(AppClient.GetUploadInfo("2", new String[] {"P1", "P2"}))) {
			registered.add(info.getPatientCode() + " " + info.getCategory() + " " + info.getSubCategory() + " " + info.getStatus());
		}
		assertEquals(Set.of("P1 1 病例首页 0", "P1 2 入组表 0", "P2 1 影像检查 0"), registered);
		await("the list to empty", () -> patients(s).isEmpty() && groups(s.getWindow().getDecorView(), R.id.fragment_to_upload_picture_lv).isEmpty());
		// The list is empty on screen and in the database, yet the local files remain.
		assertEquals(0, ((ListView) s.findViewById(R.id.fragment_to_upload_picture_lv)).getChildCount());
		assertEquals(0, db().QueryAllUploadInfo("2").size());

		click(s, R.id.fragment_toupload_upload_picture);
		// With nothing pending, the upload button only shows a toast and starts nothing.
		awaitToast("没有可上传的图片,请先拍照再上传");
	}

	@Test
	public void theUploadServiceStopsWhenRestartedWithNothingToUploadOrOnAFailure() throws Exception {
		UploadService restarted = Robolectric.buildService(UploadService.class).create().get();
		restarted.onStartCommand(null, 0, 1); // how the system restarts a killed sticky service
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		// Started with a study id but no login and nothing stored, the service also stops at once.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadService.class).putExtra("studyid", "2");
		assertTrue(shadowOf(Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get()).isStoppedBySelf());

		createAccount("doctor1", "secret1", "13800000001");
		login("doctor1", "secret1");
		assertTrue(new File(picture("P1", 1, "病例首页")).delete()); // gone before the upload: not sent, still pending
		UploadService refused = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
		awaitToast("上传失败");
		assertTrue(shadowOf(refused).isStoppedBySelf());
		// A failed upload keeps the row pending, so the picture can be retried.
		assertEquals(1, db().QueryAllUploadInfo("2").size());
		picture("P2", 1, "影像检查");
		// With the server stopped, a pending P2 picture must still let the service stop itself
		// instead of hanging.
		server.stop();
		UploadService away = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
		await("the upload to stop with no server", () -> shadowOf(away).isStoppedBySelf());
	}

	@Test
	public void theUploadedListShowsStatusPicturesAndDeletes() throws Exception {
		String kept = picture("P1", 1, "病例首页");
		picture("P1", 2, "入组表");
		String other = picture("P2", 1, "影像检查");
		SubjectActivity s = study();
		awaitGroups(s, "病例首页1,入组表1");
		upload(s);
		click(s, R.id.subject_uploaded);
		assertTrue(shown(s) instanceof UploadedFragment);
		// The uploaded list shows dates in yyyy-MM-dd form and lists P2 above P1.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		await("the status", () -> "未录入".equals(label(row(s, R.id.fragment_uploaded_lv, 1), R.id.item_uploaded_pcstate)));
		View p1 = row(s, R.id.fragment_uploaded_lv, 1);
		assertEquals("P1", label(p1, R.id.item_uploaded_name));
		assertEquals(today, label(p1, R.id.item_uploaded_date));
		assertEquals("P2", label(row(s, R.id.fragment_uploaded_lv, 0), R.id.item_uploaded_name));

		// Tapping the picture button expands the row's thumbnail grid with both of P1's pictures.
		// Tapping a thumbnail opens the zoom dialog with a decoded image.
		p1.findViewById(R.id.item_uploaded_picture).performClick();
		await("the pictures", () -> row(s, R.id.fragment_uploaded_lv, 1).findViewById(R.id.item_uploaded_detail).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) row(s, R.id.fragment_uploaded_lv, 1).findViewById(R.id.item_uploaded_picture_gv);
		assertEquals(2, grid.getAdapter().getCount());
		await("a thumbnail", () -> grid.getChildAt(0) != null);
		grid.getChildAt(0).findViewById(R.id.item_picture_img).performClick();
		idle();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) zoom.findViewById(R.id.dialog_img_big)).getDrawable());
		zoom.dismiss();

		ListView list = (ListView) s.findViewById(R.id.fragment_uploaded_lv);
		// A row click opens that patient's uploaded groups as a separate page.
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(shown(s) instanceof UploadedPictureFragment);
		assertEquals("病例首页1,入组表1", groups(shown(s).getView(), R.id.frgament_uploaded_lv));

		click(s, R.id.subject_uploaded);
		// Deleting P2's uploaded pictures removes only P2's file. Afterwards its picture button
		// shows a toast instead of thumbnails.
		row(s, R.id.fragment_uploaded_lv, 0).findViewById(R.id.item_uploaded_delete).performClick();
		confirm("删除所有已上传图片");
		assertFalse(new File(other).exists());
		assertTrue(new File(kept).exists());
		row(s, R.id.fragment_uploaded_lv, 0).findViewById(R.id.item_uploaded_picture).performClick();
		awaitToast("图片已删除");
	}

	@Test
	public void theReportListsSectionsThatOpenTheirPages() {
		createAccount("doctor1", "secret1", "13800000001");
		login("doctor1", "secret1");
		// Study "1" is the demo, which opens on its report.
		CommAppContext.setStudyid("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
				.putExtra("studyname", "演示课题").putExtra("isfordemo", true);
		SubjectActivity demo = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
		idle();
		// A report section opens a page titled with the section's name that loads section=1. The
		// back button returns to the report list.
		click(demo, R.id.lay_population);
		Fragment page = shown(demo);
		assertTrue(page instanceof ChildItemFragment);
		assertEquals("人口地理学", text(demo, R.id.back_text));
		assertTrue(loadedUrl(page.getView(), R.id.baseline_webview).endsWith("/app/AppHtml/Report?studyid=1&section=1"));
		click(demo, R.id.back);
		assertTrue(shown(demo) instanceof ReportFragment);
		assertNotNull(demo.findViewById(R.id.lay_population));
	}
}
