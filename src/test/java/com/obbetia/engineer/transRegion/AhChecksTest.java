/*
 * Drives the AH supplier screens end to end against the test server. Each test logs in, reaches a
 * screen through the home grid or the profile, acts on its widgets, then checks both what the UI
 * shows and what the server stored. Most tests go through openList, which binds an AH account
 * through UserLogic before tapping a home tile, so the list screens have orders on their first
 * load. SERVICES_URL in PlatformConfig is shared state: the failure steps point it at an
 * unreachable loopback port and must put server.url() back before the next request, or every later
 * call would fail too. Helpers such as scan and pick answer the screens through Robolectric
 * shadows instead of running the scanner and wheel screens.
 */
package com.obbetia.engineer.transRegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.UserAllHereBean;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.transRegion.GoodsCheckDetails;
import com.obbetia.engineer.ui.transRegion.MainTainCheckDetails;
import com.obbetia.engineer.ui.transRegion.UserAllHereActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckWEB;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.ActiveCodeDialog;
import com.obbetia.engineer.ui.view.TipsDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.utils.AESUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The AH supplier's jobs: binding the AH account, the goods check and the maintenance activation. */
public class AhChecksTest extends AppTestBase {

    /**
     * Walks the profile's AH row from unbound to bound. A wrong password must keep the bind screen
     * open, and the right one must finish it with RESULT_OK. The profile then shows the bound
     * number; after it resumes, both UserContext and the server's worker 1001 must hold the
     * number.
     */
    @Test
    public void bindsAhAccountFromProfile() {
        SecondMainActivity home = login();
        home.findViewById(R.id.iv_icon).performClick();
        // The icon tap starts the profile, which is built from that intent; its controller is kept
        // for the pause and resume further down.
        ActivityController<UserInfoBaseActivity> pc = start(UserInfoBaseActivity.class, nextIntent(home));
        final UserInfoBaseActivity profile = pc.get();
        final TextView row = (TextView) profile.findViewById(R.id.tv_user_all_here);
        // The row must read the not-bound string before it is tapped, so the click acts on the
        // loaded, unbound state.
        waitUntil(() -> profile.getString(R.string.allhere_affirm_no).equals(row.getText().toString()));

        row.performClick();
        // The profile opens the bind screen for a result; the same intent is reused below so
        // receiveResult can route the answer back to it.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UserAllHereActivity.class.getName(), started.intent.getComponent().getClassName());
        final UserAllHereActivity bind = start(UserAllHereActivity.class, started.intent).get();
        type(bind, R.id.allhere_name, "AH2001");
        type(bind, R.id.allhere_pwd, "wrong");
        bind.findViewById(R.id.allhere_affirm).performClick();
        // A rejected login must show up as a toast and leave the screen open for another try.
        waitUntil(() -> "工号或密码错误".equals(lastToast()));
        assertFalse(bind.isFinishing());

        type(bind, R.id.allhere_pwd, "ah2001pwd");
        bind.findViewById(R.id.allhere_affirm).performClick();
        waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The child's result is handed back to the profile by hand, together with the bind
        // screen's result intent.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("已绑定   [ AH2001 ]", row.getText().toString());

        pc.pause().resume(); // back on the profile, which reloads the worker
        waitUntil(() -> "AH2001".equals(UserContext.getAhWorkerId()));
        // The binding must also be stored on the server for worker 1001, not only in the client's
        // context.
        assertEquals("AH2001", server.worker("1001").optString("ah_worker_id"));
    }

