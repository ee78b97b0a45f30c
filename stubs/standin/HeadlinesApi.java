/*
 * Part of the stand-in server (see StandInServer), which stands in for the app's server that can't
 * be had here: the health headlines, under app/headlines/. It holds a small store of news and
 * hands them out as headline pages of one, three or four news (types 1, 2 and 3, in turn), a few
 * pages a request. Each news dates from today back, and its article and pictures are served here.
 */
package standin;

import java.time.LocalDate;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HeadlinesApi implements Area {
    /** headline pages a request */
    private static final int PAGE_SIZE = 2;
    /** news a headline page of type 1, 2, 3 shows */
    private static final int[] NEWS_PER_TYPE = {1, 3, 4};

    /** title, description, source */
    private static final String[][] NEWS = {
            {"饮食清淡为主，多吃新鲜蔬果", "饮食宜清淡少油，每天蔬菜一斤、水果半斤，多选深色蔬菜，水果不宜用果汁代替。", "健康时报"},
            {"久坐一小时，起身活动五分钟", "长时间久坐会增加颈腰椎和心血管负担。每坐一小时，起身走动、伸展五分钟，能有效缓解疲劳。", "生命时报"},
            {"睡不好？试试这几个小习惯", "固定作息、睡前泡脚、减少屏幕时间、卧室保持凉爽安静，都有助于提高睡眠质量。", "健康报"},
            {"高血压患者用药要注意什么", "降压药要遵医嘱规律服用，不可自行停药或加减量；血压平稳后也要定期复查，按医生意见调整。", "大众医学"},
            {"控糖不等于不吃主食", "糖尿病患者应控制总量、粗细搭配，用全谷物和杂豆替代部分精米白面，而不是完全不吃主食。", "健康时报"},
            {"快走是最简单的有氧运动", "每天快走三十分钟，每周五天，能改善心肺功能、帮助控制体重和血糖，适合大多数人。", "生命时报"},
            {"体脂率比体重更能说明问题", "同样的体重，体脂率不同，健康风险也不同。男性体脂率宜在15%到20%，女性在20%到25%。", "健康报"},
            {"护眼从20-20-20法则开始", "每用眼20分钟，看向20英尺（约6米）外的地方至少20秒，可缓解视疲劳。", "大众医学"},
            {"早餐吃好，一上午精力充沛", "一份好的早餐包括主食、蛋白质和蔬果，比如全麦面包、鸡蛋、牛奶和一份水果。", "健康时报"},
            {"情绪也会影响血压", "紧张、焦虑和发怒都会让血压短时升高。学会放松、保持心态平和，对控制血压很有帮助。", "生命时报"},
            {"少盐饮食，从减少一勺开始", "成人每天食盐不超过5克。少用咸菜、酱料，出锅前再放盐，能在不知不觉中减少用盐量。", "健康报"},
            {"运动后不宜马上大量喝冷水", "运动后应小口慢饮温水，分次补充，避免一次大量饮用冷水引起胃肠不适。", "大众医学"},
            {"老年人防跌倒的几个要点", "家中保持地面干燥、通道无杂物，夜间留小灯，起床时先坐一会儿再站起，鞋子要防滑合脚。", "健康时报"},
            {"每年一次体检有必要吗", "定期体检能及早发现血压、血糖、血脂等异常。成年人建议每年体检一次，并保存好报告对比变化。", "生命时报"},
            {"咖啡每天喝多少合适", "健康成年人每天咖啡因摄入不超过400毫克，约合三到四杯咖啡；孕妇和心律不齐者应减量。", "健康报"},
            {"午睡多久最合适", "午睡以20到30分钟为宜，时间过长容易进入深睡眠，醒来反而昏沉，还可能影响夜间睡眠。", "大众医学"},
    };

    /** colours of the news pictures */
    private static final int[] COLOURS = {0x2BA6A0, 0x4A90D9, 0xE8845C, 0x7B6FC6, 0x5DAE5B, 0xD9A441, 0xC65D7B, 0x4F6D7A};

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (path.startsWith("app/headlines/article/")) {
            int id = index(path.substring("app/headlines/article/".length()));
            return id < 0 ? new MockResponse().setResponseCode(404)
                    : HomeApi.article(NEWS[id][0], NEWS[id][2], showTime(id), NEWS[id][1]);
        }
        if (path.startsWith("app/headlines/img/")) {
            // img/<id>/<full|half|quarter>.png
            String[] parts = path.substring("app/headlines/img/".length()).split("/");
            int id = index(parts[0]);
            if (id < 0 || parts.length != 2) {
                return new MockResponse().setResponseCode(404);
            }
            int colour = COLOURS[id % COLOURS.length];
            switch (parts[1]) {
                case "full.png":
                    return HomeApi.png(640, 480, colour);
                case "half.png":
                    return HomeApi.png(480, 270, colour);
                case "quarter.png":
                    return HomeApi.png(240, 180, colour);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
        if (!path.equals("app/headlines/list")) {
            return new MockResponse().setResponseCode(404);
        }
        int page = params.containsKey("page") ? parse(params.get("page")) : 1;
        if (page < 1) {
            return AppApi.fail("页码无效");
        }
        JSONArray pages = pages();
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(pages.length(), page * PAGE_SIZE); i++) {
            list.put(pages.get(i));
        }
        return AppApi.ok(new JSONObject().put("list", list)
                .put("totalPage", (pages.length() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    /** The store's news as headline pages of types 1, 2, 3 in turn; the last takes what is left. */
    private static JSONArray pages() throws JSONException {
        JSONArray pages = new JSONArray();
        int next = 0;
        for (int type = 1; next < NEWS.length; type = type % NEWS_PER_TYPE.length + 1) {
            JSONArray news = new JSONArray();
            for (int i = 0; i < NEWS_PER_TYPE[type - 1] && next < NEWS.length; i++, next++) {
                news.put(news(next));
            }
            pages.put(new JSONObject().put("type", type).put("newsInfoDTOs", news));
        }
        return pages;
    }

    static JSONObject news(int id) throws JSONException {
        String base = HomeApi.base() + "app/headlines/";
        return new JSONObject().put("newsId", id).put("title", NEWS[id][0]).put("desp", NEWS[id][1])
                .put("source", NEWS[id][2]).put("showTime", showTime(id))
                .put("imgFull", base + "img/" + id + "/full.png")
                .put("imgHalf", base + "img/" + id + "/half.png")
                .put("imgQuarter", base + "img/" + id + "/quarter.png")
                .put("detailUrl", base + "article/" + id);
    }

    /** The newest news are today's, two a day back from there. */
    private static String showTime(int id) {
        return LocalDate.now().minusDays(id / 2).toString();
    }

    /** The news id in the text, or -1 when the store holds none such. */
    private static int index(String text) {
        int id = parse(text);
        return id < NEWS.length ? id : -1;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
