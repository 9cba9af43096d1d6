// Stand-in for the hysd app framework: a list adapter that puts each key's value of a row into the view
// with the matching id (a ResultItem is read by key unless a helper supplies the value).
package com.hysd.android.platform.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;

import java.util.List;

public class ResultSimpleAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> items;
    private final int layoutRes;
    private final String[] keys;
    private final int[] viewIds;
    private ISimpleAdapterHelper helper;

    public ResultSimpleAdapter(Context context, List<?> items, int layoutRes, String[] keys, int[] viewIds) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.keys = keys;
        this.viewIds = viewIds;
    }

    public void setHelper(ISimpleAdapterHelper helper) {
        this.helper = helper;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        Object item = items.get(position);
        for (int i = 0; i < keys.length; i++) {
            View view = convertView.findViewById(viewIds[i]);
            Object value = helper != null ? helper.parseValue(item, items, position, keys[i], view)
                    : item instanceof ResultItem ? ((ResultItem) item).getString(keys[i]) : null;
            if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? "" : String.valueOf(value));
            }
        }
        if (helper != null) {
            helper.apply(convertView, item, position);
        }
        return convertView;
    }
}
