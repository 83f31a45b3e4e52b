/*
 * Static helpers that turn server JSON strings into bean objects or typed lists, building a fresh
 * Gson on every call so no state is shared between calls. Single objects are parsed by their
 * class, while lists go through an anonymous TypeToken so Gson knows the element type that erasure
 * would otherwise hide. Every method catches any exception from parsing, prints its stack trace
 * and returns null instead of throwing. Callers therefore must null-check each result, since a
 * failure cannot be told apart from a null or empty input.
 */
package com.sydelio.crabyter.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydelio.crabyter.bean.AectcaeItem;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.CommonStatus;
import com.sydelio.crabyter.bean.DoctorMessageItem;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.bean.HospitalDBItem;
import com.sydelio.crabyter.bean.ImageSubCategory;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.LoginItem;
import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.bean.TitleDBItem;
import com.sydelio.crabyter.bean.VersionSuccess;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * JSON 字符串解析
 */
public class JsonParser {

    /**
     * 解析服务器返回的错误/异常信息
     * 
     * @param jsonData
     *            服务器返回的JSON数据
     * @return 解析结果，解析失败时为 null
     */
    public static CommonStatus getCommonStatus(String jsonData) {

        Gson gson = new Gson();
        CommonStatus retstatus = null;

        try {
            // A syntax error or a field type mismatch ends up in the catch, and retstatus then
            // stays null.
            retstatus = gson.fromJson(jsonData, CommonStatus.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retstatus;
    }

    /**
     * Same pattern as getCommonStatus, applied to call results.
     */
    public static CallResult getCallResult(String jsonData) {
        Gson gson = new Gson();
        CallResult retstatus = null;

        try {
            retstatus = gson.fromJson(jsonData, CallResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retstatus;
    }

    public static ArrayList<StudyItem> getStudylist(String response) {
        Gson gson = new Gson();
        ArrayList<StudyItem> items = null;
        Type type;
        try {
            // This placeholder list is replaced by the parsed list on success, so a "[]" response
            // still yields an empty list.
            items = new ArrayList<StudyItem>();
            // The anonymous TypeToken subclass keeps ArrayList<StudyItem> at runtime, so Gson
            // builds StudyItem elements rather than generic maps.
            type = new TypeToken<ArrayList<StudyItem>>() {
            }.getType();
            items = gson.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            // If fromJson throws, items still holds the placeholder, so this reset makes a failure
            // return null instead of an empty list.
            items = null;
        }
        return items;
    }

    /**
     * Parses a JSON array of upload records using the same placeholder-then-reset pattern as
     * getStudylist.
     */
    public static ArrayList<ImageUploadInfo> getUploadedInfo(String response) {
        Gson gson = new Gson();
        ArrayList<ImageUploadInfo> items = null;
        Type type;
        try {
            items = new ArrayList<ImageUploadInfo>();
            type = new TypeToken<ArrayList<ImageUploadInfo>>() {
            }.getType();
            items = gson.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        }
        return items;
    }

    /**
     * Same list pattern as getStudylist, applied to image subcategories.
     */
    public static ArrayList<ImageSubCategory> GetImageCategories(String response) {
        Gson gson = new Gson();
        ArrayList<ImageSubCategory> items = null;
        Type type;
        try {
            items = new ArrayList<ImageSubCategory>();
            type = new TypeToken<ArrayList<ImageSubCategory>>() {
            }.getType();
            items = gson.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        }
        return items;
    }

    /**
     * Parses a single registration result object, which stays null on any failure.
     */
    public static RegisterItem getRegisterResult(String jsonData) {
        Gson gson = new Gson();
        RegisterItem registeritem = null;

        try {
            registeritem = gson.fromJson(jsonData, RegisterItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registeritem;
    }

    /**
     * Parses a single login result object, which stays null on any failure.
     */
    public static LoginItem getLoginSuccess(String jsonData) {
        Gson gson = new Gson();
        LoginItem loginItem = null;

        try {
            loginItem = gson.fromJson(jsonData, LoginItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginItem;
    }

    /**
     * Parses a single version result object, which stays null on any failure.
     */
    public static VersionSuccess getVersionSuccess(String jsonData) {
        Gson gson = new Gson();
        VersionSuccess versionSuccess = null;

        try {
            versionSuccess = gson.fromJson(jsonData, VersionSuccess.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionSuccess;
    }

    /**
     * Declared as List rather than ArrayList, so the concrete list is whatever Gson builds for
     * List, which is ArrayList by default.
     */
    public static List<HospitalDBItem> getListHospital(String jsonData) {
        Gson gson = new Gson();
        List<HospitalDBItem> listResult = null;

        try {
            // No placeholder is created here, so the catch needs no reset to return null.
            listResult = gson.fromJson(jsonData, new TypeToken<List<HospitalDBItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Same List pattern as getListHospital, applied to title records.
     */
    public static List<TitleDBItem> getListTitleDBItem(String titleStr) {
        Gson gson = new Gson();
        List<TitleDBItem> listResult = null;
        try {
            listResult = gson.fromJson(titleStr, new TypeToken<List<TitleDBItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Parses a JSON array of doctor messages, while GetMessage below handles a single message
     * object.
     */
    public static List<DoctorMessageItem> GetMessages(String jsonData) {
        Gson gson = new Gson();
        List<DoctorMessageItem> listResult = null;
        try {
            listResult = gson.fromJson(jsonData, new TypeToken<List<DoctorMessageItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }

    public static DoctorMessageItem GetMessage(String jsonData) {
        Gson gson = new Gson();
        DoctorMessageItem result = null;
        try {
            result = gson.fromJson(jsonData, DoctorMessageItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Despite the singular name, this expects a JSON array and returns a list of tool items.
     */
    public static List<DoctorToolItem> GetTool(String jsonData) {
        Gson gson = new Gson();
        List<DoctorToolItem> listResult = null;
        try {
            listResult = gson.fromJson(jsonData, new TypeToken<List<DoctorToolItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Same List pattern as getListHospital, and it returns null on any failure.
     */
    public static List<AectcaeItem> GetAectcae(String jsonData) {
        Gson gson = new Gson();
        List<AectcaeItem> listResult = null;
        try {
            listResult = gson.fromJson(jsonData, new TypeToken<List<AectcaeItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }

}
