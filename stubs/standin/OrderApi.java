/*
 * Part of the stand-in server (see StandInServer): the shop part of the app's server, under
 * app/order/: the services on sale, each account's orders and addresses, and the payment of an
 * order. An order goes 1 待付款 -> 2 已付款 (subStatus 3) -> 3 交易成功 when its receipt is
 * confirmed, or 1 -> 4 交易关闭 when cancelled; a refund request marks a paid order 审核中
 * (refundStatus 1). No money moves here: an order is paid only when the payment service says so,
 * by its notice to app/order/pay/notify (a test sends it, as WeChat Pay or Alipay would), so the
 * payment status answers unpaid until then.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the catalogue, orders and addresses only in this object's memory, so they are lost when
 * the server stops. Order ids start again from 1 on each run, and an order number is its creation
 * time as yyyyMMddHHmmss followed by that id.
 */
class OrderApi implements Area {
    /** the merchant's ids at WeChat Pay (the app's id there is WeChatUtil.APP_ID) and at Alipay */
    private static final String WECHAT_APP_ID = "wxjkehrvip";
    private static final String WECHAT_PARTNER_ID = "1900000109";
    private static final String ALIPAY_APP_ID = "2016000000000001";
    private static final String SIGN_KEY = "jkehrvip-standin-key";

    /** the services on sale: sku, title, option, its description, price in fen */
    private final JSONArray services = new JSONArray();
    /** each account's orders and addresses, by userId */
    private final Map<Integer, List<JSONObject>> orders = new HashMap<>();
    private final Map<Integer, List<JSONObject>> addresses = new HashMap<>();
    private int lastOrderId;

