/*
 * Part of the stand-in server (see StandInServer), which stands in for the app's server that can't
 * be had here: the 今日 tab's endpoints, under app/home/. The header is today's date, solar and
 * lunar, computed from the clock (the lunar one by Android's ICU Chinese calendar), with a motto,
 * a background picture and an article chosen by the day from the small store below. The task list
 * is the day's plan for a member, with the cups of water the member logged today, which each drink
 * raises. The articles and pictures are served here too.
 */
package standin;

import android.icu.util.ChineseCalendar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the home tab from data fixed in this class. The motto, background and header article
 * follow the day of the year. The cups of water are kept only in this object's memory, per member
 * and day, so they start again at zero each day and are lost when the server stops.
 */
class HomeApi implements Area {
    /**
     * Every member gets the same target of eight cups, and nothing here sets it per member.
     */
    private static final int DRINK_TARGET = 8;

    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** motto, author */
    private static final String[][] MOTTOS = {
            {"饮食有节，起居有常，不妄作劳。", "《黄帝内经》"},
            {"流水不腐，户枢不蠹，动也。", "《吕氏春秋》"},
            {"恬淡虚无，真气从之，精神内守，病安从来。", "《黄帝内经》"},
            {"药补不如食补，食补不如动补。", "民间谚语"},
            {"早睡早起，精神百倍。", "民间谚语"},
            {"笑一笑，十年少；愁一愁，白了头。", "民间谚语"},
            {"饭后百步走，活到九十九。", "民间谚语"},
    };

    /** title, text */
    private static final String[][] ARTICLES = {
            {"顺应四时，规律作息", "人体的节律与昼夜变化相合。每天固定时间入睡和起床，午间小憩二三十分钟，"
                    + "能让精力更充沛。睡前一小时放下手机，卧室保持安静、昏暗和凉爽，有助于更快入睡。"},
            {"每天八杯水，怎么喝才对", "成年人每天约需饮水1500至1700毫升，大约八杯。最好少量多次，"
                    + "晨起一杯温水，餐前半小时一杯，运动前后及时补充。不要等到口渴才喝，也不宜用饮料代替白开水。"},
            {"心率多少才算正常", "成年人安静时的心率一般在每分钟60到100次。测量前静坐五分钟，"
                    + "避免刚运动、喝咖啡或情绪激动后测量。若静息心率经常高于100次或低于50次并伴有不适，应及时就医。"},
            {"深呼吸训练，帮助提升肺活量", "用鼻子缓慢吸气，让腹部鼓起，再用嘴巴像吹蜡烛一样缓慢呼气，"
                    + "呼气时间约为吸气的两倍。每天练习两三次，每次五到十分钟，可以增强呼吸肌力量，帮助放松。"},
            {"在家测血压的五个要点", "测量前安静休息五分钟；坐姿，背部有支撑，双脚平放；袖带与心脏同高；"
                    + "每次测两到三遍，间隔一分钟，取平均值；每天固定时间测量并记录，就诊时带给医生参考。"},
    };

    /** background colours, one picture each */
    private static final int[] BACKGROUNDS = {0x2BA6A0, 0x4A90D9, 0xE8845C, 0x7B6FC6, 0x5DAE5B};

    /** member id + "/" + date -> cups of water logged that day */
    private final Map<String, Integer> drinks = new HashMap<>();