    /**
     * Checks both outcomes of the goods check on order AH202401001. A scanned TV from another
     * region leads through a warning dialog to the server's report page. A typed SN from the
     * order's own region is first sent while the server is unreachable, then cleared, and the
     * order's check is recorded as not suspect.
     */
    @Test
    public void goodsCheckOpensReportForFlaggedMachineAndClearsCleanOne() throws Exception {
        UserGoodsCheckActivity list = openList(6, UserGoodsCheckActivity.class);

        // the TV's QR code names the machine sold in Beijing, the order is in Hefei
        GoodsCheckDetails flagged = openRow(list, "AH202401001", GoodsCheckDetails.class);
        scanTv(flagged, "<AES_KEY>", "bcec234e8302");
        // The MAC from the decrypted QR payload must appear in the AC field, which shows the
        // screen reads the text scanTv encrypted.
        assertEquals("bcec234e8302", text(flagged, R.id.tv_goodscheck_ac));
        flagged.findViewById(R.id.btn_goodscheck_submit).performClick();
        Dialog tips = awaitDialog(TipsDialog.class);
        assertEquals("该设备疑似窜货销售", text(tips, R.id.tv_title));
        tips.findViewById(R.id.btn_ok).performClick();
        Intent web = shadowOf(flagged).getNextStartedActivity();
        assertEquals(UserGoodsCheckWEB.class.getName(), web.getComponent().getClassName());
        // The report URL is the server base, then ah/report/, then the order number.
        assertEquals(server.url() + "ah/report/AH202401001", web.getStringExtra("url"));
        UserGoodsCheckWEB page = start(UserGoodsCheckWEB.class, web).get();
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a typed SN of a machine sold in the order's own region, sent first while the server is out of reach
        final GoodsCheckDetails clean = openRow(list, "AH202401001", GoodsCheckDetails.class);
        type(clean, R.id.edit_goodscheck_sn, "SN55A20230001");
        // Nothing listens on port 1 of loopback, so this submit must fail, and the loading dialog
        // must be closed again afterwards.
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:1/");
        clean.findViewById(R.id.btn_goodscheck_submit).performClick();
        waitUntil(() -> "网络请求未响应".equals(lastToast()));
        assertFalse(clean.getLoadingDialog().isShowing());
        // Restores the real base URL; left as it was, every later request would fail.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        clean.findViewById(R.id.btn_goodscheck_submit).performClick();
        tips = awaitDialog(TipsDialog.class);
        assertEquals("当前设备未发现存在窜货嫌疑", text(tips, R.id.tv_message));
        tips.findViewById(R.id.btn_ok).performClick();
        assertTrue(clean.isFinishing());
        // The server records the check result under check.suspect on the order.
        assertFalse(ahOrder("AH202401001").getJSONObject("check").getBoolean("suspect"));
    }

    /**
     * The activation refuses to submit until a TV QR code is scanned. With the QR code, the SN
     * barcode and a new board ID it sends an activation, and the dialog must mirror the fields the
     * server stored.
     */
    @Test
    public void maintenanceBarcodesGetActivationCode() throws Exception {
        Activity list = openList(7, Activity.class);
        MainTainCheckDetails details = openRow(list, "AH202401004", MainTainCheckDetails.class);
        details.findViewById(R.id.btn_maintaincheck_submit).performClick();
        // A submit before any scan must be turned away with the scan prompt toast.
        assertEquals("请扫描电视二维码", lastToast());

        scanTv(details, "AES_KEY_PLACEHOLDER", "bcec234e8301");
        scan(details, R.id.tv_sn_barcode, "SN55A20230001");
        type(details, R.id.edit_maintain_newBoardId, "NB-778899");
        details.findViewById(R.id.btn_maintaincheck_submit).performClick();
        Dialog dialog = awaitDialog(ActiveCodeDialog.class);

        // The server stores the sent SN and board ID under activation, together with the
        // activename the dialog must show.
        JSONObject activation = ahOrder("AH202401004").getJSONObject("activation");
        assertEquals("SN55A20230001", activation.getString("sn"));
        assertEquals("NB-778899", activation.getString("new_board_id"));
        assertEquals(activation.getString("activename"), text(dialog, R.id.tv_activecode_message));
        // The MAC from the QR code is shown upper-cased, so bcec234e8301 appears as BCEC234E8301.
        assertEquals("BCEC234E8301", text(dialog, R.id.tv_mac_message));
    }

    /**
     * The filter dialog's date range and order state decide which orders the list asks for. They
     * are saved in the JDXG_Check preferences and used again the next time the list opens.
     */
    @Test
    public void filterSettingsChangeWhichOrdersAreListed() {
        UserGoodsCheckActivity list = openList(6, UserGoodsCheckActivity.class);
        assertEquals("[AH202401001]", orders(list).toString()); // saved nothing yet: 3 days, any state

        list.findViewById(R.id.activity_title_right).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        pick(settings, R.id.tv_dateType, 3);    // 1个月
        pick(settings, R.id.tv_orderStatus, 0); // 已完单
        assertEquals("1个月", text(settings, R.id.tv_dateType));
        settings.findViewById(R.id.btn_easy_temporality_ok).performClick();
        waitUntil(() -> "[AH202401003]".equals(orders(list).toString()));

        SharedPreferences saved = list.getSharedPreferences("JDXG_Check", Context.MODE_PRIVATE);
        // Wheel row 3 is saved as 31 days and state row 0 as statusType 0. The defaults given to
        // getInt differ from the expected values, so a missing key fails the test.
        assertEquals(31, saved.getInt("days", 0));
        assertEquals(0, saved.getInt("statusType", 2));
        // the next opening of the list asks with the saved settings
        UserGoodsCheckActivity again = start(UserGoodsCheckActivity.class, null).get();
        waitUntil(() -> "[AH202401003]".equals(orders(again).toString()));
        // settings that find nothing leave the list empty
        again.findViewById(R.id.activity_title_right).performClick();
        settings = ShadowDialog.getLatestDialog();
        // Only the range shrinks, to 3 days, while the state stays 0. That matches no order, so
        // the list must clear instead of keeping its old rows.
        pick(settings, R.id.tv_dateType, 0); // 3天
        settings.findViewById(R.id.btn_easy_temporality_ok).performClick();
        waitUntil(() -> orders(again).isEmpty());
    }

