/*
 * Robolectric tests of the profile screen opened from the home avatar: the worker's figures and QR
 * code, the update download, a cancelled download, and logout. The figures are polled until the
 * server's answer lands. The QR image is decoded back to text with ZXing and compared with the
 * card address on the server. The update tests run UpdateThread against a file served locally and
 * check either the saved bytes and the install Intent, or, after stopRequest, that no install
 * starts. Logout is checked three ways: the token is empty, a later request is refused, and the
 * next worker's data shows nothing of the previous one.
 */
package com.obbetia.engineer.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.LoginActivity;
import com.obbetia.engineer.R;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.ui.user.UserInfoBaseActivity;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.utils.UpdateThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The profile reached from the home screen's avatar: figures, QR code, app update and logout. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsTheWorkersFiguresAndQrCode() throws Exception {
        final UserInfoBaseActivity me = openProfile("zhangwei", "123456");
        // stand-in data of worker 1001: two income rows today, three finished IXI orders, ratings 5, 5, 3
        waitUntil(() -> text(me, R.id.user_total).equals("¥160.00"));
        assertEquals("张伟", text(me, R.id.txtViName));
        // The three finished IXI orders make up the service count.
        assertEquals("3", text(me, R.id.user_server));
        assertEquals("5%", text(me, R.id.user_award));
        // The ratings 5, 5 and 3 average 13 / 3 ≈ 4.33, shown as 4.
        assertEquals("4", text(me, R.id.user_ratingbar));

        me.findViewById(R.id.tv_user_qrcode).performClick();
        // The dialog appears only after the click's work is done, so the test waits until it is
        // the latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QrcodeDialog);
        ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
        // The QR code holds the worker's card address on the local server.
        assertEquals(server.url() + "worker/card/GC1001", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
    }

    @Test
    public void newerVersionOnTheServerDownloadsItsFile() throws Exception {
        final UserInfoBaseActivity me = openProfile("zhangwei", "123456");
        final TextView version = (TextView) me.findViewById(R.id.txtViUpdateVersionValue);
        // The tag is set once the version check has its answer, which shows the text is final.
        waitUntil(() -> version.getTag() != null);
        assertEquals("当前版本1.0，有更新版", version.getText().toString());

        File apk = new File(GlobalConstants.AppDirConstants.UPGRADE, me.getPackageName() + "_2.1.0.apk");
        // Deleting any file left by an earlier run means the byte check sees only this download.
        apk.delete();
        me.findViewById(R.id.version_linearLayout).performClick();
        final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.update_progress);
        // the download thread closes the bar, then asks the system to install the file
        waitUntil(() -> !dialog.isShowing() && shadowOf(me.getApplication()).peekNextStartedActivity() != null);
        // The served file is fetched directly so the saved copy can be compared byte for byte.
        byte[] expected = new URL(server.url() + "download/engineer-2.1.0.apk").openStream().readAllBytes();
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        // The bar reached its maximum, so progress was reported all the way to the end.
        assertEquals(bar.getMax(), bar.getProgress());
        Intent install = shadowOf(me.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void aDownloadCancelledOnTheWayIsNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(GlobalConstants.AppDirConstants.UPGRADE).mkdirs();
        // A one-element array lets the anonymous dialog reach the thread, which is created after
        // it.
        final UpdateThread[] thread = new UpdateThread[1];
        // the engineer cancels the download dialog as the first bytes come in
        ProgressDialog dialog = new ProgressDialog(app) {
            @Override
            public void setProgress(int value) {
                // The first progress update stops the thread instead of moving the bar.
                thread[0].stopRequest();
            }
        };
        thread[0] = new UpdateThread(app, server.url() + "download/engineer-2.1.0.apk", GlobalConstants.AppDirConstants.UPGRADE, "cancelled.apk", dialog);
        thread[0].start();
        // join waits for the thread to end, so the check below sees its final outcome: no install
        // Intent.
        thread[0].join();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutReturnsToLoginAndLaterRequestsCarryNoToken() {
        UserInfoBaseActivity me = openProfile("lina", "654321");
        me.findViewById(R.id.activity_title_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        assertTrue(me.isFinishing());
        assertTrue(UserContext.getAuthToken().isEmpty());

        // the stand-in answers "please log in" (code 1, 268435459) only to a request without access_token
        messages.clear();
        // queryUserInfo(false) sends a request now that the token is cleared.
        me.queryUserInfo(false);
        awaitMessage(268435459);

        // the next worker's personal data shows none of lina's address, ID number or skills
        while (shadowOf(me).getNextStartedActivity() != null) { } // lina's home screen asked for the location permission
        UserInfoBaseActivity profile = openProfile("zhangwei", "123456");
        profile.findViewById(R.id.user_approve_info).performClick();
        Activity info = next(profile);
        // Joining both fields checks in one assertion that the address and the ID card number are
        // both empty.
        assertEquals("", text(info, R.id.user_addr_tv) + text(info, R.id.user_idcard_tv));
        for (int skills : new int[]{R.id.work_exp_lay, R.id.repair_exp_lay, R.id.has_right_lay}) {
            // Each skill layout holds exactly one child, so none of lina's skill rows are left.
            assertEquals(1, ((LinearLayout) info.findViewById(skills)).getChildCount());
        }
    }

    private UserInfoBaseActivity openProfile(String uname, String password) {
        Activity home = login(uname, password);
        home.findViewById(R.id.iv_icon).performClick();
        return next(home);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills ARGB ints row by row with a stride of w, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white. QRCodeReader throws if it
        // finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
