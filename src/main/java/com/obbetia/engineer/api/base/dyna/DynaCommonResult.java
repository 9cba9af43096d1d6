package com.obbetia.engineer.api.base.dyna;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.base.CommonResult;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

public class DynaCommonResult<T> extends CommonResult{

    /**
     * Raw response item; callers read lists from it by key, e.g. "rankList".
     */
    public ResultItem data;

    // values a logic adds for its screen, e.g. the order id a reply belongs to
    private final Map<String, Object> values = new HashMap<String, Object>();

    public boolean isSuccess() {
        return retcode == GlobalConstants.SUCCESS_RETCODE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * A value put by the logic, else the answer's value of that key.
     */
    public String getString(String key) {
        if (values.containsKey(key)) {
            return values.get(key) == null ? null : String.valueOf(values.get(key));
        }
        return data == null ? null : data.getString(key);
    }

}
