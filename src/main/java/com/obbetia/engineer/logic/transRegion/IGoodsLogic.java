/*
 * Declares the goods operations: paged list loading reported to a given Handler, active-code
 * fetching, and goods-check URL loading from optional beans.
 */
package com.obbetia.engineer.logic.transRegion;

import android.os.Handler;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.bean.transRegion.AHSettingBean;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.MainTainCheckBean;

public interface IGoodsLogic extends ILogic {
    void loadList(int index, int orderType, Handler handler,
        AHSettingBean bean, int statusType);
   

    void getActiveCode(MainTainCheckBean bean);

    void loadUrl(GoodsCheckBean bean, MainTainCheckBean mainTainBean);



}
