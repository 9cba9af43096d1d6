/*
 * Walks orders through the detail screen and the screens it opens: the order time, photo and
 * confirm screens, and the part, remark, machine and payment dialogs. Each check goes both against
 * what the views show and against the fake `server` state. Robolectric does not start activities
 * or deliver results by itself. So each test takes the intent a screen launched with `started`,
 * builds that activity with `buildActivity(...).setup()`, and passes results back with
 * `receiveResult`. Asynchronous replies are awaited with `waitUntil` on a visible change. Tests
 * that seed orders change the server state only while holding the `server.state()` monitor.
 */
package com.obbetia.engineer.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.ui.basic.PhotoActivity;
import com.obbetia.engineer.ui.repair.OrderConfirmlActivity;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.ui.repair.OrderListActivity;
import com.obbetia.engineer.ui.repair.OrderTimeActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.ChangeDetailAppendDialog;
import com.obbetia.engineer.ui.view.ChangeOrderPartsDialog;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.ui.view.RemarkDialog;
import com.obbetia.engineer.ui.view.SelectEditText;
import com.obbetia.engineer.ui.view.TimeDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** Working an install/repair order from its detail screen, up to the management fee payment. */
public class RepairOrderDetailTest extends RepairTestBase {

    @Test
    public void timeStartMachineDataCompleteAndSettleLeavesFeeUnpaid() throws Exception {
        // `false` opens the order from the my-orders tab, so 3004 must be an order in hand.
        OrderDetailActivity detail = openDetail("3004", false);
        detail.findViewById(R.id.imageView1).performClick();
        // `started` yields the intent the detail screen launched. The picture URL must sit under
        // the fake server's base URL.
        Intent photo = started(detail, PhotoActivity.class);
        assertEquals(server.url() + "static/product.png", photo.getStringExtra("picUrl"));
        // The photo screen is built from that intent only to check that it sets up with the extra
        // it was given.
        Robolectric.buildActivity(PhotoActivity.class, photo).setup();

        detail.findViewById(R.id.time_tv).performClick();
        Intent toTime = started(detail, OrderTimeActivity.class);
        OrderTimeActivity time = Robolectric.buildActivity(OrderTimeActivity.class, toTime).setup().get();
        time.findViewById(R.id.btn_submit).performClick();
        // Submitting is asynchronous. Waiting for `isFinishing` makes sure the result intent is
        // set before it is read.
        waitUntil(time::isFinishing);
        Intent result = shadowOf(time).getResultIntent();
        // The result is handed to the detail screen by hand; the detail screen reads "newtime"
        // from it to refresh `time_tv`.
        shadowOf(detail).receiveResult(toTime, Activity.RESULT_OK, result);
        String newTime = result.getStringExtra("newtime");
        // The value returned to the detail screen and the value stored as `service_time` must be
        // the same string.
        assertEquals(newTime, server.order("3004").optString("service_time"));
        assertTrue(text(detail, R.id.time_tv).contains(newTime));

        detail.findViewById(R.id.start_btn).performClick();
        // Pressing start changes the status text only after the server replies, so the test polls
        // for it.
        waitUntil(() -> "服务中".equals(text(detail, R.id.status_tv)));

        // The purchase date is set three months before the current day. It goes through the picker
        // and comes back from the server as `purchase_date`.
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.MONTH, -3);
        detail.findViewById(R.id.detail_edit_btn).performClick();
        Dialog append = showing(ChangeDetailAppendDialog.class);
        ((EditText) append.findViewById(R.id.machine_no_ed)).setText("KFR-72LW");
        ((EditText) append.findViewById(R.id.machine_code_ed)).setText("GL2024000123");
        append.findViewById(R.id.machine_time_tv).performClick();
        // The machine date field opens a `DatePickerDialog`. `updateDate` takes a zero-based
        // month, the same as `Calendar.MONTH`, so the values pass through unchanged.
        DatePickerDialog picker = (DatePickerDialog) showing(DatePickerDialog.class);
        picker.updateDate(bought.get(Calendar.YEAR), bought.get(Calendar.MONTH), bought.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the chosen date is
        // in the dialog before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        append.findViewById(R.id.btn_save).performClick();
        // The machine code typed into the dialog must show up in the detail's machine line.
        waitUntil(() -> text(detail, R.id.machine_no_tv).contains("GL2024000123"));
        // `Locale.US` keeps the formatted digits ASCII whatever the default locale is, so the
        // result matches the server's `yyyy-MM-dd` string.
        String boughtDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(bought.getTime());
        assertEquals(boughtDay, server.order("3004").optString("purchase_date"));

        detail.findViewById(R.id.tv_warranty_expire_date).performClick();
        // Tapping the warranty line starts a lookup. The test waits for the text to begin with the
        // expected prefix instead of comparing the whole line.
        waitUntil(() -> text(detail, R.id.tv_warranty_expire_date).startsWith("在保修期内"));

        detail.findViewById(R.id.complete_btn).performClick();
        waitUntil(() -> "已完成".equals(text(detail, R.id.status_tv)));
        // The completed status on screen corresponds to `order_status` SERVICED on the server.
        assertEquals("SERVICED", server.order("3004").optString("order_status"));

        detail.findViewById(R.id.finish_btn).performClick();
        // `openConfirm` also waits until the confirm screen has loaded its drop-downs.
        OrderConfirmlActivity confirm = openConfirm(detail);
        // The confirm screen is prefilled from the machine data saved above: the code goes into
        // the device number field and the model into the model number field.
        assertEquals("GL2024000123", text(confirm, R.id.edit_device_number));
        assertEquals("KFR-72LW", text(confirm, R.id.edit_model_number));
        // Position 1 is picked in both drop-downs; `choose` opens each one through its arrow area.
        choose(confirm, R.id.sp_keep_type, 1);
        choose(confirm, R.id.sp_keep_server_type, 1);
        confirm.findViewById(R.id.add_service_btn).performClick();
        // `add_service_btn` appends a cost line to `option_lay`. Here it is the first child
        // because the order had no stored costs.
        View line = ((LinearLayout) confirm.findViewById(R.id.option_lay)).getChildAt(0);
        ((EditText) line.findViewById(R.id.cost_option_ed)).setText("安装支架");
        ((EditText) line.findViewById(R.id.cost_ed)).setText("100");
        confirm.findViewById(R.id.pay_btn).performClick();

        // The QR dialog appears only after the settle request has been answered, so the server
        // checks below see its result.
        Dialog pay = showing(QrcodeDialog.class);
        JSONObject o = server.order("3004");
        assertEquals("SERVICED", o.optString("order_status"));
        assertEquals("新机安装", o.optString("biz_type_name"));
        // The typed "100" is stored as the number 100, not as a string or 100.0.
        assertEquals("[{\"title\":\"安装支架\",\"price\":100}]", o.optJSONArray("payment_details").toString());
        // 100 of costs gives a management fee of 10 here; the next test's 120 gives 12.
        assertEquals(10.0, o.optDouble("manage_fee"), 0.001);
        // Settling does not mark the order paid; `payment_status` stays NOT until payment arrives.
        assertEquals("NOT", o.optString("payment_status"));

        // Closing the QR dialog without paying leads to the order list. Idling delivers the
        // click's posted work before `started` checks the launch.
        pay.findViewById(R.id.btn_back_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(confirm, OrderListActivity.class);
        assertEquals("NOT", server.order("3004").optString("payment_status"));
    }

    @Test
    public void feeSettledLaterWithScannedMachineClosesWhenPaid() {
        // `true` opens 3007 through the history list, the path used for finished orders.
        OrderDetailActivity detail = openDetail("3007", true);
        detail.findViewById(R.id.finish_btn).performClick();
        OrderConfirmlActivity confirm = openConfirm(detail);

        // The title's right action starts the barcode scanner. Its result is given back as the
        // "result" extra.
        confirm.findViewById(R.id.activity_title_right).performClick();
        Intent scan = started(confirm, CaptureActivity.class);
        shadowOf(confirm).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "KFR-26GW-0001 "));
        // The scanned text keeps its trailing space in the extra, but the device number must show
        // it trimmed. The model field is expected to get the part before the first '-', "KFR" from
        // "KFR-26GW-0001".
        assertEquals("KFR-26GW-0001", text(confirm, R.id.edit_device_number));
        assertEquals("KFR", text(confirm, R.id.edit_model_number));
        confirm.findViewById(R.id.tv_buy_date).performClick();
        // The buy date is confirmed with whatever `TimeDialog` preselects.
        showing(TimeDialog.class).findViewById(R.id.btn_time_ok).performClick();
        choose(confirm, R.id.sp_keep_type, 1);
        choose(confirm, R.id.sp_keep_server_type, 1);

