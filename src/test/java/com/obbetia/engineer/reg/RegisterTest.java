/*
 * Walks the four registration steps on RegisterActivity, using the SMS code the server recorded
 * for the phone. It uploads camera photos written to the app's chosen file. It returns picker
 * results through parcelled intents, as the system would. Each step's views are detected by
 * waiting for a view ID of the next step to appear. The services URL in PlatformConfig is switched
 * to an unreachable address and back to test failure paths, and it must be restored before the
 * next request. The happy path ends by logging in with the new account. A second test checks the
 * refusals in step one.
 */
package com.obbetia.engineer.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.CommonResource;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.basic.MultiChoiceActivity;
import com.obbetia.engineer.ui.reg.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** A new engineer registers in four steps from the login screen and then logs in. */
public class RegisterTest extends AppTestBase {
    /**
     * This number is not one of the registered seed accounts, so a code is sent to it and the
     * account can be created.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void registerInFourStepsThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = openRegister(login);
        step1(reg, "abc123", "abc123", null);
        awaitMessage(1073741856);
        // Step 2 has been reached once its nickname field exists.
        waitUntil(shown(reg, R.id.nickname_ed));

        type(reg, R.id.nickname_ed, "新人");
        type(reg, R.id.addr_ed, "合肥市蜀山区");
        type(reg, R.id.work_age_ed, "3");
        takePhoto(reg, reg.findViewById(R.id.photo_im));
        reg.findViewById(R.id.reg_next_btn).performClick();
        waitUntil(shown(reg, R.id.name_ed));

        type(reg, R.id.name_ed, "赵新");
        type(reg, R.id.idcard_ed, "340104199001010018");
        takePhoto(reg, reg.findViewById(R.id.idcard_im));
        // Waits for the three maps held by CommonResource to be loaded before moving to step 4,
        // whose pickers are opened next.
        waitUntil(() -> CommonResource.getIntallMap() != null && CommonResource.getRepairMap() != null
                && CommonResource.getRightMap() != null);
        reg.findViewById(R.id.reg_next_btn).performClick();
        waitUntil(shown(reg, R.id.add_work_exp_btn));

        // With the seeded lists, rows 1, 2 and 0 are stored on the server as the ids "2", "3" and
        // "1" checked below.
        choose(reg, R.id.add_work_exp_btn, 1);
        choose(reg, R.id.repair_exp_btn, 2);
        choose(reg, R.id.has_right_btn, 0);
        takePhoto(reg, reg.findViewById(R.id.exp_valid_btn));
        // the photos can't be sent while the server is out of reach: the engineer is told, once per step, and submits again
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:1/");
        int toasts = ShadowToast.shownToastCount();
        reg.findViewById(R.id.reg_submit_btn).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals("服务器异常，请稍后重试", lastToast());
        // The loading dialog must be dismissed after the failures, or the engineer could not
        // submit again.
        assertFalse(reg.loadingDialog.isShowing());
        // Restored before the second submit, which then succeeds.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        reg.findViewById(R.id.reg_submit_btn).performClick();

        awaitMessage(1073741851);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", lastToast());
        JSONObject w;
        synchronized (server.state()) {
            // The new worker is the last row in the server's workers table.
            w = server.state().getJSONArray("workers").getJSONObject(server.state().getJSONArray("workers").length() - 1);
        }
        assertEquals(PHONE, w.getString("mobile"));
        assertEquals("2", w.getString("install_pids"));
        assertEquals("3", w.getString("repair_pids"));
        assertEquals("1", w.getString("auth_bids"));
        assertEquals("赵新", w.getString("name"));
        // The head image is stored as a full http URL. The other two uploads only need to be
        // present.
        assertTrue(w.getString("head_image_url").startsWith("http"));
        assertFalse(w.getString("card_img_url").isEmpty());
        assertFalse(w.getString("auth_pics_url").isEmpty());

        type(login, R.id.login_edit_username, PHONE);
        type(login, R.id.login_edit_password, "abc123");
        login.findViewById(R.id.login_button).performClick();
        // The login screen that opened registration is still usable after it, and it reaches the
        // home with the new credentials.
        started(login, SecondMainActivity.class);
        assertEquals(PHONE, UserContext.getMobile());
    }

    @Test
    public void stepOneRefusesAWrongCodeAndUnequalPasswords() throws Exception {
        RegisterActivity reg = openRegister(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // Unequal passwords are caught on the device: a toast and no loading dialog, so no request
        // was sent.
        step1(reg, "abc123", "abc124", null);
        assertEquals("两次输入的密码不一致", lastToast());
        assertFalse(reg.getLoadingDialog().isShowing());

        type(reg, R.id.reg_conpwd_ed, "abc123");
        // Picks a code that is certain to differ from the one sent: "111111" when the real one is
        // "000000", and "000000" otherwise.
        String wrong = server.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        type(reg, R.id.reg_vcode_ed, wrong);
        reg.findViewById(R.id.reg_next_btn).performClick();
        awaitMessage(1073741856);
        assertEquals("验证码错误", lastToast());
        // The phone field is still present, so the screen stayed on step 1.
        assertNotNull(reg.findViewById(R.id.reg_phone_ed));

        type(reg, R.id.reg_phone_ed, "13800000001"); // registered already: no code is sent and the button is free again
        // Cleared so that the loop below checks only the messages produced by this code request.
        messages.clear();
        reg.findViewById(R.id.get_vcode_btn).performClick();
        awaitMessage(268435462);
        // The code button reads "get verification code" again, and no countdown is running.
        assertEquals("获取验证码", ((TextView) reg.findViewById(R.id.get_vcode_btn)).getText().toString());
        // None of the replies to this click has the what-code that the successful submit produced
        // in the first test.
        for (Message m : messages) {
            assertFalse(m.what == 1073741851);
        }
    }

    private RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.reg_btn).performClick();
        // started checks that the login opened RegisterActivity and returns that intent, from
        // which the register screen is built.
        return Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
    }

    /** step 1: phone, SMS code (the real one unless given), password twice, next */
    private void step1(RegisterActivity reg, String pwd, String pwd2, String code) {
        type(reg, R.id.reg_phone_ed, PHONE);
        reg.findViewById(R.id.get_vcode_btn).performClick();
        awaitMessage(268435462);
        // By default the code is the one the server last recorded for PHONE, so step 1 passes
        // unless a code is given.
        type(reg, R.id.reg_vcode_ed, code != null ? code : server.lastCode(PHONE));
        type(reg, R.id.reg_pwd_ed, pwd);
        type(reg, R.id.reg_conpwd_ed, pwd2);
        reg.findViewById(R.id.reg_next_btn).performClick();
    }

