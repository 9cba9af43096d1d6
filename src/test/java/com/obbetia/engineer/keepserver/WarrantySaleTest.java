/*
 * Sells an extended warranty end to end, from the home grid through the product screen, customer
 * screen and submit screen, then checks what the server stored, which payment and invoice dialogs
 * appear, and what the history list shows. Each screen is reached by catching the intent the
 * previous one started and building that activity from it, so the helpers must run in order:
 * fillProduct, next, then fillCustomer or direct edits, then submit. The fields home, sale, info,
 * submit, toInfo and toSubmit are written by those helpers and read later by the tests, for
 * example to replay results back down the chain. The history tests instead open the order list
 * from the home grid and wait for rows to load, and the paging test points the services URL at a
 * bad path and back.
 */
package com.obbetia.engineer.keepserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.AppTestBase;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.ui.SecondMainActivity;
import com.obbetia.engineer.ui.keeporder.KeepOrderHistoryActivity;
import com.obbetia.engineer.ui.order.InvoiceActivity;
import com.obbetia.engineer.ui.user.KeepServerActivity;
import com.obbetia.engineer.ui.user.KeepServerInfoActivity;
import com.obbetia.engineer.ui.user.KeepServerSubmitActivity;
import com.obbetia.engineer.ui.user.barscanner.CaptureActivity;
import com.obbetia.engineer.ui.view.AddressSelectDialog;
import com.obbetia.engineer.ui.view.InvoiceDialog;
import com.obbetia.engineer.ui.view.PayDialog;
import com.obbetia.engineer.ui.view.TimeDialog;
import com.obbetia.engineer.ui.view.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Selling an extended warranty through KeepServerActivity, KeepServerInfoActivity and the submit-and-pay screen. */
public class WarrantySaleTest extends AppTestBase {
    /**
     * Typed into the customer screen by fillCustomer and expected back unchanged as
     * user_identity_card in the stored warranty record.
     */
    private static final String ID_CARD = "110105199003071239";

    private SecondMainActivity home;
    private KeepServerActivity sale;
    private KeepServerInfoActivity info;
    private KeepServerSubmitActivity submit;
    /**
     * Started-for-result intents caught by next() and submit();
     * paidOrderOffersInvoiceAndOpensHistory delivers results onto them from the inner screen
     * outwards.
     */
    private ShadowActivity.IntentForResult toInfo, toSubmit;

