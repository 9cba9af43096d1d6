/*
 * Binds a list of income records to a pinned-header list. A row shows a date header when its
 * formatted day differs from the row above it, and tapping a row of one order type opens that
 * order's details. As the list scrolls, onScroll passes the first visible position to
 * PinnedHeaderListView. That view then calls getPinnedHeaderState and configurePinnedHeader to
 * decide how the floating header behaves and which date it shows. Every decision compares
 * "yyyy-MM-dd" strings of neighbouring rows, so the list is expected to be grouped by day.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.IncomeListItem;
import com.obbetia.engineer.ui.order.OrderDetailActivity;
import com.obbetia.engineer.ui.view.pull.PinnedHeaderListView;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.List;

public class UserIncomeListAdapter extends BaseAdapter implements PinnedHeaderListView.MyScrollListener,PinnedHeaderListView.PinnedHeader{

	private Context mContext;
	/**
	 * The caller's list is kept by reference, not copied, so the caller and this adapter share one
	 * list.
	 */
	private List<IncomeListItem> mDtas ;
	/**
	 * Formats with at most two decimals and no trailing zeros, so 12.50 shows as "12.5" and 3.0 as
	 * "3".
	 */
	private DecimalFormat dec=new DecimalFormat("#.##");
	
	public UserIncomeListAdapter(Context context,List<IncomeListItem> datas){
		this.mContext = context ;
		this.mDtas = datas ;
	}
	@Override
	public int getCount() {
		return mDtas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDtas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null ;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_income_list_item, null);
			holder = new Holder();
			holder.number = (TextView) convertView.findViewById(R.id.user_income_item_number);
			holder.name = (TextView) convertView.findViewById(R.id.user_income_item_name);
			holder.addr = (TextView) convertView.findViewById(R.id.user_income_item_addr);
			holder.money = (TextView) convertView.findViewById(R.id.user_income_item_money);
			holder.give = (TextView) convertView.findViewById(R.id.user_income_item_give);
			holder.time = (TextView) convertView.findViewById(R.id.user_income_time);
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.user_income_time_content);
			holder.income_content = (LinearLayout) convertView.findViewById(R.id.user_income_content);
			
			convertView.setTag(holder);
		}else{
			holder =(Holder) convertView.getTag() ;
		}
		// Recycled rows may still show a header from an earlier position, so every bind hides it
		// first and shows it again only where needed.
		holder.timeLayout.setVisibility(View.GONE);
		final IncomeListItem item = mDtas.get(position);
		String date = DateUtil.getDateStr(item.getInComeDate(),"yyyy-MM-dd");
		IncomeListItem itemLast = null ;
		Boolean isShow = false;
		// For rows on days A, A, B, headers appear at positions 0 and 2, because each row is
		// compared only with the row above it.
		if(position>0){
			itemLast = mDtas.get(position-1);
			String dateLast = DateUtil.getDateStr(itemLast.getInComeDate(),"yyyy-MM-dd");
			isShow = !date.equals(dateLast);
		}
		if(isShow || position==0){
			// An empty date string hides the header, even at the start of a group.
			if(!TextUtils.isEmpty(date)){
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.time.setText(date);
			}
		}
		holder.number.setText(item.getInComeNum());
		holder.name.setText(item.getInComeName());
		holder.addr.setText(item.getInComeAddr());
		// Double.parseDouble throws on null or non-numeric money text, so this line needs the
		// money field to hold a number.
		String money = dec.format(Double.parseDouble(item.getInComeMoney()));
		holder.money.setText(mContext.getString(R.string.money_symbol) + money);
		if(item.isGive()){
			holder.give.setVisibility(View.VISIBLE);
		}else{
			holder.give.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so that it captures this position's item, not the
		// item a recycled view showed before.
		holder.income_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on rows of any other order type do nothing.
				if("IXI".equals(item.getOrderType())){
					Bundle data = new Bundle() ;
					data.putString("orderId", item.getOrderId());
					UIHelper.forwardTargetActivity(mContext, OrderDetailActivity.class,data,false) ;
				}
				
			}
		});
		return convertView;
	}
	
	
	/**
	 * Returns 0 for an empty list or a negative position, 2 when the next row starts a different
	 * day, and 1 otherwise. PinnedHeaderListView interprets these codes.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0) {
            return 0;
        }
        if (position < 0) {
            return 0;
        }
        if (isMove(position)) {
            return 2;
        }
        return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {
		// If the date formats to an empty string, the header keeps whatever text it had before.
		IncomeListItem item = (IncomeListItem) getItem(position);
		String date = DateUtil.getDateStr(item.getInComeDate(),"yyyy-MM-dd");
        if(!TextUtils.isEmpty(date)){
            TextView headerTextView = (TextView) headerView.findViewById(R.id.user_income_time);
            headerTextView.setText(date);
        }
	}

	/**
	 * True only when the row after position falls on a different day. The last row has no next
	 * row, so it returns false.
	 */
	private boolean isMove(int position) {
		IncomeListItem tempCurrent = (IncomeListItem) getItem(position);
        IncomeListItem tempMove = null;
        if (position + 1 < getCount()) {
        	tempMove = (IncomeListItem) getItem(position + 1);
        }
        boolean move = false;
        if (tempCurrent == null || tempMove == null) {
            return false;
        }
        String currentDate =  DateUtil.getDateStr(tempCurrent.getInComeDate(),"yyyy-MM-dd");
        String moveDate = DateUtil.getDateStr(tempMove.getInComeDate(),"yyyy-MM-dd");
        // If either date is null, the result stays false.
        if(currentDate!=null && moveDate!=null){
			move = !currentDate.equals(moveDate);
        }
		return move ;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView has a header to update, so other list views are ignored.
		if (view instanceof PinnedHeaderListView) {
		    ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}
 
	/**
	 * Cached in the row's tag so that reused rows skip the findViewById lookups.
	 */
	class Holder{
		private TextView number ;
		private TextView name ;
		private TextView addr ;
		private TextView money ;
		private TextView time ;
		private TextView give ;
		private LinearLayout timeLayout ;
		private LinearLayout income_content ;
	}
}
