/*
 * Robolectric tests that log in, open the income or ratings screen from the profile, and check
 * what those screens show as the local server answers. Each test reaches its screen through the
 * login, the home avatar and a profile row. Answers arrive asynchronously, so the tests poll views
 * with waitUntil. The paging test first adds rows to the server's shared JSON state under its
 * lock. It then points SERVICES_URL at an unreachable port and back, to show that a failed page is
 * asked for again. Helpers unwrap the list adapter so that row counts leave out the paging footer.
 */
package com.obbetia.engineer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.user.UserAppraiseListActivity;
import com.obbetia.engineer.ui.user.UserIncomeListActivity;
import com.obbetia.engineer.ui.user.info.AccountActivity;
import com.obbetia.engineer.ui.view.RatingBarView;
import com.obbetia.engineer.ui.view.SelectEditText;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Income per business and period, and the customers' ratings, opened from the profile. */
public class IncomeAndRatingsTest extends AppTestBase {

    @Test
    public void incomeTotalsEqualTheStandInsSumsForThePeriod() {
        // The income screen starts on the today period, so the first total covers only today's two
        // IXI rows: 140 + 20 = 160.
        final UserIncomeListActivity income = open("zhangwei", "123456", R.id.user_total_layout);
        // worker 1001's IXI income: 140 + 20 today, 180 ten days ago, 100 120 days ago; warranty 199 50 days ago
        waitForTotal(income, "¥160.00");
        income.findViewById(R.id.user_income_radio_btn_month).performClick();
        // Month also takes in the row from ten days ago: 160 + 180 = 340.
        waitForTotal(income, "¥340.00");
        income.findViewById(R.id.user_income_radio_btn_year).performClick();
        // Year adds the row from 120 days back: 340 + 100 = 440. The warranty row is left out
        // while IXI is the picked business.
        waitForTotal(income, "¥440.00");

        // rows newest first, a date header over the first row of each day; an IXI row opens its order
        ListAdapter rows = rows(list(income));
        // There are four rows, one for each IXI income within the year: two from today, one from
        // ten days ago and one from 120 days ago.
        assertEquals(4, rows.getCount());
        View first = rows.getView(0, null, list(income)), second = rows.getView(1, null, list(income));
        View third = rows.getView(2, null, list(income));
        // Locale.US keeps the formatted date in ASCII digits whatever the default locale is. The
        // first row's header must read today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), ((TextView) first.findViewById(R.id.user_income_time)).getText().toString());
        // The second row falls on the same day as the first, so its date header is hidden. The
        // third row starts a new day and shows one.
        assertEquals(View.GONE, second.findViewById(R.id.user_income_time_content).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.user_income_time_content).getVisibility());
        assertEquals("IXI202401017", ((TextView) third.findViewById(R.id.user_income_item_number)).getText().toString());
        // Robolectric records the started Intent instead of launching the order screen, so the
        // test reads it back from the shadow.
        third.findViewById(R.id.user_income_content).performClick();
        Intent detail = shadowOf(income).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the order id, which is not the row number shown on screen.
        assertEquals("2017", detail.getStringExtra("orderId"));

