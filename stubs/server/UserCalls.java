// Part of the stand-in for the app's server (see CrabyterServer): the API calls that
// need a signed-in user. Called with the server's lock held.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.CrabyterServer.error;
import static server.CrabyterServer.integer;
import static server.CrabyterServer.ok;
import static server.CrabyterServer.str;

/**
 * Dispatches a signed-in user's request by call name to a handler that reads and changes the
 * shared server state: user fields, added studies, patient counters, upload signatures, image
 * records and message read times. The handler's JSON is wrapped as the reply, and an unknown name
 * gives an error. Mobile-number changes check codes through codeMatches and remove a used code
 * only after every check has passed. Uploads need a set order: GetPresignedUri records a random
 * signature under a study/patient/file key and returns an upload address. RegisterImageInfo
 * succeeds only once s.uploads holds that same key, and stores the record that GetUploadInfo later
 * filters by study and patient codes. Study and tool listings return new JSON objects whose
 * addresses are built from the request's host.
 */
final class UserCalls {

    private UserCalls() { }

    static CrabyterServer.Reply call(CrabyterServer s, CrabyterServer.User u, String name, JsonObject req, String host) {
        return CrabyterServer.Reply.json(answer(s, u, name, req, host));
    }

    private static JsonElement answer(CrabyterServer s, CrabyterServer.User u, String name, JsonObject req, String host) {
        switch (name) {
            case "ChangePd": {
                String password = str(req, "Password");
                if (password.isEmpty()) return error("密码为空");
                u.password = password;
                return ok("");
            }
            case "UpdateUser": return updateUser(s, u, CrabyterServer.inner(req, "RegisterItem"));
            case "ChangeMobile": return changeMobile(s, u, str(req, "MobileNumber"), str(req, "ValidationCode"));
            case "ModifyMobile": return modifyMobile(s, u, req);
            case "UnBindMobile": return unbindMobile(s, u, str(req, "MobileNumber"), str(req, "ValidationCode"));
            case "getstudy": return studies(s, u, host, true);
            case "getAvailableStudies": return studies(s, u, host, false);
            case "AddStudy": {
                JsonObject study = s.study(integer(CrabyterServer.inner(req, "StudyItem"), "Id"));
                if (study == null || isDemo(study)) return error("课题不存在");
                if (!u.addedStudies.add(study.get("Id").getAsInt())) return error("课题已添加");
                return ok("");
            }
            case "GetImageCategories": {
                JsonObject study = s.study(integer(req, "StudyId"));
                return study == null ? new JsonArray() : study.getAsJsonArray("ImageSubCategory").deepCopy();
            }
            case "GetNextPatientCode": {
                JsonObject study = s.study(integer(req, "StudyId"));
                if (study == null) return error("课题不存在");
                int n = s.patientCounters.merge(study.get("Id").getAsInt(), 1, Integer::sum);
                return ok(CrabyterServer.today() + String.format("%03d", n));
            }
            case "GetPresignedUri": return presignedUri(s, req, host);
            case "RegisterImageInfo": return registerImage(s, CrabyterServer.inner(req, "ImageUploadInfo"));
            case "GetUploadInfo": {
                Set<String> patients = new HashSet<>();
                if (req.has("PatientCodes") && req.get("PatientCodes").isJsonArray()) {
                    for (JsonElement e : req.getAsJsonArray("PatientCodes")) if (e.isJsonPrimitive()) patients.add(e.getAsString());
                }
                JsonArray out = new JsonArray();
                for (JsonObject info : s.imageInfos.values()) {
                    if (str(info, "StudyId").equals(str(req, "StudyId")) && patients.contains(str(info, "PatientCode"))) {
                        out.add(info.deepCopy());
                    }
                }
                return out;
            }
            case "GetMessage": {
                List<JsonObject> sorted = new ArrayList<>(s.messages);
                sorted.sort((a, b) -> str(b, "PublishDateTime").compareTo(str(a, "PublishDateTime")));
                JsonArray out = new JsonArray();
                for (JsonObject m : sorted) out.add(message(u, m));
                return out;
            }
            case "GetMessageDetail": {
                Integer id = integer(req, "Id");
                for (JsonObject m : s.messages) {
                    if (id != null && m.get("Id").getAsInt() == id) {
                        u.readTimes.putIfAbsent(id, CrabyterServer.now());
                        return message(u, m);
                    }
                }
                return error("消息不存在");
            }
            case "GetTool": return tools(s, integer(req, "Id"), host);
            case "GetctcaeCode": {
                String key = str(req, "Key");
                JsonArray out = new JsonArray();
                if (key.isEmpty()) return out;
                for (JsonObject c : s.ctcae) {
                    if (str(c, "Aecode").toLowerCase().contains(key.toLowerCase()) || str(c, "Aename_cn").contains(key)) {
                        out.add(c.deepCopy());
                    }
                }
                return out;
            }
            default: return error("未知调用");
        }
    }

