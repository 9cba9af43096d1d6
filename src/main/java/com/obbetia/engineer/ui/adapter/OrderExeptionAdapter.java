package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.ReasonItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice reason list built from check boxes. The last row stands for a typed reason,
 * entered in an EditText added to mLayout.
 */
public class OrderExeptionAdapter extends BaseAdapter {
	private Context mContext;
    private List<ReasonItem> datas;
    private List<CheckBox> checkList;
    private LinearLayout mLayout;
    private EditText editText;
    private boolean tickFirst;
    Holder holder;
    public OrderExeptionAdapter(Context context,LinearLayout layout){
    	this.mContext=context;
    	this.datas=new ArrayList<ReasonItem>();
    	this.checkList=new ArrayList<CheckBox>();
    	this.mLayout=layout;
    	initEditText();
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder=new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_exception_item,null);
			holder.checkBox =(CheckBox) convertView.findViewById(R.id.order_exception_item_checkBox);
			holder.textView = (TextView) convertView.findViewById(R.id.order_exception_item_text);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			// One box is added per inflated row, not per data item; a reused row's box is rebound to
			// another position, so the position it shows is kept on the box (its tag).
			checkList.add(holder.checkBox);
			convertView.setTag(holder);
		} else{
			holder = (Holder) convertView.getTag();
		}
		holder.textView.setText(datas.get(position).getReason());
		holder.checkBox.setTag(position);
		// Checks the first reason's box at the first bind of its row after new data, so the first
		// reason is the default choice and a later rebind keeps the user's choice.
		if (position == 0 && tickFirst) {
			holder.checkBox.setChecked(true);
			tickFirst = false;
		}
		// The row carries its own check box as a tag, so a tap anywhere on the row checks that
		// box.
		holder.contentLayout.setTag(R.id.ll_content, holder.checkBox);
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				((CheckBox)view.getTag(R.id.ll_content)).setChecked(true);
			}
		});
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking one box unchecks all others and makes them clickable. The checked box
				// becomes unclickable, so tapping it again cannot leave nothing selected.
				if (isChecked) {
					for (int i = 0; i < checkList.size(); i++) {
							if (checkList.get(i) != buttonView) {
							   checkList.get(i).setChecked(false);
							   checkList.get(i).setClickable(true);
							}else {
								//此处处理是否显示编辑框
								if ((Integer) buttonView.getTag() == datas.size()-1) {
									// Only the last row's box shows the text field. Any other choice
									// removes it.
									addEditView();
                                }else {
                                	removeEditView();
								}
								checkList.get(i).setClickable(false);
							}
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * 添加EditText
	 */
	private void addEditView(){
		mLayout.addView(editText);
	}
	private void initEditText() {
		editText = new EditText(mContext);
		// Field has a dp20 margin on all sides, five lines, 15sp text, and starts at the top left.
		int pxSize = mContext.getResources().getDimensionPixelSize(R.dimen.dp20);
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(pxSize, pxSize, pxSize, pxSize);
		editText.setLayoutParams(layoutParams);
		editText.setLines(5);
		editText.setTextSize(15);
		editText.setGravity(Gravity.LEFT|Gravity.TOP);
		editText.setBackgroundResource(R.drawable.btn_round_white_bg);
		editText.setHint(R.string.input_reason);
		editText.setHintTextColor(0xffacacac);
	}
	/**
	 * 去除EditText
	 */
	public void removeEditView(){
		if (mLayout.getChildCount()>0 ) {
			if (editText!=null) {
				mLayout.removeView(editText);
			}
		}
	}

	/**
	 * 获得CheckBox选中的内容
	 * @return
     */
	public String getCheckText() {
		// Returns null when no box is checked. For the last row's box it returns the trimmed typed
		// text, which may be empty. Otherwise it returns the reason at the box's position.
		String checkText=null;
		if (checkList != null && datas != null) {
			for (int i = 0; i < checkList.size(); i++) {
				if (checkList.get(i).isChecked()) {
				   int position = (Integer) checkList.get(i).getTag();
				   if (position==datas.size()-1) {
					   checkText=editText.getText().toString().trim();
				   }else {
					   checkText=datas.get(position).getReason();
					}
				}
			}
		}
		return checkText;
	}

    /**
     * Change data.
     *
     * @param list the list
     */
    public void changeData(List<ReasonItem> list) {
    	if (list!=null) {
    		// Takes the caller's list itself rather than a copy. A null list leaves the data
    		// unchanged.
    		this.datas=list;
    		tickFirst = true;
            notifyDataSetChanged();
		}
    }


    /**
     * Clear all data.
     */
    public void clearAllData() {
        if (datas != null){
            datas.clear();
            notifyDataSetChanged();
        };
    }
	class Holder{
		CheckBox checkBox;
		TextView textView;
		LinearLayout contentLayout;
	}
}
