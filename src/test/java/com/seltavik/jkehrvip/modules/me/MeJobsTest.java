/*
 * Exercises the jobs reached from the me tab for a logged-in user under Robolectric. Before each
 * test the user logs in, main opens on the me tab, and the test waits for the user's name, so the
 * tab view kept in me holds server data. Orders are created and marked paid by calling the server
 * directly through HttpClient, the way the confirm-order screen and WeChat Pay's notice do. That
 * means each order list opened from a tab row has known contents. Screens are followed from the
 * screen that started them, dialogs are answered by button text through Ui.answer, and all screens
 * are closed after each test.
 */
package com.seltavik.jkehrvip.modules.me;

import static com.seltavik.jkehrvip.Ui.answer;
import static com.seltavik.jkehrvip.Ui.awaitToast;
import static com.seltavik.jkehrvip.Ui.follow;
import static com.seltavik.jkehrvip.Ui.open;
import static com.seltavik.jkehrvip.Ui.tap;
import static com.seltavik.jkehrvip.modules.main.MainScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.butler.autoscroll.AutoScrollViewActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.me.main.MeFragment;
import com.seltavik.jkehrvip.modules.me.order.OrderDetailActivity;
import com.seltavik.jkehrvip.modules.me.order.OrderListActivity;
import com.seltavik.jkehrvip.modules.me.order.RefundDetailActivity;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.me.set.SettingActivity;
import com.seltavik.jkehrvip.modules.pay.PayActivity;
import com.seltavik.jkehrvip.modules.pay.PaySuccessActivity;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The me tab's jobs, from the tab's rows, for a logged-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Main screen opened in openTheMeTab; screens reached from the me tab's rows are followed from
     * it.
     */
    private MainActivity main;
    /**
     * The me tab's view, captured only once it shows the user's name.
     */
    private View me;

    @Before
    public void openTheMeTab() throws Exception {
        Ui.logIn("13900001234");
        main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.rb_main_me));
        // Rows are tapped only after this wait, so they act on a tab filled with the server's
        // data.
        Ui.await(() -> shown(main, MeFragment.class) != null && Ui.texts(shown(main, MeFragment.class)).contains("用户1234"));
        me = shown(main, MeFragment.class);
    }

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    /** An order of the service, made as the confirm-order screen makes it. */
    private static OrderItem order(String skuId) throws InterruptedException {
        // One unit of the given SKU, posted with the logged-in user's token.
        Map<String, Object> params = new HashMap<>();
        params.put("skuId", skuId);
        params.put("count", 1);
        // A one-element array lets the anonymous callback hand the order out; it stays null if the
        // request fails.
        OrderItem[] made = new OrderItem[1];
        HttpClient.getInstance().httpPostWithToken(ApiUrls.ORDER_CREATE, params, new HttpCallback<OrderItem>() {
            @Override
            public void onSuccess(OrderItem order) {
                made[0] = order;
            }

            @Override
            public void onFailure(OrderItem order) {
            }
        });
        // Blocks until onSuccess has stored the created order.
        Ui.await(() -> made[0] != null);
        return made[0];
    }

    /** The notice WeChat Pay sends the merchant's server once the order is paid. */
    private static void weChatPaid(String orderSn) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("orderSn", orderSn);
        params.put("channel", "wechat");
        // The transaction id joins a fixed prefix to the order number, so each order gets its own.
        params.put("transactionId", "4200000001" + orderSn);
        boolean[] told = new boolean[1];
        // A GET to the notify path under BASE_URL, which marks the order paid on the server.
        HttpClient.getInstance().httpGet(ApiUrls.BASE_URL + "app/order/pay/notify", params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                told[0] = true;
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
        Ui.await(() -> told[0]);
    }

    /** The order list's page of the tab selected now. */
    private static View page(OrderListActivity orders) {
        ViewPager pager = orders.findViewById(R.id.vp_my_order);
        // The page is the fragment at the pager's current item, and its view holds that tab's
        // order list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private OrderListActivity orders(int row) throws InterruptedException {
        // The tapped row picks the tab the list opens on: in these tests the obligation row shows
        // unpaid orders and the pending row shows paid ones.
        tap(me.findViewById(row));
        return follow(main, OrderListActivity.class);
    }

    @Test
    public void aProfileEditIsSavedAndShownOnTheTabAndAnEmptyNameIsRefused() throws Exception {
        tap(me.findViewById(R.id.ll_user_profile));
        ProfileActivity profile = follow(main, ProfileActivity.class);
        TextView name = profile.findViewById(R.id.et_user_name);
        // The name field is filled from the server, so the edits below wait for that fill to avoid
        // being overwritten by it.
        Ui.await(() -> "用户1234".equals(name.getText().toString()));
        // An empty name is refused with a toast, and the profile screen stays open.
        name.setText("");
        tap(profile.findViewById(R.id.fb_profile_submit));
        assertEquals("请修改资料", ShadowToast.getTextOfLatestToast());

        name.setText("张晓明");
        tap(profile.findViewById(R.id.fb_profile_submit));
        // Saving finishes the profile screen, after which both the me tab and a freshly opened
        // profile show the new name.
        Ui.await(profile::isFinishing);
        assertTrue(Ui.texts(me).contains("张晓明"));
        TextView again = open(ProfileActivity.class, null).findViewById(R.id.et_user_name);
        Ui.await(() -> "张晓明".equals(again.getText().toString()));
    }

    @Test
    public void eachOrderTabListsTheOrdersOfItsStatus() throws Exception {
        // SKU1001 stays unpaid while SKU1002 is paid, so the two tabs checked below must each show
        // one and not the other.
        order("SKU1001");
        weChatPaid(order("SKU1002").getOrderSn());
        OrderListActivity orders = orders(R.id.ll_order_obligation);
        Ui.await(() -> Ui.texts(page(orders)).contains("基础体检"));
        assertFalse(Ui.texts(page(orders)).contains("年度服务"));

        ((ViewPager) orders.findViewById(R.id.vp_my_order)).setCurrentItem(2);
        // The tab at index 2 is where the paid order appears, and the unpaid one must not.
        Ui.await(() -> Ui.texts(page(orders)).contains("年度服务"));
        assertFalse(Ui.texts(page(orders)).contains("基础体检"));
    }

    @Test
    public void cancellingAnUnpaidOrderClosesIt() throws Exception {
        order("SKU1001");
        OrderListActivity orders = orders(R.id.rl_all_order);
        // The cancel button appears on the unpaid order once the all-orders page has loaded.
        Ui.await(() -> Ui.withText(page(orders), "取消订单") != null);
        tap(Ui.withText(page(orders), "取消订单"));
        // Confirms the dialog by its button text; after the success toast the row shows the closed
        // status.
        answer("确定");
        awaitToast("取消订单成功");
        Ui.await(() -> Ui.texts(page(orders)).contains("交易关闭"));
    }

    @Test
    public void confirmingReceiptCompletesAPaidOrder() throws Exception {
        // A paid SKU1003 appears on the pending tab with a confirm-receipt button.
        weChatPaid(order("SKU1003").getOrderSn());
        OrderListActivity orders = orders(R.id.ll_order_pending);
        Ui.await(() -> Ui.withText(page(orders), "确认收货") != null);
        tap(Ui.withText(page(orders), "确认收货"));
        answer("确定");
        awaitToast("确认收货成功");
        // Once receipt is confirmed, the item leaves the pending tab.
        Ui.await(() -> !Ui.texts(page(orders)).contains("智能血压计"));
        ((ViewPager) orders.findViewById(R.id.vp_my_order)).setCurrentItem(3);
        // The tab at index 3 then lists the order with the completed status.
        Ui.await(() -> Ui.texts(page(orders)).contains("交易成功"));
    }

    @Test
    public void aRefundWithoutATypeIsRefusedAndWithOneGoesUnderReview() throws Exception {
        weChatPaid(order("SKU1003").getOrderSn());
        OrderListActivity orders = orders(R.id.rl_all_order);
        Ui.await(() -> Ui.withText(page(orders), "上臂式") != null);
        // findViewById returns the first matching order row on the page.
        tap(page(orders).findViewById(R.id.ll_order_item));
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        Ui.await(() -> Ui.withText(detail.getWindow().getDecorView(), "退款") != null);
        tap(detail.findViewById(R.id.tv_refund));
        RefundDetailActivity refund = follow(detail, RefundDetailActivity.class);
        // Submitting with no refund type chosen is refused after the dialog is confirmed.
        tap(refund.findViewById(R.id.fb_submit));
        answer("确定");
        assertEquals("请选择退款类型", ShadowToast.getTextOfLatestToast());

        tap(refund.findViewById(R.id.fl_refund_type));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_type_2));
        // A type picked and then cancelled is not kept.
        ShadowDialog.getLatestDialog().cancel();
        tap(refund.findViewById(R.id.fl_refund_type));
        // Reopening and submitting without picking leaves the type unset, so the same toast comes
        // again.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fb_refund_submit));
        tap(refund.findViewById(R.id.fb_submit));
        answer("确定");
        assertEquals("请选择退款类型", ShadowToast.getTextOfLatestToast());

        // With a type and a reason both chosen and submitted, the refund screen finishes and the
        // detail's refund button shows the review status.
        tap(refund.findViewById(R.id.fl_refund_type));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_type_1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fb_refund_submit));
        tap(refund.findViewById(R.id.fl_refund_reason));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_reason_3));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fb_refund_submit));
        tap(refund.findViewById(R.id.fb_submit));
        answer("确定");
        Ui.await(refund::isFinishing);
        Ui.await(() -> "审核中".equals(((TextView) detail.findViewById(R.id.tv_refund)).getText().toString()));
    }

    @Test
    public void healthHelpLeftBeforeItsChatLoginEndsOpensNothing() throws Exception {
        // No idle between the tap and leaving: the login's answer is posted to the main thread.
        me.findViewById(R.id.ll_health_help).performClick();
        // The screens are closed at once, before the chat login's posted answer has run.
        Ui.closeScreens();
        // For one second the main looper is idled every 20 ms, with real sleeps between, so a late
        // answer from the login has time to arrive and run.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // That late answer must start no activity once the screens are closed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void weChatPayShowsACancelAndAnUnpaidOrderAndOpensTheSuccessPageOncePaid() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        // Registers WeChat as installed so the pay screen can offer it as a channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        String orderSn = order("SKU1002").getOrderSn();
        OrderListActivity orders = orders(R.id.ll_order_obligation);
        Ui.await(() -> Ui.withText(page(orders), "付款") != null);
        tap(Ui.withText(page(orders), "付款"));
        PayActivity pay = follow(orders, PayActivity.class);
        // WeChat is chosen as the channel once; the three pay taps below all use it.
        tap(pay.findViewById(R.id.ll_pay_wechat));

        tap(pay.findViewById(R.id.tv_pay_order));
        // A cancel from WeChat shows the failure dialog, which is dismissed so it isn't taken for
        // a later dialog.
        weChatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付失败！"));
        ShadowDialog.getLatestDialog().dismiss();

        ShadowToast.reset();
        tap(pay.findViewById(R.id.tv_pay_order));
        // WeChat reports OK but the server has no paid notice yet, so the app toasts a failure and
        // the pay screen stays.
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        awaitToast("支付失败");
        assertFalse(pay.isFinishing());

        // After the server is notified, the same OK answer leads to the success screen.
        weChatPaid(orderSn);
        tap(pay.findViewById(R.id.tv_pay_order));
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        PaySuccessActivity success = follow(pay, PaySuccessActivity.class);
        Ui.await(() -> Ui.texts(success.getWindow().getDecorView()).contains("支付成功"));
    }

    /** The WeChat app's answer to the payment, as it hands it to the app's entry screen. */
    private void weChatAnswers(int errCode) throws InterruptedException {
        // Each answer goes to a newly opened pay entry screen, and idling lets the app act on it
        // before the caller checks.
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        open(WXPayEntryActivity.class, null).onResp(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggingOutAsksFirstThenForgetsTheTokenAndOpensTheLanding() throws Exception {
        // Token saved by the login, so the test can check that cancelling leaves it unchanged.
        String token = PreferenceUtils.getInstance().getString("token", "");
        tap(me.findViewById(R.id.ll_setting));
        SettingActivity setting = follow(main, SettingActivity.class);
        tap(setting.findViewById(R.id.tv_logout));
        answer("取消");
        assertEquals(token, PreferenceUtils.getInstance().getString("token", ""));
        assertFalse(setting.isFinishing());

        tap(setting.findViewById(R.id.tv_logout));
        answer("确定");
        // Confirming clears the token to empty, starts the landing screen and finishes settings.
        assertEquals("", PreferenceUtils.getInstance().getString("token", ""));
        assertEquals(AutoScrollViewActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}