    private static JsonElement updateUser(CrabyterServer s, CrabyterServer.User u, JsonObject item) {
        String username = str(item, "Username");
        if (!username.isEmpty() && !username.equals(u.username)) {
            if (s.userByName(username) != null) return error("用户名已存在");
            u.username = username;   // tokens point at the user, so they keep working under the new name
        }
        s.updateProfile(u, item);
        return ok("");
    }

    private static JsonElement changeMobile(CrabyterServer s, CrabyterServer.User u, String mobile, String code) {
        if (!u.mobile.isEmpty()) return error("已绑定手机号");
        if (mobile.isEmpty()) return error("手机号为空");
        if (!s.codeMatches(mobile, code)) return error("验证码错误");
        if (s.userByMobile(mobile) != null) return error("该手机号已注册");
        s.codes.remove(mobile);
        u.mobile = mobile;
        return ok("");
    }

    private static JsonElement modifyMobile(CrabyterServer s, CrabyterServer.User u, JsonObject req) {
        String oldMobile = str(req, "OldMobileNumber"), newMobile = str(req, "NewMobileNumber");
        if (oldMobile.isEmpty() || !oldMobile.equals(u.mobile)) return error("原手机号不正确");
        if (!s.codeMatches(oldMobile, str(req, "OldValidationCode"))) return error("原手机号验证码错误");
        if (newMobile.isEmpty()) return error("手机号为空");
        if (!s.codeMatches(newMobile, str(req, "NewValidationCode"))) return error("验证码错误");
        CrabyterServer.User other = s.userByMobile(newMobile);
        if (other != null && other != u) return error("该手机号已注册");
        s.codes.remove(oldMobile);
        s.codes.remove(newMobile);
        u.mobile = newMobile;
        return ok("");
    }

    private static JsonElement unbindMobile(CrabyterServer s, CrabyterServer.User u, String mobile, String code) {
        if (mobile.isEmpty() || !mobile.equals(u.mobile)) return error("手机号不正确");
        if (!s.codeMatches(mobile, code)) return error("验证码错误");
        s.codes.remove(mobile);
        u.mobile = "";
        return ok("");
    }

    private static boolean isDemo(JsonObject study) {
        return study.has("IsForDemo") && study.get("IsForDemo").getAsBoolean();
    }

    /** mine: demo studies then the added ones; otherwise the non-demo studies not added yet. */
    private static JsonArray studies(CrabyterServer s, CrabyterServer.User u, String host, boolean mine) {
        JsonArray out = new JsonArray();
        if (mine) for (JsonObject st : s.studies) if (isDemo(st)) out.add(studyItem(st, host));
        for (JsonObject st : s.studies) {
            boolean added = u.addedStudies.contains(st.get("Id").getAsInt());
            if (!isDemo(st) && added == mine) out.add(studyItem(st, host));
        }
        return out;
    }

