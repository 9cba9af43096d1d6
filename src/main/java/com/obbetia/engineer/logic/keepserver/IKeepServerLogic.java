/*
 * Operations for the keep service flow: loading labels, submitting and pricing a keep item,
 * payment checks and payment codes, user lookup by mobile, and loading and saving invoices.
 */
package com.obbetia.engineer.logic.keepserver;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.bean.keeporder.KeepInvoiceBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;

public interface IKeepServerLogic extends ILogic {
    void loadLableInfo();

    void submitInfo(KeepItem keepItem);

    void calcMoney(KeepItem keepItem);

    void payCheck(long id);

    void payCheckByTimer(long id);

    void loadUserInfo(String mobile);

    void getPaymentCode(String id);

    void loadInvoiceInfo(String id);

    void saveInvoice(KeepInvoiceBean invoiceBean);
}
