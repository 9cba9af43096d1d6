// Stand-in for the hysd app framework: lets a screen supply row values to ResultSimpleAdapter.
package com.hysd.android.platform.base.ui.adapter;

import android.view.View;

import java.util.List;

public interface ISimpleAdapterHelper {
    Object parseValue(Object currentobj, List<?> items, int position, String key, View view);

    void apply(View convertView, Object obj, int positon);
}
