/*
 * Checks that the running application is the app's own EngineerApplication, then taps
 * LoginActivity's login button with both fields left empty. The tap must raise the user-name toast
 * and leave the loading dialog hidden. No captured message may carry either of the two codes
 * checked at the end.
 */
package com.obbetia.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts on its launcher screen, and an empty form asks for the user name without a request. */
public class LoginScreenTest extends AppTestBase {

    @Test
    public void emptyFormAsksForUserNameAndSendsNothing() {
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication() instanceof EngineerApplication);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_edit_username));
        assertNotNull(login.findViewById(R.id.login_edit_password));
        View button = login.findViewById(R.id.login_button);

        button.performClick();
        // Runs the main looper's queued work so the click's toast and any posted message exist
        // before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.input_username), lastToast());
        assertFalse(login.getLoadingDialog().isShowing());
        for (android.os.Message m : messages) {
            assertFalse(m.what == 1073741825 || m.what == 1073741826);
        }
    }
}
