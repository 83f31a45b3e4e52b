// Part of the stand-in for the app's server (see CrabyterServer): the HTML pages the app
// shows in its web views and the PDF files of the doctor tools, built from the seed data
// and the in-memory state. Called with the server's lock held.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.CrabyterServer.str;

final class Pages {

    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern PDF_PATH = Pattern.compile("/files/(\\d+)\\.pdf");

    private Pages() { }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    static CrabyterServer.Reply page(CrabyterServer s, String path, Map<String, String> q, String host) {
        Matcher pdf = PDF_PATH.matcher(path);
        if (pdf.matches()) {
            JsonObject tool = s.tool(Integer.valueOf(pdf.group(1)));
            if (tool == null || !str(tool, "Filetype").equals("pdf")) return CrabyterServer.Reply.status(404);
            return new CrabyterServer.Reply(200, "application/pdf", pdf(str(tool, "Name")));
        }
        String html;
        switch (path) {
            case "/app/AppHtml/Ctcae": html = ctcae(s, q.get("aeccode")); break;
            case "/app/AppHtml/Tool": html = tool(s, q.get("id")); break;
            case "/app/AppHtml/Study": html = study(s, q.get("id")); break;
            case "/app/AppHtml/Agreement": html = lines("注册协议", s.seed.getAsJsonObject("pages").getAsJsonArray("Agreement")); break;
            case "/app/AppHtml/Help": html = lines("使用帮助", s.seed.getAsJsonObject("pages").getAsJsonArray("Help")); break;
            case "/app/AppHtml/Report": html = report(s, q); break;
            default: html = null;
        }
        return html == null ? CrabyterServer.Reply.status(404) : CrabyterServer.Reply.text(HTML, html);
    }

    private static String ctcae(CrabyterServer s, String code) {
        StringBuilder b = new StringBuilder("<form method=\"get\"><input name=\"aeccode\" placeholder=\"CTCAE 编码\" value=\"")
                .append(esc(code == null ? "" : code)).append("\"> <button type=\"submit\">查询</button></form>\n");
        if (code != null) {
            JsonObject found = null;
            for (JsonObject c : s.ctcae) if (str(c, "Aecode").equalsIgnoreCase(code.trim())) found = c;
            if (found == null) b.append("<p>未找到</p>\n");
            else b.append("<p><b>").append(esc(str(found, "Aecode"))).append("</b> ").append(esc(str(found, "Aename_cn"))).append("</p>\n");
        } else {
            b.append("<table>\n<tr><th>编码</th><th>中文名称</th></tr>\n");
            for (JsonObject c : s.ctcae) {
                b.append("<tr><td><a href=\"?aeccode=").append(esc(str(c, "Aecode"))).append("\">").append(esc(str(c, "Aecode")))
                        .append("</a></td><td>").append(esc(str(c, "Aename_cn"))).append("</td></tr>\n");
            }
            b.append("</table>\n");
        }
        return doc("CTCAE查询", b.toString());
    }

    private static String tool(CrabyterServer s, String id) {
        JsonObject t = s.tool(number(id));
        if (t == null || str(t, "Filetype").equals("folder")) return null;
        return doc(str(t, "Name"), "<p>" + esc(str(t, "Body")) + "</p>\n<p class=\"date\">更新日期：" + esc(str(t, "Updtetime")) + "</p>\n");
    }

    private static String study(CrabyterServer s, String id) {
        JsonObject st = s.study(number(id));
        if (st == null) return null;
        return doc(str(st, "StudyName"), "<p>课题编号：" + esc(str(st, "StudyCode")) + "</p>\n<p>研究时间："
                + esc(str(st, "StartDate")) + " 至 " + esc(str(st, "EndDate")) + "</p>\n<p>状态："
                + esc(str(st, "StatusDescription")) + "</p>\n<h2>课题简介</h2>\n<p>" + esc(str(st, "Introduction")) + "</p>\n");
    }

