/*
 * Drives DictionaryOpenHelper's inner DatabaseHelper directly on a fresh Robolectric application.
 * Upload rows are keyed by file path and patient code, and the study comes from CommAppContext's
 * static study id at insert time, which is why shot() sets it first. Rows carry an uploaded flag
 * and a delete mark, which the queries take as their last argument. Patient rows and uploaded
 * records are kept per study. The dictionary and download lookups go through helper.open() first
 * and helper.close() after.
 */
package com.sydelio.crabyter.db;

import static org.junit.Assert.*;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.bean.PictureItem;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.bean.UploadedInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The local database the study screens rest on: pictures waiting and uploaded, delete marks, patients, the dictionary, downloads. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryOpenHelperTest {

	private DictionaryOpenHelper helper;
	/**
	 * The helper's own inner database object; the upload, patient and download calls all go
	 * through it.
	 */
	private DictionaryOpenHelper.DatabaseHelper db;

	@Before
	public void open() {
		helper = new DictionaryOpenHelper(RuntimeEnvironment.getApplication());
		db = helper.databaseHelper;
	}

	/** Stores a shot file of that type for the patient in the study, as the camera screen does. */
	private String shot(String study, String code, int category, String type) throws Exception {
		File file = File.createTempFile("shot", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		PictureItem item = new PictureItem();
		item.setFilename(file.getName());
		item.setType(type);
		item.setCategory(category);
		// The insert takes the study from this static value, not from an argument.
		CommAppContext.setStudyid(study);
		// The map key is the file's path, which later calls use to find the row.
		db.insertUpload(Collections.singletonMap(file.getPath(), item), code);
		return file.getPath();
	}

	/**
	 * Renders each group as type:category x count, for example "病例首页:1x2" for two pictures of one
	 * type.
	 */
	private static String types(List<UploadPictureItem> items) {
		StringBuilder b = new StringBuilder();
		for (UploadPictureItem item : items) {
			b.append(item.getPathtype()).append(':').append(item.getCategory()).append('x').append(item.getPathList().size()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void waitingPicturesAreGroupedByPatientAndTypeUntilUploaded() throws Exception {
		String a1 = shot("2", "P1", 1, "病例首页");
		String a2 = shot("2", "P1", 2, "入组表");
		String a3 = shot("2", "P1", 1, "病例首页");
		String b1 = shot("2", "P2", 1, "影像检查");
		// This row belongs to another study, so none of the study 2 queries should return it.
		shot("3", "P3", 1, "病例首页");

		// A last argument of 0 asks for patients with waiting pictures and 1 for patients with
		// uploaded ones. P3 belongs to study 3 and is left out.
		assertEquals(Arrays.asList("P1", "P2"), db.queryUploadCode("2", 0));
		// The two 病例首页 shots are grouped into one entry with two paths, ahead of 入组表.
		assertEquals("病例首页:1x2 入组表:2x1", types(db.QueryUploadPicture("P1", "2")));
		assertEquals(a3, db.QueryUploadPicture("P1", "2").get(0).getPathList().get(1).getPath());
		assertEquals(4, db.QueryAllUploadInfo("2").size());

		// Marks a path as uploaded. P2's only picture goes, so only P1 still has pictures waiting,
		// and both patients now have uploaded pictures.
		db.UpdateUploadPicture(b1);
		db.UpdateUploadPicture(a1);
		assertEquals(Collections.singletonList("P1"), db.queryUploadCode("2", 0));
		assertEquals(Arrays.asList("P1", "P2"), db.queryUploadCode("2", 1));
		assertEquals(2, db.QueryAllUploadInfo("2").size());
		assertEquals(Collections.singletonList(a1), db.QueryUploadedPicture("P1", "2", 1));
		assertEquals(Arrays.asList(a2, a3), db.QueryUploadedPicture("P1", "2", 0));
		// With a1 uploaded, the waiting groups come back with 入组表 first and 病例首页 holding only a3.
		assertEquals("入组表:2x1 病例首页:1x1", types(db.QueryUploadPicture("P1", "2")));
		assertEquals("病例首页:1x1", types(db.QueryUploadedPictureItem("P1", "2")));

		// Moves a3 to another category, type and patient, and it then shows under P2.
		db.UpdateUploadBigPicture(a3, 2, "入组表", "P2");
		assertEquals("入组表:2x1", types(db.QueryUploadPicture("P2", "2")));
	}

	@Test
	public void deleteMarksCoverWaitingPicturesAndDeletingRemovesRecordAndFile() throws Exception {
		String a1 = shot("2", "P1", 1, "病例首页");
		String a2 = shot("2", "P1", 2, "入组表");
		String uploaded = shot("2", "P1", 1, "病例首页");
		String other = shot("2", "P2", 1, "病例首页");
		db.UpdateUploadPicture(uploaded);

		// UpdatePicture marks one path, while UpdateAllPicture marks every waiting picture of the
		// patient; the uploaded one stays unmarked.
		db.UpdatePicture(a2, 1);
		assertEquals(Collections.singletonList(a2), db.QueryUploadDelete("P1", "2", 1));
		db.UpdateAllPicture("P1", "2", 1);
		assertEquals(Arrays.asList(a1, a2), db.QueryUploadDelete("P1", "2", 1));
		assertEquals(Collections.singletonList(other), db.QueryUploadDelete("P2", "2", 0));
		db.UpdateAllPicture("P1", "2", 0);
		assertTrue(db.QueryUploadDelete("P1", "2", 1).isEmpty());

		// Deleting removes both the rows and the files of the listed paths, whether waiting or
		// uploaded, and returns true; a2 stays.
		assertTrue(db.DeleteUploadPicture(Arrays.asList(a1, uploaded)));
		assertFalse(new File(a1).exists());
		assertFalse(new File(uploaded).exists());
		assertTrue(new File(a2).exists());
		assertEquals(Collections.singletonList(a2), db.QueryUploadedPicture("P1", "2", 0));
		assertTrue(db.QueryUploadedPicture("P1", "2", 1).isEmpty());
	}

	@Test
	public void patientsInProgressAndUploadedRecords() {
		// With no patient in the study, the answer is an empty string rather than null.
		assertEquals("", db.QueryPatient("2"));
		db.insertPatient("P1", 0, "2");
		db.insertPatient("P2", 0, "2");
		db.insertPatient("P3", 0, "3");
		// Of the two patients inserted with 0, the newer one, P2, is answered.
		assertEquals("P2", db.QueryPatient("2"));
		db.updatePatient("P2", 1, 0, "2");
		// Once updatePatient sets P2's first value to 1, P2 is no longer answered and P1 is.
		assertEquals("P1", db.QueryPatient("2"));
		db.updatePatient("P1", 0, 1, "2");
		db.DeleteToupload("2");
		assertEquals("", db.QueryPatient("2"));
		assertEquals("P3", db.QueryPatient("3"));

		// Counts the uploaded records for this study and patient; none exist yet.
		assertEquals(0, db.QueryAllUpload("2", "P1"));
		for (String code : new String[] {"P1", "P2"}) {
			UploadedInfo info = new UploadedInfo();
			info.setName(code);
			info.setStudyid("2");
			info.setDate("2026-12-15");
			info.setState(1);
			db.insertUploadEd(info);
		}
		assertEquals(1, db.QueryAllUpload("2", "P1"));
		List<UploadedInfo> uploaded = db.QueryUploaded("2");
		// Uploaded records come back newest first, with their date and state as inserted.
		assertEquals("P2", uploaded.get(0).getName());
		assertEquals("P1", uploaded.get(1).getName());
		assertEquals("2026-12-15", uploaded.get(1).getDate());
		assertEquals(1, uploaded.get(1).getState());
		assertTrue(db.QueryUploaded("3").isEmpty());
	}

	@Test
	public void theDictionaryAndDownloadedFiles() {
		// open() is needed before the dictionary lookups, and close() releases the database after.
		helper.open();
		// A fragment of the name is enough to match.
		List<Map<String, String>> hospitals = helper.selectStock("协和");
		assertEquals(1, hospitals.size());
		assertEquals("北京协和医院", hospitals.get(0).get("name"));
		assertEquals("主治医师", helper.getTitleList().get(2));

		// A missing file id gives null, and after two inserts for the same id the later path is
		// returned.
		assertNull(db.queryPathByFiled(23));
		db.insertDownload(23, "/sdcard/a.pdf");
		db.insertDownload(23, "/sdcard/b.pdf");
		assertEquals("/sdcard/b.pdf", db.queryPathByFiled(23));
		helper.close();
	}
}
