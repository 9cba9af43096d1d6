package com.obbetia.engineer.ixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps of the IXI jobs: log in on the launcher screen, follow the screens the app starts, hand results back. */
abstract class IxiTestBase extends AppTestBase {
    /**
     * Every screen built by the test, in the order it was started.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        // Screens are torn down newest first, so a screen goes before the one it was opened from.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** zhangwei logs in on LoginActivity; returns the home screen it starts */
    protected SecondMainActivity login() {
        LoginActivity login = start(Robolectric.buildActivity(LoginActivity.class));
        ((TextView) login.findViewById(R.id.login_edit_username)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.login_edit_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // The login request answers asynchronously; the home screen is started only once it
        // succeeds.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(SecondMainActivity.class);
    }

    /** from the home screen's first tile, the IXI workbench with its pending list loaded */
    protected IxIMainActivity openWorkbench() {
        SecondMainActivity home = login();
        clickGrid(home, R.id.home_classType, 0);
        IxIMainActivity bench = open(IxIMainActivity.class);
        // The pending list becomes visible, and the loading dialog closes, only after the first
        // page arrives.
        waitUntil(() -> pending(bench).getVisibility() == View.VISIBLE && !bench.getLoadingDialog().isShowing());
        return bench;
    }

    protected static void clickGrid(Activity screen, int gridId, int position) {
        GridView grid = (GridView) screen.findViewById(gridId);
        // No child view is passed; the grid's listener gets the position as both position and id.
        grid.performItemClick(null, position, position);
    }

    protected static PullToRefreshListView pending(IxIMainActivity bench) {
        return (PullToRefreshListView) bench.findViewById(R.id.pull_order_pending);
    }

    /** builds the screen the app started last */
    protected <T extends Activity> T open(Class<T> type) {
        // Consumes the most recent start, so each open needs a new start; a different class fails
        // the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(type, intent));
    }

    /** the request of a screen started for a result, to hand the result back with {@link #returnTo} */
    protected static IntentForResult request(Activity from) {
        // Consumes the screen's latest request for a result; calling twice for one start returns
        // nothing the second time.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** the finished screen's result reaches the screen that asked for it */
    protected static void returnTo(Activity parent, IntentForResult request, Activity child) {
        // The child must have finished, or a result handed back would not match what the app does.
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling runs the work the parent posts from its result handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the screen shows again after the one opened over it closed */
    protected void comeBack(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                // A full pause-to-resume cycle drives onRestart and onResume, where the screen
                // refreshes.
                c.pause().stop().restart().start().resume();
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // Recorded so closeScreens tears it down after the test.
        screens.add(controller);
        return controller.setup().get();
    }
}
