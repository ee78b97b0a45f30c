/*
 * Part of the stand-in server (see StandInServer), which stands in for the app's server that can't
 * be had here: the reports, under app/report/. Each member has the physical examinations the
 * health centre holds for them (two, made from the member's own data when the member is first
 * seen, with a PDF and two explanation pages computed from their values, and a 3D body scan of
 * the later one), the reports the member uploads as pictures, and the case and examination
 * pictures of the archive (types 1-3 case reports, 4-5 examination reports). Uploads add to them
 * and the lists answer what is held; the pictures are served back as they were sent.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every app/report/ request under one lock on the class, which the static synchronized
 * helpers share, so the member map, the picture map and the physical id counter, shared by all
 * members, change one request at a time. Stored pictures and the pdf, reading and result pages are
 * served before the login check; those pages look the report up across every member and only for
 * centre examinations (createType 0). The first request for an account builds its Member with two
 * examinations whose values come from a Random seeded by memberId and visit, so they repeat for
 * the same member. Uploads are split by multipart, and keep stores each file under a new path that
 * later requests serve back.
 */
class ReportApi implements Area {
    private static final String ORGANIZATION = "悦享健康体检中心";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** modelCode, modelName */
    private static final String[][] MODELS = {
            {"general", "一般检查"}, {"blood", "血常规"}, {"liver", "肝功能"}, {"lipid", "血脂"}};
    /** per model: item name, its name in the PDF, unit, normal low, normal high, decimals */
    private static final Object[][][] ITEMS = {
            {{"身高", "Height", "cm", null, null, 0}, {"体重", "Weight", "kg", null, null, 1},
                    {"体重指数", "BMI", "", 18.5, 23.9, 1}, {"收缩压", "Systolic pressure", "mmHg", 90.0, 139.0, 0},
                    {"舒张压", "Diastolic pressure", "mmHg", 60.0, 89.0, 0}, {"脉搏", "Pulse", "次/分", 60.0, 100.0, 0}},
            {{"白细胞计数", "WBC", "10^9/L", 3.5, 9.5, 2}, {"红细胞计数", "RBC", "10^12/L", 4.3, 5.8, 2},
                    {"血红蛋白", "HGB", "g/L", 130.0, 175.0, 0}, {"血小板计数", "PLT", "10^9/L", 125.0, 350.0, 0}},
            {{"谷丙转氨酶", "ALT", "U/L", 9.0, 50.0, 0}, {"谷草转氨酶", "AST", "U/L", 15.0, 40.0, 0},
                    {"总胆红素", "TBIL", "umol/L", 3.4, 20.5, 1}},
            {{"总胆固醇", "TC", "mmol/L", 2.8, 5.2, 2}, {"甘油三酯", "TG", "mmol/L", 0.56, 1.7, 2},
                    {"低密度脂蛋白胆固醇", "LDL-C", "mmol/L", 1.5, 3.4, 2}, {"高密度脂蛋白胆固醇", "HDL-C", "mmol/L", 1.0, 2.0, 2}}};

    /** account -> what the server holds for it */
    private static final Map<JSONObject, Member> MEMBERS = new WeakHashMap<>();
    private static int lastPhysicalId;
    /** uploaded pictures by the path they are served under: content type, content */
    private static final Map<String, String[]> PICTURES = new HashMap<>();

