/*
 * Drives the login and home screens through Robolectric and checks them against the server's
 * in-memory state, which server.state() exposes and which tests edit directly to change what later
 * replies say. Most tests reach the home screen through goHome. goHome submits credentials, waits
 * for LoginActivity to finish, builds SecondMainActivity from the intent the login started, and
 * then waits for the count reply through counts(). The inherited messages list is cleared before
 * each step whose reply is awaited next, so that awaitMessage matches a reply from that step
 * rather than an earlier one. The main looper is idled after a reply so that UI work posted by the
 * handlers has run before anything is asserted.
 */
package com.obbetia.engineer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.EngineerApplication;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.common.data.ImageUrlResult;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.gps.MyGPSService;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.keeporder.KeepOrderHistoryActivity;
import com.obbetia.engineer.ui.knowledge.KnowledgeActivity;
import com.obbetia.engineer.ui.message.MyMessageActivity;
import com.obbetia.engineer.ui.order.OrderHistoryActivity;
import com.obbetia.engineer.ui.transRegion.MainTainCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckActivity;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckWEB;
import com.obbetia.engineer.ui.user.KeepServerActivity;
import com.obbetia.engineer.ui.user.UserAppraiseListActivity;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.SystemDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Logging in on LoginActivity and working the home grid (SecondMainActivity) against the back-end stand-in. */
public class LoginHomeTest extends AppTestBase {

