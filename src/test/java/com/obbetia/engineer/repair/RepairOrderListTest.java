package com.obbetia.engineer.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.repair.OrderHistoryActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Install/repair orders: grab from the competition tab, my orders, history. */
public class RepairOrderListTest extends AppTestBase {

    @Test
    public void grabbedOrderLeavesCompetitionAndShowsUnderMyOrders() {
        OrderListActivity list = openOrderList();
        ListView competition = list(list, R.id.comp_order_list);
        assertEquals(ids("3002", "3001", "3003"), ids(competition));

        grab(competition, "3002");
        waitUntil(() -> !ids(competition).contains("3002"));
        assertEquals("抢单成功", lastToast());
        assertFalse("no IXI tip dialog on a repair grab", showsDialog(list));
        assertEquals("1002", server.order("3002").optString("worker_id"));
        assertEquals("SEND", server.order("3002").optString("order_status"));

        list.findViewById(R.id.tab_my_order).performClick();
        ListView mine = list(list, R.id.comp_myorder_list);
        waitUntil(() -> ids(mine).contains("3002"));
        assertEquals(ids("3002", "3005", "3004"), ids(mine));

        clickRow(mine, "3002");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra("orderId"));
    }

    @Test
    public void orderTakenByAnotherWorkerCannotBeGrabbed() throws Exception {
        OrderListActivity list = openOrderList();
        ListView competition = list(list, R.id.comp_order_list);
        synchronized (server.state()) {
            server.order("3001").put("worker_id", "1003");
            server.order("3001").put("order_status", "SEND");
        }
        grab(competition, "3001");
        waitUntil(() -> "订单已被抢".equals(lastToast()));
        assertEquals("1003", server.order("3001").optString("worker_id"));
        assertTrue(ids(competition).contains("3001"));
    }

    @Test
    public void historyListsOnlyFinishedOrders() {
        SecondMainActivity home = login();
        clickTile(home, R.id.home_historyType);
        Intent next = shadowOf(home).getNextStartedActivity();
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class, next).setup().get();
        ListView rows = list(history, R.id.order_history_pull_view);
        waitUntil(() -> !ids(rows).isEmpty());
        assertEquals(ids("3007", "3008", "3006"), ids(rows));
    }

    // ---- steps

    private SecondMainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("lina");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SecondMainActivity.class, next).setup().get();
    }

    /** the first tile of a home grid (for lina: the install/repair line) */
    private static void clickTile(SecondMainActivity home, int gridId) {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private OrderListActivity openOrderList() {
        SecondMainActivity home = login();
        clickTile(home, R.id.home_classType);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
        ListView competition = list(list, R.id.comp_order_list);
        waitUntil(() -> !ids(competition).isEmpty());
        return list;
    }

    /** taps the row's grab button (as a user can: only when enabled) and confirms in the dialog */
    private static void grab(ListView listView, String orderId) {
        int pos = ids(listView).indexOf(orderId);
        View row = adapter(listView).getView(pos, null, listView);
        Button button = (Button) row.findViewById(R.id.getorder_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void clickRow(ListView listView, String orderId) {
        int pos = ids(listView).indexOf(orderId);
        listView.performItemClick(adapter(listView).getView(pos, null, listView), pos, pos);
    }

    private static boolean showsDialog(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != screen && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == screen && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static ListAdapter adapter(ListView listView) {
        ListAdapter a = listView.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<String> ids(ListView listView) {
        List<String> ids = new ArrayList<String>();
        ListAdapter a = adapter(listView);
        for (int i = 0; i < a.getCount(); i++) {
            ids.add(((OrderBean) a.getItem(i)).getOrderId());
        }
        return ids;
    }

    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<String>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }
}
