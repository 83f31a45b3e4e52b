/*
 * Drives the logged-in main screen under Robolectric against the test server. Each test creates
 * the same account, logs in, then taps tabs, grids and lists and checks the views, started intents
 * and toasts that follow. Screens fill in asynchronously, so shown and rows wait until a view
 * exists or an adapter holds an exact count before anything is read. Rows come either from
 * adapter.getView with no recycled view, which builds a fresh row, or through laidOut from the
 * list's own children, when a test needs the very view the list shows.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydelio.crabyter.AppTestSupport;
import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.DoctorToolDetailAdapter;
import com.sydelio.crabyter.service.DownloadService;
import com.wy.common.AppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.CrabyterServer;

/** The main screen, studies, adding a study, messages and the doctor's tools. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestSupport {

	/**
	 * The account must exist before login; the returned MainActivity is the screen the test then
	 * drives.
	 */
	private MainActivity loggedIn() {
		createAccount("doctor1", "secret1", "13800000001");
		return login("doctor1", "secret1");
	}

	/** Waits for the shown screen to hold the view. */
	private static <T extends View> T shown(MainActivity main, int id) {
		// The entry name only labels the wait; a tab switch removes the previous tab's views, so
		// the view is looked up on the screen as it is now.
		await("view " + main.getResources().getResourceEntryName(id), () -> main.findViewById(id) != null);
		return main.findViewById(id);
	}

	/** Waits for the list to hold that many rows. */
	private static <T extends AdapterView<?>> T rows(T list, int count) {
		// The adapter may not be set yet, so it is checked for null first; the count must match
		// exactly, so a list holding more rows than count never satisfies the wait.
		await(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The row as the list has laid it out. */
	private static View laidOut(AbsListView list, int position) {
		idle();
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible one: with first visible 0, position 2 is child 2. A row outside the
		// laid-out range gives null, which is why callers wait for a non-null row.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int imageOf(View row) {
		// Compares resource ids, not bitmaps: the Robolectric shadow reports which drawable
		// resource the image was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.firstpage_subject)).getDrawable()).getCreatedFromResId();
	}

	private static String url(MainActivity main, int webViewId) {
		return loadedUrl(main.getWindow().getDecorView(), webViewId);
	}

	private static void pressDialog(int button) {
		// Idling after the click lets work the dialog posts to the main looper finish before the
		// next assertion.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void mainOpensOnStudiesAndItsTabsAndSettingsButtonSwitchScreens() {
		MainActivity main = loggedIn();
		assertTrue(((RadioButton) main.findViewById(R.id.firstpage_study)).isChecked());
		shown(main, R.id.fragment_study_gv);
		click(main, R.id.firstpage_tools);
		shown(main, R.id.lv_doctor_tool);
		assertNull(main.findViewById(R.id.fragment_study_gv));
		click(main, R.id.firstpage_message);
		shown(main, R.id.lv_doctor_message);
		assertNull(main.findViewById(R.id.lv_doctor_tool));
		click(main, R.id.firstpage_study);
		shown(main, R.id.fragment_study_gv);

		// The settings button only starts SettingActivity; the shadow's queue of started
		// activities shows it.
		click(main, R.id.title_right);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theBadgeCountsTheUnreadMessagesEachTimeTheMainScreenComesBack() throws Exception {
		loggedIn();
		// A second MainActivity is built through a controller so the test can drive pause and
		// resume, when the badge is recounted.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView badge = main.get().findViewById(R.id.messagr_noread_count);
		// Eleven unread messages, more than nine, show as 9+.
		await("badge 9+", () -> badge.getVisibility() == View.VISIBLE && "9+".equals(badge.getText().toString()));

		// The server's private list is emptied by reflection so a resume sees no messages and
		// hides the badge. It is restored because the GetMessageDetail calls below need those
		// messages.
		Field field = CrabyterServer.class.getDeclaredField("messages");
		field.setAccessible(true);
		List<Object> messages = (List<Object>) field.get(server);
		List<Object> all = new ArrayList<>(messages);
		messages.clear();
		main.pause().resume();
		await("no badge without messages", () -> badge.getVisibility() == View.GONE);
		messages.addAll(all);

		// Fetching a message's detail marks it read. After ids 1 and 2, nine stay unread and the
		// badge shows 9. After ids 3 to 11, none are left and the badge is hidden.
		for (int id = 1; id <= 2; id++) {
			AppClient.GetMessageDetail(String.valueOf(id));
		}
		main.pause().resume();
		await("badge 9", () -> "9".equals(badge.getText().toString()));
		for (int id = 3; id <= 11; id++) {
			AppClient.GetMessageDetail(String.valueOf(id));
		}
		main.pause().resume();
		await("no badge", () -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void studiesShowTheDemoWithItsImageThenTheAddTileAndATapOpensTheStudy() {
		MainActivity main = loggedIn();
		// Two tiles: the demo study first and the add tile last.
		GridView grid = rows(shown(main, R.id.fragment_study_gv), 2);
		View demo = grid.getAdapter().getView(0, null, grid);
		assertEquals("演示课题：非小细胞肺癌真实世界研究", textOf(demo, R.id.item_study_title));
		assertEquals(R.drawable.demo_750, imageOf(demo));
		assertEquals(R.drawable.firstpage_add, imageOf(grid.getAdapter().getView(1, null, grid)));

		// Tapping the demo starts SubjectActivity with its name and the demo flag, and stores "1"
		// as the current study id.
		tap(grid, 0);
		Intent study = shadowOf(main).getNextStartedActivity();
		assertEquals(SubjectActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("演示课题：非小细胞肺癌真实世界研究", study.getStringExtra("studyname"));
		assertTrue(study.getBooleanExtra("isfordemo", false));
		assertEquals("1", CommAppContext.getStudyid());

		tap(grid, 1);
		rows(shown(main, R.id.fragment_study_add), 3);
	}

	@Test
	public void addingAStudyRemovesItsRowShowsItsIntroductionAndListsItAmongMine() {
		MainActivity main = loggedIn();
		tap(rows(shown(main, R.id.fragment_study_gv), 2), 1);
		ListView available = rows(shown(main, R.id.fragment_study_add), 3);
		View first = available.getAdapter().getView(0, null, available);
		assertEquals("晚期肺癌靶向治疗疗效观察", textOf(first, R.id.item_study_add_title));

		// The first tap is cancelled and must leave all three rows. The same row view is clicked
		// again and confirmed; the toast appears and the added study's row goes, leaving two.
		first.findViewById(R.id.item_study_add_btn).performClick();
		idle();
		pressDialog(cn.pedant.SweetAlert.R.id.cancel_button);
		assertEquals(3, available.getAdapter().getCount());
		first.findViewById(R.id.item_study_add_btn).performClick();
		idle();
		pressDialog(cn.pedant.SweetAlert.R.id.confirm_button);
		awaitToast("添加成功");
		rows(available, 2);
		assertEquals("胃癌术后辅助化疗随访研究", textOf(available.getAdapter().getView(0, null, available), R.id.item_study_add_title));
		assertEquals("乳腺癌新辅助治疗影像评估研究", textOf(available.getAdapter().getView(1, null, available), R.id.item_study_add_title));

		// The introduction button of the new first row opens the CRF web view on that study's
		// page, id 3 here.
		available.getAdapter().getView(0, null, available).findViewById(R.id.item_study_add_crf).performClick();
		idle();
		shown(main, R.id.crf_webview);
		assertTrue(url(main, R.id.crf_webview).endsWith("/app/AppHtml/Study?id=3"));

		// Back on studies there are three tiles: the added study sits between the demo and the add
		// tile and uses the generic image, not the demo one.
		click(main, R.id.firstpage_study);
		GridView mine = rows(shown(main, R.id.fragment_study_gv), 3);
		View added = mine.getAdapter().getView(1, null, mine);
		assertEquals("晚期肺癌靶向治疗疗效观察", textOf(added, R.id.item_study_title));
		assertEquals(R.drawable.firsstpage_subject, imageOf(added));
	}

	@Test
	public void messagesShowReadGrayUnreadBlackWithTimeAndATapShowsTheBodyAndMarksItRead() {
		MainActivity main = loggedIn();
		// Reading message 3 first leaves the list with both read and unread rows.
		AppClient.GetMessageDetail("3");
		click(main, R.id.firstpage_message);
		ListView list = rows(shown(main, R.id.lv_doctor_message), 11);
		int gray = main.getResources().getColor(R.color.gray);
		int black = main.getResources().getColor(R.color.black_text);
		// The list is newest first. Subject, time and body are black on an unread row and gray on
		// a read one, compared with the colours resolved from the same resources.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("年终总结", textOf(newest, R.id.tv_message_subject));
		assertEquals("2026-12-15 08:15:00", textOf(newest, R.id.tv_message_publishdatetime));
		View read = list.getAdapter().getView(8, null, list);
		assertEquals("系统维护通知", textOf(read, R.id.tv_message_subject));
		for (int id : new int[] {R.id.tv_message_subject, R.id.tv_message_publishdatetime, R.id.tv_message_body}) {
			assertEquals(black, ((TextView) newest.findViewById(id)).getCurrentTextColor());
			assertEquals(gray, ((TextView) read.findViewById(id)).getCurrentTextColor());
		}

		tap(list, 0);
		TextView body = shown(main, R.id.message_detail_text);
		await("the body", () -> "请各中心研究者于 12 月底前提交本年度课题工作总结。".equals(body.getText().toString()));
		assertEquals("年终总结", text(main, R.id.message_detail_title));

		// The tapped row turns gray only after the list shows again and refreshes, so the test
		// waits rather than asserting at once.
		click(main, R.id.messgae_detail_back);
		ListView again = rows(shown(main, R.id.lv_doctor_message), 11);
		await("the message drawn as read", () -> gray == ((TextView) again.getAdapter().getView(0, null, again)
				.findViewById(R.id.tv_message_subject)).getCurrentTextColor());
	}

	@Test
	public void toolFoldersOpenTheirOwnItemsAndHtmlItemsOpenTheirPage() {
		MainActivity main = loggedIn();
		click(main, R.id.firstpage_tools);
		// Folder rows show the right arrow; HTML items hide it.
		ListView tools = rows(shown(main, R.id.lv_doctor_tool), 4);
		View folder = tools.getAdapter().getView(1, null, tools);
		assertEquals("临床指南", textOf(folder, R.id.tv_tool_title));
		assertEquals(View.VISIBLE, folder.findViewById(R.id.listview_doctortools_right).getVisibility());
		assertEquals(View.GONE, tools.getAdapter().getView(3, null, tools).findViewById(R.id.listview_doctortools_right).getVisibility());

		// An HTML item opens the tool web view with its title as the back label and its id in the
		// page URL.
		tap(tools, 3);
		shown(main, R.id.tool_webview);
		assertEquals("体表面积计算", text(main, R.id.tool_back_text));
		assertTrue(url(main, R.id.tool_webview).endsWith("/app/AppHtml/Tool?id=4"));
		click(main, R.id.tool_back);

		// The tool list is waited for again after going back; the folder at position 2 then lists
		// its items under its own title.
		tap(rows(shown(main, R.id.lv_doctor_tool), 4), 2);
		ListView items = rows(shown(main, R.id.lv_doctor_tool_detail), 2);
		assertEquals("常用量表", text(main, R.id.tv_doctor_tool_detail));
		assertEquals("疼痛数字评分法", textOf(items.getAdapter().getView(1, null, items), R.id.tv_tool_title_detail));
		tap(items, 0);
		shown(main, R.id.tool_webview);
		assertEquals("ECOG体能状态评分", text(main, R.id.tool_back_text));
		assertTrue(url(main, R.id.tool_webview).endsWith("/app/AppHtml/Tool?id=31"));
	}

	@Test
	public void aToolPdfDownloadsWithProgressThenOpensTheSavedFile() {
		MainActivity main = loggedIn();
		click(main, R.id.firstpage_tools);
		// Folder 1 holds three files: an HTML row at 0 with no operation button and a PDF row at 2
		// labelled for download.
		tap(rows(shown(main, R.id.lv_doctor_tool), 4), 1);
		ListView files = rows(shown(main, R.id.lv_doctor_tool_detail), 3);
		await("the pdf row", () -> laidOut(files, 2) != null);
		assertEquals(View.GONE, laidOut(files, 0).findViewById(R.id.tv_operation_detail).getVisibility());
		assertEquals("RECIST 1.1 评估标准", textOf(laidOut(files, 2), R.id.tv_tool_title_detail));
		assertEquals("下载", textOf(laidOut(files, 2), R.id.tv_operation_detail));

		laidOut(files, 2).findViewById(R.id.tv_operation_detail).performClick();
		idle();
		// The started-service queue is drained until the DownloadService intent turns up.
		Intent download;
		do {   // the login started the token service before
			download = shadowOf(main).getNextStartedService();
		} while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName()));
		assertNotNull("DownloadService not started", download);
		// Robolectric records started services without running them. The row stays waiting until
		// the test creates the service from the captured intent and delivers a start command; only
		// then does the label change.
		assertEquals("等待中", textOf(laidOut(files, 2), R.id.tv_operation_detail));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		await("查看", () -> "查看".equals(textOf(laidOut(files, 2), R.id.tv_operation_detail)));

		// A second tap opens the saved file with ACTION_VIEW and the PDF type. The path ends in
		// the item's id, 23, and the file must not be empty.
		laidOut(files, 2).findViewById(R.id.tv_operation_detail).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		File saved = new File(open.getData().getPath());
		assertTrue(saved.getPath().endsWith("/crabyter/download/23.pdf"));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void aPdfFirstInItsFolderShowsItsButtonInTheHtmlRowsViewAndWaitsAfterATap() {
		MainActivity main = loggedIn();
		click(main, R.id.firstpage_tools);
		tap(rows(shown(main, R.id.lv_doctor_tool), 4), 1);
		ListView files = rows(shown(main, R.id.lv_doctor_tool_detail), 3);
		await("the html row", () -> laidOut(files, 0) != null);
		View html = laidOut(files, 0);
		DoctorToolDetailAdapter adapter = (DoctorToolDetailAdapter) files.getAdapter();
		// Only the PDF item stays in the list. assertSame proves the list rebound the captured
		// HTML row view, so the adapter has to show the operation button again on that recycled
		// view, and a tap must move it to waiting.
		adapter.setList(new ArrayList<>(List.of(adapter.getList().get(2))));
		assertSame(html, laidOut(files, 0));
		assertEquals(View.VISIBLE, html.findViewById(R.id.tv_operation_detail).getVisibility());
		html.findViewById(R.id.tv_operation_detail).performClick();
		idle();
		assertEquals("等待中", textOf(laidOut(files, 0), R.id.tv_operation_detail));
	}

	@Test
	public void ctcaeLookupSuggestsMatchingCodesAndAPickLoadsThatCodesPage() {
		MainActivity main = loggedIn();
		click(main, R.id.firstpage_tools);
		// Tool 0 opens the CTCAE page in the app HTML web view.
		tap(rows(shown(main, R.id.lv_doctor_tool), 4), 0);
		shown(main, R.id.apphtml_webview);
		assertEquals("CTCAE查询", text(main, R.id.apphtml_back_text));
		String page = url(main, R.id.apphtml_webview);
		assertTrue(page.endsWith("/app/AppHtml/Ctcae"));

		// Typing a term fills the suggestion list with the two matching codes and shows it.
		type(main, R.id.apphtml_aeccode, "降低");
		ListView codes = rows((ListView) main.findViewById(R.id.lstv_code_all), 2);
		assertEquals(View.VISIBLE, codes.getVisibility());
		// Picking a suggestion hides the list, puts its name in the field and reloads the same
		// page with the picked code as the aeccode parameter.
		tap(codes, 1);
		assertEquals(View.GONE, codes.getVisibility());
		assertEquals("血小板计数降低", text(main, R.id.apphtml_aeccode));
		assertEquals(page + "?aeccode=10035528", url(main, R.id.apphtml_webview));
	}
}
