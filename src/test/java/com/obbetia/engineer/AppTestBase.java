package com.obbetia.engineer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.base.manager.MessageCenter;
import com.obbetia.engineer.common.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Runs the app under Robolectric against its own back-end stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    /** every message the logics and MessageCenter broadcast during the test */
    protected final List<Message> messages = new ArrayList<Message>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        PlatformConfig.setValue("SERVICES_URL", server.url());
        UserContext.setAuthToken(null);
        MessageCenter.getInstance().addHandler(recorder);
    }

    @After
    public void stopServer() {
        // screens a test leaves open would go on answering the next test's messages
        ((EngineerApplication) RuntimeEnvironment.getApplication()).cleanStack(new ArrayList<Class<?>>());
        MessageCenter.getInstance().removeHandler(recorder);
        server.stop();
    }

    /** runs the main looper until the condition holds (requests answer on other threads) */
    protected static void waitUntil(Callable<Boolean> condition) {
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
            throw new AssertionError(e);
        }
    }

    /** the text of the latest toast, also of the app's own toast view (MyToast) */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.tv_message);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** waits for the first broadcast message with this code */
    protected Message awaitMessage(final int what) {
        final Message[] found = new Message[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /**
     * starts (created, resumed) the screen that the activity opened last, with a copy of its Intent
     * as the system hands it over (extras marshalled, not shared with the caller)
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen started by " + from.getClass().getSimpleName());
        }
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