    private static String lines(String title, Iterable<JsonElement> paragraphs) {
        StringBuilder b = new StringBuilder();
        for (JsonElement p : paragraphs) b.append("<p>").append(esc(p.getAsString())).append("</p>\n");
        return doc(title, b.toString());
    }

    /** type 1: what is still to upload, 2: what has been uploaded, 3: the report's contents; section K: one part of it. */
    private static String report(CrabyterServer s, Map<String, String> q) {
        JsonObject st = s.study(number(q.get("studyid")));
        if (st == null) return null;
        String studyId = str(st, "Id");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : s.imageInfos.values()) if (str(r, "StudyId").equals(studyId)) records.add(r);
        List<String> sections = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonObject("pages").getAsJsonArray("ReportSections")) sections.add(e.getAsString());
        StringBuilder b = new StringBuilder("<p>" + esc(str(st, "StudyName")) + "（" + esc(str(st, "StudyCode")) + "）</p>\n");
        Integer section = number(q.get("section"));
        if (section != null) {
            if (section < 0 || section >= sections.size()) return null;
            b.append("<h2>").append(esc(sections.get(section))).append("</h2>\n<p>演示报告：本节汇总已上传的 ")
                    .append(records.size()).append(" 份资料中与“").append(esc(sections.get(section))).append("”相关的内容。</p>\n");
            return doc("研究报告", b.toString());
        }
        String type = q.getOrDefault("type", "3");
        if (type.equals("1")) {
            b.append("<h2>待上传</h2>\n<ul>\n");
            for (JsonElement e : st.getAsJsonArray("ImageSubCategory")) {
                String name = str(e.getAsJsonObject(), "SubCategoryName");
                int count = 0;
                for (JsonObject r : records) if (str(r, "SubCategory").equals(name)) count++;
                b.append("<li>").append(esc(name)).append(count == 0 ? "：尚未上传" : "：已上传 " + count + " 份").append("</li>\n");
            }
            b.append("</ul>\n");
        } else if (type.equals("2")) {
            b.append("<h2>已上传</h2>\n");
            if (records.isEmpty()) b.append("<p>暂无已上传的资料</p>\n");
            else b.append("<table>\n<tr><th>患者编号</th><th>分类</th><th>文件</th></tr>\n");
            for (JsonObject r : records) {
                b.append("<tr><td>").append(esc(str(r, "PatientCode"))).append("</td><td>").append(esc(str(r, "SubCategory")))
                        .append("</td><td>").append(esc(str(r, "OriginalFileName"))).append("</td></tr>\n");
            }
            if (!records.isEmpty()) b.append("</table>\n");
        } else if (type.equals("3")) {
            b.append("<h2>研究报告</h2>\n<ol start=\"0\">\n");
            for (int i = 0; i < sections.size(); i++) {
                b.append("<li><a href=\"?studyid=").append(esc(studyId)).append("&amp;section=").append(i).append("\">")
                        .append(esc(sections.get(i))).append("</a></li>\n");
            }
            b.append("</ol>\n");
        } else {
            return null;
        }
        return doc("研究报告", b.toString());
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n<title>" + esc(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.6}table{border-collapse:collapse}"
                + "td,th{border:1px solid #ccc;padding:4px 8px}.date{color:#888}</style>\n"
                + "</head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body>\n</html>\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A one-page PDF showing the text, in the reader's built-in Chinese font (STSong-Light,
     * Adobe-GB1, UCS-2 encoding), so nothing is embedded. The xref offsets are counted as it is written.
     */
    static byte[] pdf(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) hex.append(String.format("%04X", (int) c));
        String content = "BT /F1 24 Tf 72 760 Td <" + hex + "> Tj ET\n";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R /DW 1000 >>",
            "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) x.append(String.format("%010d 00000 n \n", offset));
        x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String ascii) {
        out.writeBytes(ascii.getBytes(StandardCharsets.US_ASCII));
    }
}
