/*
 * Checks the knowledge-base screen reached from the home grid: it logs in through LoginActivity,
 * clicks tile 5 in the home_otherType grid, and builds KnowledgeActivity from the intent that
 * click starts. The tests then compare the screen against the server's data for tags, paging,
 * search and opening an article in a web activity, retry a page that failed to load, and check the
 * empty state. Simulated scrolls first lay the window out at a fixed 480 by 800 so the list has
 * child views, then report the scroll as idle, and titles are read from the adapter inside the
 * list's header wrapper.
 */
package com.obbetia.engineer.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.knowledge.KnowledgeItem;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.knowledge.KnowledgeActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckWEB;
import com.obbetia.engineer.ui.view.LableLinearLayout;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The knowledge base from the home tile: the server's tags and pages, search, and an article as a web page. */
public class KnowledgeTest extends AppTestBase {

    @Test
    public void tagsPagesSearchAndAnArticleComeFromTheServer() {
        KnowledgeActivity screen = openKnowledgeFromHome();
        final LableLinearLayout tags = (LableLinearLayout) screen.findViewById(R.id.data_linear_content);
        // Waiting for the last tag ensures the whole tag set has arrived before comparing the full
        // order.
        waitUntil(() -> texts(tags).contains("安全规范"));
        assertEquals(Arrays.asList("空调", "油烟机", "洗衣机", "冰箱", "热水器", "安全规范"), texts(tags));
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.knowledge_listview)).getRefreshableView();
        // The first page holds 10 articles; scrolling to the end brings the total to 12.
        waitUntil(() -> titles(list).size() == 10);
        assertEquals("空调清洗标准流程", titles(list).get(0));

        scrollToEnd(screen, list);
        waitUntil(() -> titles(list).size() == 12);
        assertEquals("热水器漏电保护", titles(list).get(11));

        // The search field gets its text only after a touch down on the search bar.
        screen.findViewById(R.id.ll_search_bg).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ((EditText) screen.findViewById(R.id.search_text)).setText("冰箱");
        waitUntil(() -> titles(list).equals(Arrays.asList("冰箱不制冷维修", "冰箱结霜过多处理")));

        layout(screen);
        // Layout must run first so the list has child views to click.
        list.getChildAt(1).performClick();
        Intent web = nextStarted();
        assertEquals(UserGoodsCheckWEB.class.getName(), web.getComponent().getClassName());
        // The article URL is the server URL followed by knowledge/10.html, and the web screen
        // loads exactly that URL.
        assertEquals(server.url() + "knowledge/10.html", web.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(UserGoodsCheckWEB.class, web).setup().get();
        assertEquals(server.url() + "knowledge/10.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Cancelling the search restores the first page of 10 articles.
        screen.findViewById(R.id.search_cancel_button).performClick();
        waitUntil(() -> titles(list).size() == 10);
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainByTheNextScroll() {
        KnowledgeActivity screen = openKnowledgeFromHome();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.knowledge_listview)).getRefreshableView();
        waitUntil(() -> titles(list).size() == 10);
        // A services path that does not exist makes the page-2 request fail; after restoring the
        // URL, the next scroll must fetch the missing page.
        PlatformConfig.setValue("SERVICES_URL", server.url() + "gone/");
        scrollToEnd(screen, list);
        waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
        PlatformConfig.setValue("SERVICES_URL", server.url());
        scrollToEnd(screen, list);
        waitUntil(() -> titles(list).size() == 12);
    }

    @Test
    public void anEmptyKnowledgeBaseShowsTheNoDataMessage() throws Exception {
        synchronized (server.state()) {
            // The knowledge list is emptied under the state lock before the screen is opened, so
            // its first load sees no items.
            server.state().put("knowledge", new JSONArray());
        }
        KnowledgeActivity screen = openKnowledgeFromHome();
        // No titles and a visible no-data message are checked only after this message arrives.
        awaitMessage(1610612737);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.knowledge_listview)).getRefreshableView();
        assertTrue(titles(list).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data_msg).getVisibility());
    }

    private KnowledgeActivity openKnowledgeFromHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // A one-element array lets the lambda store the started intent while still capturing an
        // effectively final variable.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        SecondMainActivity home = Robolectric.buildActivity(SecondMainActivity.class, next[0]).setup().get();
        GridView other = (GridView) home.findViewById(R.id.home_otherType);
        // Clicks every item with id 5; the loop does not stop at the first match.
        for (int i = 0; i < other.getAdapter().getCount(); i++) {
            if (((GridViewIcon) other.getAdapter().getItem(i)).getId() == 5) {
                other.performItemClick(null, i, i);
            }
        }
        Intent intent = nextStarted();
        return Robolectric.buildActivity(KnowledgeActivity.class, intent).setup().get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** the list comes to rest at its end, as after a fling to the bottom */
    private static void scrollToEnd(Activity screen, ListView list) {
        layout(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((AbsListView.OnScrollListener) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void layout(Activity screen) {
        // Measures and lays out the decor view at an exact 480 by 800, then idles the main looper
        // so posted work runs.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action) {
        long t = SystemClock.uptimeMillis();
        // Builds a touch event at (10, 10) with down and event time both set to now and no meta
        // state.
        return MotionEvent.obtain(t, t, action, 10, 10, 0);
    }

    private static List<String> titles(ListView list) {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it leaves out header and
        // footer rows, and each item is read as a KnowledgeItem.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((KnowledgeItem) adapter.getItem(i)).getMainTitle());
        }
        return out;
    }

    /**
     * Collects the texts of TextViews depth-first in child order, descending into nested groups.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            }
        }
        return out;
    }
}
