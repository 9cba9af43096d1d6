/*
 * Robolectric tests of the personal data screen of worker 1002, lina, covering a nickname edit
 * with a picked photo and the re-certifying of install skills. After each one the server's worker
 * record is checked. Before each test the static QINIU_URL is pointed at the local server, and it
 * is restored afterwards. Screens pass results through startActivityForResult, so returnTo and
 * receiveResult hand each finished screen's code and Intent to its caller by hand. The edit test
 * also points SERVICES_URL at an unreachable port to see a save fail, then saves again
 * successfully.
 */
package com.obbetia.engineer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.CommonResource;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.user.info.UserInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The personal data page: editing the nickname with a new photo, and re-certifying the skills. */
public class PersonalInfoTest extends AppTestBase {
    private String qiniuUrl;

    @Before
    public void mediaOnLoopback() {
        // the uploaded avatar's address; kept on this machine so showing it reaches no network
        qiniuUrl = GlobalConstants.Common.QINIU_URL;
        // Pointing this at the local server keeps the avatar upload and its display on this
        // machine.
        GlobalConstants.Common.QINIU_URL = server.url() + "qiniu/";
    }

    @After
    public void restoreMedia() {
        GlobalConstants.Common.QINIU_URL = qiniuUrl;
    }

    @Test
    public void editingTheNicknameStoresItAndShowsItOnReturn() throws Exception {
        server.worker("1002").remove("card_num"); // no ID card number on file
        UserInfoActivity info = openInfo();
        assertEquals("娜娜", text(info, R.id.user_nickname_tv));
        assertEquals("13800000002", text(info, R.id.user_phone_tv));
        assertEquals("4", text(info, R.id.user_workage_tv));

        info.findViewById(R.id.repair_user_edit_btn).performClick();
        Activity edit = next(info);
        // Because card_num was removed, the ID card field on the edit screen is empty.
        assertEquals("", text(edit, R.id.user_card_ed));
        ((EditText) edit.findViewById(R.id.user_nickname_ed)).setText("小李");
        edit.findViewById(R.id.user_photo_im).performClick();
        // Item 1 of the photo dialog starts a screen for a result. Its Intent is then answered
        // with the temp file's Uri.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // the photo can't be sent while the server is out of reach: the engineer is told and saves again
        PlatformConfig.setValue("SERVICES_URL", "http://127.0.0.1:1/");
        edit.findViewById(R.id.activity_title_right).performClick();
        // The loading dialog closes once the failed save has ended.
        waitUntil(() -> !((BasicActivity) edit).getLoadingDialog().isShowing());
        assertEquals("服务器异常，请稍后重试", lastToast());
        PlatformConfig.setValue("SERVICES_URL", server.url());
        edit.findViewById(R.id.activity_title_right).performClick();
        // The second save, with the real address back, finishes the edit screen.
        waitUntil(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // returnTo delivers RESULT_OK, after which the info screen shows the new nickname.
        returnTo(info, edit);
        assertEquals("小李", text(info, R.id.user_nickname_tv));
        JSONObject worker = server.worker("1002");
        assertEquals("小李", worker.optString("nick_name"));
        // The stored avatar address is built on QINIU_URL, which here is the local server's path.
        assertTrue(worker.optString("head_image_url").startsWith(GlobalConstants.Common.QINIU_URL));
    }

    @Test
    public void reCertifyingStoresThePickedExperience() {
        // the pickers read the product lists cached by CommonResource (screens.md §5 item 15)
        waitUntil(() -> CommonResource.getAllInstalls(RuntimeEnvironment.getApplication()) != null);
        UserInfoActivity info = openInfo();
        info.findViewById(R.id.user_revalid_btn).performClick();
        Activity revalid = next(info);

        revalid.findViewById(R.id.add_work_exp_btn).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(revalid).getNextStartedActivityForResult();
        Activity multi = next(revalid);
        ListView list = (ListView) multi.findViewById(R.id.listview);
        // Position 2 is picked. Its product is stored below as id 3 in install_pids.
        list.performItemClick(null, 2, 2);
        multi.findViewById(R.id.save_btn).performClick();
        // The chooser's result goes back to the re-certify screen, which adds the picked product
        // as the first row of work_exp_lay.
        shadowOf(revalid).receiveResult(choose.intent, shadowOf(multi).getResultCode(), shadowOf(multi).getResultIntent());
        assertEquals("电视", ((TextView) ((LinearLayout) revalid.findViewById(R.id.work_exp_lay)).getChildAt(0)).getText().toString());

        revalid.findViewById(R.id.reg_submit_btn).performClick();
        waitUntil(revalid::isFinishing);
        // Only the install list carries a product, so repair_pids is stored empty.
        assertEquals("3", server.worker("1002").optString("install_pids"));
        assertEquals("", server.worker("1002").optString("repair_pids"));
        returnTo(info, revalid);
        LinearLayout installs = (LinearLayout) info.findViewById(R.id.work_exp_lay);
        // After the return, the last child of the install row is the newly stored product.
        assertEquals("电视", ((TextView) installs.getChildAt(installs.getChildCount() - 1)).getText().toString());
    }

    private UserInfoActivity openInfo() {
        Activity home = login("lina", "654321");
        home.findViewById(R.id.iv_icon).performClick();
        Activity me = next(home);
        me.findViewById(R.id.user_approve_info).performClick();
        return next(me);
    }

    /** hands a finished screen's result back to the screen that started it */
    private static void returnTo(Activity caller, Activity finished) {
        // The caller's next started-for-result Intent is the one that the finished screen answers.
        // It is taken off the queue here, so a second call finds nothing.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** a small picture in the album */
    private static File photo() throws Exception {
        File file = File.createTempFile("album", ".png");
        // The picture is a 60 by 80 solid blue ARGB bitmap. A PNG is lossless, so the quality of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream, so the file is complete before its Uri is used.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
