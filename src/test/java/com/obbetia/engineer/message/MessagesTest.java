/*
 * Checks the message screen that the home's message tile opens, and how pushes reach the screens.
 * Pushes are delivered through the push agent as UMessage objects carrying "msgtype" and "id"
 * extras and the text as custom, which is the form the app reads. List contents are read through
 * the adapter wrapped inside the pull-to-refresh list. Row views are read only after the window
 * has been given a fixed layout. Server state is read and edited inside blocks synchronized on
 * server.state(). Starts are taken from the application-wide shadow, so a screen opened from any
 * activity or from the push handler is seen.
 */
package com.obbetia.engineer.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.obbetia.engineer.bean.message.MessageItem;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.message.MyMessageInfo;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.user.UserAppraiseListActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The worker's messages from the home tile, and pushes shown on the live screen or tapped in the notification. */
public class MessagesTest extends AppTestBase {

    /**
     * The first page holds 10 rows, newest first. Tapping an unread row marks it read on the
     * server and opens its detail. Scrolling to the end loads the remaining 2.
     */
    @Test
    public void theListShowsTheServersMessagesAndTappingAnUnreadOneMarksItReadAndOpensIt() throws Exception {
        MyMessageActivity screen = openMessages(loginToHome());
        ListView list = listOf(screen);
        waitUntil(() -> ids(list).size() == 10);
        assertEquals("newest first", "6002", ids(list).get(0));

        // The row shows the message content followed by a suffix. The detail screen below shows
        // the content alone.
        TextView row = rowText(screen, list, ids(list).indexOf("6012"));
        assertEquals("新版本2.1.0已发布,显示", row.getText().toString());
        row.performClick();
        // Awaited so that the mark-read request has been answered before the server state is
        // checked.
        awaitMessage(1342177283);
        JSONObject stored = stored("6012");
        assertTrue("read on the server", stored.getBoolean("is_read"));
        Intent opened = nextStarted();
        assertEquals(MyMessageInfo.class.getName(), opened.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(MyMessageInfo.class, opened).setup().get();
        assertEquals("版本更新", textOf(info, R.id.message_info_title));
        assertEquals("新版本2.1.0已发布", textOf(info, R.id.message_info_content));
        // The detail date is the server's create_time string unchanged.
        assertEquals(stored.getString("create_time"), textOf(info, R.id.message_info_date));

        scrollToEnd(screen, list);
        // Loading the next page appends rows, which brings the total from 10 to 12.
        waitUntil(() -> ids(list).size() == 12);
        assertEquals("oldest last", "6010", ids(list).get(11));
    }

    /**
     * A failed first load or load-more must end its indicators and must not skip a page. The next
     * pull or scroll then fetches the same page again.
     */
    @Test
    public void aFailedLoadEndsItsIndicatorsAndThePullThatFollowsLoadsTheSamePage() {
        SecondMainActivity home = loginToHome();
        // Pointing the services URL at a path under the server that does not exist makes the
        // message requests fail.
        PlatformConfig.setValue("SERVICES_URL", server.url() + "gone/");
        MyMessageActivity screen = openMessages(home);
        waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.my_msg_listview);
        // After the failure the list is still visible, so it can be pulled again.
        assertEquals("shown to be pulled again", View.VISIBLE, pull.getVisibility());
        PlatformConfig.setValue("SERVICES_URL", server.url());
        // Laid out first so that the pull gesture acts on a measured view.
        layout(screen);
        pullDown(pull);
        ListView list = listOf(screen);
        waitUntil(() -> ids(list).size() == 10);

        PlatformConfig.setValue("SERVICES_URL", server.url() + "gone/");
        ShadowToast.reset();
        scrollToEnd(screen, list);
        // The toast is reset before this point, so this waits for a toast from the failed
        // load-more and not one from the first load.
        waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
        PlatformConfig.setValue("SERVICES_URL", server.url());
        scrollToEnd(screen, list);
        // The retry brings the total to 12, not more, so the failed page was requested again
        // instead of being counted as loaded.
        waitUntil(() -> ids(list).size() == 12);
    }

