/*
 * Checks the install/repair order list and history screens for a logged-in worker: row order,
 * grabbing from the competition tab, and opening an order. It also checks row recycling in
 * `OrderListAdapter`, and paging and pull-to-refresh when the server refuses or fails. Rows are
 * read through the base class's `ids` and `adapter`, which unwrap header adapters. Seeded extra
 * orders are JSON copies of existing ones with new `order_detail_id` values, added to
 * `repair_orders` under the state lock. `answerEvery` switches every later server reply to one
 * fixed answer, so the tests use it only at the end of a test.
 */
package com.obbetia.engineer.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.ui.adapter.OrderListAdapter;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.repair.OrderHistoryActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.view.NewOrderDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Install/repair orders: grab from the competition tab, my orders, history. */
public class RepairOrderListTest extends RepairTestBase {

    @Test
    public void grabbedOrderLeavesCompetitionAndShowsUnderMyOrders() {
        OrderListActivity list = openOrderList();
        ListView competition = list(list, R.id.comp_order_list);
        // Expected order of the competition rows as the fake server returns them.
        assertEquals(ids("3002", "3001", "3003"), ids(competition));

        grab(competition, "3002");
        waitUntil(() -> !ids(competition).contains("3002"));
        assertEquals("抢单成功", lastToast());
        // `showsDialog` looks only for dialogs that belong to the list screen.
        assertFalse("no IXI tip dialog on a repair grab", showsDialog(list));
        // After the grab the order holds the grabbing worker's id 1002 and status SEND.
        assertEquals("1002", server.order("3002").optString("worker_id"));
        assertEquals("SEND", server.order("3002").optString("order_status"));

        list.findViewById(R.id.tab_my_order).performClick();
        ListView mine = list(list, R.id.comp_myorder_list);
        // The my-orders tab loads its own list after the switch, so the test waits until the
        // grabbed order appears there.
        waitUntil(() -> ids(mine).contains("3002"));
        assertEquals(ids("3002", "3005", "3004"), ids(mine));

        int pos = ids(mine).indexOf("3002");
        // An item click on a row of my orders starts the detail screen with the order id as
        // "orderId".
        mine.performItemClick(adapter(mine).getView(pos, null, mine), pos, pos);
        assertEquals("3002", started(list, OrderDetailActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void orderTakenByAnotherWorkerCannotBeGrabbed() throws Exception {
        OrderListActivity list = openOrderList();
        ListView competition = list(list, R.id.comp_order_list);
        // The order is given to another worker after the list has loaded. The row still offers the
        // grab, but the server refuses it.
        synchronized (server.state()) {
            server.order("3001").put("worker_id", "1003");
            server.order("3001").put("order_status", "SEND");
        }
        grab(competition, "3001");
        waitUntil(() -> "订单已被抢".equals(lastToast()));
        assertEquals("1003", server.order("3001").optString("worker_id"));
        // A refused grab leaves the row in the competition list.
        assertTrue(ids(competition).contains("3001"));
    }

    @Test
    public void aRowThatShowedAnOrderInHandOffersTheGrabOfTheOpenOrderBoundToItNext() {
        OrderListActivity list = openOrderList();
        ListView competition = list(list, R.id.comp_order_list);
        list.findViewById(R.id.tab_my_order).performClick();
        ListView mine = list(list, R.id.comp_myorder_list);
        waitUntil(() -> !ids(mine).isEmpty());
        // A standalone adapter gets an order in hand at position 0 and an open order at position
        // 1.
        OrderListAdapter rows = new OrderListAdapter(list, new ArrayList<OrderBean>(Arrays.asList(
                (OrderBean) adapter(mine).getItem(0), (OrderBean) adapter(competition).getItem(0))));
        rows.setShowReceive(true);
        // The view of row 0 is passed as `convertView` for row 1. The grab button must come out
        // enabled and labelled for the open order, not keep row 0's state.
        Button button = (Button) rows.getView(1, rows.getView(0, null, competition), competition).findViewById(R.id.getorder_btn);
        assertTrue(button.isEnabled());
        assertEquals("抢单", button.getText().toString());
    }

    @Test
    public void refusedListLoadsEndTheirIndicatorsAndTheirPageComesAtTheNextScroll() throws Exception {
        OrderListActivity list = openOrderList();
        list.findViewById(R.id.tab_my_order).performClick();
        waitUntil(() -> !ids(list(list, R.id.comp_myorder_list)).isEmpty());
        // with ten more orders in each list, the next page refused once comes at the scroll after
        synchronized (server.state()) {
            for (int i = 0; i < 20; i++) {
                // i 0–9 copy 3001 into the competition list and i 10–19 copy 3004 into my orders,
                // with ids "390" to "3919".
                server.state().getJSONArray("repair_orders").put(new JSONObject(server.order(i < 10 ? "3001" : "3004").toString()).put("order_detail_id", "39" + i));
            }
        }
        for (int id : new int[]{R.id.comp_order_list, R.id.comp_myorder_list}) {
            PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(id);
            int shown = ids(pull.getRefreshableView()).size();
            // One more page is expected to double the rows, for example 3 → 6 for the competition
            // list.
            nextPageRefusedThenLoaded(pull, () -> ids(pull.getRefreshableView()).size() == 2 * shown);
        }
        // From here every reply is the busy answer. A pull-down on each list must stop refreshing
        // and show the busy toast.
        answerEvery(BUSY);
        for (int id : new int[]{R.id.comp_order_list, R.id.comp_myorder_list}) {
            PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(id);
            pullDown(pull);
            waitUntil(() -> !pull.isPullRefreshing());
            assertEquals("系统繁忙", lastToast());
        }
    }

    @Test
    public void historyListsOnlyFinishedOrders() throws Exception {
        OrderHistoryActivity history = openFromHome(R.id.home_historyType, OrderHistoryActivity.class);
        ListView rows = list(history, R.id.order_history_pull_view);
        waitUntil(() -> !ids(rows).isEmpty());
        // Only finished orders appear, in this order.
        assertEquals(ids("3007", "3008", "3006"), ids(rows));

        // a refused refresh, then one the network fails, each end the pull and keep the rows
        PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.order_history_pull_view);
        for (String answer : new String[]{BUSY, null}) {
            // `null` makes the next replies fail at the network level; BUSY is a refusal from the
            // server.
            answerEvery(answer);
            pullDown(pull);
            waitUntil(() -> !pull.isPullRefreshing());
            assertEquals(ids("3007", "3008", "3006"), ids(rows));
        }

        // with ten more finished orders, the next page refused once comes at the scroll after
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) {
                // Ten copies of 3007 with ids "3900" to "3909" give the next history page.
                server.state().getJSONArray("repair_orders").put(new JSONObject(server.order("3007").toString()).put("order_detail_id", "390" + i));
            }
        }
        // The three rows must become six after the refused and then successful page load.
        nextPageRefusedThenLoaded(pull, () -> ids(rows).size() == 6);
    }

    /** taps the row's grab button (as a user can: only when enabled) and confirms in the dialog */
    private static void grab(ListView listView, String orderId) {
        // The row view is built fresh from the adapter at the order's position, with nothing
        // recycled.
        View row = adapter(listView).getView(ids(listView).indexOf(orderId), null, listView);
        Button button = (Button) row.findViewById(R.id.getorder_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        button.performClick();
        Dialog dialog = showing(NewOrderDialog.class);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The confirm dialog must close right after OK, before the grab's reply arrives.
        assertFalse(dialog.isShowing());
    }
}
