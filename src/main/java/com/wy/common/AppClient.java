/*
 * Maps each server method to one POST. call serializes the body and sends it with the session from
 * CommAppContext. args turns alternating keys and values into a map for methods that take loose
 * fields. Every call builds a fresh HttpClient, and getPageUrl and uploadFile go to it directly
 * without a session. The returned text is left unparsed here.
 */
package com.wy.common;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.MobileCodePairItem;
import com.sydelio.crabyter.bean.ModityMobileInfoItem;
import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.HttpClient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server calls: each one request, answered with the server's JSON text, or null when
 * the server cannot be reached. Calls carry the session "username:token" kept by CommAppContext.
 */
public class AppClient {

	private static String call(String method, Object body) {
		// The session is read on each call, so a token renewed elsewhere applies to the next
		// request.
		return new HttpClient().post(method, body, CommAppContext.getUsername());
	}

	/**
	 * Keys sit at even indexes and each is followed by its value, so the count must be even.
	 */
	private static Map<String, Object> args(Object... pairs) {
		// A LinkedHashMap keeps insertion order, so the JSON lists fields as written:
		// args("StudyId", s, "PatientCode", p) puts StudyId first.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	public static String getPageUrl(String page) {
		return new HttpClient().getPageUrl(page);
	}

	public static String getcode(String mobile) {
		// Sends the number under "MobileNumber", the same key getuserbymobile uses.
		return call("getcode", args("MobileNumber", mobile));
	}

	public static String ValidateUser(RegisterItem item) {
		return call("ValidateUser", item);
	}

	public static String Register(RegisterItem item) {
		return call("Register", item);
	}

	public static String Login(LoginInfo info) {
		return call("Login", info);
	}

	public static String getuserinfo(String username, String token) {
		return call("getuserinfo", args("Username", username, "Token", token));
	}

	public static String getuserbymobile(String mobile) {
		return call("getuserbymobile", args("MobileNumber", mobile));
	}

	public static String Forgetpd(MobileCodePairItem item) {
		return call("Forgetpd", item);
	}

	public static String ChangePd(String password) {
		return call("ChangePd", args("Password", password));
	}

	public static String UpdateUser(RegisterItem item) {
		return call("UpdateUser", item);
	}

	public static String ChangeMobile(MobileCodePairItem item) {
		return call("ChangeMobile", item);
	}

	public static String ModifyMobile(ModityMobileInfoItem item) {
		return call("ModifyMobile", item);
	}

	public static String UnBindMobile(MobileCodePairItem item) {
		return call("UnBindMobile", item);
	}

	public static String getstudy() {
		// No arguments gives an empty map, so the body is an empty JSON object.
		return call("getstudy", args());
	}

	public static String getAvailableStudies() {
		return call("getAvailableStudies", args());
	}

	public static String AddStudy(StudyItem item) {
		return call("AddStudy", item);
	}

	public static String GetImageCategories(String studyId) {
		return call("GetImageCategories", args("StudyId", studyId));
	}

	public static String GetNextPatientCode(String studyId) {
		return call("GetNextPatientCode", args("StudyId", studyId));
	}

	public static String GetPresignedUri(String studyId, String patientCode, String fileName) {
		return call("GetPresignedUri", args("StudyId", studyId, "PatientCode", patientCode, "FileName", fileName));
	}

	public static String uploadFile(String url, String path) {
		// No session is passed along with the file's bytes.
		return new HttpClient().put(url, new File(path));
	}

	public static String RegisterImageInfo(ImageUploadInfo info) {
		return call("RegisterImageInfo", info);
	}

	public static String GetUploadInfo(String studyId, String[] patientCodes) {
		// The patient codes go as one JSON array under "PatientCodes".
		return call("GetUploadInfo", args("StudyId", studyId, "PatientCodes", patientCodes));
	}

	public static String GetMessage(int type) {
		// The int is boxed into the map and written as a JSON number.
		return call("GetMessage", args("Type", type));
	}

	public static String GetMessageDetail(String id) {
		return call("GetMessageDetail", args("Id", id));
	}

	public static String GetTool(Integer id) {
		return call("GetTool", args("Id", id));
	}

	public static String GetctcaeCode(String key) {
		return call("GetctcaeCode", args("Key", key));
	}
}
