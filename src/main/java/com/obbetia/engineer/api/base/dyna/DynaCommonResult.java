package com.obbetia.engineer.api.base.dyna;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.base.CommonResult;

public class DynaCommonResult extends CommonResult{

    /**
     * Raw response item; callers read lists from it by key, e.g. "rankList".
     */
    public ResultItem data;

}