    /**
     * With the second AH account the first page has 10 orders. Reaching the end must fetch an
     * 11th, even after a failed attempt, with no duplicates. A new filter must then replace the
     * rows instead of appending to them.
     */
    @Test
    public void listPagesOnAtItsEndAndStartsOverWithNewSettings() {
        final UserGoodsCheckActivity list = openList(6, UserGoodsCheckActivity.class, "AH2002", "ah2002pwd");
        assertEquals(10, orders(list).size());
        // the next page, first asked for while the server is out of reach
        loadMoreFailing(list);
        loadMore(list);
        // The wait compares against 10, so a page that never arrives keeps waiting instead of
        // passing.
        waitUntil(() -> orders(list).size() != 10);
        assertEquals(11, orders(list).size());
        // A set of the order numbers must be as large as the list, which shows the next page added
        // no row twice.
        assertEquals(11, new HashSet<String>(orders(list)).size());

        list.findViewById(R.id.activity_title_right).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        pick(settings, R.id.tv_orderStatus, 0); // 已完单
        settings.findViewById(R.id.btn_easy_temporality_ok).performClick();
        waitUntil(() -> orders(list).size() != 11);
        // The new state filter starts over from the first page: only the one finished order
        // remains.
        assertEquals("[AH202402001]", orders(list).toString());
    }

    /**
     * Checks that the maintenance list, after a failed next-page load, still replaces its rows
     * when new settings find no orders.
     */
    @Test
    public void maintenanceListSettlesAfterAFailedLoadAndEmptiesWhenSettingsFindNothing() {
        final Activity list = openList(7, Activity.class);
        loadMoreFailing(list);

        list.findViewById(R.id.activity_title_right).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        pick(settings, R.id.tv_orderStatus, 0); // 已完单: none in the last 3 days
        settings.findViewById(R.id.btn_easy_temporality_ok).performClick();
        waitUntil(() -> orders(list).isEmpty());
    }