    /**
     * The user and body arguments are ignored, so tasks and drink take the member only from the
     * memberId parameter. Any positive number passes as signed in, while a missing memberId (read
     * as 0) or one that isn't a number (read as -1) fails.
     */
    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (path.startsWith("app/home/article/")) {
            int index = (int) number(path.substring("app/home/article/".length()));
            return index >= 0 && index < ARTICLES.length ? article(ARTICLES[index][0], "健康养生", LocalDate.now().toString(), ARTICLES[index][1])
                    : new MockResponse().setResponseCode(404);
        }
        if (path.startsWith("app/home/background/")) {
            int index = (int) number(path.substring("app/home/background/".length()).replace(".png", ""));
            return index >= 0 && index < BACKGROUNDS.length ? png(720, 400, BACKGROUNDS[index])
                    : new MockResponse().setResponseCode(404);
        }
        switch (path) {
            case "app/home/header":
                return AppApi.ok(header(LocalDate.now()));
            case "app/home/tasks": {
                long memberId = number(params.get("memberId"));
                if (memberId <= 0) {
                    return AppApi.fail("请先登录");
                }
                return AppApi.ok(new JSONObject().put("list", tasks(memberId, LocalDate.now())));
            }
            case "app/home/drink": {
                long memberId = number(params.get("memberId"));
                long drinkNum = number(params.get("drinkNum"));
                if (memberId <= 0) {
                    return AppApi.fail("请先登录");
                }
                if (drinkNum <= 0) {
                    return AppApi.fail("饮水量无效");
                }
                String key = memberId + "/" + LocalDate.now();
                int cups = drinks.getOrDefault(key, 0) + (int) drinkNum;
                drinks.put(key, cups);
                return AppApi.ok(new JSONObject().put("drinkNum", cups).put("drinkTarget", DRINK_TARGET));
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static JSONObject header(LocalDate today) throws JSONException {
        int day = today.getDayOfYear();
        ChineseCalendar lunar = new ChineseCalendar(Date.from(today.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()));
        int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String[] motto = MOTTOS[day % MOTTOS.length];
        return new JSONObject()
                .put("backgroundImg", base() + "app/home/background/" + day % BACKGROUNDS.length + ".png")
                .put("solarYear", String.valueOf(today.getYear()))
                .put("solarMonth", String.format("%02d", today.getMonthValue()))
                .put("solarDay", String.format("%02d", today.getDayOfMonth()))
                .put("lunarYear", STEMS[cycleYear % 10] + BRANCHES[cycleYear % 12] + "年")
                .put("lunarMonth", (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                        + LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)])
                .put("lunarDay", lunarDay == 10 ? "初十" : lunarDay == 20 ? "二十" : lunarDay == 30 ? "三十"
                        : TENS[lunarDay / 10] + UNITS[lunarDay % 10 - 1])
                .put("motto", motto[0])
                .put("author", motto[1])
                .put("detailUrl", base() + "app/home/article/" + day % ARTICLES.length);
    }

    /**
     * The day's plan, in the order of the day; the article is another than the header's.
     */
    private JSONArray tasks(long memberId, LocalDate today) throws JSONException {
        int article = (today.getDayOfYear() + 1) % ARTICLES.length;
        return new JSONArray()
                .put(task(6, "早晨", "07:00", "记录血糖", "空腹说出您的血糖，如：血糖5.6").put("inputType", 2))
                .put(task(2, "早晨", "07:30", "喝水打卡", "每天" + DRINK_TARGET + "杯水，少量多次更健康")
                        .put("drinkNum", drinks.getOrDefault(memberId + "/" + today, 0))
                        .put("drinkTarget", DRINK_TARGET))
                .put(task(1, "上午", "09:00", "问候健康管家", "有健康问题，随时咨询您的专属管家"))
                .put(task(4, "上午", "10:30", "今日健康资讯", ARTICLES[article][0])
                        .put("url", base() + "app/home/article/" + article))
                .put(task(3, "下午", "14:00", "测一次心率", "静坐五分钟后测量，了解心脏状态"))
                .put(task(5, "下午", "16:00", "吹风车", "对着麦克风吹气让风车转起来，锻炼肺活量"))
                .put(task(6, "晚上", "19:30", "记录血压", "说出您的血压，如：高压120 低压80").put("inputType", 1))
                .put(task(6, "晚上", "21:00", "记录体重", "说出您的体重，如：体重60公斤").put("inputType", 4))
                .put(task(6, "晚上", "21:00", "记录体脂", "说出您的体脂，如：体脂20%").put("inputType", 3));
    }

    private static JSONObject task(int type, String period, String time, String title, String content) throws JSONException {
        return new JSONObject().put("type", type).put("period", period).put("time", time).put("title", title)
                .put("content", content);
    }

    /** The address the app reaches this server at. */
    static String base() {
        return System.getProperty(StandInServer.APP_BASE_URL);
    }

    static MockResponse article(String title, String source, String date, String text) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(
                "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                        + "<body><h2>" + title + "</h2><p style=\"color:#999\">" + source + " " + date + "</p>"
                        + "<p>" + text + "</p></body></html>");
    }

    /** A picture of one colour, as PNG. */
    static MockResponse png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    deflater.write(row);
                }
            }
            Buffer png = new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", new Buffer().writeInt(width).writeInt(height).writeByte(8).writeByte(2)
                    .writeByte(0).writeByte(0).writeByte(0).readByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static void chunk(Buffer png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        png.writeInt(data.length).writeUtf8(type).write(data).writeInt((int) crc.getValue());
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
