/*
 * Shows the user's messages as rows that mark unread ones with a dot and black text, and opens a
 * screen chosen by message type when a row's text is tapped. Rows come from a list the adapter
 * owns, appended with addData and emptied with clearData. On the first tap of an unread row, the
 * adapter reports it read through the message logic, updates the item and restyles the row at
 * once.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.message.MessageItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.message.IMsgLogic;
import com.obbetia.engineer.ui.ixi.IxIMainActivity;
import com.obbetia.engineer.ui.message.MyMessageInfo;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.user.UserAppraiseListActivity;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter{
	private Context mContext;
	/**数据集*/
	private List<MessageItem> dataList;

	/**
	 * Called on the first tap of an unread message to record it as read.
	 */
	IMsgLogic msgLogic;
	
	public MyMessageAdapter(Context context, IMsgLogic msgLogic){
		this.mContext = context;
		this.dataList = new ArrayList<MessageItem>();
		this.msgLogic = msgLogic;
	}

	@Override
	public int getCount() {
		
		return dataList.size();
	}

	/**
	 * Appends to the owned list without calling notifyDataSetChanged, so new rows appear only
	 * after that is called separately; a null list is ignored.
	 */
	public void addData(List<MessageItem> list){
		if (list!=null) {
			dataList.addAll(list);
		}
	}
	
	public void clearData(){
		if (dataList!=null) {
			dataList.clear();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_message_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.my_msg_round);
			holder.textView = (TextView) convertView.findViewById(R.id.my_msg_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Holder clickHolder = holder;
		final MessageItem item = dataList.get(position);
		// Both branches set visibility and colour, so a recycled row never keeps the styling of
		// the message it showed before.
		if (item.getIsRead()) {
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setTextColor(0xff9a9691);
		}else{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.textView.setTextColor(Color.BLACK);
		}
		final String type = item.getType();
		// The message is joined with a comma and a link-styled label and parsed as HTML, so markup
		// inside the message is rendered too; the click listener covers the whole text view, not
		// just the link.
		String msgString = item.getMessage()+",";
		msgString += "<a href='#'>显示</a>";
		Spanned content = Html.fromHtml(msgString);
		holder.textView.setText(content);
		
		holder.textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marking the item read in memory keeps later rebinds in the read style without
				// reloading; the dot becomes INVISIBLE here and GONE at the next bind.
				if(!item.getIsRead()){
					msgLogic.flagRead(item.getId());
					item.setIsRead(true);
					clickHolder.imageView.setVisibility(View.INVISIBLE);
					clickHolder.textView.setTextColor(0xff9a9691);
				}
				// Types are matched by enum name. System and reward messages, and any unlisted
				// type, open the message detail with the item. Appraisal messages open the
				// appraisal list with no data. Order messages pass the business id as orderId.
				// New-order messages open the main screen with refresh set.
				if (type.equals(GlobalConstants.WorkerMsgType.SYSTEM_MSG.name())) {
					Bundle data = new Bundle();
					data.putSerializable("msg", item);
					UIHelper.forwardTargetActivity(mContext, MyMessageInfo.class, data,false);
				}else if(type.equals(GlobalConstants.WorkerMsgType.APPRISE_MSG.name())){
					UIHelper.forwardTargetActivity(mContext, UserAppraiseListActivity.class, null,false);
				}else if(type.equals(GlobalConstants.WorkerMsgType.ORDER_MSG.name())){
					Bundle data = new Bundle();
					data.putString("orderId", item.getBusinessId());
					UIHelper.forwardTargetActivity(mContext, OrderDetailActivity.class, data,false);
				}else if(type.equals(GlobalConstants.WorkerMsgType.REWARD_MSG.name())){
					Bundle data = new Bundle();
					data.putSerializable("msg",item);
					UIHelper.forwardTargetActivity(mContext, MyMessageInfo.class, data,false);
				}else if(type.equals(GlobalConstants.WorkerMsgType.NEW_ORDER_MSG.name())){
					Bundle bundle=new Bundle();
					bundle.putBoolean("refresh",true);
					UIHelper.forwardTargetActivity(mContext, IxIMainActivity.class, bundle, false);
				}else {
					Bundle data = new Bundle();
					data.putSerializable("msg",item);
					UIHelper.forwardTargetActivity(mContext, MyMessageInfo.class, data,false);
				}
			}
		});
		return convertView;
	}
	class Holder{
		ImageView imageView;
		TextView textView;
	}
}
