/*
 * Drives IXI orders through their screens against the test server: starting and ending the work,
 * changing service items, reporting exceptions, and taking and deleting before-service photos.
 * Each step taps real views, then waits on a status text, a loading dialog or a finishing screen
 * before it reads the server's stored order, because the requests finish asynchronously. Screens
 * started for a result have their request captured, so returnTo can hand the child's result code
 * and intent back to the parent. endWork chains this twice: from the work screen to the detail
 * screen, then from the detail screen to the workbench.
 */
package com.obbetia.engineer.ixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.order.InAndDecreaseActivity;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.order.OrderExeptionActivity;
import com.obbetia.engineer.ui.order.OrderWorkActivity;
import com.obbetia.engineer.ui.order.PhotoGalleryActivity;
import com.obbetia.engineer.ui.view.TipsDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Working an IXI order from its detail screen: start, service items, photos, exceptions, end of work. */
public class IxiOrderWorkTest extends IxiTestBase {

    @Test
    public void startAddAnItemAndEndTheWorkLeavesTheOrderServicedAndAwaitingPayment() {
        IxIMainActivity bench = openWorkbench();
        IntentForResult toDetail = openRow(bench, "2003");
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        // Waits for the status text and the hidden loading dialog together, so the start button is
        // tapped on a fully loaded order.
        awaitDetail(detail, "待服务");

        detail.findViewById(R.id.start_btn).performClick();
        awaitDetail(detail, "服务中");
        // The stored server record must change too, not just the label on screen.
        assertEquals("SERVICEING", server.order("2003").optString("order_status"));
        // Kept so the test can tell when the total changes after the items screen returns.
        String before = text(detail, R.id.tv_order_money);

        // one more washing-machine cleaning (90, no discount): the stored total rises by 90
        detail.findViewById(R.id.tv_in_and_decrease).performClick();
        // Captured so the items screen's result can later be delivered back to the detail screen.
        IntentForResult toItems = request(detail);
        InAndDecreaseActivity items = open(InAndDecreaseActivity.class);
        ListView catalogue = (ListView) items.findViewById(R.id.lv_list);
        // The catalogue has header views, so its adapter is a HeaderViewListAdapter; the product
        // rows live in the wrapped adapter.
        BaseAdapter products = (BaseAdapter) ((HeaderViewListAdapter) catalogue.getAdapter()).getWrappedAdapter();
        // All five products must be loaded first, since the search below only stops at a match.
        waitUntil(() -> products.getCount() == 5);
        int washer = 0;
        while (!"3".equals(((ServiceItem) products.getItem(washer)).getServiceId())) washer++;
        // A row view from getView carries the plus button's handler for that position.
        products.getView(washer, null, catalogue).findViewById(R.id.btn_plus).performClick();
        items.findViewById(R.id.btn_save).performClick();
        // Waits for the newest showing dialog that has a confirm button, so the message check
        // reads the confirmation and not some other dialog.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.btn_confirm) != null);
        // 70.00 before plus 90 for the extra cleaning gives 160.00, the new total the confirmation
        // must name.
        assertTrue(text(latestDialog(), R.id.tv_message).contains("160.00"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(items::isFinishing);
        returnTo(detail, toItems, items);
        // The total changes only after the detail screen reloads, so the test waits for any change
        // before checking both values.
        waitUntil(() -> !text(detail, R.id.tv_order_money).equals(before));
        assertTrue(before.endsWith("70.00"));
        assertTrue(text(detail, R.id.tv_order_money).endsWith("160.00"));

        endWork(bench, toDetail, detail);
        assertEquals("SERVICED", server.order("2003").optString("order_status"));
        // The result code the detail screen finished with, after endWork passed it on to the
        // workbench.
        assertEquals(GlobalConstants.ORDER.REQUESTCODE_PAY_NOT, shadowOf(detail).getResultCode());
        // not paid yet: the workbench turns to its payment tab
        assertEquals(1, ((ViewPager) bench.findViewById(R.id.vp_order)).getCurrentItem());
        // After the unpaid result, the newest dialog is a TipsDialog.
        assertTrue(latestDialog() instanceof TipsDialog);
    }

    @Test
    public void anOrderPaidDuringTheServiceEndsWithThePaidResult() {
        IxIMainActivity bench = openWorkbench();
        IntentForResult toDetail = openInService(bench);
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        awaitDetail(detail, "服务中");
        // The order is marked paid on the server while the detail screen is open, so the end of
        // work finds it already paid.
        server.markPaid("2001");

        endWork(bench, toDetail, detail);
        assertEquals("SERVICED", server.order("2001").optString("order_status"));
        assertEquals(GlobalConstants.ORDER.REQUESTCODE_PAY_SUCCESS, shadowOf(detail).getResultCode());
        assertEquals(bench.getString(R.string.order_completed_tip), lastToast());
        // A paid order leaves the workbench on tab 0, unlike the unpaid case, which moves it to
        // tab 1.
        assertEquals(0, ((ViewPager) bench.findViewById(R.id.vp_order)).getCurrentItem());
    }

    @Test
    public void theWorkEndsAlsoWhenTheOrderCouldNotBeLoaded() throws Exception {
        IxIMainActivity bench = openWorkbench();
        openInService(bench);
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        awaitDetail(detail, "服务中");
        detail.findViewById(R.id.complete_btn).performClick();
        // From here the work screen's order load fails; the wait below needs the toast "系统繁忙" and
        // a closed loading dialog.
        answerEvery(BUSY);
        OrderWorkActivity work = open(OrderWorkActivity.class);
        waitUntil(() -> "系统繁忙".equals(lastToast()) && !work.getLoadingDialog().isShowing());
        // SERVICES_URL is pointed at the test server again before the end button is tapped; the
        // stored status must still become SERVICED, although the order never loaded.
        PlatformConfig.setValue("SERVICES_URL", server.url());
        work.findViewById(R.id.btn_ok).performClick();
        waitUntil(work::isFinishing);
        assertEquals("SERVICED", server.order("2001").optString("order_status"));
    }

    @Test
    public void anExceptionReportStoresItsReasonAndType() {
        // Static field, so it is reset to keep a value set by an earlier test out of this one.
        GlobalConstants.EXCEPTION.needRetreatResult = null;
        IxIMainActivity bench = openWorkbench();
        // without return (type "3"; its list reaches the screen twice): the first reason is ticked, the
        // tapped last row takes the engineer's own words
        openRow(bench, "2004");
        OrderDetailActivity other = open(OrderDetailActivity.class);
        awaitDetail(other, "待服务");
        other.findViewById(R.id.btn_exception).performClick();
        OrderExeptionActivity ownWords = open(OrderExeptionActivity.class);
        ListView list = (ListView) ownWords.findViewById(R.id.order_exception_ListView);
        // More than one child means the reason rows are laid out; the loading dialog must also be
        // closed before rows are touched.
        waitUntil(() -> list.getChildCount() > 1 && !ownWords.getLoadingDialog().isShowing());
        // The first reason is ticked as soon as the list shows.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.order_exception_item_checkBox)).isChecked());
        list.getChildAt(2).findViewById(R.id.ll_content).performClick();
        ((EditText) ((LinearLayout) list.getChildAt(3)).getChildAt(0)).setText("用户临时外出");
        // the list lays out again (keyboard closed, scrolled back up): the typed choice stays
        list.setSelection(0);
        // Forces a fresh layout at a fixed 480 by 800 size, which rebinds the rows; the tapped row
        // and its typed text must survive it.
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        ownWords.findViewById(R.id.btn_submit).performClick();
        // Submit opens a confirmation, and its confirm button sends the report.
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(ownWords::isFinishing);
        JSONObject typed = server.order("2004").optJSONArray("exceptionSituation").optJSONObject(0);
        // Type and reason are joined so that one assertion checks both.
        assertEquals("3 用户临时外出", typed.optString("type") + " " + typed.optString("reason"));

        openRow(bench, "2003");
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        awaitDetail(detail, "待服务");
        detail.findViewById(R.id.btn_exception).performClick();
        IntentForResult toException = request(detail);
        OrderExeptionActivity report = open(OrderExeptionActivity.class);
        ListView reasons = (ListView) report.findViewById(R.id.order_exception_ListView);
        waitUntil(() -> reasons.getChildCount() > 1 && !report.getLoadingDialog().isShowing());

        // Switches to the need-retreat reasons; the wait ends once the first row reads "途中有事需返回".
        report.findViewById(R.id.btn_need_retreat).performClick();
        waitUntil(() -> ((TextView) reasons.getChildAt(0).findViewById(R.id.order_exception_item_text)).getText().toString().equals("途中有事需返回"));
        ((CheckBox) reasons.getChildAt(1).findViewById(R.id.order_exception_item_checkBox)).setChecked(true);
        report.findViewById(R.id.btn_submit).performClick();
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(report::isFinishing);

        JSONObject order = server.order("2003");
        // Reporting the exception moves the order to ERROR on the server.
        assertEquals("ERROR", order.optString("order_status"));
        JSONObject reported = order.optJSONArray("exceptionSituation").optJSONObject(0);
        assertEquals("2", reported.optString("type"));
        assertEquals("工具或耗材不足", reported.optString("reason"));
        // Hands the report's result back so the detail screen reloads and shows the stored reason.
        returnTo(detail, toException, report);
        waitUntil(() -> text(detail, R.id.tv_order_exception_reason).endsWith("工具或耗材不足"));
    }

    @Test
    public void uploadedPhotosAreListedWithTheOrderAndTheirDeletionRemovesThem() throws IOException {
        IxIMainActivity bench = openWorkbench();
        openInService(bench);
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        awaitDetail(detail, "服务中");
        // Each uploaded before-service photo adds one child view to this strip.
        LinearLayout beforePhotos = (LinearLayout) detail.findViewById(R.id.grid_view_before);
        takePhoto(detail);
        // Each photo is awaited before the next is taken, so the two uploads reach the server in a
        // known order.
        waitUntil(() -> beforePhotos.getChildCount() == 1);
        takePhoto(detail);
        waitUntil(() -> beforePhotos.getChildCount() == 2);
        JSONArray media = server.state().optJSONArray("media");
        // The last two media entries on the server are the two uploads, in the order they were
        // taken.
        JSONObject first = media.optJSONObject(media.length() - 2), second = media.optJSONObject(media.length() - 1);
        assertEquals("2001", second.optString("ex_id"));
        // The upload is tied to order 2001 and to the before-service type.
        assertEquals(GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE, second.optString("ex_type"));

        // Opens the gallery on the second photo, so its counter reads 2/2.
        beforePhotos.getChildAt(1).performClick();
        IntentForResult toGallery = request(detail);
        PhotoGalleryActivity gallery = open(PhotoGalleryActivity.class);
        assertEquals("2/2", text(gallery, R.id.tv_num));
        gallery.findViewById(R.id.btn_del).performClick();
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deleting removes the second upload's server record; with one photo left, the counter
        // reads 1/1.
        waitUntil(() -> server.upload(second.optString("id")) == null && !gallery.getLoadingDialog().isShowing());
        assertEquals("1/1", text(gallery, R.id.tv_num));
        gallery.findViewById(R.id.btn_del).performClick();
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deleting the last photo closes the gallery.
        waitUntil(gallery::isFinishing);
        assertEquals(null, server.upload(first.optString("id")));
        returnTo(detail, toGallery, gallery);
        // Once the gallery's result returns, the detail screen drops both thumbnails.
        waitUntil(() -> beforePhotos.getChildCount() == 0);
    }

    /** the before-service camera: the photo taken lands in the file the app named, then the app uploads it */
    private static void takePhoto(OrderDetailActivity detail) throws IOException {
        detail.findViewById(R.id.server_before_default).performClick();
        IntentForResult camera = request(detail);
        // The request must be a camera capture intent that carries an output location in
        // EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes four bytes into the file the app named, so the file exists when the result
        // arrives.
        try (FileOutputStream photo = new FileOutputStream(new File(output.getPath()))) {
            photo.write(new byte[]{1, 2, 3, 4});
        }
        // Delivers RESULT_OK with no data intent, so the app must read the photo from the output
        // file it chose.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** ends the work on OrderWorkActivity; its result goes back through the detail screen to the workbench */
    private void endWork(IxIMainActivity bench, IntentForResult toDetail, OrderDetailActivity detail) {
        detail.findViewById(R.id.complete_btn).performClick();
        IntentForResult toWork = request(detail);
        OrderWorkActivity work = open(OrderWorkActivity.class);
        // The work screen loads the order first, so btn_ok is tapped only after its loading dialog
        // closes.
        waitUntil(() -> !work.getLoadingDialog().isShowing());
        work.findViewById(R.id.btn_ok).performClick();
        waitUntil(work::isFinishing);
        // Results return child first: the work screen's result to the detail screen, then the
        // detail screen's result to the workbench.
        returnTo(detail, toWork, work);
        returnTo(bench, toDetail, detail);
    }

    /** taps the workbench row of an order; returns the request of the detail screen it opens */
    private IntentForResult openRow(IxIMainActivity bench, String orderId) {
        ListView list = pending(bench).getRefreshableView();
        // The pending list has header views; the wrapped adapter holds only the order rows.
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int row = 0;
        while (!orderId.equals(((OrderBean) rows.getItem(row)).getOrderId())) row++;
        // A row built by getView carries its own click listener on ll_item_wrap, and tapping it
        // starts the detail screen.
        rows.getView(row, null, list).findViewById(R.id.ll_item_wrap).performClick();
        // The captured request is what lets the detail screen's result be handed back later.
        return request(bench);
    }

    /** taps the header card of the order in service; returns the request of the detail screen it opens */
    private IntentForResult openInService(IxIMainActivity bench) {
        ListView list = pending(bench).getRefreshableView();
        // Position 0 of the outer adapter is the header card with the order in service, not a
        // pending row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item_wrap).performClick();
        return request(bench);
    }

    private static void awaitDetail(OrderDetailActivity detail, String status) {
        // Needs both the expected status text and a hidden loading dialog.
        waitUntil(() -> text(detail, R.id.tv_orderStatus).equals(status) && !detail.getLoadingDialog().isShowing());
    }

    private static String text(Object screen, int id) {
        // Accepts an Activity or a Dialog; any other object fails the cast to Dialog.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((android.app.Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