    OrderApi() {
        try {
            service("SKU1001", "健康体检套餐", "基础体检", "血常规、肝功能、肾功能等12项", 29900);
            service("SKU1002", "家庭医生签约服务", "年度服务", "专属健康管家，全年不限次咨询", 19900);
            service("SKU1003", "智能血压计", "上臂式", "蓝牙连接，测量结果自动同步", 25900);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void service(String skuId, String title, String attrName, String attrDesp, long price) throws JSONException {
        services.put(new JSONObject().put("skuId", skuId).put("title", title).put("attrName", attrName)
                .put("attrDesp", attrDesp).put("img", "").put("price", price));
    }

    @Override
    public MockResponse dispatch(String path, Map<String, String> p, JSONObject user, String body) throws JSONException {
        if (path.equals("app/order/pay/notify")) {
            return payNotice(p);
        }
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        int userId = user.getInt("userId");
        switch (path) {
            case "app/order/list":
                return list(userId, num(p.get("status")));
            case "app/order/detail": {
                JSONObject order = find(userId, num(p.get("orderId")));
                return order == null ? AppApi.fail("订单不存在") : AppApi.ok(new JSONObject(order.toString()));
            }
            case "app/order/operate":
                return operate(find(userId, num(p.get("orderId"))), num(p.get("operation")));
            case "app/order/refund":
                return refund(find(userId, num(p.get("orderId"))), num(p.get("refundType")), num(p.get("refundReason")));
            case "app/order/create":
                return create(userId, p.get("skuId"), num(p.get("count")));
            case "app/order/address/list": {
                JSONArray list = new JSONArray();
                for (JSONObject address : addressesOf(userId)) {
                    list.put(address);
                }
                return AppApi.ok(new JSONObject().put("addressList", list));
            }
            case "app/order/address/add":
                return addAddress(userId, p);
            case "app/order/pay/wechat":
                return weChatPrepay(findBySn(userId, p.get("orderSn")));
            case "app/order/pay/alipay":
                return aliPayOrder(p.get("subject"), p.get("totalAmount"));
            case "app/order/pay/status":
                return payStatus(findBySn(userId, p.get("orderSn")));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Status 0 is every order, 1 to 3 the orders in that status, 4 those with a refund. */
    private MockResponse list(int userId, long status) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject order : ordersOf(userId)) {
            if (status == 0 || (status == 4 ? order.getInt("refundStatus") != 0 : order.getInt("status") == status)) {
                list.put(order);
            }
        }
        return AppApi.ok(new JSONObject().put("orderList", list));
    }

    /** 0 cancels an order waiting for payment, 1 confirms the receipt of a paid one. */
    private static MockResponse operate(JSONObject order, long operation) throws JSONException {
        if (order == null) {
            return AppApi.fail("订单不存在");
        }
        if (operation == 0) {
            if (order.getInt("status") != 1) {
                return AppApi.fail("订单已付款，不能取消");
            }
            order.put("status", 4);
            return AppApi.ok(new JSONObject());
        }
        if (operation == 1) {
            int refund = order.getInt("refundStatus");
            if (order.getInt("status") != 2 || (refund != 0 && refund != 4)) {
                return AppApi.fail("订单当前不能确认收货");
            }
            order.put("status", 3).put("subStatus", 5).put("dealLongTime", System.currentTimeMillis());
            return AppApi.ok(new JSONObject());
        }
        return AppApi.fail("操作类型错误");
    }

    private static MockResponse refund(JSONObject order, long type, long reason) throws JSONException {
        if (order == null) {
            return AppApi.fail("订单不存在");
        }
        if (type < 1 || type > 2 || reason < 1 || reason > 4) {
            return AppApi.fail("请选择退款类型和原因");
        }
        int refund = order.getInt("refundStatus");
        if (order.getInt("status") != 2 || (refund != 0 && refund != 4)) {
            return AppApi.fail("订单当前不能申请退款");
        }
        order.put("refundStatus", 1).put("refundType", type).put("refundReason", reason);
        return AppApi.ok(new JSONObject());
    }

    /** A new order of the service, priced here, sent to the account's default address. */
    private MockResponse create(int userId, String skuId, long count) throws JSONException {
        JSONObject service = null;
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("skuId").equals(skuId)) {
                service = services.getJSONObject(i);
            }
        }
        if (service == null) {
            return AppApi.fail("商品不存在");
        }
        if (count < 1) {
            return AppApi.fail("购买数量错误");
        }
        long now = System.currentTimeMillis();
        lastOrderId++;
        JSONObject order = new JSONObject().put("id", lastOrderId)
                .put("orderSn", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now)) + lastOrderId)
                .put("status", 1).put("subStatus", 0).put("refundStatus", 0)
                .put("skuId", skuId).put("title", service.getString("title")).put("attrName", service.getString("attrName"))
                .put("attrDesp", service.getString("attrDesp")).put("img", service.getString("img"))
                .put("count", count).put("totalPrice", service.getLong("price") * count)
                .put("orderLongTime", now).put("payLongtime", 0).put("deliveryTime", "").put("dealLongTime", 0)
                .put("buyerMessage", "").put("companyName", "").put("trackingNumber", "");
        JSONObject address = defaultAddress(userId);
        order.put("addressName", address == null ? "" : address.getString("addressName"))
                .put("mobilePhone", address == null ? "" : address.getString("mobilePhone"))
                .put("addressDetailed", address == null ? "" : address.getString("addressDetailed"));
        ordersOf(userId).add(order);
        return AppApi.ok(new JSONObject(order.toString()));
    }

    private MockResponse addAddress(int userId, Map<String, String> p) throws JSONException {
        String name = p.get("addressName");
        String phone = p.get("mobilePhone");
        String detailed = p.get("addressDetailed");
        if (isBlank(name) || isBlank(phone) || isBlank(detailed)) {
            return AppApi.fail("请填写完整的收货信息");
        }
        List<JSONObject> list = addressesOf(userId);
        boolean isDefault = list.isEmpty() || "true".equals(p.get("isDefault"));
        if (isDefault) {
            for (JSONObject address : list) {
                address.put("isDefault", false);
            }
        }
        list.add(new JSONObject().put("addressName", name).put("mobilePhone", phone)
                .put("addressDetailed", detailed).put("isDefault", isDefault));
        return AppApi.ok(new JSONObject());
    }

    /** What the WeChat app needs to pay the order, signed with the merchant's key. */
    private static MockResponse weChatPrepay(JSONObject order) throws JSONException {
        if (order == null) {
            return AppApi.fail("订单不存在");
        }
        if (order.getInt("status") != 1) {
            return AppApi.fail("订单不是待付款状态");
        }
        // WeChat Pay issues the prepay id through its unified order call. Here it is made locally
        // from a random UUID and kept on the order, so repeated requests for the same order reuse
        // it.
        if (!order.has("prepayId")) {
            order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        }
        JSONObject prepay = new JSONObject().put("appid", WECHAT_APP_ID).put("partnerid", WECHAT_PARTNER_ID)
                .put("prepayid", order.getString("prepayId")).put("package", "Sign=WXPay")
                .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signed = "appid=" + prepay.getString("appid") + "&noncestr=" + prepay.getString("noncestr")
                + "&package=" + prepay.getString("package") + "&partnerid=" + prepay.getString("partnerid")
                + "&prepayid=" + prepay.getString("prepayid") + "&timestamp=" + prepay.getString("timestamp");
        return AppApi.ok(prepay.put("sign", md5(signed + "&key=" + SIGN_KEY)));
    }

    /** The signed order string the Alipay app pays, for the subject and amount (in yuan) as they were sent. */
    private static MockResponse aliPayOrder(String subject, String totalAmount) throws JSONException {
        String content = new JSONObject().put("subject", subject).put("total_amount", totalAmount)
                .put("out_trade_no", UUID.randomUUID().toString().replace("-", "")).toString();
        String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + content + "&method=alipay.trade.app.pay";
        // Alipay signs the app payment order string with RSA or RSA2 over the sorted, URL-encoded
        // parameters, which also carry fields such as charset, sign_type, timestamp and version.
        // This string has only three fields, with an MD5 of them plus the key appended.
        return AppApi.ok(new JSONObject().put("orderInfo", unsigned + "&sign=" + md5(unsigned + SIGN_KEY)));
    }

    private static MockResponse payStatus(JSONObject order) throws JSONException {
        if (order == null) {
            return AppApi.fail("订单不存在");
        }
        boolean paid = order.optLong("payLongtime") != 0;
        return AppApi.ok(new JSONObject().put("payStatus", paid ? 1 : 0).put("attrName", order.getString("title"))
                .put("transactionId", order.optString("transactionId"))
                .put("createTime", paid ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date(order.getLong("payLongtime"))) : "")
                .put("channel", order.optString("payChannel")));
    }

    /**
     * The payment service's notice that an order was paid (channel wechat or alipay, with its
     * transaction id), as WeChat Pay and Alipay send it to the merchant's server.
     */
    private MockResponse payNotice(Map<String, String> p) throws JSONException {
        // WeChat Pay and Alipay sign their payment notices, and WeChat's come as XML. This notice
        // is read from plain parameters with no signature check, and it marks the order paid for
        // any known channel and non-blank transactionId.
        String channel = "wechat".equals(p.get("channel")) ? "微信支付" : "alipay".equals(p.get("channel")) ? "支付宝" : null;
        String transactionId = p.get("transactionId");
        if (channel == null || isBlank(transactionId)) {
            return AppApi.fail("支付通知不完整");
        }
        for (List<JSONObject> list : orders.values()) {
            for (JSONObject order : list) {
                if (order.getString("orderSn").equals(p.get("orderSn"))) {
                    if (order.getInt("status") != 1) {
                        return AppApi.fail("订单不是待付款状态");
                    }
                    order.put("status", 2).put("subStatus", 3).put("payLongtime", System.currentTimeMillis())
                            .put("payChannel", channel).put("transactionId", transactionId);
                    return AppApi.ok(new JSONObject());
                }
            }
        }
        return AppApi.fail("订单不存在");
    }

    private List<JSONObject> ordersOf(int userId) {
        List<JSONObject> list = orders.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            orders.put(userId, list);
        }
        return list;
    }

    private List<JSONObject> addressesOf(int userId) {
        List<JSONObject> list = addresses.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            addresses.put(userId, list);
        }
        return list;
    }

    private JSONObject defaultAddress(int userId) {
        for (JSONObject address : addressesOf(userId)) {
            if (address.optBoolean("isDefault")) {
                return address;
            }
        }
        return null;
    }

    private JSONObject find(int userId, long orderId) throws JSONException {
        for (JSONObject order : ordersOf(userId)) {
            if (order.getLong("id") == orderId) {
                return order;
            }
        }
        return null;
    }

    private JSONObject findBySn(int userId, String orderSn) throws JSONException {
        for (JSONObject order : ordersOf(userId)) {
            if (order.getString("orderSn").equals(orderSn)) {
                return order;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static long num(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
