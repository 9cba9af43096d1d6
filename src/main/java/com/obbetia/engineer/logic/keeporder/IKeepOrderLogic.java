/*
 * Contract for loading paged keep-order lists and one order's detail.
 */
package com.obbetia.engineer.logic.keeporder;

import com.hysd.android.platform.base.logic.ILogic;

public interface IKeepOrderLogic extends ILogic {
    void loadList(int pageIndex);

    void loadDetail(String orderId);
}
