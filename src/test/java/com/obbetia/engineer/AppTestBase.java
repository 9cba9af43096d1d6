package com.obbetia.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.base.manager.MessageCenter;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.utils.DateUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Runs the app under Robolectric against its own back-end stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** a server's refusal, for {@link #answerEvery} */
    protected static final String BUSY = "{\"code\":3,\"text\":\"系统繁忙\"}";
    protected BackendServer server;
    private HttpServer elsewhere;
    /**
     * Volatile: the test thread writes it and the server's request thread reads it.
     */
    private volatile String elsewhereAnswer;
    /** every message the logics and MessageCenter broadcast during the test */
    protected final List<Message> messages = new ArrayList<Message>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy, because the looper recycles the original once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() {
        // Port 0 takes any free port, so tests don't clash with each other or with AppStart's
        // 8080.
        server = BackendServer.start(0);
        // The app's requests go to this test's server.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        // No login carries over from an earlier test.
        UserContext.setAuthToken(null);
        // From here on, every broadcast lands in messages.
        MessageCenter.getInstance().addHandler(recorder);
    }

    @After
    public void stopServer() {
        // screens a test leaves open would go on answering the next test's messages
        ((EngineerApplication) RuntimeEnvironment.getApplication()).cleanStack(new ArrayList<Class<?>>());
        MessageCenter.getInstance().removeHandler(recorder);
        server.stop();
        if (elsewhere != null) {
            elsewhere.stop(0);
        }
    }

    /**
     * until SERVICES_URL points at server.url() again, the app's requests reach another server that
     * answers each with this envelope, or fails them (HTTP 500) while it is null
     */
    protected void answerEvery(String envelope) throws IOException {
        elsewhereAnswer = envelope;
        if (elsewhere == null) {
            // Created once per test and reused; later calls only change the answer.
            elsewhere = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            elsewhere.createContext("/", ex -> {
                String answer = elsewhereAnswer;
                byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                // A length of -1 sends no body, so a 500 answer is empty.
                ex.sendResponseHeaders(answer == null ? 500 : 200, answer == null ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            elsewhere.start();
        }
        // Requests go here until SERVICES_URL is set back to server.url().
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:" + elsewhere.getAddress().getPort() + "/");
    }

    /** the list comes to rest at its last row, which asks for the next page */
    protected static void scrollToEnd(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting the last row and laying the list out 9000px tall puts that row on screen
        // without real scrolling.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        // Called directly, because no real scroll comes to an end that would report the idle
        // state.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** the list's next page is refused once at a scroll to its end, then loads at the scroll after */
    protected void nextPageRefusedThenLoaded(PullToRefreshListView pull, Callable<Boolean> loaded) throws IOException {
        answerEvery(BUSY);
        // Clears earlier toasts so that an older "系统繁忙" cannot end the wait.
        ShadowToast.reset();
        scrollToEnd(pull);
        waitUntil(() -> "系统繁忙".equals(lastToast()));
        // Back to this test's server before the second scroll, which must load.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        scrollToEnd(pull);
        waitUntil(loaded);
    }

    /** a finger drags the list down from its top and lets go, which starts a refresh */
    protected static void pullDown(PullToRefreshListView pull) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at 10, then a 690px drag, then release where the drag stopped; the events are 100ms
        // apart.
        float[] ys = {10, 60, 700, 700};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 10, ys[i], 0));
        }
        assertTrue(pull.isPullRefreshing());
    }

    /**
     * on a time screen's wheels the 31st of January is chosen, then the month wheel is turned on to
     * February: the day becomes February's last; returns the time the screen shows
     */
    protected static String januaryThe31stThenFebruary(Activity time) {
        WheelView month = (WheelView) time.findViewById(R.id.wheel_month);
        // Item 11 is the twelfth month; turning one row on by touch, as a user would, lands on
        // January.
        month.setCurrentItem(11);
        turn(month, 1);
        ((WheelView) time.findViewById(R.id.wheel_day)).setCurrentItem(30);
        // Index 30 on the day wheel is the 31st, which February cannot hold.
        turn(month, 1);
        String shown = ((TextView) time.findViewById(R.id.tv_edit_time)).getText().toString();
        int year = Integer.parseInt(shown.substring(0, 4));
        // February's last day, 28 or 29 for the year shown.
        assertEquals(year + "-02-" + DateUtil.getDay(year, 2), shown.substring(0, 10));
        return shown;
    }

    /** a finger turns a wheel of three rows slowly on by whole rows and lets go; the wheel stops there */
    private static void turn(WheelView wheel, int rows) {
        // Assumes the wheel shows three rows, so a third of its height is one row.
        int row = wheel.getHeight() / 3;
        long t = SystemClock.uptimeMillis();
        // Drags upward by rows*row pixels: with a height of 300 and one row, from 200 to 100.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, (rows + 1) * row, 0));
        // A second between events keeps the speed low, so the release gives no fling.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, row, 0));
        // Lets the wheel finish settling before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** runs the main looper until the condition holds (requests answer on other threads) */
    protected static void waitUntil(Callable<Boolean> condition) {
        // Ten seconds at most.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                // a broadcast is then either posted to every handler and handled whole, or not yet begun
                synchronized (MessageCenter.getInstance()) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } catch (Exception e) {
            // The AssertionError from fail is an Error, so it passes the catch unchanged;
            // exceptions from the condition are wrapped.
            throw new AssertionError(e);
        }
    }

    /** the text a screen's view shows */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the text of the latest toast, also of the app's own toast view (MyToast) */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // MyToast uses its own view with tv_message; a plain toast falls back to its text.
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.tv_message);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** waits for the first broadcast message with this code */
    protected Message awaitMessage(final int what) {
        final Message[] found = new Message[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches every message since the test began, so one broadcast before this call
                // also matches.
                for (Message m : messages) {
                    if (m.what == what) {
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** logs in through LoginActivity and starts the home screen it opens */
    protected Activity login(String uname, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(uname);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits until the login screen starts another screen.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /**
     * starts (created, resumed) the screen that the activity opened last, with a copy of its Intent
     * as the system hands it over (extras marshalled, not shared with the caller)
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // Takes the intent off the queue, so a later call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen started by " + from.getClass().getSimpleName());
        }
        // A parcel round trip, so the extras reach the screen as copies, as they would between
        // processes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** the next screen of that class the app starts (pickers and camera started on the way are passed over) */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Intents for other screens, and implicit ones without a component, are taken off the
            // queue and lost.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }
}
