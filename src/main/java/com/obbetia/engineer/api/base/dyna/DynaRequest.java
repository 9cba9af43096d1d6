package com.obbetia.engineer.api.base.dyna;

import com.hysd.android.platform.net.base.IResponseItem;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A request whose answer is kept whole in DynaCommonResult.data; the model is the relative URL and
 * parameters may be added before or after it is set.
 */
public class DynaRequest extends BaseRequest<DynaCommonResult> {

    private String model;

    /**
     * Each entry is a key-value pair, kept in the order added. A repeated key is passed on again,
     * not replaced.
     */
    private final List<Object[]> params = new ArrayList<Object[]>();

    public DynaRequest(Object invoker, IReturnCallback<DynaCommonResult> callBack) {
        super(invoker, callBack);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void addParam(String key, Object value) {
        params.add(new Object[]{key, value});
    }

    @Override
    protected DynaCommonResult getResultObj() {
        return new DynaCommonResult();
    }

    @Override
    protected String getTypeURL() {
        // Null until setModel is called.
        return model;
    }

    @Override
    protected void buildParams() {
        // Copies the pairs onto the request in the order they were added.
        for (Object[] param : params) {
            request.addParam((String) param[0], param[1]);
        }
    }

    /**
     * The whole answer is kept also when its code is not 0, since callers read its text and code.
     */
    @Override
    protected void parseSuccess(DynaCommonResult result, IResponseItem response) {
        // With no response, data is left as it was.
        if (response != null) {
            result.data = response.getResultItem(ResultItem.class);
        }
        super.parseSuccess(result, response);
    }

    @Override
    protected void parseData(DynaCommonResult result, ResultItem resultItem) {
        // Stores the item as given, with no copy or conversion.
        result.data = resultItem;
    }
}
