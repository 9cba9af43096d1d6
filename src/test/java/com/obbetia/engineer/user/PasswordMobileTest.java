/*
 * Robolectric tests that drive the forgotten-password, password-change and mobile-change screens
 * against the local server, then check both the screens and the server's data. Each flow builds
 * its activities from the Intents the previous screen started, fills the fields with setText and
 * clicks. It then blocks in awaitMessage on the message code that the screen's request posts. SMS
 * codes are read back from the server with lastCode. loginCode uses UserLogic to find out which
 * password the server now accepts. It clears the shared messages first, so an earlier login reply
 * cannot satisfy the wait.
 */
package com.obbetia.engineer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.logic.user.UserLogic;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.user.ForgetPasswdActivity;
import com.obbetia.engineer.ui.user.UserChangeMobileActivity;
import com.obbetia.engineer.ui.user.UserChangePasswordActivity;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.user.info.UserInfoActivity;
import com.obbetia.engineer.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgotten password, password change and mobile change, each with an SMS code or the old password. */
public class PasswordMobileTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetAndLoginFollows() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_resetpass).performClick();
        // started checks that the next Intent targets the given class and returns it. The same
        // Intent then builds the screen, so its extras reach that screen.
        Intent open = started(login, ForgetPasswdActivity.class);
        ForgetPasswdActivity forget = Robolectric.buildActivity(ForgetPasswdActivity.class, open).setup().get();
        type(forget, R.id.change_edit_phone, "13800000002");
        forget.findViewById(R.id.change_button_getsms).performClick();
        // The test waits for the reply to the code request before reading the code, because
        // lastCode could find nothing earlier.
        awaitMessage(268435462);
        type(forget, R.id.change_edit_input_number, server.lastCode("13800000002"));
        type(forget, R.id.change_edit_input_passwd, "newpass1");
        type(forget, R.id.change_edit_input_passwd2, "newpass1");
        forget.findViewById(R.id.change_button_ok).performClick();
        awaitMessage(1073741829);
        assertTrue(forget.isFinishing());

        // The reset screen's result is handed to the login screen, which goes on to log in and
        // open the home screen.
        shadowOf(login).receiveResult(open, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        started(login, SecondMainActivity.class);
        assertEquals("13800000002", UserContext.getMobile());
        // The login stored the new password in the preferences.
        assertEquals("newpass1", new PreferencesUtil(login).getSettingParam("password", ""));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        UserInfoBaseActivity me = openProfile("zhangwei", "123456");
        me.findViewById(R.id.user_change_password).performClick();
        UserChangePasswordActivity change = Robolectric.buildActivity(UserChangePasswordActivity.class,
                started(me, UserChangePasswordActivity.class)).setup().get();
        type(change, R.id.user_input_past_passwd, "123456");
        type(change, R.id.change_edit_input_passwd, "abcdef");
        type(change, R.id.change_edit_input_passwd2, "abcdef");
        change.findViewById(R.id.change_passwrd_ok).performClick();
        awaitMessage(1073741827);
        assertTrue(change.isFinishing());

        // A nonzero retcode means the server refused the old password; 0 means it accepted the
        // login.
        assertNotEquals(0, loginCode("zhangwei", "123456"));
        assertEquals(0, loginCode("zhangwei", "abcdef"));
    }

    @Test
    public void changedMobileIsShownOnTheProfile() {
        UserInfoBaseActivity me = openProfile("lina", "654321");
        me.findViewById(R.id.user_approve_info).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, started(me, UserInfoActivity.class)).setup().get();
        info.findViewById(R.id.phone_edit_btn).performClick();
        Intent open = started(info, UserChangeMobileActivity.class);
        UserChangeMobileActivity change = Robolectric.buildActivity(UserChangeMobileActivity.class, open).setup().get();
        type(change, R.id.change_edit_phone, "13800000001"); // another worker's number: no code, the button is free again
        change.findViewById(R.id.change_button_getsms).performClick();
        awaitMessage(268435462);
        // After the number is refused, the button shows its first label again and no countdown
        // runs.
        assertEquals("获取验证码", text(change, R.id.change_button_getsms));
        // Clearing the messages makes the next wait see only the second request's reply.
        messages.clear();
        type(change, R.id.change_edit_phone, "13900009999");
        change.findViewById(R.id.change_button_getsms).performClick();
        awaitMessage(268435462);
        // The label now counts down, which shows that a code was sent.
        assertTrue(text(change, R.id.change_button_getsms).endsWith("秒后重新发送"));
        type(change, R.id.change_edit_input_number, server.lastCode("13900009999"));
        change.findViewById(R.id.change_mobile_ok).performClick();
        awaitMessage(1073741831);
        assertTrue(change.isFinishing());

        // Passing the change screen's result back updates the number on the info screen.
        shadowOf(info).receiveResult(open, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("13900009999", ((TextView) info.findViewById(R.id.user_phone_tv)).getText().toString());
        // lina is worker 1002, and the server now holds her new number.
        assertEquals("13900009999", server.worker("1002").optString("mobile"));
    }

    @Test
    public void wrongCodeOrUnequalPasswordsChangeNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_resetpass).performClick();
        ForgetPasswdActivity forget = Robolectric.buildActivity(ForgetPasswdActivity.class,
                started(login, ForgetPasswdActivity.class)).setup().get();
        type(forget, R.id.change_edit_phone, "13800009999"); // no such worker: no code is sent and the button is free again
        forget.findViewById(R.id.change_button_getsms).performClick();
        awaitMessage(268435462);
        assertEquals("获取验证码", text(forget, R.id.change_button_getsms));
        messages.clear();
        type(forget, R.id.change_edit_phone, "13800000003");
        forget.findViewById(R.id.change_button_getsms).performClick();
        awaitMessage(268435462);
        assertTrue(text(forget, R.id.change_button_getsms).endsWith("秒后重新发送")); // sent: the countdown runs on
        type(forget, R.id.change_edit_input_passwd, "x1");
        type(forget, R.id.change_edit_input_passwd2, "x2");
        type(forget, R.id.change_edit_input_number, server.lastCode("13800000003"));
        // The two passwords are compared on the device, before any request is made.
        forget.findViewById(R.id.change_button_ok).performClick();
        assertEquals("两次输入的密码不一致", lastToast());
        // The comparison fails before the loading dialog is shown.
        assertFalse(forget.getLoadingDialog().isShowing());

        type(forget, R.id.change_edit_input_passwd2, "x1");
        // This picks a six-digit code that differs from the one sent, whatever that code is.
        type(forget, R.id.change_edit_input_number, server.lastCode("13800000003").equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.change_button_ok).performClick();
        awaitMessage(1073741829);
        assertEquals("验证码错误", lastToast());
        // A wrong code leaves the screen open.
        assertFalse(forget.isFinishing());
        // wangqiang's password 888888 still logs in, so the rejected reset changed nothing.
        assertEquals(0, loginCode("wangqiang", "888888"));
    }

    /** logs in on the login screen, goes home, and opens "me" */
    private UserInfoBaseActivity openProfile(String user, String pwd) {
        // This goes through the login form fields and button, then builds each next screen from
        // the Intent the previous one started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edit_username, user);
        type(login, R.id.login_edit_password, pwd);
        login.findViewById(R.id.login_button).performClick();
        SecondMainActivity home = Robolectric.buildActivity(SecondMainActivity.class, started(login, SecondMainActivity.class)).setup().get();
        home.findViewById(R.id.iv_icon).performClick();
        return Robolectric.buildActivity(UserInfoBaseActivity.class, started(home, UserInfoBaseActivity.class)).setup().get();
    }

    /** the code the server answers a login with */
    private int loginCode(String user, String pwd) {
        messages.clear();
        // The reply is picked out of messages by its code. The retcode of the DynaCommonResult in
        // obj carries the server's answer.
        new UserLogic(null).login(user, pwd, null);
        Message m = awaitMessage(1073741825);
        return ((DynaCommonResult) m.obj).retcode;
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }
}
