/*
 * Runs the IXI workbench and the history screen against the test server after a real login. Rows
 * are read through the adapter wrapped under each pull-to-refresh list's header, and row views
 * built by getView are tapped. Each test then checks both what the screen shows and what the
 * server stored. Covered: paging and the retry of a failed page, rows rebound without a mobile
 * number, new-order offers delivered as push messages and accepted or declined, rescheduling,
 * payment QR dialogs that poll until the order is paid, history search and failed refreshes, and
 * the route map with its location fixes and navigation hand-off.
 */
package com.obbetia.engineer.ixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.map.BaiduMapActivity;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.order.OrderHistoryActivity;
import com.obbetia.engineer.ui.order.OrderTimeActivity;
import com.obbetia.engineer.ui.view.DeclineOrderDialog;
import com.obbetia.engineer.ui.view.NewOrderDialog;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.utils.DateUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The IXI workbench (pending and awaiting-payment orders, route, reschedule, pay), new-order offers and the IXI history. */
public class IxiWorkbenchTest extends IxiTestBase {

    @Test
    public void workbenchListsThePendingOrdersWithTheOneInServiceOnTopAndPages() {
        IxIMainActivity bench = openWorkbench();
        ListView list = pending(bench).getRefreshableView();
        BaseAdapter rows = rows(list);
        // first page of 10: the order in service goes to the header card, 9 rows below it
        assertEquals(9, rows.getCount());
        // Order 2002 is the first row because the order in service sits in the header, not among
        // the rows.
        assertEquals("2002", order(rows, 0).getOrderId());
        // Position 0 of the outer adapter is the header card.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("刘洋", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());

        View row = rows.getView(0, null, list);
        row.findViewById(R.id.tv_note).performClick();
        // The note view starts an smsto intent to the row's customer number.
        assertEquals("smsto:13911110002", shadowOf(bench).getNextStartedActivity().getDataString());
        row.findViewById(R.id.tv_order_qrcode).performClick();
        // The QR view opens a QrcodeDialog; its title is read once the dialog shows.
        assertEquals("订单二维码", text(awaitDialog(QrcodeDialog.class), R.id.tv_qrcode_title));

        // Scrolling to the end requests the next page: 9 rows plus 2 more make 11, with order 2012
        // last.
        scrollToEnd(pending(bench));
        waitUntil(() -> rows.getCount() == 11);
        assertEquals("2012", order(rows, 10).getOrderId());

        // The payment tab loads its own list of two orders, 2015 first.
        bench.findViewById(R.id.tv_order_payment).performClick();
        PullToRefreshListView payment = (PullToRefreshListView) bench.findViewById(R.id.pull_order_payment);
        waitUntil(() -> rows(payment.getRefreshableView()).getCount() == 2);
        assertEquals("2015", order(rows(payment.getRefreshableView()), 0).getOrderId());
    }