    /**
     * Order messages carry their order id to OrderDetailActivity. Reward messages pass the whole
     * MessageItem as "msg". A pushed banner on the list screen behaves the same way through its
     * button.
     */
    @Test
    public void orderMessagesOpenTheOrderAndRewardsTheirTextFromTheListAndFromTheBanner() {
        MyMessageActivity screen = openMessages(loginToHome());
        ListView list = listOf(screen);
        waitUntil(() -> ids(list).size() == 10);

        rowText(screen, list, ids(list).indexOf("6009")).performClick();
        // Message 6009 refers to order 2004.
        assertOpened(OrderDetailActivity.class, "2004");
        rowText(screen, list, ids(list).indexOf("6007")).performClick();
        assertEquals("奖励金到账", ((MessageItem) nextStarted().getSerializableExtra("msg")).getTitle());

        push("ORDER_MSG", "2004", "订单IXI202401004预约时间已确认");
        screen.findViewById(R.id.title_toast_button).performClick();
        assertOpened(OrderDetailActivity.class, "2004");
        // A reward push has an empty id. Its banner button opens the message list with no orderId
        // extra.
        push("REWARD_MSG", "", "本月好评奖励金50元已到账");
        screen.findViewById(R.id.title_toast_button).performClick();
        assertOpened(MyMessageActivity.class, null);
    }

    /**
     * A system push received while the home is in front shows its text in the title banner. The
     * banner button opens the message list.
     */
    @Test
    public void aPushedSystemMessageShowsItsBannerOnTheCurrentScreen() {
        SecondMainActivity home = loginToHome();
        push("SYSTEM_MSG", "", "系统公告：今晚22点系统维护");

        assertEquals(View.VISIBLE, home.findViewById(R.id.title_toast_layout).getVisibility());
        assertEquals("系统公告：今晚22点系统维护", textOf(home, R.id.title_toast_textview));
        home.findViewById(R.id.title_toast_button).performClick();
        assertOpened(MyMessageActivity.class, null);
    }

    /**
     * A push while the list is open reloads it from the server. A screen without a banner still
     * keeps the push in UserContext.
     */
    @Test
    public void aPushReloadsTheMessageListOnTopAndIsKeptByAScreenWithoutBanner() throws Exception {
        MyMessageActivity screen = openMessages(loginToHome());
        ListView list = listOf(screen);
        waitUntil(() -> ids(list).size() == 10);
        // The created time is the date part (the first 10 characters) of 6002's create_time
        // followed by 23:59:59. It therefore sorts at or after 6002, which is the newest seed
        // message, and should come first after the reload.
        JSONObject added = new JSONObject().put("id", "6100").put("worker_id", "1001").put("ex_id", "")
                .put("ex_type", "SYSTEM_MSG").put("title", "停电通知").put("content", "明日9点停电")
                .put("is_read", false).put("create_time", stored("6002").getString("create_time").substring(0, 10) + " 23:59:59");
        synchronized (server.state()) {
            server.state().getJSONArray("messages").put(added);
        }
        push("SYSTEM_MSG", "", "停电通知");
        // The reload is asynchronous, so the test polls until the added message heads the list.
        waitUntil(() -> "6100".equals(ids(list).get(0)));

        rowText(screen, list, 0).performClick();
        // MyMessageInfo becomes the screen in front. It has no title banner for the next push.
        Robolectric.buildActivity(MyMessageInfo.class, nextStarted()).setup();
        // Cleared first so that the check below sees only the push made while the detail screen is
        // in front.
        UserContext.setPushMsg(null);
        push("SYSTEM_MSG", "", "明日9点停电");
        assertArrayEquals(new String[]{"SYSTEM_MSG", "", "明日9点停电"}, UserContext.getPushMsg());
        // Reset again, because the value is held through static UserContext calls and would
        // otherwise remain after this test.
        UserContext.setPushMsg(null);
    }