        // Order 3007 already brings one cost line, so child 0 exists without pressing add.
        EditText cost = (EditText) ((LinearLayout) confirm.findViewById(R.id.option_lay)).getChildAt(0).findViewById(R.id.cost_ed);
        cost.setText("");
        confirm.findViewById(R.id.pay_btn).performClick();
        // An empty cost is refused with the `add_price_empty` toast, and no loading dialog is left
        // showing.
        assertEquals(confirm.getString(R.string.add_price_empty), lastToast());
        assertFalse(confirm.getLoadingDialog().isShowing());
        cost.setText("120");
        confirm.findViewById(R.id.pay_btn).performClick();
        showing(QrcodeDialog.class);
        // 120 of costs gives a fee of 12.
        assertEquals(12.0, server.order("3007").optDouble("manage_fee"), 0.001);

        // `markPaid` changes only server state. The screen learns of it through its own requests.
        server.markPaid("3007");
        // The main looper clock is moved two seconds forward so that delayed work posted by the
        // confirm screen runs. The screen is then expected to finish with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The stored machine number is the trimmed scan.
        assertEquals("KFR-26GW-0001", server.order("3007").optString("machine_no"));
    }

    @Test
    public void dayPastTheEndOfTheNewMonthBecomesItsLastDay() {
        // The order time screen is opened the same way as in the first test.
        OrderDetailActivity detail = openDetail("3004", false);
        detail.findViewById(R.id.time_tv).performClick();
        OrderTimeActivity time = Robolectric.buildActivity(OrderTimeActivity.class, started(detail, OrderTimeActivity.class)).setup().get();
        // The helper leaves a date on screen and returns the text shown. The server must receive
        // exactly that text as `booking_service_time`.
        String shown = januaryThe31stThenFebruary(time);
        time.findViewById(R.id.btn_submit).performClick();
        waitUntil(time::isFinishing);
        assertEquals(shown, server.order("3004").optString("booking_service_time"));
    }

    @Test
    public void storedCostsKeepTheirCentsAndAPaidOrderShowsThemReadOnly() throws Exception {
        // The fractional price 12.5 is seeded to check that it is neither rounded nor truncated on
        // the way to the screen and back.
        synchronized (server.state()) {
            server.order("3007").put("payment_details", new JSONArray("[{\"title\":\"空调铜管加长2米\",\"price\":12.5}]"))
                    .put("machine_no", "KFR-26GW-0001").put("machine_type_no", "KFR").put("purchase_date", "2024-05-01");
        }
        // The machine fields are seeded too, so the confirm screen has them filled before paying.
        OrderDetailActivity detail = openDetail("3007", true);
        detail.findViewById(R.id.finish_btn).performClick();
        OrderConfirmlActivity confirm = openConfirm(detail);
        View row = ((LinearLayout) confirm.findViewById(R.id.option_lay)).getChildAt(0);
        // A stored cost shows in the editable `cost_ed` while the order is unpaid.
        assertEquals("12.5", ((TextView) row.findViewById(R.id.cost_ed)).getText().toString());
        choose(confirm, R.id.sp_keep_type, 1);
        choose(confirm, R.id.sp_keep_server_type, 1);
        confirm.findViewById(R.id.pay_btn).performClick();
        showing(QrcodeDialog.class);
        // The resubmitted price is still 12.5 on the server.
        assertEquals(12.5, server.order("3007").optJSONArray("payment_details").optJSONObject(0).optDouble("price"), 0.001);

        // paid since: the screen shows the costs read-only, and the server refuses to settle again
        server.markPaid("3007");
        // The `OrderBean` the confirm screen was started with is reused, and only its pay status
        // is changed. This gives a second screen the paid state without going through the lists.
        OrderBean paid = (OrderBean) confirm.getIntent().getSerializableExtra("orderBean");
        paid.setPayStatus(OrderBean.PAYSTATUS_YES);
        OrderConfirmlActivity again = Robolectric.buildActivity(OrderConfirmlActivity.class, new Intent().putExtra("orderBean", paid)).setup().get();
        // The same drop-down prompt as in `openConfirm` signals that the second screen has loaded.
        waitUntil(() -> "请选择业务类型".equals(text(again, R.id.sp_keep_type)));
        View fixed = ((LinearLayout) again.findViewById(R.id.option_lay)).getChildAt(0);
        // For a paid order the cost is in the read-only `cost_tv` instead of `cost_ed`, and it
        // keeps its cents.
        assertEquals("12.5", ((TextView) fixed.findViewById(R.id.cost_tv)).getText().toString());
        again.findViewById(R.id.pay_btn).performClick();
        // Pressing pay again reaches the server, which refuses; the refusal arrives as a toast.
        waitUntil(() -> "订单已支付".equals(lastToast()));
    }

    @Test
    public void deletingAPartRemovesItFromTheOrder() {
        // Order 3005 is expected to have exactly one part.
        OrderDetailActivity detail = openDetail("3005", false);
        LinearLayout parts = (LinearLayout) detail.findViewById(R.id.accessory_container);
        waitUntil(() -> parts.getChildCount() == 1);
        parts.getChildAt(0).findViewById(R.id.btn_del).performClick();
        waitUntil(() -> "配件已删除".equals(lastToast()));
        // The row is removed after the server confirms, so the child count is polled separately
        // from the toast.
        waitUntil(() -> parts.getChildCount() == 0);
        // Deleting empties the server's `parts` array.
        assertEquals(0, server.state().optJSONArray("parts").length());
    }

    @Test
    public void changingAPartKeepsItsPriceAndStoresTheQuantity() throws Exception {
        // Seeds part 504 at price 45 and quantity 1. The change dialog then prefills the price
        // from the matching entry in its part list.
        synchronized (server.state()) {
            JSONObject o = server.order("3005");
            o.put("accessory_id", "504").put("accessory_name", "冰箱温控器").put("accessory_price", 45).put("accessory_quantity", 1);
        }
        OrderDetailActivity detail = openDetail("3005", false);
        LinearLayout parts = (LinearLayout) detail.findViewById(R.id.accessory_container);
        waitUntil(() -> parts.getChildCount() == 1);
        detail.findViewById(R.id.change_part_btn).performClick();
        Dialog dialog = showing(ChangeOrderPartsDialog.class);
        assertEquals("45", ((TextView) dialog.findViewById(R.id.parts_price_ed)).getText().toString());
        ((EditText) dialog.findViewById(R.id.parts_amount_ed)).setText("2");
        dialog.findViewById(R.id.btn_save).performClick();
        // The total is kept as price times quantity: 45 × 2 = 90.
        waitUntil(() -> server.state().optJSONArray("parts").optJSONObject(0).optInt("quantity") == 2);
        assertEquals(90, server.state().optJSONArray("parts").optJSONObject(0).optInt("total"));
    }

    @Test
    public void aPartNotInTheListFillsNothingInAndAnEmptyListSavesNothing() throws Exception {
        synchronized (server.state()) {
            // Part 502 is seeded, but the dialog's part list has no match for it.
            server.order("3005").put("accessory_id", "502").put("accessory_name", "进水阀").put("accessory_price", 35).put("accessory_quantity", 3);
        }
        OrderDetailActivity detail = openDetail("3005", false);
        LinearLayout parts = (LinearLayout) detail.findViewById(R.id.accessory_container);
        waitUntil(() -> parts.getChildCount() == 1);
        detail.findViewById(R.id.change_part_btn).performClick();
        ChangeOrderPartsDialog dialog = (ChangeOrderPartsDialog) showing(ChangeOrderPartsDialog.class);
        EditText price = (EditText) dialog.findViewById(R.id.parts_price_ed), amount = (EditText) dialog.findViewById(R.id.parts_amount_ed);
        // Concatenating both fields checks that both are empty in one assertion.
        assertEquals("", price.getText().toString() + amount.getText());

        // With `null` as the part list there is nothing to match a selection against. Save then
        // sends nothing and the dialog stays open.
        dialog.setAllOrderParts(null);
        price.setText("35");
        amount.setText("3");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void remarkAddedIsListedOnReopening() {
        OrderDetailActivity detail = openDetail("3005", false);
        detail.findViewById(R.id.remark_tv).performClick();
        Dialog remarks = showing(RemarkDialog.class);
        LinearLayout rows = (LinearLayout) remarks.findViewById(R.id.remark_lay);
        // Order 3005 starts with one remark row.
        assertEquals(1, rows.getChildCount());
        ((EditText) remarks.findViewById(R.id.remark_content_ed)).setText("已更换温控器");
        remarks.findViewById(R.id.remark_add_btn).performClick();
        waitUntil(() -> "备注已保存".equals(lastToast()));
        // Cancel closes the dialog; reopening it reloads the list.
        remarks.findViewById(R.id.cancel_btn).performClick();

        detail.findViewById(R.id.remark_tv).performClick();
        showing(RemarkDialog.class);
        // `rows` still belongs to the first dialog's layout. The count of 2 can only pass if the
        // detail screen shows the same dialog instance again.
        assertEquals(2, rows.getChildCount());
        assertEquals("已更换温控器", ((TextView) rows.getChildAt(1).findViewById(R.id.remark_content)).getText().toString());

        // the same dialog given another order without a remark list sends only that order's new remark
        ((RemarkDialog) remarks).showDialog("3004", null);
        ((EditText) remarks.findViewById(R.id.remark_content_ed)).setText("改约下周");
        // With a `null` list the dialog still sends the new remark for 3004. The server ends up
        // with exactly one remark there.
        remarks.findViewById(R.id.remark_add_btn).performClick();
        waitUntil(() -> server.order("3004").has("remarks"));
        assertEquals(1, server.order("3004").optJSONArray("remarks").length());
    }

    // ---- steps

    private OrderConfirmlActivity openConfirm(OrderDetailActivity detail) {
        // Builds the confirm screen from the intent the detail screen launched.
        OrderConfirmlActivity confirm = Robolectric.buildActivity(OrderConfirmlActivity.class,
                started(detail, OrderConfirmlActivity.class)).setup().get();
        // The business type drop-down shows its prompt text only once the screen has loaded.
        // Reading it earlier could see an empty field.
        waitUntil(() -> "请选择业务类型".equals(text(confirm, R.id.sp_keep_type)));
        return confirm;
    }

    /** opens the drop-down by its right-hand arrow and picks an entry */
    private static void choose(Activity screen, int id, int position) {
        // A `SelectEditText` opens its list only for a touch in its arrow area, so a plain click
        // would not work.
        SelectEditText select = (SelectEditText) screen.findViewById(id);
        // The event is built with the current uptime as both down time and event time, giving it
        // valid timestamps.
        long now = SystemClock.uptimeMillis();
        // x = width − right padding − 1 lands one pixel inside the right padding. For example,
        // width 300 with padding 40 gives x 259. y is the vertical middle.
        select.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                select.getWidth() - select.getPaddingRight() - 1, select.getHeight() / 2f, 0));
        // The drop-down opens as a popup window, so its list is found through Robolectric's latest
        // popup instead of the activity's views.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.id_listview);
        // The row view is built from the adapter and clicked with its position also used as id, as
        // a real item click would be.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

}