    // ---- steps

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs the new activity through create, start and resume. The controller is returned
        // so a test can pause and resume the activity later.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private SecondMainActivity login() {
        return (SecondMainActivity) login("zhangwei", "123456");
    }

    /**
     * Tile lists use the first AH account unless a test names another.
     */
    private <T extends Activity> T openList(int tile, Class<T> type) {
        return openList(tile, type, "AH2001", "ah2001pwd");
    }

    /** logs in, binds an AH account through the app's own logic and opens a home tile's list */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openList(int tile, Class<T> type, String ahNo, String ahPassword) {
        SecondMainActivity home = login();
        UserAllHereBean ah = new UserAllHereBean();
        ah.setAllHereName(ahNo);
        ah.setAllHerePwd(ahPassword);
        // UserLogic is constructed with null. Its answer is read from the message awaitMessage
        // returns for the id below, and a retcode of 0 is required before any tile is opened.
        new UserLogic(null).loginAhEngineer(ah);
        assertEquals(0, ((com.obbetia.engineer.api.base.dyna.DynaCommonResult) awaitMessage(1073741858).obj).retcode);

        // Tiles are matched by their GridViewIcon id, not by position. Every tile with that id is
        // clicked; if none matches, nextIntent is left waiting.
        GridView grid = (GridView) home.findViewById(R.id.home_otherType);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((GridViewIcon) grid.getAdapter().getItem(i)).getId() == tile) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        Intent intent = nextIntent(home);
        // The screen's class comes from the intent, so one helper serves both list types. It
        // returns only once the list shows at least one order.
        final Activity list = start(activityClass(intent), intent).get();
        waitUntil(() -> !orders(list).isEmpty());
        return (T) list;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView listView(Activity list) {
        // Both AH lists keep their rows in the pull view goods_check_pull_view; its inner ListView
        // holds the adapter.
        return ((PullToRefreshListView) list.findViewById(R.id.goods_check_pull_view)).getRefreshableView();
    }

    /** order numbers of the rows the list shows */
    private static List<String> orders(Activity list) {
        List<String> nos = new ArrayList<String>();
        Adapter adapter = listView(list).getAdapter();
        // Only GoodsCheckBean items are collected, so footer rows are skipped. A list with no
        // adapter yet gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GoodsCheckBean) {
                nos.add(((GoodsCheckBean) adapter.getItem(i)).getOrderNo());
            }
        }
        return nos;
    }

    /** scrolls the list to its last row, where it comes to rest */
    private static void loadMore(Activity list) {
        ListView view = listView(list);
        // Scrolls by one view height at a time until the last row is visible. The cap of 50 steps
        // keeps a list that cannot scroll further from looping forever.
        for (int i = 0; i < 50 && view.getLastVisiblePosition() < view.getAdapter().getCount() - 1; i++) {
            view.scrollListBy(view.getHeight());
        }
        ((PullToRefreshListView) list.findViewById(R.id.goods_check_pull_view)).onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** asks for the next page while the server is out of reach: the footer settles back to its hint */
    private void loadMoreFailing(Activity list) {
        final ListView view = listView(list);
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:1/");
        loadMore(list);
        // The last adapter row is the load footer; its hint text returning shows the failed
        // request has ended, and only then is the base URL put back.
        waitUntil(() -> "上拉加载更多".equals(((TextView) view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view)
                .findViewById(R.id.pull_to_load_footer_hint_textview)).getText().toString()));
        PlatformConfig.setValue("SERVICES_URL", server.url());
    }

    private <T extends Activity> T openRow(Activity list, String orderNo, Class<T> type) {
        ListView view = listView(list);
        // The index comes from orders, which matches adapter positions as long as no non-order row
        // comes before the orders.
        int i = orders(list).indexOf(orderNo);
        view.getAdapter().getView(i, null, view).findViewById(R.id.ll_goods_item).performClick();
        // The row tap must start the details screen; its intent is taken from the list's shadow
        // and started as the given type.
        return start(type, shadowOf(list).getNextStartedActivity()).get();
    }

    /** the TV's QR code: its machine data encrypted with the key the screen decrypts with */
    private static void scanTv(Activity details, String key, String mac) {
        // The EMMC ID, barcode and MAC in the JSON payload are all derived from mac, so the values
        // the screens show can be checked against it. For example, mac bcec234e8302 gives cBarcode
        // 55A-bcec234e8302.
        String payload = "{\"cEMMCID\":\"EMMC-" + mac + "\",\"cModel\":\"55A\",\"cChip\":\"8S61\",\"MAC\":\"" + mac
                + "\",\"cBarcode\":\"55A-" + mac + "\",\"cScreenSize\":\"55\",\"Resolution\":\"3840x2160\",\"cDeviceType\":\"1\"}";
        // The text from AESUtil.encrypt with the given key is handed back as the scan result of
        // the title's right button.
        scan(details, R.id.activity_title_right, AESUtil.encrypt(key, payload));
    }

    /** taps a scan button and hands the scanner's result back to the screen */
    private static void scan(Activity details, int button, String result) {
        details.findViewById(button).performClick();
        // The tap must start a scanner for a result. Its intent is answered with RESULT_OK and the
        // text in the result extra.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        shadowOf(details).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    /** opens a setting's wheel, turns it to a row and confirms */
    private static void pick(Dialog settings, int setting, int row) {
        settings.findViewById(setting).performClick();
        // The wheel opens as a new dialog over the settings, so it is the latest dialog. Its row
        // is set directly instead of by dragging.
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_timeStatus)).setCurrentItem(row);
        wheel.findViewById(R.id.btn_timeStatus_ok).performClick();
    }

    /** waits for the answer's dialog to show */
    private static Dialog awaitDialog(final Class<? extends Dialog> type) {
        // Both the type and isShowing are checked, since a dialog of another type, or one already
        // closed, may still be the latest.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextIntent(final Activity from) {
        // Peeks first so the intent is taken only once it exists; getNextStartedActivity then
        // removes it from the queue.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private JSONObject ahOrder(String orderNo) {
        // Holds the lock on the state object for the whole scan, so the orders array is read in
        // one pass.
        synchronized (server.state()) {
            for (int i = 0; i < server.state().optJSONArray("ah_orders").length(); i++) {
                JSONObject o = server.state().optJSONArray("ah_orders").optJSONObject(i);
                if (orderNo.equals(o.optString("order_no"))) {
                    return o;
                }
            }
        }
        // An order missing from ah_orders fails the test with its number.
        throw new AssertionError("no order " + orderNo);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
