/*
 * Wraps one SQLiteOpenHelper that creates six tables on first open and fills hospital and title
 * from JSON assets. The outer class's selectStock and getTitleList use the db field, so open()
 * must run before them; the inner DatabaseHelper's own methods fetch the database on every call
 * and need no open(). Pictures live in picture, keyed by file path, where uploaded (0 waiting, 1
 * done) and flag (1 marked for deletion) drive the upload and delete screens. patient tracks
 * per-study patient state, uploaded keeps upload records and download maps a file id to its saved
 * path.
 */
package com.sydelio.crabyter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.bean.HospitalDBItem;
import com.sydelio.crabyter.bean.ImageToUploadInfo;
import com.sydelio.crabyter.bean.PictureItem;
import com.sydelio.crabyter.bean.TitleDBItem;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.bean.UploadedInfo;
import com.sydelio.crabyter.common.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: the hospital and title dictionary shipped in assets, and the
 * patients, pictures, uploaded records and downloaded tool files of this device.
 */
public class DictionaryOpenHelper {

	public DatabaseHelper databaseHelper;
	private SQLiteDatabase db;

	public DictionaryOpenHelper(Context context) {
		// Uses the application context, so a helper kept past a screen's life holds no activity.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	public void open() {
		db = databaseHelper.getReadableDatabase();
	}

	public void close() {
		// Closes the shared database; the db field still points at it, so open() must run again
		// before the next selectStock or getTitleList.
		databaseHelper.close();
	}