    private static class Member {
        final List<JSONObject> reports = new ArrayList<>();
        /** archive pictures: type, time, imgUrl */
        final List<JSONObject> archive = new ArrayList<>();
        final List<JSONObject> scans = new ArrayList<>();
    }

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        synchronized (ReportApi.class) {
            if (PICTURES.containsKey(path)) {
                String[] picture = PICTURES.get(path);
                return new MockResponse().setHeader("Content-Type", picture[0])
                        .setBody(new Buffer().write(picture[1].getBytes(StandardCharsets.ISO_8859_1)));
            }
            String[] page = path.split("/");
            if (page.length == 4 && page[2].matches("pdf|reading|result")) {
                JSONObject report = anyReport((int) VitalsignApi.number(page[3].replace(".pdf", "")));
                if (report == null || report.getInt("createType") != 0) {
                    return new MockResponse().setResponseCode(404);
                }
                return page[2].equals("pdf") ? pdf(report) : page(report, page[2].equals("reading"));
            }
            if (user == null) {
                return AppApi.fail("请先登录");
            }
            Member member = member(user);
            switch (path) {
                case "app/report/list":
                    return params.containsKey("type") ? archive(member, (int) VitalsignApi.number(params.get("type")))
                            : AppApi.ok(new JSONObject().put("list", reportList(member)));
                case "app/report/detail": {
                    JSONObject report = report(member, params.get("physicalId"));
                    return report == null ? AppApi.fail("报告不存在") : AppApi.ok(detail(report));
                }
                case "app/report/models": {
                    JSONObject report = report(member, params.get("physicalId"));
                    if (report == null || report.getInt("createType") != 0) {
                        return AppApi.fail("报告不存在");
                    }
                    JSONArray list = new JSONArray();
                    for (String[] model : MODELS) {
                        list.put(new JSONObject().put("physicalId", report.getInt("physicalId"))
                                .put("modelCode", model[0]).put("modelName", model[1]));
                    }
                    return AppApi.ok(new JSONObject().put("list", list));
                }
                case "app/report/item": {
                    JSONObject report = report(member, params.get("physicalId"));
                    int model = model(params.get("modelCode"));
                    if (report == null || report.getInt("createType") != 0 || model < 0) {
                        return AppApi.fail("检查项目不存在");
                    }
                    return AppApi.ok(items(report, model));
                }
                case "app/report/pictures": {
                    JSONObject report = report(member, params.get("reportId"));
                    return report == null ? AppApi.fail("报告不存在")
                            : AppApi.ok(new JSONObject().put("list", report.optJSONArray("pictures") != null
                            ? report.getJSONArray("pictures") : new JSONArray()));
                }
                case "app/report/upload":
                    return upload(user, member, body);
                case "app/report/add":
                    return add(user, member, body);
                case "app/report/fittest3d":
                    return AppApi.ok(new JSONObject().put("list", new JSONArray(member.scans)));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
    }

    /** Whether the member has archive pictures of a type from first to last. */
    static synchronized boolean hasArchive(JSONObject user, int first, int last) throws JSONException {
        for (JSONObject picture : member(user).archive) {
            if (picture.getInt("type") >= first && picture.getInt("type") <= last) {
                return true;
            }
        }
        return false;
    }

    /** What the server holds for the account; the centre's examinations are made when first seen. */
    private static synchronized Member member(JSONObject user) throws JSONException {
        Member member = MEMBERS.get(user);
        if (member == null) {
            member = new Member();
            MEMBERS.put(user, member);
            long now = System.currentTimeMillis();
            examination(user, member, now - 395 * DAY, 1);
            JSONObject recent = examination(user, member, now - 30 * DAY, 2);
            member.scans.add(new JSONObject().put("tcName", "3D体测报告 No." + recent.getInt("physicalId"))
                    .put("creatData", recent.getString("physicalDate").split(" ")[0]));
        }
        return member;
    }

    /** An examination of the member at the time, its values drawn from the member and the visit. */
    private static JSONObject examination(JSONObject user, Member member, long time, int visit) throws JSONException {
        int memberId = user.optInt("memberId");
        Random random = new Random(memberId * 31L + visit);
        double height = VitalsignApi.number(user.optString("height"));
        if (height <= 0) {
            height = 155 + random.nextInt(31);
        }
        double weight = VitalsignApi.number(user.optString("weight"));
        if (weight <= 0) {
            weight = 50 + random.nextInt(350) / 10.0;
        }
        JSONObject values = new JSONObject();
        for (int m = 0; m < ITEMS.length; m++) {
            JSONArray results = new JSONArray();
            for (Object[] item : ITEMS[m]) {
                double value;
                if (item[0].equals("身高")) {
                    value = height;
                } else if (item[0].equals("体重")) {
                    value = weight;
                } else if (item[0].equals("体重指数")) {
                    value = weight / (height / 100) / (height / 100);
                } else {
                    double low = (Double) item[3];
                    double high = (Double) item[4];
                    // mostly within the normal range, now and then a little beyond it
                    value = low + (high - low) * (random.nextDouble() * 1.2 - 0.05);
                    if (item[0].equals("舒张压")) {
                        // a diastolic pressure well below the systolic one drawn before it
                        value = Math.min(value, results.getDouble(3) - 25);
                    }
                }
                results.put(round(value, (Integer) item[5]));
            }
            values.put(MODELS[m][0], results);
        }
        String idNumber = String.format(Locale.CHINA, "110105%04d0101%03d%d", 1960 + memberId % 40, memberId % 1000, memberId % 10);
        JSONObject report = new JSONObject().put("physicalId", ++lastPhysicalId).put("createType", 0)
                .put("physicalSex", user.optInt("sex") == 0 ? 0 : 1).put("physicalName", user.optString("username"))
                .put("physicalDate", format(time, "yyyy-MM-dd HH:mm")).put("physicalIdnumber", idNumber)
                .put("physicalOrganization", ORGANIZATION).put("values", values).put("time", time);
        member.reports.add(report);
        return report;
    }

    private static JSONArray reportList(Member member) throws JSONException {
        List<JSONObject> reports = new ArrayList<>(member.reports);
        reports.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray list = new JSONArray();
        for (JSONObject report : reports) {
            JSONObject entry = new JSONObject();
            for (String field : new String[]{"physicalId", "createType", "physicalSex", "physicalName", "physicalDate",
                    "physicalIdnumber", "physicalOrganization"}) {
                entry.put(field, report.opt(field));
            }
            list.put(entry);
        }
        return list;
    }

    /** The archive pictures of one type, newest first; case reports (1-3) as caseReportList. */
    private static MockResponse archive(Member member, int type) throws JSONException {
        if (type < 1 || type > 5) {
            return AppApi.fail("报告类型错误");
        }
        List<JSONObject> pictures = new ArrayList<>();
        for (JSONObject picture : member.archive) {
            if (picture.getInt("type") == type) {
                pictures.add(picture);
            }
        }
        pictures.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray list = new JSONArray();
        for (JSONObject picture : pictures) {
            list.put(new JSONObject().put("time", picture.getLong("time")).put("imgUrl", picture.getString("imgUrl")));
        }
        return AppApi.ok(new JSONObject().put(type <= 3 ? "caseReportList" : "list", list));
    }

    private static JSONObject detail(JSONObject report) throws JSONException {
        JSONObject detail = new JSONObject().put("physicalSex", report.getInt("physicalSex"))
                .put("physicalName", report.getString("physicalName")).put("physicalDate", report.getString("physicalDate"));
        if (report.getInt("createType") != 0) {
            return detail;
        }
        JSONArray general = report.getJSONObject("values").getJSONArray("general");
        String base = HomeApi.base() + "app/report/";
        int id = report.getInt("physicalId");
        return detail.put("physicalsg", text(general, 0, ITEMS[0][0])).put("physicaltz", text(general, 1, ITEMS[0][1]))
                .put("physicaltzzs", text(general, 2, ITEMS[0][2])).put("physicalssy", text(general, 3, ITEMS[0][3]))
                .put("physicalszy", text(general, 4, ITEMS[0][4])).put("physicalmb", text(general, 5, ITEMS[0][5]))
                .put("pdfUrl", base + "pdf/" + id + ".pdf").put("physicalReading", base + "reading/" + id)
                .put("physicalResult", base + "result/" + id);
    }

    private static JSONObject items(JSONObject report, int model) throws JSONException {
        JSONArray values = report.getJSONObject("values").getJSONArray(MODELS[model][0]);
        JSONArray exaItems = new JSONArray();
        List<String> abnormal = new ArrayList<>();
        for (int i = 0; i < ITEMS[model].length; i++) {
            Object[] item = ITEMS[model][i];
            String flag = flag(values.getDouble(i), item);
            if (!flag.isEmpty()) {
                abnormal.add(item[0] + (flag.equals("↑") ? "偏高" : "偏低"));
            }
            exaItems.put(new JSONObject().put("itemName", item[0]).put("itemResult", text(values, i, item) + flag)
                    .put("itemUnit", item[2]).put("itemRange", item[3] == null ? ""
                            : plain((Double) item[3], (Integer) item[5]) + "-" + plain((Double) item[4], (Integer) item[5])));
        }
        String summary = abnormal.isEmpty() ? MODELS[model][1] + "未见明显异常。" : String.join("，", abnormal) + "，建议复查或咨询医生。";
        return new JSONObject().put("summary", summary).put("exaItems", exaItems);
    }

    /** ↑ above the normal range, ↓ below it, empty within it or where there is none. */
    private static String flag(double value, Object[] item) {
        if (item[3] == null) {
            return "";
        }
        return value > (Double) item[4] ? "↑" : value < (Double) item[3] ? "↓" : "";
    }

    /** The abnormal values explained (reading), or the overall advice (result), as a page. */
    private static MockResponse page(JSONObject report, boolean reading) throws JSONException {
        StringBuilder text = new StringBuilder();
        JSONObject values = report.getJSONObject("values");
        for (int m = 0; m < MODELS.length; m++) {
            JSONArray results = values.getJSONArray(MODELS[m][0]);
            for (int i = 0; i < ITEMS[m].length; i++) {
                Object[] item = ITEMS[m][i];
                String flag = flag(results.getDouble(i), item);
                if (!flag.isEmpty() && reading) {
                    text.append("<p><b>").append(item[0]).append(" ").append(text(results, i, item)).append(item[2])
                            .append(flag).append("</b>：参考范围 ").append(plain((Double) item[3], (Integer) item[5]))
                            .append("-").append(plain((Double) item[4], (Integer) item[5])).append(item[2])
                            .append("，结果").append(flag.equals("↑") ? "高于" : "低于").append("正常范围。</p>");
                }
            }
        }
        if (reading && text.length() == 0) {
            text.append("<p>本次体检各项指标均在参考范围内。</p>");
        }
        if (!reading) {
            JSONArray general = values.getJSONArray("general");
            double bmi = general.getDouble(2);
            text.append("<p>体重指数 ").append(text(general, 2, ITEMS[0][2])).append("：")
                    .append(bmi < 18.5 ? "体重偏轻，注意均衡营养。" : bmi < 24 ? "体重正常，请继续保持。"
                            : bmi < 28 ? "超重，建议控制饮食、增加运动。" : "肥胖，建议在医生指导下减重。").append("</p>");
            text.append("<p>血压 ").append(text(general, 3, ITEMS[0][3])).append("/").append(text(general, 4, ITEMS[0][4]))
                    .append("mmHg：").append(general.getDouble(3) >= 140 || general.getDouble(4) >= 90
                            ? "血压偏高，建议低盐饮食并定期监测，必要时就医。" : "血压正常。").append("</p>");
            text.append("<p>建议每年体检一次，保持规律作息和适量运动。</p>");
        }
        String title = reading ? "异常指标解读" : "总检建议";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(
                "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                        + title + "</title></head><body><h3>" + title + "</h3><p style=\"color:#999\">"
                        + report.getString("physicalDate").split(" ")[0] + " " + ORGANIZATION + "</p>" + text + "</body></html>");
    }

    /** The report as a one-page PDF of its values. */
    private static MockResponse pdf(JSONObject report) throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add("Physical Examination Report No. " + report.getInt("physicalId"));
        lines.add("Date: " + report.getString("physicalDate").split(" ")[0]);
        JSONObject values = report.getJSONObject("values");
        for (int m = 0; m < MODELS.length; m++) {
            JSONArray results = values.getJSONArray(MODELS[m][0]);
            for (int i = 0; i < ITEMS[m].length; i++) {
                Object[] item = ITEMS[m][i];
                String unit = ((String) item[2]).matches("[ -~]*") ? (String) item[2] : "/min";
                lines.add(item[1] + ": " + text(results, i, item) + " " + unit
                        + (flag(results.getDouble(i), item).isEmpty() ? "" : " (abnormal)"));
            }
        }
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        for (String line : lines) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") ' ");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // The download asks with HEAD first, which this server answers with the body as well:
        // closing the connection after each answer keeps that body out of the next answer.
        return new MockResponse().setHeader("Content-Type", "application/pdf").setHeader("Connection", "close")
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END).setBody(pdf.toString());
    }

    /** Case or examination pictures for the archive: memberId, type, imgs. */
    private static MockResponse upload(JSONObject user, Member member, String body) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        List<String[]> files = new ArrayList<>();
        multipart(body, fields, files);
        int type = (int) VitalsignApi.number(fields.get("type"));
        if (type < 1 || type > 5) {
            return AppApi.fail("报告类型错误");
        }
        if (files.isEmpty()) {
            return AppApi.fail("请选择图片");
        }
        long now = System.currentTimeMillis();
        for (String[] file : files) {
            member.archive.add(new JSONObject().put("type", type).put("time", now).put("imgUrl", keep(user, file)));
        }
        return AppApi.ok(new JSONObject().put("message", "上传成功"));
    }

    /** A report the member took elsewhere: physicalName, physicalSex, physicalOrganization, physicalDate, imgs. */
    private static MockResponse add(JSONObject user, Member member, String body) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        List<String[]> files = new ArrayList<>();
        multipart(body, fields, files);
        String name = fields.get("physicalName");
        String organization = fields.get("physicalOrganization");
        String date = fields.get("physicalDate");
        int sex = (int) VitalsignApi.number(fields.get("physicalSex"));
        if (name == null || name.trim().isEmpty() || organization == null || organization.trim().isEmpty()) {
            return AppApi.fail("请填写体检人和体检机构");
        }
        if (sex != 0 && sex != 1) {
            return AppApi.fail("请选择性别");
        }
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return AppApi.fail("体检日期无效");
        }
        if (files.isEmpty()) {
            return AppApi.fail("请添加报告图片");
        }
        String uploadTime = format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        JSONArray pictures = new JSONArray();
        for (String[] file : files) {
            pictures.put(new JSONObject().put("imgUrl", keep(user, file)).put("uploadTime", uploadTime));
        }
        member.reports.add(new JSONObject().put("physicalId", ++lastPhysicalId).put("createType", 1)
                .put("physicalSex", sex).put("physicalName", name.trim()).put("physicalDate", date + " 00:00")
                .put("physicalIdnumber", "").put("physicalOrganization", organization.trim())
                .put("pictures", pictures).put("time", time));
        return AppApi.ok(new JSONObject().put("message", "上传成功"));
    }

    /** Serves an uploaded file {content type, content} from now on; its address. */
    private static String keep(JSONObject user, String[] file) {
        String path = "app/report/image/" + user.optInt("memberId") + "-" + (PICTURES.size() + 1) + ".jpg";
        PICTURES.put(path, file);
        return HomeApi.base() + path;
    }

    /** The fields of a multipart body read byte for byte, and its files as {content type, their bytes as read}. */
    private static void multipart(String body, Map<String, String> fields, List<String[]> files) {
        if (!body.startsWith("--") || body.indexOf("\r\n") < 0) {
            return;
        }
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            if (attribute(headers, "filename") != null) {
                String type = "image/jpeg";
                for (String header : headers.split("\r\n")) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        type = header.substring("content-type:".length()).trim();
                    }
                }
                files.add(new String[]{type, content});
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + name + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static JSONObject report(Member member, String id) throws JSONException {
        int physicalId = (int) VitalsignApi.number(id);
        for (JSONObject report : member.reports) {
            if (report.getInt("physicalId") == physicalId) {
                return report;
            }
        }
        return null;
    }

    /** A report of any member, for its PDF and pages, which are opened without a session. */
    private static JSONObject anyReport(int physicalId) throws JSONException {
        for (Member member : MEMBERS.values()) {
            for (JSONObject report : member.reports) {
                if (report.getInt("physicalId") == physicalId) {
                    return report;
                }
            }
        }
        return null;
    }

    private static int model(String code) {
        for (int m = 0; m < MODELS.length; m++) {
            if (MODELS[m][0].equals(code)) {
                return m;
            }
        }
        return -1;
    }

    private static String text(JSONArray values, int index, Object[] item) throws JSONException {
        return plain(values.getDouble(index), (Integer) item[5]);
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** The value with the given decimals, trailing zeros kept: 5.20 stays "5.20". */
    private static String plain(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