    @Test
    public void aRowReboundToAnOrderWithoutMobileShowsNoOtherCustomersNumber() throws Exception {
        // The server's shared state is edited under a lock on it, like the other direct edits in
        // these tests.
        synchronized (server.state()) {
            server.order("2003").put("contact_mobile", "");
            server.order("2016").put("contact_mobile", "");
        }
        IxIMainActivity bench = openWorkbench();
        ListView list = pending(bench).getRefreshableView();
        BaseAdapter rows = rows(list);
        // An earlier row's view is passed as convertView, so the adapter reuses a view that
        // already shows another order's phone; the rebound row must still show an empty number.
        View row = rows.getView(ids(rows).indexOf("2003"), rows.getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_user_phone)).getText().toString());

        bench.findViewById(R.id.tv_order_payment).performClick();
        ListView payment = ((PullToRefreshListView) bench.findViewById(R.id.pull_order_payment)).getRefreshableView();
        waitUntil(() -> rows(payment).getCount() == 2);
        BaseAdapter due = rows(payment);
        // The same reuse on the payment list: the view built for 2015 is rebound to 2016.
        row = due.getView(ids(due).indexOf("2016"), due.getView(ids(due).indexOf("2015"), null, payment), payment);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_user_phone)).getText().toString());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainByTheNextScroll() {
        IxIMainActivity bench = openWorkbench();
        BaseAdapter rows = rows(pending(bench).getRefreshableView());
        // Under this address page requests fail, so the scroll ends in the failure toast.
        PlatformConfig.setValue("SERVICES_URL", server.url() + "gone/");
        scrollToEnd(pending(bench));
        waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
        // Back on the real address, the next scroll must ask for the failed page again and reach
        // 11 rows.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        scrollToEnd(pending(bench));
        waitUntil(() -> rows.getCount() == 11);
        assertEquals("2012", order(rows, 10).getOrderId());
    }

    @Test
    public void anOfferedOrderAcceptedThroughTheDialogJoinsThePendingOrders() {
        IxIMainActivity bench = openWorkbench();
        pushNewOrder();
        // offers newest first: 2014, then 2013
        NewOrderDialog offer = awaitDialog(NewOrderDialog.class);
        // The first offer shown is the newest one, order 2014.
        assertEquals("北京市海淀区中关村大街27号", text(offer, R.id.tv_address));
        offer.findViewById(R.id.btn_ok).performClick();

        TipsDialog tips = awaitDialog(TipsDialog.class);
        // Accepting stores worker_a_id 1001 on order 2014.
        assertEquals("1001", server.order("2014").optString("worker_a_id"));
        BaseAdapter rows = rows(pending(bench).getRefreshableView());
        // The pending list reloads and now contains 2014.
        waitUntil(() -> ids(rows).contains("2014"));

        tips.findViewById(R.id.btn_ok).performClick();
        // Closing the tips leaves the offer dialog up for the next offer.
        assertTrue(offer.isShowing());
        // only the screen on top shows the offers, not the home screen below it too
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewOrderDialog).distinct().count());
        // The same dialog now shows the second offer's address.
        assertEquals("北京市朝阳区望京东园7号", text(offer, R.id.tv_address));
    }

    @Test
    public void aDeclinedOfferIsGoneWithItsReasonStored() {
        // Static field reset so a value left by an earlier test does not carry over.
        GlobalConstants.EXCEPTION.refuseResult = null;
        openWorkbench();
        pushNewOrder();
        awaitDialog(NewOrderDialog.class).findViewById(R.id.btn_cancel).performClick();
        // the first decline loads the reasons and shows them
        DeclineOrderDialog decline = awaitDialog(DeclineOrderDialog.class);
        ListView reasons = (ListView) decline.findViewById(R.id.order_decline_ListView);
        // the last reason stands for a typed one: left empty, nothing is sent
        check(reasons, 3);
        decline.findViewById(R.id.btn_ok).performClick();
        // The empty typed reason is refused with a toast.
        assertEquals(decline.getContext().getString(R.string.decline_order_reason_null), lastToast());
        // Row 1 is a fixed reason, so ticking it and pressing OK sends the decline.
        check(reasons, 1);
        decline.findViewById(R.id.btn_ok).performClick();

        waitUntil(() -> !decline.isShowing());
        // The first stored rejection carries the worker id and row 1's reason text.
        JSONObject rejected = server.order("2014").optJSONArray("rejects").optJSONObject(0);
        assertEquals("1001", rejected.optString("worker_id"));
        assertEquals("距离太远", rejected.optString("reason"));
        // The worker is also taken off the order's offered_to list.
        assertFalse(server.order("2014").optJSONArray("offered_to").toString().contains("1001"));
    }

    @Test
    public void reschedulingChangesTheStoredTimeAndTheListShowsIt() {
        IxIMainActivity bench = openWorkbench();
        BaseAdapter rows = rows(pending(bench).getRefreshableView());
        int row = ids(rows).indexOf("2003");
        // getView with no convertView or parent builds a fresh row, and its time area starts
        // OrderTimeActivity.
        rows.getView(row, null, null).findViewById(R.id.ll_time_wrap).performClick();
        OrderTimeActivity time = open(OrderTimeActivity.class);
        time.findViewById(R.id.tv_after_tomorrow).performClick();
        ((TextView) time.findViewById(R.id.edit_remark)).setText("客户改约");
        time.findViewById(R.id.btn_submit).performClick();
        waitUntil(time::isFinishing);

        JSONObject order = server.order("2003");
        // The expected date uses the same DateUtil helpers on UserContext.systemTime, so it
        // follows the app's clock rather than the machine's.
        String day = DateUtil.getDateStr(DateUtil.getNextDay(UserContext.systemTime, 2), "yyyy-MM-dd");
        assertEquals(day, order.optString("confirm_service_date"));
        assertEquals("客户改约", order.optString("remark"));
        // Resuming the workbench reloads its list, and the row then shows the new date.
        comeBack(bench);
        waitUntil(() -> !bench.getLoadingDialog().isShowing());
        assertEquals(day, order(rows, ids(rows).indexOf("2003")).getServiceTime());
    }

    @Test
    public void aDayPastTheEndOfTheNewMonthBecomesItsLastDay() {
        IxIMainActivity bench = openWorkbench();
        BaseAdapter rows = rows(pending(bench).getRefreshableView());
        rows.getView(ids(rows).indexOf("2003"), null, null).findViewById(R.id.ll_time_wrap).performClick();
        OrderTimeActivity time = open(OrderTimeActivity.class);
        String shown = januaryThe31stThenFebruary(time);
        time.findViewById(R.id.btn_submit).performClick();
        waitUntil(time::isFinishing);
        // The stored booking time must equal the date the screen showed after the 31st was carried
        // into February.
        assertEquals(shown, server.order("2003").optString("booking_service_time"));
    }

    @Test
    public void payShowsTheTradeQrAndStaysUnpaidUntilBillingReportsThePayment() {
        IxIMainActivity bench = openWorkbench();
        bench.findViewById(R.id.tv_order_payment).performClick();
        ListView payment = ((PullToRefreshListView) bench.findViewById(R.id.pull_order_payment)).getRefreshableView();
        waitUntil(() -> rows(payment).getCount() == 2);
        // The QR title must end with ¥ followed by this order's total payment.
        String amount = order(rows(payment), 0).getTotalPayment();
        rows(payment).getView(0, null, null).findViewById(R.id.tv_engineer_pay).performClick();

        QrcodeDialog qr = awaitDialog(QrcodeDialog.class);
        // Opening the QR starts a trade, which gives the order an out_trade_no.
        assertFalse(server.order("2015").optString("out_trade_no").isEmpty());
        assertTrue(text(qr, R.id.tv_qrcode_title).endsWith("¥" + amount));
        // the app keeps asking; billing never pays on its own
        int[] ticks = {0};
        // Thirty 500 ms steps of the main looper, 15 seconds of polling, during which the dialog
        // stays up while the order is unpaid.
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return ++ticks[0] == 30; });
        assertTrue(qr.isShowing());
        assertEquals("NOT", server.order("2015").optString("payment_status"));

        // Once the server marks the order paid, polling closes the dialog and the order leaves the
        // payment list.
        server.markPaid("2015");
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return !qr.isShowing(); });
        waitUntil(() -> rows(payment).getCount() == 1);

        // 2016's last payment failed: a new trade starts unpaid, so its QR stays up too
        rows(payment).getView(0, null, null).findViewById(R.id.tv_engineer_pay).performClick();
        QrcodeDialog retry = awaitDialog(QrcodeDialog.class);
        // ticks carries on from 30, so this is ten more 500 ms steps, 5 seconds, with the retry QR
        // still showing.
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return ++ticks[0] == 40; });
        assertTrue(retry.isShowing());
        assertEquals("NOT", server.order("2016").optString("payment_status"));
    }

    @Test
    public void historySearchReturnsOnlyTheMatchingPastOrders() {
        SecondMainActivity home = login();
        clickGrid(home, R.id.home_historyType, 0);
        OrderHistoryActivity history = open(OrderHistoryActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.order_history_pull_view)).getRefreshableView();
        waitUntil(() -> rows(list).getCount() == 2);

        // A touch-down on the search bar opens the search input.
        history.findViewById(R.id.ll_msearch_bg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((TextView) history.findViewById(R.id.msearch_text)).setText("罗琦");
        // The search must leave one row, 2017, and store the keyword in UserContext.
        history.findViewById(R.id.msearch_ok_button).performClick();
        waitUntil(() -> rows(list).getCount() == 1);
        assertEquals("2017", order(rows(list), 0).getOrderId());
        assertEquals("罗琦", UserContext.getKeyword());
        rows(list).getView(0, null, null).performClick();
        // Tapping the row starts OrderDetailActivity with the id in its orderId extra.
        assertEquals("2017", open(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void aHistoryRefreshRefusedOrFailedEndsThePull() throws Exception {
        SecondMainActivity home = login();
        clickGrid(home, R.id.home_historyType, 0);
        OrderHistoryActivity history = open(OrderHistoryActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.order_history_pull_view);
        waitUntil(() -> rows(pull.getRefreshableView()).getCount() == 2);
        // Once with BUSY and once with null; each pull must stop refreshing and keep both rows.
        for (String answer : new String[]{BUSY, null}) {
            answerEvery(answer);
            pullDown(pull);
            waitUntil(() -> !pull.isPullRefreshing());
            assertEquals(2, rows(pull.getRefreshableView()).getCount());
        }

        // with ten more finished orders, the next page refused once comes at the scroll after
        String done = order(rows(pull.getRefreshableView()), 0).getOrderId();
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) {
                // Ten copies of the finished order with ids 2900 to 2909; copying through toString
                // keeps the original record unchanged.
                server.state().getJSONArray("ixi_orders").put(new JSONObject(server.order(done).toString()).put("id", "290" + i));
            }
        }
        // After the refused page, the list must reach four rows.
        nextPageRefusedThenLoaded(pull, () -> rows(pull.getRefreshableView()).getCount() == 4);
    }

    @Test
    public void theRouteOfTheOrderInServiceMarksItAndHandsNavigationOn() {
        // Granted up front so the map screen receives the simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IxIMainActivity bench = openWorkbench();
        ListView list = pending(bench).getRefreshableView();
        // The header card's map view opens the route for the order in service.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_map).performClick();
        BaiduMapActivity map = open(BaiduMapActivity.class);
        // The first overlay marks the order's stored position.
        LatLng marked = map(map).getOverlays().get(0).getPosition();
        assertEquals(39.996, marked.latitude, 1e-9);
        assertEquals(116.470, marked.longitude, 1e-9);

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.45);
        // A simulated network fix; once the looper runs, the map is centred on it.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the first fix centres the map", 39.98, map(map).getTarget().latitude, 1e-9);
        map.findViewById(R.id.btn_map_navi).performClick();
        // Confirming hands on a navigation request from the current fix to the order's point.
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        NaviParaOption navi = BaiduMapNavigation.getLastNaviRequest();
        assertEquals(39.98, navi.getStartPoint().latitude, 1e-9);
        assertEquals(39.996, navi.getEndPoint().latitude, 1e-9);

        map.findViewById(R.id.img_location_refresh).performClick();
        Location moved = new Location(here);
        moved.setLatitude(39.97);
        // The second fix is stamped 2000000000 ns, two seconds, after the first.
        moved.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 2000000000L);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the refresh icon centres it on the next fix", 39.97, map(map).getTarget().latitude, 1e-9);
    }

    private static BaiduMap map(BaiduMapActivity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Only children that are laid out exist, so the row must be on screen.
     */
    private static void check(ListView list, int row) {
        ((CheckBox) list.getChildAt(row).findViewById(R.id.order_exception_item_checkBox)).setChecked(true);
    }

    private void pushNewOrder() {
        // A push with msgtype NEW_ORDER_MSG and an empty id, delivered through PushAgent as if it
        // had arrived.
        UMessage push = new UMessage();
        push.extra.put("msgtype", "NEW_ORDER_MSG");
        push.extra.put("id", "");
        push.custom = "新订单";
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(push);
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) {
        // Returns only once the newest dialog is of the given type and showing.
        waitUntil(() -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return type.cast(latestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Order ids of all rows in adapter order, used for indexOf and contains lookups.
     */
    private static List<String> ids(BaseAdapter rows) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) ids.add(order(rows, i).getOrderId());
        return ids;
    }

    private static BaseAdapter rows(ListView list) {
        // Positions in this adapter leave out the header card.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static OrderBean order(BaseAdapter rows, int i) {
        return (OrderBean) rows.getItem(i);
    }
}