        // another business: its rows, and the period goes back to today with its total
        pickBusiness(income, 2);
        // Picking business 2 reloads the list. It holds one row, the warranty income from 50 days
        // ago.
        waitUntil(() -> rows(list(income)).getCount() == 1);
        assertTrue(((RadioButton) income.findViewById(R.id.user_income_radio_btn_today)).isChecked());
        // There is no warranty income today, so the total is zero.
        waitForTotal(income, "¥0.00");
        income.findViewById(R.id.user_income_radio_btn_quarter).performClick();
        // The quarter period reaches back past 50 days, so it includes the 199 row.
        waitForTotal(income, "¥199.00");
    }

    @Test
    public void ratingsListShowsTheirCountAndAverage() {
        // The ratings row of the profile opens the ratings list.
        final UserAppraiseListActivity ratings = open("lina", "654321", R.id.user_ratingbar_layout);
        final TextView count = (TextView) ratings.findViewById(R.id.user_appraise_person_size);
        // lina's two ratings: 5 and 4 stars
        waitUntil(() -> count.getText().toString().equals("共2人评价"));
        assertEquals("全部评价(2)", ((TextView) ratings.findViewById(R.id.user_appraise_list_size)).getText().toString());
        // The average of 5 and 4 is 4.5, and the header bar shows 5 full stars.
        assertEquals(5, ((RatingBarView) ratings.findViewById(R.id.user_appraise_list_ratingbar)).getFullCount());
        // getRefreshableView returns the inner ListView that the pull wrapper holds.
        ListView list = ((PullToRefreshListView) ratings.findViewById(R.id.user_appraise_listview)).getRefreshableView();
        assertEquals(2, rows(list).getCount());
        // Row 0 is the newest rating, the 4-star one.
        View newest = rows(list).getView(0, null, list);
        assertEquals("13722223101", ((TextView) newest.findViewById(R.id.user_appraise_list_item_phone)).getText().toString());
        assertEquals(4, ((RatingBarView) newest.findViewById(R.id.user_appraise_list_item_ratingbar)).getFullCount());
    }

    @Test
    public void aNextPageThatFailedComesWhenAskedAgain() throws Exception {
        // twelve more ratings, IXI incomes and orders of worker 1002, older than the seeded ones
        for (String rows : new String[]{"appraisals", "income", "repair_orders"}) {
            // The server thread reads this same state object, so the rows are added under its
            // lock.
            synchronized (server.state()) {
                JSONArray list = server.state().getJSONArray(rows);
                for (int i = 0; i < 12; i++) {
                    // Each copy clones row 0 through its JSON text, so the seeded row stays
                    // unchanged. The copy is then moved to worker 1002 and given an early date in
                    // both date fields.
                    list.put(new JSONObject(list.getJSONObject(0).toString()).put("worker_id", "1002").put("create_time", "2020-01-01").put("pay_time", "2020-01-01"));
                }
            }
        }
        // lina is worker 1002, so the twelve copies join her lists.
        Activity home = login("lina", "654321");
        home.findViewById(R.id.iv_icon).performClick();
        Activity me = next(home);
        me.findViewById(R.id.user_ratingbar_layout).performClick();
        // Ratings end at 2 seeded + 12 copies = 14. The third argument is the message code the
        // screen posts when a page request fails.
        nextPageAfterFailure(next(me), R.id.user_appraise_listview, 1073741842, 14);
        me.findViewById(R.id.user_total_layout).performClick();
        // Income settles at 12, which is only the added copies.
        nextPageAfterFailure(next(me), R.id.user_income_listview, 1073741838, 12);
        // AccountActivity is built directly, not reached by taps. Its 17 orders are the twelve
        // copies plus five it already lists.
        nextPageAfterFailure(Robolectric.buildActivity(AccountActivity.class).setup().get(), R.id.listview, 1073741854, 17);
    }

    /** the first page of ten rows shows; the next one fails while the server is out of reach, then comes at the next scroll */
    private void nextPageAfterFailure(Activity screen, int pullId, int failure, int total) {
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(pullId);
        ListView list = pull.getRefreshableView();
        // A page holds ten rows, so a full first page lets paging go on.
        waitUntil(() -> rows(list).getCount() == 10);
        // Nothing listens on port 1 of the loopback address, so the next page's request fails.
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:1/");
        scrollToEnd(pull);
        // The real address is put back only after the failure code arrives, so the retry cannot
        // overlap the failed call.
        awaitMessage(failure);
        PlatformConfig.setValue("SERVICES_URL", server.url());
        // A second scroll to the end must ask again; the page that failed is not skipped.
        scrollToEnd(pull);
        waitUntil(() -> rows(list).getCount() == total);
    }

    /**
     * The result is cast to whatever type the caller assigns it to, so a screen of the wrong type
     * fails at that assignment.
     */
    private <T extends Activity> T open(String uname, String password, int row) {
        Activity home = login(uname, password);
        home.findViewById(R.id.iv_icon).performClick();
        Activity me = next(home);
        me.findViewById(row).performClick();
        return next(me);
    }

    private static ListView list(Activity income) {
        return ((PullToRefreshListView) income.findViewById(R.id.user_income_listview)).getRefreshableView();
    }

    /** the list's own rows, without the paging footer */
    private static ListAdapter rows(ListView list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter once a footer is added, and
        // this cast relies on that wrapper being there.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void waitForTotal(Activity income, final String expected) {
        final TextView total = (TextView) income.findViewById(R.id.user_income_totalIncome);
        waitUntil(() -> total.getText().toString().equals(expected));
    }

    /** opens the business selector by its arrow and picks a line (0 IXI, 1 repair, 2 warranty) */
    private static void pickBusiness(Activity income, int position) {
        SelectEditText select = (SelectEditText) income.findViewById(R.id.selectText);
        // The touch lands two pixels inside the right padding, where the arrow sits, at
        // mid-height. Only an ACTION_UP event is sent.
        float x = select.getWidth() - select.getPaddingRight() - 2;
        select.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, select.getHeight() / 2f, 0));
        // The selector's list is found in the latest PopupWindow that Robolectric recorded.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.id_listview);
        assertNotNull(popup);
        // The position is passed as the item id as well.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, position);
    }
}