    @Test
    public void sellsTvWarrantyStoredUnpaidAndListed() {
        fillProduct();
        assertEquals("¥199.00", text(sale, R.id.tv_keep_cost)); // price table: product 1, 3000..8000 → 199
        next();
        fillCustomer();
        // Region code 110105001 asserted below shows the region picked in fillCustomer survived
        // this cancelled picker.
        info.findViewById(R.id.tv_contacts_addr).performClick(); // the region picker left without OK keeps the region
        ShadowDialog.getLatestDialog().cancel();
        String orderId = submit();

        // Relies on the payment dialog being the last dialog shown once submit() returns.
        PayDialog pay = (PayDialog) ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals("¥199.00", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
        // Customer fields sit in the nested warranty object, while machine, type and total sit at
        // the order's top level.
        JSONObject o = server.order(orderId);
        JSONObject w = o.optJSONObject("warranty");
        assertEquals("NOT", w.optString("payment_status"));
        assertEquals("孙悟空", w.optString("user_name"));
        assertEquals("13911112222", w.optString("user_phone"));
        assertEquals(ID_CARD, w.optString("user_identity_card"));
        assertEquals("110105001", w.optString("region_code"));
        assertEquals("1", o.optString("insurance_type"));
        assertEquals("55E3F-A20240001", o.optString("machine_no"));
        assertEquals("55E3F", o.optString("machine_type_no"));
        assertEquals("199.00", o.optString("payment_total"));

        // the payment check finds it unpaid; the engineer closes the code and leaves the screen
        poll();
        // Still showing after one payment check because the order is unpaid.
        assertTrue(pay.isShowing());
        pay.findViewById(R.id.pay_cancel).performClick();
        submit.findViewById(R.id.button_back).performClick();
        // Leaving by back yields RESULT_CANCELED, yet the result intent still carries the entered
        // KeepItem under the "item" extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(submit).getResultCode());
        KeepItem item = (KeepItem) shadowOf(submit).getResultIntent().getSerializableExtra("item");
        assertEquals("孙悟空", item.getContacts());

        // Tile id 3 in the home_historyType grid opens the order history.
        KeepOrderHistoryActivity history = open(home, R.id.home_historyType, 3, KeepOrderHistoryActivity.class);
        View row = row(history, 0);
        // The shown order number is "NO." followed by the stored protocal_no, not the order id.
        assertEquals("NO." + o.optString("protocal_no"), text(row, R.id.tv_order_no));
        assertEquals("未支付", text(row, R.id.tv_payment_status));
        assertEquals("孙悟空(13911112222)", text(row, R.id.tv_user_info));
    }

    @Test
    public void paidOrderOffersInvoiceAndOpensHistory() {
        fillProduct();
        next();
        fillCustomer();
        String orderId = submit();

        server.markPaid(orderId); // billing, not the app
        // After the server marks the order paid, the next payment check shows the invoice prompt
        // instead of leaving the pay dialog up.
        poll();
        InvoiceDialog ask = (InvoiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_invoice_confirm).performClick();
        Intent invoice = shadowOf(submit).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice screen receives the order as a KeepOrderBean under "bean", keyed by the same
        // order id submit() returned.
        assertEquals(orderId, ((KeepOrderBean) invoice.getSerializableExtra("bean")).getOrderId());
        InvoiceActivity form = build(InvoiceActivity.class, invoice);
        // The invoice button is only checked after this message, so the form has finished loading.
        awaitMessage(-2147483633);
        assertEquals(View.VISIBLE, form.findViewById(R.id.invoice_btn).getVisibility());

        // RESULT_OK travels back through the customer screen to the sale, which opens the history
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Submit's RESULT_OK is delivered to the customer screen, which finishes; its own result
        // code is then forwarded to the sale screen, which finishes too and starts the history.
        shadowOf(info).receiveResult(toSubmit.intent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
        shadowOf(sale).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), null);
        assertTrue(sale.isFinishing());
        KeepOrderHistoryActivity history = follow(sale, KeepOrderHistoryActivity.class);
        assertEquals("已支付", text(row(history, 0), R.id.tv_payment_status));
    }


    @Test
    public void unpaidOrderReopensSaleAndIsEdited() {
        // Starts from the seeded unpaid order in the history rather than from fillProduct.
        home = login();
        KeepOrderHistoryActivity history = open(home, R.id.home_historyType, 3, KeepOrderHistoryActivity.class);
        row(history, 0).findViewById(R.id.ll_item_wrap).performClick();
        sale = follow(history, KeepServerActivity.class);
        // The second awaited message is the same one that follows each price or type change in
        // fillProduct, so the reopened order's price has been filled in.
        awaitMessage(-2147483647);
        awaitMessage(-2147483643);
        assertEquals("BX2023A00000000012", text(sale, R.id.edit_device_number));
        assertEquals("¥259.00", text(sale, R.id.tv_keep_cost));
        // Cleared so the next await is answered only by the reply to the new price.
        messages.clear();
        type(sale, R.id.edit_buy_cost, "4699"); // a new price keeps the order's warranty type
        awaitMessage(-2147483643);
        assertEquals("冰箱延保2年", text(sale, R.id.sp_keep_type));
        next();
        assertEquals("赵六", text(info, R.id.edit_contacts));
        type(info, R.id.ed_contacts_addr, "中关村大街2号");
        // submit() returns the server's order_id, which here matches the reopened order instead of
        // a newly created one.
        assertEquals("880002", submit()); // the same order, no new one

        // The edited street address reaches the stored order while the region and machine number
        // keep their original values.
        JSONObject o = server.order("880002");
        assertEquals("中关村大街2号", o.optJSONObject("warranty").optString("user_address"));
        assertEquals("110108001", o.optJSONObject("warranty").optString("region_code"));
        assertEquals("BX2023A00000000012", o.optString("machine_no"));
    }