    private static JsonObject studyItem(JsonObject st, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", st.get("Id").getAsInt());
        o.addProperty("StudyType", "1");
        for (String f : new String[] {"StudyCode", "StudyName", "StartDate", "EndDate"}) o.addProperty(f, str(st, f));
        o.addProperty("IsForDemo", isDemo(st));
        o.addProperty("Status", str(st, "Status"));
        o.addProperty("StatusDescription", str(st, "StatusDescription"));
        o.addProperty("IntroductionUrl", "http://" + host + "/app/AppHtml/Study?id=" + st.get("Id").getAsInt());
        o.add("ImageSubCategory", st.getAsJsonArray("ImageSubCategory").deepCopy());
        return o;
    }

    private static JsonElement presignedUri(CrabyterServer s, JsonObject req, String host) {
        String study = str(req, "StudyId"), patient = str(req, "PatientCode"), file = str(req, "FileName");
        for (String part : new String[] {study, patient, file}) {
            if (part.isEmpty() || part.contains("/") || part.equals(".") || part.equals("..")) return error("参数错误");
        }
        String sig = s.hex(16);
        s.sigs.computeIfAbsent(study + "/" + patient + "/" + file, k -> new HashSet<>()).add(sig);
        String url = "http://" + host + "/upload/" + CrabyterServer.encode(study) + "/"
                + CrabyterServer.encode(patient) + "/" + CrabyterServer.encode(file) + "?sig=" + sig;
        return new JsonPrimitive(url);
    }

    private static JsonElement registerImage(CrabyterServer s, JsonObject info) {
        String file = str(info, "UploadedFileName");
        int cut = file.indexOf('?');
        if (cut >= 0) file = file.substring(0, cut);
        file = file.substring(file.lastIndexOf('/') + 1);   // accept a whole address as well as a bare name
        String key = str(info, "StudyId") + "/" + str(info, "PatientCode") + "/" + file;
        if (file.isEmpty() || !s.uploads.containsKey(key)) return error("文件未上传");
        JsonObject record = new JsonObject();
        record.addProperty("Status", 0);
        for (String f : new String[] {"OriginalFileName", "Category", "SubCategory", "StudyId", "PatientCode"}) {
            record.addProperty(f, str(info, f));
        }
        record.addProperty("UploadedFileName", file);
        s.imageInfos.put(key, record);
        return ok("");
    }

    private static JsonObject message(CrabyterServer.User u, JsonObject m) {
        int id = m.get("Id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Subject", str(m, "Subject"));
        o.addProperty("Body", str(m, "Body"));
        o.addProperty("PublishDateTime", str(m, "PublishDateTime"));
        o.addProperty("IsRead", u.readTimes.containsKey(id));
        o.add("ReadTime", CrabyterServer.nullable(u.readTimes.get(id)));
        return o;
    }

    /** Top-level tools for a null id, else the children of that folder. */
    private static JsonArray tools(CrabyterServer s, Integer id, String host) {
        JsonArray out = new JsonArray();
        if (id == null) {
            for (JsonObject t : s.tools) out.add(toolItem(t, null, host));
            return out;
        }
        JsonObject folder = s.tool(id);
        if (folder != null) {
            for (JsonElement c : CrabyterServer.children(folder)) out.add(toolItem(c.getAsJsonObject(), folder, host));
        }
        return out;
    }

    private static JsonObject toolItem(JsonObject t, JsonObject folder, String host) {
        int id = t.get("Id").getAsInt();
        String type = str(t, "Filetype");
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Category01", folder == null ? str(t, "Name") : str(folder, "Name"));
        o.addProperty("Category02", folder == null ? "" : str(t, "Name"));
        o.addProperty("Category03", "");
        o.addProperty("Filetype", type);
        String url;
        switch (type) {
            case "html": url = "http://" + host + "/app/AppHtml/Tool?id=" + id; break;
            case "apphtml": url = "http://" + host + "/app/AppHtml/Ctcae"; break;
            case "pdf": url = "http://" + host + "/files/" + id + ".pdf"; break;
            default: url = "";
        }
        o.addProperty("Fileurl", url);
        o.addProperty("Updtetime", str(t, "Updtetime"));
        o.addProperty("FLAG", 0);
        return o;
    }
}