    /**
     * A wrong password must leave the user on the login screen with a toast. The right one must
     * show the tiles and badges for this worker.
     */
    @Test
    public void engineerLogsInAndLandsOnTheirHomeGrid() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "zhangwei", "wrong");
        // Waits for the handler message with this what-code, which the failed login produces. It
        // is followed by idling the main looper so that the toast the message posts has actually
        // been shown.
        awaitMessage(1073741825);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast reads "wrong username or password".
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(login.isFinishing());
        // Nothing is started, so the login screen neither navigated away nor finished.
        assertNull(shadowOf(login).getNextStartedActivity());

        // goHome has already waited for the first count reply. The badges read below therefore
        // reflect the server's counts.
        ActivityController<SecondMainActivity> controller = goHome(login, "zhangwei", "123456");
        SecondMainActivity home = controller.get();
        // These are the tile names in adapter order, one list per grid, for the first seed
        // account.
        assertEquals(Arrays.asList("家电清洗", "延保服务"), tiles(home, R.id.home_classType));
        assertEquals(Arrays.asList("验货", "维修激活", "我的消息", "知识库"), tiles(home, R.id.home_otherType));
        assertEquals(Arrays.asList("清洗历史", "延保历史"), tiles(home, R.id.home_historyType));
        // Each assertTile clicks the named tile and checks which activity it started. The start is
        // consumed, so every call sees only its own click.
        assertTile(home, R.id.home_classType, "家电清洗", IxIMainActivity.class);
        assertTile(home, R.id.home_classType, "延保服务", KeepServerActivity.class);
        assertTile(home, R.id.home_otherType, "验货", UserGoodsCheckActivity.class);
        assertTile(home, R.id.home_otherType, "维修激活", MainTainCheckActivity.class);
        assertTile(home, R.id.home_otherType, "我的消息", MyMessageActivity.class);
        assertTile(home, R.id.home_otherType, "知识库", KnowledgeActivity.class);
        assertTile(home, R.id.home_historyType, "清洗历史", OrderHistoryActivity.class);
        assertTile(home, R.id.home_historyType, "延保历史", KeepOrderHistoryActivity.class);

        // the counts the server gave show on the work and message tiles, never on the history tiles
        ResultItem counts = counts();
        assertEquals(String.valueOf(counts.getInt("ixi")), badge(home, R.id.home_classType, "家电清洗"));
        assertEquals(String.valueOf(counts.getInt("warranty")), badge(home, R.id.home_classType, "延保服务"));
        assertEquals(String.valueOf(counts.getInt("message")), badge(home, R.id.home_otherType, "我的消息"));
        // This guards that the seed data gives non-zero counts. Without it, the equalities above
        // could pass on a "0" badge and would not test a visible number.
        assertTrue(counts.getInt("ixi") > 0 && counts.getInt("message") > 0);
        // History tiles carry no badge, and badge returns "" for a hidden one.
        assertEquals("", badge(home, R.id.home_historyType, "清洗历史"));

        // back on the home screen the counts are asked again: messages read meanwhile leave no badge
        JSONArray all = server.state().getJSONArray("messages");
        // Marks every stored message read directly in server state, so the next count request must
        // report zero messages.
        for (int i = 0; i < all.length(); i++) {
            all.getJSONObject(i).put("is_read", true);
        }
        // Cleared so that counts() below waits for the reply to the request made on resume, not
        // the one from goHome.
        messages.clear();
        // The home asks for counts again on resume, so a pause and resume is enough to trigger a
        // new request.
        controller.pause().resume();
        assertEquals(0, counts().getInt("message"));
        assertEquals("", badge(home, R.id.home_otherType, "我的消息"));
    }

    /**
     * Credentials are saved only on a successful login. A later failed attempt with another
     * account must not overwrite them.
     */
    @Test
    public void onlyASuccessfulLoginIsRememberedAndFilledInNextTime() {
        goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This is a failed attempt by a different account. It is awaited so that any saving it
        // might do has finished before the next screen is built.
        submit(again, "lina", "wrong");
        awaitMessage(1073741825);

        // A fresh login screen is filled from what was saved, and that must be the account from
        // the successful login.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangwei", ((EditText) next.findViewById(R.id.login_edit_username)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.login_edit_password)).getText().toString());
    }

    /**
     * Which tiles appear depends on the worker type that UserContext holds after login. Two
     * accounts of different types are compared here.
     */
    @Test
    public void homeTilesFollowTheWorkerType() {
        SecondMainActivity home = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "lina", "654321").get();
        // The second seed account is not of the isObbetia type. Its tiles are the repair set, and
        // tapping them opens the repair screens rather than the cleaning ones.
        assertFalse(UserContext.isObbetia());
        assertEquals(2, UserContext.getIntalls().size());
        assertEquals("13800000002", UserContext.getMobile());
        assertEquals(Arrays.asList("安装维修"), tiles(home, R.id.home_classType));
        assertEquals(Arrays.asList("我的消息", "知识库"), tiles(home, R.id.home_otherType));
        assertEquals(Arrays.asList("安装维修历史"), tiles(home, R.id.home_historyType));
        assertTile(home, R.id.home_classType, "安装维修", com.obbetia.engineer.ui.repair.OrderListActivity.class);
        assertTile(home, R.id.home_historyType, "安装维修历史", com.obbetia.engineer.ui.repair.OrderHistoryActivity.class);

        // A second goHome in the same test replaces the UserContext values with the third
        // account's values.
        home = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "wangqiang", "888888").get();
        assertTrue(UserContext.isObbetia());
        assertEquals("GC1003", UserContext.getWorkerNum());
        assertEquals(Arrays.asList("家电清洗"), tiles(home, R.id.home_classType));
        assertEquals(Arrays.asList("我的消息", "知识库"), tiles(home, R.id.home_otherType));
        assertEquals(Arrays.asList("清洗历史"), tiles(home, R.id.home_historyType));
    }

    /**
     * A push handed to the login screen as the "typeMsg" extra holds the message type, an id and
     * the text. After login, that push decides the next screen instead of the home grid.
     */
    @Test
    public void aLoginStartedFromAPushOpensThePushedScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("typeMsg", new String[]{"APPRISE_MSG", "6004", "用户罗琦给了您5星好评"});
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        submit(login, "zhangwei", "123456");
        // The login reply arrives asynchronously. Finishing is the sign that the next screen has
        // been started.
        waitUntil(login::isFinishing);
        assertEquals(UserAppraiseListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * When the server rejects the token, the home must finish, reopen login, show the
     * token-failure toast and clear the stored token.
     */
    @Test
    public void anExpiredSessionSendsTheEngineerBackToLoginAndClearsIt() throws Exception {
        ActivityController<SecondMainActivity> controller = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456");
        // Deleting the current token from the server's token table makes the next authorised
        // request fail.
        server.state().getJSONObject("tokens").remove(UserContext.getAuthToken());

        messages.clear();
        // The resume issues a count request that fails on the removed token.
        controller.pause().resume();
        awaitMessage(268435460);
        // Idled so that the finish, the activity start and the toast posted by the failure handler
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
        SecondMainActivity home = controller.get();
        assertTrue(home.isFinishing());
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(home.getString(R.string.user_token_failure), lastToast());
        // The token is reset to an empty string rather than to null.
        assertEquals("", UserContext.getAuthToken());

        // logging in again lands on a new home that shows the old counts only on the work tiles until new ones come
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        home = goHome(login, "zhangwei", "123456").get();
        assertEquals("", badge(home, R.id.home_historyType, "清洗历史"));
        assertEquals("", badge(home, R.id.home_historyType, "延保历史"));
        // The class tile's badge is not empty again after the new login. The history tiles stay
        // without a badge, as before.
        assertFalse(badge(home, R.id.home_classType, "家电清洗").isEmpty());
    }

    /**
     * Location updates start only after the permission result. A simulated fix must then reach the
     * server's gps table.
     */
    @Test
    public void onceLocationIsAllowedTheHomeStartsGpsAndFixesReachTheServer() throws Exception {
        SecondMainActivity home = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456").get();
        // No service has been started before permission is granted.
        assertNull(shadowOf(home).getNextStartedService());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The grant is made in the shadow application so that permission checks inside the app
        // pass. The result is then delivered with the exact request code and permissions the home
        // asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(MyGPSService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the home used, so that it receives the same extras.
        MyGPSService service = Robolectric.buildService(MyGPSService.class, started).create().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.47);
        fix.setAccuracy(5);
        fix.setSpeed(3.5f);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed through the LocationManager shadow of the service's own context, which is
        // the manager the service listens to.
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        final JSONArray gps = server.state().getJSONArray("gps");
        // The upload happens off the main thread, so the test polls until the server has stored a
        // report.
        waitUntil(() -> gps.length() > 0);
        JSONObject report = gps.getJSONObject(0);
        // The report carries the logged-in worker's id. Latitude, longitude and speed are stored
        // as text, for example 3.5f arrives as "3.5".
        assertEquals("1001", report.getString("worker_id"));
        assertEquals("39.99", report.getString("latitude"));
        assertEquals("116.47", report.getString("longitude"));
        assertEquals("3.5", report.getString("speed"));
    }

    /**
     * Covers three home behaviours in turn: banner paging and taps, the update offer, and the
     * avatar link.
     */
    @Test
    public void homeBannerTurnsAndOpensItsPageVersionOffersTheUpdateAvatarOpensProfile() throws Exception {
        SecondMainActivity home = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456").get();
        // The banner reply's payload supplies the expected link for the first page.
        ImageUrlResult banners = (ImageUrlResult) awaitMessage(268435486).obj;
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // Idled so that the pager has built its pages from the reply before any page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // A touch on the page image currently shown opens the web screen with that banner's image
        // link as the "url" extra.
        tap(shownPage(pager));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(UserGoodsCheckWEB.class.getName(), web.getComponent().getClassName());
        assertEquals(banners.listitems.get(0).getImgLink(), web.getStringExtra("url"));
        // Advancing the main looper clock by 3 seconds moves the pager on by one page, so the
        // automatic turn interval fits within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        // the stand-in's version is newer than the app's: the update is offered
        assertEquals("当前版本：1.0", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        awaitMessage(268435467);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SystemDialog && offer.isShowing());
        // Lowering the server's version code to 1 means the next version check finds nothing
        // newer.
        server.state().getJSONObject("version").put("version_code", 1);
        messages.clear();
        // A new home is built, and its version check runs against the lowered code.
        SecondMainActivity current = Robolectric.buildActivity(SecondMainActivity.class, new Intent()).setup().get();
        awaitMessage(268435467);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the earlier offer, so the second home showed no new update
        // dialog.
        assertSame(offer, ShadowDialog.getLatestDialog());

        current.findViewById(R.id.iv_icon).performClick();
        assertEquals(UserInfoBaseActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With an empty banner list, the pager holds no pages even after the time in which it would
     * turn.
     */
    @Test
    public void aHomeWithoutBannerImagesShowsNoBanner() throws Exception {
        server.state().put("banners", new JSONArray());
        SecondMainActivity home = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456").get();
        // The banner reply arrives with an empty list, which confirms the server state edit took
        // effect.
        assertTrue(((ImageUrlResult) awaitMessage(268435486).obj).listitems.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getChildCount());
    }

    /**
     * After the system recreates the home, the application's activity registry returns the new
     * instance.
     */
    @Test
    public void aHomeRecreatedByTheSystemLeavesOnlyItsNewInstanceInTheAppsStack() {
        ActivityController<SecondMainActivity> controller = goHome(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangwei", "123456");
        controller.recreate();
        EngineerApplication app = (EngineerApplication) RuntimeEnvironment.getApplication();
        assertSame(controller.get(), app.getActivity(SecondMainActivity.class));
    }

    // ---- steps

    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        // The click sends the login request. Callers wait for the reply themselves.
        login.findViewById(R.id.login_button).performClick();
    }

    /** logs in on the screen and starts the home screen it asks for, as the system would */
    private ActivityController<SecondMainActivity> goHome(LoginActivity login, String name, String password) {
        // The login reply is asynchronous, so the step waits for the login screen to finish before
        // reading what it started.
        submit(login, name, password);
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Fails here if the login opened some other screen, for example the target of a push.
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        // Cleared before the home is built, so counts() waits for this home's own count reply.
        messages.clear();
        // setup() takes the activity through create, start and resume, and resume sends the count
        // request.
        ActivityController<SecondMainActivity> controller = Robolectric.buildActivity(SecondMainActivity.class, next).setup();
        // The counts returned by counts() are discarded. The call is used only so the home has
        // shown them before the controller is returned.
        counts();
        return controller;
    }

    /** the counts the server answered to the latest getMsgCount, once the screen has shown them */
    private ResultItem counts() {
        // The count reply's message carries a DynaCommonResult. Its data map holds the counts
        // under "data".
        DynaCommonResult result = (DynaCommonResult) awaitMessage(268435477).obj;
        // Runs the UI work that the reply posted, so the badges already show these counts when the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return (ResultItem) result.data.get("data");
    }

    /**
     * Collects tile names in adapter order. Callers use the index in this list as the child
     * position in the GridView.
     */
    private static List<String> tiles(Activity home, int grid) {
        GridView view = (GridView) home.findViewById(grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            String name = ((GridViewIcon) view.getAdapter().getItem(i)).getName();
            // Items without a name are left out, so they appear neither in the lists compared
            // above nor in the indexes.
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    private static void assertTile(Activity home, int grid, String name, Class<?> screen) {
        GridView view = (GridView) home.findViewById(grid);
        int position = tiles(home, grid).indexOf(name);
        // The click is made on the tile's own child view, with its position also used as the id.
        view.performItemClick(view.getChildAt(position), position, position);
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** the badge text of a tile, "" when no badge shows */
    private static String badge(Activity home, int grid, String name) {
        GridView view = (GridView) home.findViewById(grid);
        // The badge is the last child of the tile's class_count group.
        ViewGroup count = (ViewGroup) view.getChildAt(tiles(home, grid).indexOf(name)).findViewById(R.id.class_count);
        TextView badge = (TextView) count.getChildAt(count.getChildCount() - 1);
        // A badge that is not VISIBLE counts as no badge and gives "", even if it still holds
        // text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** the banner image the pager shows now */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the one whose left edge equals the pager's current scroll
            // offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.img_item);
            }
        }
        // Reached only when no child lines up with the scroll offset, for example when the pager
        // has no pages.
        throw new AssertionError("no page shown");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The down and up events have the same time and position, so the view takes them as a
        // click rather than a long press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Views post their click handling on ACTION_UP, so the looper is idled to run it before
        // the caller checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
