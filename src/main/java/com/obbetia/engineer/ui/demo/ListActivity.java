/*
 * Shows the ranking list from the typed request. onCreate binds ListItem rows to three text views,
 * using a helper that turns each field into text, and starts loadList with a progress dialog.
 * handleStateMessage refills the shared items list on success and closes the dialog on either
 * outcome.
 */
package com.obbetia.engineer.ui.demo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.hysd.android.platform.base.manager.LogicFactory;
import com.hysd.android.platform.base.ui.adapter.ISimpleAdapterHelper;
import com.hysd.android.platform.base.ui.adapter.ResultSimpleAdapter;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.demo.data.DemoGetListResult;
import com.obbetia.engineer.api.demo.data.ListItem;
import com.obbetia.engineer.logic.demo.IDemoLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BasicActivity {
    private IDemoLogic logic;
    private List<ListItem> items = new ArrayList<ListItem>();
    private ResultSimpleAdapter simpleAdapter;
    private ProgressDialog progressDialog;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitleName(R.string.title_getlist);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter holds this same items list, so changing it and calling notifyDataSetChanged
        // is enough to redraw.
        simpleAdapter = new ResultSimpleAdapter(this, items, R.layout.adpater_list_item,
                new String[]{ "index", "name","score" },
                new int[]{R.id.textview_index,R.id.textview_name,R.id.textview_score});
        listView.setAdapter(simpleAdapter);
        // ListItem objects have no key lookup, so the helper gives the adapter a string per bound
        // key.
        simpleAdapter.setHelper(new ISimpleAdapterHelper() {
            @Override
            public Object parseValue(Object currentobj, List<?> items, int position, String key, View view) {
                ListItem item = (ListItem) items.get(position);
                // For example, score 42 under key "score" becomes "42". A null name becomes the
                // text "null", and any other key gives null.
                return "index".equals(key) ? String.valueOf(item.index)
                        : "name".equals(key) ? String.valueOf(item.name)
                        : "score".equals(key) ? String.valueOf(item.score) : null;
            }

            @Override
            public void apply(View convertView, Object obj,int positon) { //比如：更改图片时用
            }

        });
        // Needs logic from initLogics; the reply comes later as a message handled below.
        logic.loadList();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.show();
    }

    @Override
    protected void initLogics() {
        logic = LogicFactory.getLogicByClass(IDemoLogic.class);
    }

    @Override
    protected void handleStateMessage(Message message){
        super.handleStateMessage(message);
        switch(message.what){
            case 536870913:
                DemoGetListResult result = (DemoGetListResult) message.obj;
                // Clearing before the add makes each successful load replace the rows rather than
                // append to them.
                items.clear();
                // listitems stays null when the server returns an empty rank list
                if (result.listitems != null) {
                    items.addAll(result.listitems);
                }
                simpleAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
                break;
            // Failure only closes the dialog, so rows from a previous load stay visible.
            case 536870914:
                progressDialog.dismiss();
        }
    }
}
