/*
 * Starts, after a login, screens that the app's navigation never opens. Each activity is built
 * straight from its class or an Intent, and what it shows or sends is checked against the test
 * server's data. The worker each test logs in as sets the expected tiles, totals and orders. The
 * feedback and goods-check tests also read the server state back under its lock.
 */
package com.obbetia.engineer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.UserAllHereBean;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.demo.List2Activity;
import com.obbetia.engineer.ui.demo.ListActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckDetails;
import com.obbetia.engineer.ui.user.AboutUs;
import com.obbetia.engineer.ui.user.FeedbackActivity;
import com.obbetia.engineer.ui.user.UserInfoDetailActivity;
import com.obbetia.engineer.ui.user.info.AccountActivity;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Screens no route of the app opens, each started by its Intent after logging in. */
public class UnroutedScreensTest extends AppTestBase {

    @Test
    public void olderHomeShowsTheTilesOfTheWorkersType() {
        login("zhangwei", "123456"); // IXI and WARRANTY
        MainActivity home = start(MainActivity.class);
        assertEquals("家电清洗,延保服务,,", names(home, R.id.home_class_type));
        assertEquals("我的消息,知识库,验货,维修激活", names(home, R.id.home_class_other_type));
        assertEquals("当前版本：1.0", text(home, R.id.app_version));
        GridView work = (GridView) home.findViewById(R.id.home_class_type);
        work.performItemClick(null, 0, 0);
        assertEquals(IxIMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountShowsTheStandInsTotalsAndOrders() {
        login("lina", "654321");
        final AccountActivity account = start(AccountActivity.class);
        // worker 1002: income 150 + 80, two finished repair orders, ratings 5 and 4, behind worker 1001's income
        waitUntil(() -> text(account, R.id.total_money_tv).equals("230.00"));
        assertEquals("2", text(account, R.id.order_count_tv));
        assertEquals("4.5", text(account, R.id.feedback_rate_tv));
        assertEquals("2", text(account, R.id.rank_tv));

        final ListView orders = ((PullToRefreshListView) account.findViewById(R.id.listview)).getRefreshableView();
        // Five rows must load before the first one is tapped.
        waitUntil(() -> rows(orders).getCount() == 5);
        View first = rows(orders).getView(0, null, orders);
        assertEquals("AZ202401005-1", ((TextView) first.findViewById(R.id.order_no_tv)).getText().toString());
        // Tapping the first row opens the order detail with that order's id in the orderId extra.
        orders.performItemClick(first, 0, 0);
        Intent detail = shadowOf(account).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3005", detail.getStringExtra("orderId"));
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        login("wangqiang", "888888");
        final FeedbackActivity feedback = start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.txt_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("反馈提交成功，谢谢！", lastToast());
        synchronized (server.state()) {
            JSONArray stored = server.state().getJSONArray("feedback");
            // Only the last stored entry is checked, the one this submit appended.
            JSONObject last = stored.getJSONObject(stored.length() - 1);
            assertEquals("1003", last.getString("worker_id"));
            assertEquals("希望增加夜间模式", last.getString("content"));
        }
    }

    @Test
    public void demoListsShowTheStandInsRanking() {
        login("lina", "654321");
        for (Class<? extends Activity> type : new Class[]{ListActivity.class, List2Activity.class}) {
            Activity list = start(type);
            final ListView rows = (ListView) list.findViewById(R.id.listview);
            waitUntil(() -> rows.getAdapter().getCount() == 3);
            // workers by income: 1001 639, 1002 230, 1003 nothing
            View second = rows.getAdapter().getView(1, null, rows);
            assertEquals("2", ((TextView) second.findViewById(R.id.textview_index)).getText().toString());
            assertEquals("娜娜", ((TextView) second.findViewById(R.id.textview_name)).getText().toString());
            assertEquals("230", ((TextView) second.findViewById(R.id.textview_score)).getText().toString());
        }
    }

    @Test
    public void olderGoodsCheckSendsTheTypedSerialNumber() throws Exception {
        login("zhangwei", "123456");
        UserAllHereBean account = new UserAllHereBean();
        account.setAllHereName("AH2001");
        account.setAllHerePwd("ah2001pwd");
        new UserLogic(null).loginAhEngineer(account);
        // Waits for the bind's answer before the check screen is started.
        awaitMessage(1073741858);

        GoodsCheckBean bean = new GoodsCheckBean();
        bean.setOrderNo("AH202401001");
        Intent intent = new Intent().putExtra("bean", bean);
        UserGoodsCheckDetails check = Robolectric.buildActivity(UserGoodsCheckDetails.class, intent).setup().get();
        check.findViewById(R.id.activity_title_right).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_sn_dialog)).setText("SN55A20230001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sn_confirm).performClick();

        // a machine sold in the order's own region: no suspicion
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        assertEquals("当前设备未发现存在窜货嫌疑", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        JSONObject order = findAhOrder("AH202401001");
        assertTrue(order.getBoolean("checked"));
        assertEquals("SN55A20230001", order.getJSONObject("check").getString("sn"));
    }

    @Test
    public void olderProfileAndAboutShowTheirData() {
        login("zhangwei", "123456");
        UserInfoDetailActivity detail = start(UserInfoDetailActivity.class);
        assertEquals("张伟", text(detail, R.id.user_detail_name));
        assertEquals("13800000001", text(detail, R.id.user_detail_phone));
        detail.findViewById(R.id.user_detail_phone).performClick();
        Intent change = shadowOf(detail).getNextStartedActivity();
        // The result code here is 1, not RESULT_OK, and the screen must still take the new phone.
        shadowOf(detail).receiveResult(change, 1, new Intent().putExtra("newPhone", "13900000009"));
        assertEquals("13900000009", text(detail, R.id.user_detail_phone));

        assertEquals("1.0", text(start(AboutUs.class), R.id.about_version_code));
    }

    private static <T extends Activity> T start(Class<T> type) {
        // Builds and sets up the screen with no intent.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** the tile names of a home grid, blank tiles as empty names */
    private static String names(Activity home, int grid) {
        ListAdapter tiles = ((GridView) home.findViewById(grid)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tiles.getCount(); i++) {
            String name = ((GridViewIcon) tiles.getItem(i)).getName();
            // A null name adds nothing, but its comma stays. For example, names 家电清洗, 延保服务, null,
            // null give "家电清洗,延保服务,,".
            names.append(i > 0 ? "," : "").append(name == null ? "" : name);
        }
        return names.toString();
    }

    private static ListAdapter rows(ListView list) {
        // The cast needs the list to have header or footer views, which wrap its adapter in a
        // HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private JSONObject findAhOrder(String no) throws Exception {
        // Holds the lock on the server's state while scanning ah_orders; a missing order fails the
        // test with its number.
        synchronized (server.state()) {
            JSONArray orders = server.state().getJSONArray("ah_orders");
            for (int i = 0; i < orders.length(); i++) {
                if (no.equals(orders.getJSONObject(i).getString("order_no"))) return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no AH order " + no);
    }
}