    @Test
    public void refundedOrderIsListedAsRefunded() throws Exception {
        // The seeded order is changed on the server before login so the history's first load
        // already lists it as refunded.
        server.order("880001").getJSONObject("warranty").put("payment_status", "REFUND");
        home = login();
        KeepOrderHistoryActivity history = open(home, R.id.home_historyType, 3, KeepOrderHistoryActivity.class);
        assertEquals("已退款", text(row(history, 1), R.id.tv_payment_status));
    }

    @Test
    public void knownMobileFillsCustomer() {
        fillProduct();
        next();
        View mobile = info.findViewById(R.id.edit_contacts_mobile);
        // Focus is given to the mobile field first, so moving focus to the ID card field counts as
        // leaving it, which triggers the customer lookup awaited below.
        mobile.requestFocus();
        type(info, R.id.edit_contacts_mobile, "13900000011");
        info.findViewById(R.id.edit_id_card).requestFocus();
        awaitMessage(-2147483637);
        // Name, ID card and full address are all filled from the server's customer record for that
        // mobile number.
        assertEquals("周芷若", text(info, R.id.edit_contacts));
        assertEquals("11010519920101004X", text(info, R.id.edit_id_card));
        assertEquals("北京市朝阳区望京街道阜通西大街1号", text(info, R.id.ed_contacts_addr));
    }

    @Test
    public void savedInvoiceIsReadOnlyOnReopening() {
        home = login();
        KeepOrderHistoryActivity history = open(home, R.id.home_historyType, 3, KeepOrderHistoryActivity.class);
        // The invoice link on row 0 opens the invoice form for that order.
        row(history, 0).findViewById(R.id.tv_warranty_invoice).performClick();
        InvoiceActivity form = follow(history, InvoiceActivity.class);
        awaitMessage(-2147483633);
        invoiceField(form, R.id.invoice_top, "赵六");
        invoiceField(form, R.id.invoice_phone, "13900000012");
        invoiceField(form, R.id.invoice_email, "zhao6@mail.cn");
        form.findViewById(R.id.invoice_btn).performClick();
        awaitMessage(-2147483631);
        assertEquals("提交成功", lastToast());
        assertTrue(form.isFinishing());

        // Cleared so the reopened form's load message is not confused with the first form's.
        messages.clear();
        row(history, 0).findViewById(R.id.tv_warranty_invoice).performClick();
        InvoiceActivity again = follow(history, InvoiceActivity.class);
        awaitMessage(-2147483633);
        // Once an invoice is saved, the form hides its submit button and shows the saved title in
        // a field that can no longer take focus.
        assertEquals(View.GONE, again.findViewById(R.id.invoice_btn).getVisibility());
        View title = again.findViewById(R.id.invoice_top);
        assertEquals("赵六", ((TextView) firstEdit(title)).getText().toString());
        assertFalse(firstEdit(title).isFocusable());
    }

