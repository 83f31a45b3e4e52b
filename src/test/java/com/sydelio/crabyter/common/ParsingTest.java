/*
 * Checks the app's helpers without any screen flow. JsonParser turns server JSON into beans and
 * returns null for text of the wrong shape, while JsonTest subclasses parse themselves by field
 * name and throw a data SystemException instead. SystemException shows a toast for each type and
 * appends to an error log on external storage. StringUtils formats dates and times and checks
 * numbers and addresses, and UserAppContext keeps its settings in storage rather than in the
 * instance.
 */
package com.sydelio.crabyter.common;

import static org.junit.Assert.*;

import android.app.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.sydelio.crabyter.*;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.exception.*;
import com.sydelio.crabyter.common.util.StringUtils;
import com.wy.utils.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.List;

/** Parsing, errors, text and settings. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest extends AppTestSupport {

	/**
	 * The field names match the JSON keys exactly, capitals included, because the assertions below
	 * show keys mapped onto fields by name.
	 */
	public static class Doctor extends JsonTest<Doctor> {
		String Name;
		int Age;
	}

	@Test
	public void eachBeanParsesAndBadJsonGivesNull() throws Exception {
		// The nested ImageSubCategory array is parsed into a list inside the study bean, as the
		// Category check on its first element shows.
		StudyItem study = JsonParser.getStudylist("[{\"Id\":7,\"StudyName\":\"肺癌研究\",\"IsForDemo\":true,"
				+ "\"ImageSubCategory\":[{\"SubCategoryName\":\"血常规\",\"Category\":2}]}]").get(0);
		assertTrue(study.isIsForDemo() && study.getImageSubCategory().get(0).getCategory() == 2);
		assertEquals("P01", JsonParser.getUploadedInfo("[{\"PatientCode\":\"P01\",\"Status\":1}]").get(0).getPatientCode());
		assertEquals("病理", JsonParser.GetImageCategories("[{\"SubCategoryName\":\"病理\",\"Category\":1}]").get(0).getSubCategoryName());
		assertEquals("13800000001", JsonParser.getLoginSuccess("{\"Username\":\"d1\",\"Mobile\":\"13800000001\"}").getMobile());
		assertEquals(2, JsonParser.GetMessages("[{\"Id\":1,\"IsRead\":true},{\"Id\":2}]").size());
		assertTrue(JsonParser.GetMessage("{\"Id\":1,\"Subject\":\"通知\",\"IsRead\":true}").isIsRead());
		// A single object where a list is expected gives null rather than an exception, and so
		// does a list where an object is expected (the next line).
		assertNull(JsonParser.GetMessages("{\"Id\":1}"));
		assertNull(JsonParser.GetMessage("[{\"Id\":1}]"));
		assertEquals("pdf", JsonParser.GetTool("[{\"Id\":3,\"Filetype\":\"pdf\",\"FLAG\":1}]").get(0).getFiletype());
		assertEquals("贫血", JsonParser.GetAectcae("[{\"Aecode\":\"10002272\",\"Aename_cn\":\"贫血\"}]").get(0).getAename_cn());

		// This text is not JSON at all. Every JsonParser method answers null for it, whereas
		// JsonTest throws, as shown further down.
		String bad = "<html>";
		assertNull(JsonParser.getStudylist(bad));
		assertNull(JsonParser.getUploadedInfo(bad));
		assertNull(JsonParser.GetImageCategories(bad));
		assertNull(JsonParser.getLoginSuccess(bad));
		assertNull(JsonParser.GetMessages(bad));
		assertNull(JsonParser.GetTool(bad));
		assertNull(JsonParser.GetAectcae(bad));

		Doctor d = new Doctor().getParsedObj("{\"Name\":\"王\",\"Age\":40}");
		assertEquals("王", d.Name);
		assertEquals(40, d.Age);
		List<Doctor> two = new Doctor().getParsedObjList("[{\"Name\":\"王\",\"Age\":40},{\"Name\":\"李\",\"Age\":35}]");
		assertEquals("王40,李35", two.get(0).Name + two.get(0).Age + "," + two.get(1).Name + two.get(1).Age);
		// The exception's type marks it as a data error rather than a network error.
		SystemException e = assertThrows(SystemException.class, () -> new Doctor().getParsedObj(bad));
		assertEquals(SystemException.TYPE_DATA, e.getType());
	}

	@Test
	public void errorsToastTheirMessageAndAreLoggedOnMountedStorage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each factory maps to its own string resource. The log check below shows that the
		// messages of the wrapped exceptions end up in errorlog.txt.
		SystemException.network(new Exception("offline-1")).makeToast(a);
		assertEquals(a.getString(R.string.app_network_not_connected), ShadowToast.getTextOfLatestToast());
		SystemException.data(new Exception("bad-2")).makeToast(a);
		assertEquals(a.getString(R.string.app_data_error), ShadowToast.getTextOfLatestToast());
		SystemException.exc(new Exception("crash-3")).makeToast(a);
		assertEquals(a.getString(R.string.app_exception), ShadowToast.getTextOfLatestToast());
		SystemException.sdCardNotFound(new Exception("nosd-4")).makeToast(a);
		assertEquals(a.getString(R.string.app_sdcard_notfound), ShadowToast.getTextOfLatestToast());
		SystemException code = SystemException.returnCode("{\"CallResult\":0}");
		code.makeToast(a);
		// Five makeToast calls yield four toasts, so the return-code exception shows none; it only
		// keeps the raw JSON.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(SystemException.TYPE_RETURNCODE, code.getType());
		assertEquals("{\"CallResult\":0}", code.getJsonCode());

		File log = new File(Environment.getExternalStorageDirectory(), CommAppConstants.WY_LOG_PATH + "errorlog.txt");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Both entries from this test are in the file, each after a dashed separator line.
		assertTrue(text.contains("offline-1") && text.contains("nosd-4") && text.contains("--------------------20"));
		// With storage unmounted, creating another exception appends nothing, as the next
		// assertion shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SystemException.exc(new Exception("unmounted-5"));
		assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("unmounted-5"));
	}

	@Test
	public void friendlyDatesTimesAndContactChecks() {
		// Offsets run from -1 to +2 around today, matched to the four words in order; other dates
		// and non-dates come back unchanged.
		LocalDate today = LocalDate.now();
		String[] words = { "昨天", "今天", "明天", "后天" };
		for (int i = 0; i < 4; i++) {
			LocalDate day = today.plusDays(i - 1);
			assertEquals(words[i], StringUtils.getFriendlyDate(day.toString()));
		}
		assertEquals("2001-05-10", StringUtils.getFriendlyDate("2001-05-10"));
		assertEquals("someday", StringUtils.getFriendlyDate("someday"));

		// The pairs sit on either side of each boundary, such as 05:59:59 and 06:00:00, and "noon"
		// cannot be parsed, which gives an empty string.
		String[][] times = { { "05:59:59", "凌晨" }, { "06:00:00", "早上" }, { "09:00:00", "上午" }, { "11:00:00", "中午" },
				{ "16:59:59", "下午" }, { "18:32:04", "傍晚" }, { "23:59:59", "晚上" }, { "noon", "" } };
		for (String[] t : times) {
			assertEquals(t[0], t[1], StringUtils.getFriendlyTime(t[0]));
		}

		assertTrue(StringUtils.isMobileNO("13800000001"));
		assertFalse(StringUtils.isMobileNO("1380000"));
		// the screens refuse a number when checkPhone is true
		assertFalse(StringUtils.checkPhone("13800000001"));
		assertFalse(StringUtils.checkPhone("15912345678"));
		assertTrue(StringUtils.isEmail("wang.yi@hospital.cn"));
		assertFalse(StringUtils.isEmail("wang.yi@"));
		assertFalse(StringUtils.isEmail(null));
		// Null becomes an empty string, and a literal "null" on the end of the text is stripped.
		assertEquals("", StringUtils.getFilterData(null));
		assertEquals("北京", StringUtils.getFilterData("北京null"));
	}

	@Test
	public void settingsAreKeptAcrossInstancesAndToastsShowTheirMessage() {
		UserAppContext app = UserAppContext.getUserInstance();
		// The user instance is the Robolectric application itself.
		assertSame(RuntimeEnvironment.getApplication(), app);
		app.setQualityPosition(2);
		app.setUploadFileApiUrl("http://files.example/upload");
		app.setDeviceId("device-42");
		// A second instance on the same base context reads the same stored values, which shows the
		// settings live in storage, not in fields.
		UserAppContext again = new UserAppContext() {
			{
				attachBaseContext(app.getBaseContext());
			}
		};
		assertEquals("2", again.getQualityPosition());
		// Quality for position p is 100 - 10p for p from 0 to 7, so position 2 gives 80; position
		// 8 falls outside and gives 0.
		assertEquals(80, again.getQuality(Integer.parseInt(again.getQualityPosition())));
		assertEquals("http://files.example/upload", again.getUploadFileApiUrl());
		assertEquals("device-42", again.getStoredDeviceId());
		for (int p = 0; p < 8; p++) {
			assertEquals(100 - 10 * p, again.getQuality(p));
		}
		assertEquals(0, again.getQuality(8));

		UiToast toast = new UiToast(app);
		toast.setMessage("已保存");
		toast.show();
		assertEquals("已保存", message(ShadowToast.getLatestToast()));
		AppUIHelper.ToastMessageMiddle(app, "网络不可用");
		assertEquals("网络不可用", message(ShadowToast.getLatestToast()));
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	private static String message(Toast t) {
		// The toasts use a custom layout, so the text is read from its app_toast_message view
		// rather than from the toast itself.
		return ((TextView) t.getView().findViewById(R.id.app_toast_message)).getText().toString();
	}
}