    /** the camera answers the chooser with a small picture written where the app asked for it */
    private void takePhoto(Activity act, View trigger) throws Exception {
        trigger.performClick();
        // Item 0 of the chooser dialog starts the camera through startActivityForResult.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a blank 120 by 160 PNG at the path from EXTRA_OUTPUT, since the app reads the
        // photo from that file.
        ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        // Returns RESULT_OK with null data, as a camera does when it has written to EXTRA_OUTPUT.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** opens the picker of a step-4 button, ticks one row, saves, and hands the result back */
    private void choose(RegisterActivity reg, int button, int row) {
        reg.findViewById(button).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        // The picker receives a parcelled copy of the request, so it cannot change the extras the
        // register screen still holds.
        MultiChoiceActivity multi = Robolectric.buildActivity(MultiChoiceActivity.class, parcelled(pick)).setup().get();
        ListView list = (ListView) multi.findViewById(R.id.listview);
        // Each picker lists three rows in the seed data.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        multi.findViewById(R.id.save_btn).performClick();
        // The result goes back as a parcelled copy with the picker's own result code.
        shadowOf(reg).receiveResult(pick, shadowOf(multi).getResultCode(), parcelled(shadowOf(multi).getResultIntent()));
    }

    /** an Intent as the system hands it to another screen (extras copied, not shared) */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position is reset to the start, since writing left it at the end of the parcel.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The parcel is recycled only after the copy has been fully read from it.
        p.recycle();
        return copy;
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * The result is polled by waitUntil. It is true once the view with that ID is in the
     * activity's current layout.
     */
    private static Callable<Boolean> shown(Activity act, int id) {
        return () -> act.findViewById(id) != null;
    }

}
