/*
 * Shows the ranking list from the generic request. onCreate binds raw reply rows to three text
 * views and starts loadList2 through the logic from initLogics, then shows a progress dialog.
 * handleStateMessage swaps in the reply's rankList on success and closes the dialog on either
 * outcome.
 */
package com.obbetia.engineer.ui.demo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.hysd.android.platform.base.manager.LogicFactory;
import com.hysd.android.platform.base.ui.adapter.ResultSimpleAdapter;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.logic.demo.IDemoLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class List2Activity extends BasicActivity {

    private IDemoLogic logic;
    private List<ResultItem> items = new ArrayList<ResultItem>();
    private ResultSimpleAdapter simpleAdapter;
    private ProgressDialog progressDialog;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitleName(R.string.title_getlist);
        listView = (ListView) findViewById(R.id.listview);
        // Keys are read straight from each raw reply row, so they must match reply names: nickName
        // here, unlike the mapped name field in ListActivity.
        simpleAdapter = new ResultSimpleAdapter(this,
                items, R.layout.adpater_list_item,
                new String[]{"index","nickName","score"},
                new int[]{R.id.textview_index,R.id.textview_name,R.id.textview_score});
        listView.setAdapter(simpleAdapter);
        // Relies on initLogics having set logic before this line; otherwise this throws
        // NullPointerException.
        logic.loadList2();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.show();
    }

    @Override
    protected void handleStateMessage(Message message){
        super.handleStateMessage(message);
        switch(message.what){
            case 536870915:
                DynaCommonResult result = (DynaCommonResult) message.obj;
                items.clear();
               // Raw rankList rows are added as they are, with no ListItem mapping; items is
               // cleared first, so a reload replaces rows instead of appending.
               items.addAll(result.data.getItems("rankList"));
                simpleAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
                break;
            // A failed load only closes the dialog, so any rows already shown remain.
            case 536870916:
                progressDialog.dismiss();
        }
    }

    @Override
    protected void initLogics() {
        logic = LogicFactory.getLogicByClass(IDemoLogic.class);
    }
}
