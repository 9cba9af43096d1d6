/*
 * Shared steps for the install/repair tests: log in as one fixed worker, open screens from the
 * home grid, and reach an order's detail from the my-orders or history list. It also provides
 * static helpers to find the latest dialog, read a pull-to-refresh list, unwrap its adapter and
 * list the order ids in a list. Each navigation step builds the next activity from the intent the
 * previous one started and waits for its first data before returning. The tests can therefore go
 * on at once.
 */
package com.obbetia.engineer.repair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.repair.OrderHistoryActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps of the install/repair tests: lina (INSTALL,REPAIR) logs in and walks the app's own screens. */
abstract class RepairTestBase extends AppTestBase {

    protected SecondMainActivity login() {
        // The base login returns a general activity type. For this user it must be the
        // `SecondMainActivity` home, otherwise the cast fails.
        return (SecondMainActivity) login("lina", "654321");
    }

    /** home, first tile of a grid (for lina the install/repair line), then the screen it starts */
    protected <T extends Activity> T openFromHome(int gridId, Class<T> screen) {
        SecondMainActivity home = login();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(gridId);
        // Taps position 0 of the grid. `started` then checks that the tile launched the requested
        // screen and yields its intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return Robolectric.buildActivity(screen, started(home, screen)).setup().get();
    }

    protected OrderListActivity openOrderList() {
        OrderListActivity list = openFromHome(R.id.home_classType, OrderListActivity.class);
        ListView competition = list(list, R.id.comp_order_list);
        // A non-empty competition list means the first load has finished.
        waitUntil(() -> !ids(competition).isEmpty());
        return list;
    }

    /** the detail of one of lina's orders in hand (my orders tab) or finished (history) */
    protected OrderDetailActivity openDetail(String orderId, boolean finished) {
        Activity from;
        ListView rows;
        // Finished orders are reached through history and others through the my-orders tab. The
        // way a row is tapped differs in the same way below.
        if (finished) {
            from = openFromHome(R.id.home_historyType, OrderHistoryActivity.class);
            rows = list(from, R.id.order_history_pull_view);
        } else {
            from = openOrderList();
            from.findViewById(R.id.tab_my_order).performClick();
            rows = list(from, R.id.comp_myorder_list);
        }
        waitUntil(() -> ids(rows).contains(orderId));
        int pos = ids(rows).indexOf(orderId);
        View row = adapter(rows).getView(pos, null, rows);
        if (finished) {
            // History rows react to a click on their inner wrapper view, not to an item click on
            // the list.
            row.findViewById(R.id.ll_item_wrap).performClick();
        } else {
            rows.performItemClick(row, pos, pos);
        }
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                started(from, OrderDetailActivity.class)).setup().get();
        // A non-empty status text means the detail has loaded from the server.
        waitUntil(() -> !text(detail, R.id.status_tv).isEmpty());
        return detail;
    }

    /** the latest dialog, once it is showing */
    protected static Dialog showing(Class<? extends Dialog> type) {
        // The latest dialog can be an older one or already closed, so the type and the showing
        // state are both checked on each poll.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean showsDialog(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // A dialog's context can wrap its activity in one or more `ContextWrapper`s.
            // Unwrapping stops at the screen or at the first context that is not a wrapper.
            while (c != screen && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == screen && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static ListView list(Activity screen, int id) {
        // The ids name `PullToRefreshListView`s; the actual `ListView` is inside.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    protected static ListAdapter adapter(ListView listView) {
        ListAdapter a = listView.getAdapter();
        // A `ListView` with headers or footers wraps its adapter in a `HeaderViewListAdapter`.
        // Unwrapping makes positions count data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static List<String> ids(ListView listView) {
        List<String> ids = new ArrayList<String>();
        ListAdapter a = adapter(listView);
        for (int i = 0; i < a.getCount(); i++) {
            // Every item must be an `OrderBean`; anything else fails the cast.
            ids.add(((OrderBean) a.getItem(i)).getOrderId());
        }
        return ids;
    }

    protected static List<String> ids(String... ids) {
        // Returns a fixed-size list. `List.equals` compares it with the `ArrayList` from
        // `ids(ListView)` element by element.
        return Arrays.asList(ids);
    }
}