    /**
     * A notification tapped while logged out opens login, which then opens the screen the push
     * points to. Once logged in, a tapped notification opens its screen directly.
     */
    @Test
    public void aNotificationTappedWhileLoggedOutLeadsThroughLoginToItsScreen() {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(message("APPRISE_MSG", "2017", "用户罗琦给了您5星好评"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Intent after = logIn(login);
        assertEquals(UserAppraiseListActivity.class.getName(), after.getComponent().getClassName());
        // The login screen finishes after starting the push's screen, as it would after starting
        // the home.
        assertTrue(login.isFinishing());

        // The session from the login above is still in place, so this tap opens the order detail
        // without passing through login.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(message("ORDER_MSG", "2004", "订单IXI202401004预约时间已确认"));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(OrderDetailActivity.class, "2004");
    }

    /**
     * Builds the home from whatever screen the login started, without checking its class. goHome
     * in LoginHomeTest does check it.
     */
    private SecondMainActivity loginToHome() {
        Intent home = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
        return Robolectric.buildActivity(SecondMainActivity.class, home).setup().get();
    }

    /** types the seed account zhangwei into the login screen and returns the screen it starts */
    private static Intent logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // A one-element array lets the lambda keep the intent that it consumes while polling.
        final Intent[] next = new Intent[1];
        // Each nextStarted call takes the pending start off the shadow, so the intent is kept at
        // the moment it is first non-null.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * Finds the message tile by its GridViewIcon id, which is 4, and not by its name or position.
     */
    private static MyMessageActivity openMessages(SecondMainActivity home) {
        GridView other = (GridView) home.findViewById(R.id.home_otherType);
        for (int i = 0; i < other.getAdapter().getCount(); i++) {
            if (((GridViewIcon) other.getAdapter().getItem(i)).getId() == 4) {
                // No child view is passed. The click listener is expected to use only the
                // position.
                other.performItemClick(null, i, i);
            }
        }
        // Fails with a null intent if no tile with id 4 exists, because nothing would have been
        // started.
        return Robolectric.buildActivity(MyMessageActivity.class, nextStarted()).setup().get();
    }

    /** hands a push to the push agent, as the push service does, and lets it reach the screens */
    private static void push(String type, String id, String text) {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(message(type, id, text));
        // The push agent's handling reaches the screens through the main looper, so it is idled
        // before any banner or start is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UMessage message(String type, String id, String text) {
        UMessage msg = new UMessage();
        // The app reads the type and id from the extras and the shown text from custom. An empty
        // id is passed as "" and never as null.
        msg.extra.put("msgtype", type);
        msg.extra.put("id", id);
        msg.custom = text;
        return msg;
    }

    private JSONObject stored(String id) throws Exception {
        synchronized (server.state()) {
            JSONArray all = server.state().getJSONArray("messages");
            for (int i = 0; i < all.length(); i++) {
                // Returns the live stored object, so later reads see changes the server makes to
                // it. Returns null when no message has that id.
                if (id.equals(all.getJSONObject(i).getString("id"))) {
                    return all.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static void assertOpened(Class<?> screen, String orderId) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // getStringExtra returns null when the extra is absent, so passing null asserts that no
        // orderId was sent.
        assertEquals(orderId, intent.getStringExtra("orderId"));
    }

    private static Intent nextStarted() {
        // The application-wide shadow records starts from every activity and from the application
        // context, which the push handler may use.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ListView listOf(Activity screen) {
        // The pull-to-refresh view wraps the real ListView that holds the adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.my_msg_listview)).getRefreshableView();
    }

    private static List<String> ids(ListView list) {
        // The pull-to-refresh list adds header or footer views, which wrap the adapter. Unwrapping
        // it keeps those extra rows out of the ids.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((MessageItem) adapter.getItem(i)).getId());
        }
        return out;
    }

    private static TextView rowText(Activity screen, ListView list, int position) {
        layout(screen);
        // Child views exist only for visible rows, so the adapter position is offset by the first
        // visible position. The row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (TextView) row.findViewById(R.id.my_msg_textview);
    }

    private static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the list comes to rest at its end, as after a fling to the bottom */
    private static void scrollToEnd(Activity screen, ListView list) {
        layout(screen);
        // Scrolls half a list height once per adapter row. That distance covers all rows, since
        // each row is at least half as tall as the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((AbsListView.OnScrollListener) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }


    private static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // A fixed 480 by 800 exact size gives the list a height, which scrollToEnd divides and
        // rowText needs for child views to exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs the work that layout posts, such as list child attachment, before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
