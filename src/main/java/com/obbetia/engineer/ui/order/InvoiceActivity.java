/*
 * Shows an invoice form for a maintenance order and either displays the invoice already stored for
 * it or lets the user submit a new one. onCreate reads the KeepOrderBean, initView binds the
 * fields and seeds invoiceBean with the order number and id, and initData labels the fields and
 * asks keepServerLogic for the stored invoice. A stored invoice fills and locks the form and hides
 * the submit button; otherwise click checks the input and sends it with saveInvoice, and a
 * successful save closes the screen.
 */
package com.obbetia.engineer.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.keeporder.KeepInvoiceBean;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.logic.keepserver.IKeepServerLogic;
import com.obbetia.engineer.logic.keepserver.KeepServerLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.CustomEditText;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.KeepServerType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoiceActivity extends BasicActivity {
    private static final String TAG = InvoiceActivity.class.getSimpleName();

    private CustomEditText invoiceTitle, invoicePhone, invoiceTaxNo, invoiceBank, invoiceAccount, invoiceEmail;

    private IKeepServerLogic keepServerLogic;
    private Button invoiceSubmit;
    private KeepInvoiceBean invoiceBean;
    private KeepOrderBean bean;

    /**
     * Eleven digits in total: 1, then either 3 and any digit or one of 59, 58, 88, 89, then eight
     * digits; the anchors require the whole text to match.
     */
    private String regExp = "^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$";
    /**
     * Letters and digits only, one @, a letter-and-digit domain and a .com or .cn ending; dots,
     * hyphens or underscores elsewhere make it fail.
     */
    private String eMailReg = "[0-9a-zA-Z]{1,}@[0-9a-zA-Z]{1,}\\.(com|cn)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_invoice);
        setTitleName(R.string.invoice_title_name);
        setTitleBack();
        // The order must be passed under "bean"; its number and id go into the invoice and its id
        // keys the load request.
        bean = (KeepOrderBean) getIntent().getExtras().getSerializable("bean");
        // initView must run first, because initData uses the fields and bean that it sets up.
        initView();
        initData();
    }

    private void initViewValue() {
        // Copies invoiceBean into the fields; it is called only once a stored invoice has been
        // loaded.
        invoiceTitle.setRightText(invoiceBean.getTitle());
        invoicePhone.setRightText(invoiceBean.getPhone());
        invoiceTaxNo.setRightText(invoiceBean.getTaxNo());
        invoiceBank.setRightText(invoiceBean.getBank());
        invoiceAccount.setRightText(invoiceBean.getBankAccount());
        invoiceEmail.setRightText(invoiceBean.getEmail());
    }

    private void initData() {
        invoiceTitle.setLeftText(R.string.invoice_tv_top);
        invoiceTitle.setHintText(R.string.invoice_et_top);
        invoicePhone.setLeftText(R.string.invoice_tv_phone);
        invoicePhone.setHintText(R.string.invoice_et_phone);
        invoiceTaxNo.setLeftText(R.string.invoice_tv_lable);
        invoiceTaxNo.setHintText(R.string.invoice_et_lable);
        invoiceBank.setLeftText(R.string.invoice_tv_bankName);
        invoiceBank.setHintText(R.string.invoice_et_bankName);
        invoiceAccount.setLeftText(R.string.invoice_tv_bankAccount);
        invoiceAccount.setHintText(R.string.invoice_et_bankAccount);
        invoiceEmail.setLeftText(R.string.invoice_tv_eMail);
        invoiceEmail.setHintText(R.string.invoice_et_eMail);

        // The reply arrives in handleStateMessage as KEEP_LOAD_INVOICE_INFO_END.
        keepServerLogic.loadInvoiceInfo(bean.getOrderId());
        loadingDialog.show();
    }

    /**
     * --初始化界面
     */
    private void initView() {
        // The order number and id set here carry into the save, since loadViewNewText only copies
        // the typed fields.
        invoiceBean = new KeepInvoiceBean();
        invoiceBean.setOrderNo(bean.getOrderNo());
        invoiceBean.setOrderId(bean.getOrderId());
        invoiceTitle = (CustomEditText) findViewById(R.id.invoice_top);
        invoicePhone = (CustomEditText) findViewById(R.id.invoice_phone);
        invoiceTaxNo = (CustomEditText) findViewById(R.id.invoice_lable);
        invoiceBank = (CustomEditText) findViewById(R.id.invoice_bank_name);
        invoiceAccount = (CustomEditText) findViewById(R.id.invoice_bank_account);
        invoiceEmail = (CustomEditText) findViewById(R.id.invoice_email);
        invoiceSubmit = (Button) findViewById(R.id.invoice_btn);
    }

    private void loadViewNewText() {
        invoiceBean.setTitle(invoiceTitle.getText());
        invoiceBean.setPhone(invoicePhone.getText());
        invoiceBean.setTaxNo(invoiceTaxNo.getText());
        invoiceBean.setBank(invoiceBank.getText());
        invoiceBean.setBankAccount(invoiceAccount.getText());
        invoiceBean.setEmail(invoiceEmail.getText());
    }

    /**
     * ---当后台发票信息不为空的时候
     */
    public void invoiceOpen() {
        // Making the fields unfocusable and hiding the submit button turns the form into a
        // read-only view of the stored invoice.
        invoiceTitle.setFocusable(false);
        invoicePhone.setFocusable(false);
        invoiceTaxNo.setFocusable(false);
        invoiceBank.setFocusable(false);
        invoiceAccount.setFocusable(false);
        invoiceEmail.setFocusable(false);
        invoiceSubmit.setVisibility(View.GONE);
    }

    /**
     * ---判断Email的格式
     *
     * @return -boolean
     */
    public boolean isRightSytax(String email) {
        // Null gives false, and an empty string fails the pattern as well, so a valid email is
        // required to submit.
        return email == null ? false : email.matches(eMailReg);
    }

    /**
     * ---点击事件
     *
     * @param v -this
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.invoice_btn:
                // Checks run in order: title and phone must be filled, then the phone must match
                // regExp, then the email must match eMailReg.
                if (TextUtils.isEmpty(invoiceTitle.getText()) || TextUtils.isEmpty(invoicePhone.getText())) {
                    showToast("发票抬头与联系电话为必填项,请填写");
                    return;
                }
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(invoicePhone.getText());
                // find on the anchored pattern behaves as a whole-text match.
                if (m.find()) {
                    boolean flag = isRightSytax(invoiceEmail.getText());
                    if (flag) {
                        // Copies the current text into invoiceBean before the save so the request
                        // holds what the user typed.
                        loadViewNewText();
                        keepServerLogic.saveInvoice(invoiceBean);// 发票提交
                        loadingDialog.setMessage("正在提交数据");
                        loadingDialog.show();
                    } else {
                        showToast("请填写正确的邮箱格式");
                    }
                } else {
                    showToast("请填写正确的手机号码格式");
                }
                break;
        }
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            // This reply holds the stored invoice. BasicActivity has already hidden the dialog, so an
            // empty reply leaves the form open to fill in.
            case KeepServerType.KEEP_LOAD_INVOICE_INFO_END:
                DynaCommonResult userResult = (DynaCommonResult) message.obj;
                if (userResult.retcode != GlobalConstants.SUCCESS_RETCODE) {
                    showToast(userResult.msg);
                } else {
                    if (userResult.data != null) {
                        ResultItem keepDate = (ResultItem) (userResult.data.get("data"));
                        if (keepDate != null) {
                            // Values come from the reply's "data" entry; order_id replaces the id
                            // set in initView.
                            invoiceBean.setTitle(keepDate.getString("title"));
                            invoiceBean.setPhone(keepDate.getString("phone"));
                            invoiceBean.setBank(keepDate.getString("bank"));
                            invoiceBean.setTaxNo(keepDate.getString("tax_no"));
                            invoiceBean.setBankAccount(keepDate.getString("bank_account"));
                            invoiceBean.setOrderId(keepDate.getString("order_id"));
                            invoiceBean.setEmail(keepDate.getString("email"));
                            initViewValue();
                            invoiceOpen();
                            hideLoadingDialog();
                        }
                    }
                }
                break;
            case KeepServerType.KEEP_LOAD_INVOICE_INFO_ERROR:
                hideLoadingDialog();
                showToast("网络请求获取发票信息失败");
                break;
            case KeepServerType.SUBMIT_SAVE_INVOICE_END:
                hideLoadingDialog();
                DynaCommonResult result = (DynaCommonResult) message.obj;
                if (result.retcode != GlobalConstants.SUCCESS_RETCODE) {
                    showToast(result.msg);
                } else {
                    showToast("提交成功");
                    // The screen closes only after the server accepts the invoice; a failure
                    // leaves the form filled so it can be sent again.
                    finish();
                }
                break;
            case KeepServerType.SUBMIT_SABE_INVOICE_ERROR:
                hideLoadingDialog();
                showToast("网络请求提交失败");
                break;
        }
    }

    @Override
    protected void initLogics() {
        keepServerLogic = new KeepServerLogic(mContext);
    }
}