    @Test
    public void historyAsksAgainForAPageThatFailedAndShowsEachOrderOnceOnComingBack() throws Exception {
        // Logs in only for its effect on the session; the history screen is then built directly
        // rather than through the home grid.
        login();
        // The server's state object is locked while rows are appended to it.
        synchronized (server.state()) {
            JSONArray orders = server.state().getJSONArray("warranty_orders");
            // Appends nine copies of the first seeded order with new id, order_id and create_time
            // values, so the list needs more than one page to reach row 10.
            for (int i = 1; i <= 9; i++) {
                orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", "W77000" + i)
                        .put("order_id", "77000" + i).put("create_time", "2020-01-0" + i + " 10:00:00"));
            }
        }
        ActivityController<KeepOrderHistoryActivity> shown = Robolectric.buildActivity(KeepOrderHistoryActivity.class).setup();
        KeepOrderHistoryActivity history = shown.get();
        PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.keep_order_history_pull_view);
        // Waits for the first page (row index 9) before the scroll that should fail.
        row(history, 9);
        // A services path that does not exist makes the next-page request fail and show the
        // failure toast.
        PlatformConfig.setValue("SERVICES_URL", server.url() + "gone/");
        scrollToEnd(pull);
        waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
        PlatformConfig.setValue("SERVICES_URL", server.url());
        // With the URL restored, the same scroll asks again for the page that failed, and row 10
        // appears.
        scrollToEnd(pull);
        row(history, 10);

        messages.clear();
        // A full pause-to-resume round trip reloads the list; the awaited message is its reply.
        shown.pause().stop().restart().start().resume();
        awaitMessage(-1879048191);
        ListView list = pull.getRefreshableView();
        // Ten non-footer rows after reloading means the earlier pages were replaced rather than
        // appended again.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    // ---- steps

    private SecondMainActivity login() {
        // Casts the base class's login result, which these tests expect to be the home screen.
        return (SecondMainActivity) login("zhangwei", "123456");
    }

    /** home → warranty tile; a TV scanned, bought today for 3999, warranty type picked from the popup */
    private void fillProduct() {
        // Sets home and sale, which next() and the tests read afterwards.
        home = login();
        sale = open(home, R.id.home_classType, 3, KeepServerActivity.class);
        awaitMessage(-2147483647);
        sale.findViewById(R.id.activity_title_right).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(sale).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A scan result of 55E3F-A20240001 fills the model field with 55E3F, the part before the
        // dash.
        shadowOf(sale).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "55E3F-A20240001"));
        assertEquals("55E3F", text(sale, R.id.edit_model_number));
        sale.findViewById(R.id.tv_buy_date).performClick();
        TimeDialog date = (TimeDialog) ShadowDialog.getLatestDialog();
        // Confirming the date dialog without changing it keeps its default date.
        date.findViewById(R.id.btn_time_ok).performClick();
        type(sale, R.id.edit_buy_cost, "3999");
        awaitMessage(-2147483643);
        sale.findViewById(R.id.sp_keep_type).performClick();
        // The type list is a PopupWindow, found through the application shadow rather than as a
        // dialog.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) pop.getContentView().findViewById(R.id.lv_select_type);
        // Cleared so the following await matches the reply to the type selection, not the earlier
        // price reply.
        messages.clear();
        types.performItemClick(null, 0, 0); // 电视延保1年
        awaitMessage(-2147483643);
        assertEquals("电视延保1年", text(sale, R.id.sp_keep_type));
    }

    /** "next" on the sale opens the customer screen for a result */
    private void next() {
        sale.findViewById(R.id.btn_ok).performClick();
        // The customer screen is started for a result; toInfo is kept so its result can be
        // replayed into sale later.
        toInfo = shadowOf(sale).getNextStartedActivityForResult();
        assertEquals(KeepServerInfoActivity.class.getName(), toInfo.intent.getComponent().getClassName());
        info = build(KeepServerInfoActivity.class, toInfo.intent);
    }

    /** a new customer; region 北京 北京市 朝阳区, then its first street 望京街道 */
    private void fillCustomer() {
        type(info, R.id.edit_id_card, ID_CARD);
        type(info, R.id.edit_contacts, "孙悟空");
        type(info, R.id.ed_contacts_addr, "望京西路8号");
        type(info, R.id.edit_contacts_mobile, "13911112222");
        info.findViewById(R.id.tv_contacts_addr).performClick();
        // The region picker's data must arrive before its next button moves on to the street
        // level.
        awaitMessage(268435473);
        AddressSelectDialog dialog = (AddressSelectDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_next).performClick();
        // Waits for the street list, then OK takes the first street shown.
        awaitMessage(268435475);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The region label joins the picked region and street names without separators.
        assertEquals("北京朝阳区望京街道", text(info, R.id.tv_contacts_addr));
    }

    /** "next" on the customer screen, then "submit" there: the order is created and its payment code shown */
    private String submit() {
        info.findViewById(R.id.btn_submit).performClick();
        // toSubmit is kept so a result can later be replayed into the customer screen.
        toSubmit = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(KeepServerSubmitActivity.class.getName(), toSubmit.intent.getComponent().getClassName());
        submit = build(KeepServerSubmitActivity.class, toSubmit.intent);
        // The submit screen is built with the same region label the customer screen showed.
        assertEquals(text(info, R.id.tv_contacts_addr), text(submit, R.id.tv_contacts_addr));
        messages.clear();
        submit.findViewById(R.id.tv_contacts_addr).performClick(); // here too, left without OK
        awaitMessage(268435473);
        ShadowDialog.getLatestDialog().cancel();
        submit.findViewById(R.id.btn_submit).performClick();
        // The create reply must have retcode 0; its msg becomes the failure message otherwise.
        DynaCommonResult created = (DynaCommonResult) awaitMessage(-2147483645).obj;
        assertEquals(created.msg, 0, created.retcode);
        // A second message is awaited before returning, so the pay dialog is in place for the
        // caller.
        awaitMessage(-2147483635);
        // The order id sits in a ResultItem nested under "data" in the create reply.
        return ((ResultItem) created.data.get("data")).getString("order_id");
    }

    /** PayDialog's timer fires once and its payment check answers */
    private void poll() {
        messages.clear();
        // Advancing the main looper two seconds lets the pay dialog's timer fire once; the awaited
        // message is the payment check's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitMessage(-2147483639);
    }

    /**
     * Scans the grid's adapter for the GridViewIcon whose id equals tile, clicks that position and
     * builds the screen it starts; throws AssertionError when no item has that id.
     */
    private <T extends Activity> T open(SecondMainActivity from, int gridId, int tile, Class<T> screen) {
        AdapterView<?> grid = (AdapterView<?>) from.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((GridViewIcon) grid.getAdapter().getItem(i)).getId() == tile) {
                grid.performItemClick(null, i, i);
                return follow(from, screen);
            }
        }
        throw new AssertionError("no tile " + tile);
    }

    /** builds the screen that `from` started last, which must be `screen` */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        final ShadowActivity shadow = shadowOf(from);
        // Waits because the next activity may only start after asynchronous work finishes.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        // Puts the intent in the failure message; a missing component fails the comparison with
        // null.
        assertEquals(String.valueOf(next), screen.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        return build(screen, next);
    }

    /** a row of the history list, once the list has loaded that far (seed: 0 is YB880002, unpaid fridge, no invoice) */
    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen is visible
        // before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private View row(KeepOrderHistoryActivity history, final int position) {
        final ListView list = ((PullToRefreshListView) history.findViewById(R.id.keep_order_history_pull_view)).getRefreshableView();
        // Waits until the non-footer rows exceed position, e.g. position 10 needs at least 11
        // rows.
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > position);
        // Asks the adapter for a fresh row view with no view to recycle, so each call reflects the
        // current item data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void invoiceField(Activity a, int id, String value) {
        ((TextView) firstEdit(a.findViewById(id))).setText(value);
    }

    /**
     * Depth-first search returning the first EditText at or under parent, or null when there is
     * none.
     */
    private static View firstEdit(View parent) {
        if (parent instanceof android.widget.EditText) {
            return parent;
        }
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) parent;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstEdit(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Reads the text of the TextView with this id under v.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