	/**
	 * The hospitals whose name holds the key, each a map with "name".
	 */
	public List<Map<String, String>> selectStock(String key) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Matches the key anywhere in the name, so "city" finds "City Hospital" (SQLite LIKE
		// ignores case only for ASCII); an empty key returns every hospital, and % or _ in the key
		// act as wildcards.
		Cursor c = db.rawQuery("SELECT name FROM hospital WHERE name LIKE ? ORDER BY rowid", new String[] { "%" + key + "%" });
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", c.getString(0));
			list.add(map);
		}
		c.close();
		return list;
	}

	public List<String> getTitleList() {
		List<String> list = new ArrayList<String>();
		// Returns titles in insertion order, which is the order of the title asset.
		Cursor c = db.rawQuery("SELECT name FROM title ORDER BY rowid", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		/** Shared by all helpers, so that only one at a time opens, and so creates, the database. */
		private static final Object OPEN_LOCK = new Object();

		private final Context context;

		public DatabaseHelper(Context context) {
			// With version 1 and an empty onUpgrade, raising the version would leave the existing
			// tables unchanged.
			super(context, "crabyter.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate once, inside a transaction, when the database file is
			// new; if an asset read throws, the whole creation rolls back and the next open tries
			// again.
			db.execSQL("CREATE TABLE hospital (name TEXT)");
			db.execSQL("CREATE TABLE title (name TEXT)");
			db.execSQL("CREATE TABLE patient (code TEXT, studyid TEXT, photographed INTEGER, uploaded INTEGER)");
			// path as primary key lets insertUpload replace a re-saved picture; flag and uploaded
			// start at 0, meaning not marked and waiting.
			db.execSQL("CREATE TABLE picture (path TEXT PRIMARY KEY, filename TEXT, code TEXT, studyid TEXT, category INTEGER, type TEXT, flag INTEGER DEFAULT 0, uploaded INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE uploaded (name TEXT, studyid TEXT, date TEXT, state INTEGER)");
			db.execSQL("CREATE TABLE download (fileid INTEGER PRIMARY KEY, path TEXT)");
			// The dictionary is copied into SQLite once, so later searches query tables instead of
			// parsing JSON.
			List<HospitalDBItem> hospitals = JsonParser.getListHospital(readAsset("hospital.json"));
			for (HospitalDBItem item : hospitals) {
				db.execSQL("INSERT INTO hospital (name) VALUES (?)", new Object[] { item.getName() });
			}
			List<TitleDBItem> titles = JsonParser.getListTitleDBItem(readAsset("title.json"));
			for (TitleDBItem item : titles) {
				db.execSQL("INSERT INTO title (name) VALUES (?)", new Object[] { item.getName() });
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public SQLiteDatabase getReadableDatabase() {
			// Holds the shared lock, so that two helpers opening at once cannot both run onCreate
			// on a new file.
			synchronized (OPEN_LOCK) {
				return super.getReadableDatabase();
			}
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			synchronized (OPEN_LOCK) {
				return super.getWritableDatabase();
			}
		}

		private String readAsset(String name) {
			try {
				InputStream in = context.getAssets().open(name);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Copies the asset in 4096-byte chunks until read returns -1, then decodes all
				// bytes at once as UTF-8, so a character split across chunks stays whole.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} catch (IOException e) {
				// A missing asset becomes an unchecked exception, which aborts onCreate and rolls
				// back the new tables.
				throw new IllegalStateException("missing dictionary " + name, e);
			}
		}

		/**
		 * Collects the first column of every row as strings; callers rely on this by selecting
		 * exactly one column.
		 */
		private ArrayList<String> strings(String sql, String... args) {
			ArrayList<String> list = new ArrayList<String>();
			Cursor c = getReadableDatabase().rawQuery(sql, args);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
			return list;
		}

		/**
		 * The code of the study's patient still being photographed, or "".
		 */
		public String QueryPatient(String studyid) {
			// Newest row first, so if several unfinished rows share the study, the code of the
			// most recently inserted one wins; none gives "".
			ArrayList<String> codes = strings("SELECT code FROM patient WHERE studyid = ? AND photographed = 0 ORDER BY rowid DESC", studyid);
			return codes.isEmpty() ? "" : codes.get(0);
		}

		public void insertPatient(String code, int photographed, String studyid) {
			// A new patient always starts with uploaded 0, whatever photographed is.
			getWritableDatabase().execSQL("INSERT INTO patient (code, studyid, photographed, uploaded) VALUES (?, ?, ?, 0)",
					new Object[] { code, studyid, photographed });
		}

		public void updatePatient(String code, int photographed, int uploaded, String studyid) {
			// Changes every row with that code and study, since nothing keeps the pair unique.
			getWritableDatabase().execSQL("UPDATE patient SET photographed = ?, uploaded = ? WHERE code = ? AND studyid = ?",
					new Object[] { photographed, uploaded, code, studyid });
		}

		/**
		 * Stores the shots (path to picture) of that patient of the current study, waiting for upload.
		 */
		public void insertUpload(Map<String, PictureItem> pictures, String code) {
			// Each row is inserted on its own, not in one transaction, so a failure part way
			// leaves the earlier pictures stored.
			SQLiteDatabase db = getWritableDatabase();
			for (Map.Entry<String, PictureItem> e : pictures.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("path", e.getKey());
				values.put("filename", e.getValue().getFilename());
				values.put("code", code);
				// Takes the study from the shared session, so setStudyid must run before this.
				values.put("studyid", CommAppContext.getStudyid());
				values.put("category", e.getValue().getCategory());
				values.put("type", e.getValue().getType());
				// On a repeated path REPLACE deletes the old row and inserts a new one, which
				// resets flag and uploaded to 0 and gives the picture a new rowid.
				db.insertWithOnConflict("picture", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}

		/**
		 * The study's patient codes with pictures in that upload state (0 waiting, 1 uploaded).
		 */
		public ArrayList<String> queryUploadCode(String studyid, int uploaded) {
			// Passing uploaded as text still matches, because SQLite converts it to the INTEGER
			// column's type before comparing; ordering by MIN(rowid) lists patients in the order
			// of their first stored picture.
			return strings("SELECT code FROM picture WHERE studyid = ? AND uploaded = ? GROUP BY code ORDER BY MIN(rowid)",
					studyid, String.valueOf(uploaded));
		}

		/**
		 * The patient's waiting pictures, one item per picture type.
		 */
		public ArrayList<UploadPictureItem> QueryUploadPicture(String code, String studyid) {
			return pictureItems(code, studyid, 0);
		}

		/**
		 * The patient's uploaded pictures, one item per picture type.
		 */
		public ArrayList<UploadPictureItem> QueryUploadedPictureItem(String code, String studyid) {
			return pictureItems(code, studyid, 1);
		}

		private ArrayList<UploadPictureItem> pictureItems(String code, String studyid, int uploaded) {
			// A LinkedHashMap keeps groups in the order their type first appears: types A, B, A
			// give two items, A with two pictures then B with one.
			Map<String, UploadPictureItem> byType = new LinkedHashMap<String, UploadPictureItem>();
			for (ImageToUploadInfo info : pictures("code = ? AND studyid = ? AND uploaded = ?", code, studyid, String.valueOf(uploaded))) {
				UploadPictureItem item = byType.get(info.getSubCategory());
				if (item == null) {
					item = new UploadPictureItem();
					item.setCode(code);
					item.setStudyid(studyid);
					// The group's category comes from its first picture; later pictures of the
					// same type are not checked against it.
					item.setCategory(String.valueOf(info.getCategory()));
					item.setPathtype(info.getSubCategory());
					item.setPathList(new ArrayList<ImageToUploadInfo>());
					byType.put(info.getSubCategory(), item);
				}
				item.getPathList().add(info);
			}
			return new ArrayList<UploadPictureItem>(byType.values());
		}

		private ArrayList<ImageToUploadInfo> pictures(String where, String... args) {
			ArrayList<ImageToUploadInfo> list = new ArrayList<ImageToUploadInfo>();
			Cursor c = getReadableDatabase().rawQuery(
					"SELECT path, filename, code, studyid, category, type FROM picture WHERE " + where + " ORDER BY rowid", args);
			while (c.moveToNext()) {
				ImageToUploadInfo info = new ImageToUploadInfo();
				info.setPath(c.getString(0));
				info.setFilename(c.getString(1));
				info.setCode(c.getString(2));
				info.setStudyid(c.getString(3));
				info.setCategory(c.getInt(4));
				info.setSubCategory(c.getString(5));
				list.add(info);
			}
			c.close();
			return list;
		}

		/**
		 * Marks (1) or unmarks (0) the picture for deletion.
		 */
		public void UpdatePicture(String path, int flag) {
			// Marks by path, so it reaches the picture whatever its upload state.
			getWritableDatabase().execSQL("UPDATE picture SET flag = ? WHERE path = ?", new Object[] { flag, path });
		}

		public void UpdateAllPicture(String code, String studyid, int flag) {
			// Touches only waiting pictures, so uploaded ones keep their mark.
			getWritableDatabase().execSQL("UPDATE picture SET flag = ? WHERE code = ? AND studyid = ? AND uploaded = 0",
					new Object[] { flag, code, studyid });
		}

		/**
		 * The patient's waiting pictures carrying that mark.
		 */
		public ArrayList<String> QueryUploadDelete(String code, String studyid, int flag) {
			// Feeds DeleteUploadPicture: the paths marked 1 are those the user chose to delete.
			return strings("SELECT path FROM picture WHERE code = ? AND studyid = ? AND uploaded = 0 AND flag = ? ORDER BY rowid",
					code, studyid, String.valueOf(flag));
		}

		/**
		 * Deletes the pictures, their records and their files.
		 */
		public boolean DeleteUploadPicture(List<String> paths) {
			SQLiteDatabase db = getWritableDatabase();
			for (String path : paths) {
				db.delete("picture", "path = ?", new String[] { path });
				// The row goes before the file; the outcome of File.delete is not checked, so the
				// method returns true whatever it reports.
				new File(path).delete();
			}
			return true;
		}

		public void UpdateUploadBigPicture(String path, int category, String type, String code) {
			// Moves one picture to another category, type and patient code; it keeps its path, so
			// its upload state and mark are unchanged.
			getWritableDatabase().execSQL("UPDATE picture SET category = ?, type = ?, code = ? WHERE path = ?",
					new Object[] { category, type, code, path });
		}

		/**
		 * The study's pictures waiting for upload.
		 */
		public ArrayList<ImageToUploadInfo> QueryAllUploadInfo(String studyid) {
			return pictures("studyid = ? AND uploaded = 0", studyid);
		}

		/**
		 * Marks the picture uploaded.
		 */
		public void UpdateUploadPicture(String path) {
			// Clearing flag as well means a picture marked for deletion stops being marked once
			// uploaded.
			getWritableDatabase().execSQL("UPDATE picture SET uploaded = 1, flag = 0 WHERE path = ?", new Object[] { path });
		}

		/**
		 * How many uploaded records the patient has.
		 */
		public int QueryAllUpload(String studyid, String code) {
			// Counts matching rows by fetching their names; 0 means the patient has no upload
			// record in that study yet.
			return strings("SELECT name FROM uploaded WHERE studyid = ? AND name = ?", studyid, code).size();
		}

		public void insertUploadEd(UploadedInfo info) {
			getWritableDatabase().execSQL("INSERT INTO uploaded (name, studyid, date, state) VALUES (?, ?, ?, ?)",
					new Object[] { info.getName(), info.getStudyid(), info.getDate(), info.getState() });
		}

		/**
		 * The study's uploaded records, newest first.
		 */
		public ArrayList<UploadedInfo> QueryUploaded(String studyid) {
			ArrayList<UploadedInfo> list = new ArrayList<UploadedInfo>();
			// Ordering by rowid descending lists the most recently inserted record first.
			Cursor c = getReadableDatabase().rawQuery("SELECT name, studyid, date, state FROM uploaded WHERE studyid = ? ORDER BY rowid DESC",
					new String[] { studyid });
			while (c.moveToNext()) {
				UploadedInfo info = new UploadedInfo();
				info.setName(c.getString(0));
				info.setStudyid(c.getString(1));
				info.setDate(c.getString(2));
				info.setState(c.getInt(3));
				list.add(info);
			}
			c.close();
			return list;
		}

		/**
		 * Forgets the study's patients whose pictures are all uploaded.
		 */
		public void DeleteToupload(String studyid) {
			// Removes only patient rows; their picture rows and upload records stay.
			getWritableDatabase().execSQL("DELETE FROM patient WHERE studyid = ? AND uploaded = 1", new Object[] { studyid });
		}

		/**
		 * The patient's uploaded pictures (uploaded 1) or waiting ones (0).
		 */
		public ArrayList<String> QueryUploadedPicture(String code, String studyid, int uploaded) {
			return strings("SELECT path FROM picture WHERE code = ? AND studyid = ? AND uploaded = ? ORDER BY rowid",
					code, studyid, String.valueOf(uploaded));
		}

		/**
		 * Where the tool file was saved, or null.
		 */
		public String queryPathByFiled(int fileid) {
			// fileid is the primary key, so at most one path matches.
			ArrayList<String> paths = strings("SELECT path FROM download WHERE fileid = ?", String.valueOf(fileid));
			return paths.isEmpty() ? null : paths.get(0);
		}

		public void insertDownload(int fileid, String path) {
			// A second download of the same fileid replaces the saved path rather than adding a
			// row.
			getWritableDatabase().execSQL("INSERT OR REPLACE INTO download (fileid, path) VALUES (?, ?)", new Object[] { fileid, path });
		}
	}
}
