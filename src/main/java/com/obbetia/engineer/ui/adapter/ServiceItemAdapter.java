/*
 * Lists an order's service items on the add/remove screen and lets the user raise or lower each
 * item's count with plus and minus buttons. Each button changes the ServiceItem it is tagged with
 * in place. refresh then redraws the list and passes the changed item to the activity's
 * addService. Package items are listed, but their rows hide their content.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.ui.order.InAndDecreaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemAdapter extends BaseAdapter{
    private List<ServiceItem> dataList;
    private LayoutInflater inflater;
    private Context mContext;
    private InAndDecreaseActivity activity;
    public ServiceItemAdapter(Context context){
        // The cast means this adapter can only be built with an InAndDecreaseActivity as context;
        // any other context throws ClassCastException.
        activity=(InAndDecreaseActivity)context;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        dataList = new ArrayList<ServiceItem>();
    }
    @Override
    public int getCount() {
        return dataList.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_order_in_and_decrease_item, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvNumShow = (TextView) convertView.findViewById(R.id.tv_number_show);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_number);
            holder.btnMinus = (Button) convertView.findViewById(R.id.btn_minus);
            holder.btnPlus = (Button) convertView.findViewById(R.id.btn_plus);

            holder.itemWrap = (LinearLayout) convertView.findViewById(R.id.ll_item_wrap);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ServiceItem bean = dataList.get(position);
        // This reads as (!isPackage()) == true, so the branch runs only for non-package items. A
        // package row hides itemWrap but still takes a slot in the list.
        if(!bean.isPackage()==true){
            holder.itemWrap.setVisibility(View.VISIBLE);
            holder.tvName.setText(bean.getServiceName());
            holder.tvNum.setText(String.valueOf(bean.getServiceNumber()));
            // The same count is shown twice: plain in tvNum, and with an x prefix in tvNumShow, as
            // in x3.
            holder.tvNumShow.setText("x"+bean.getServiceNumber());
            holder.tvPrice.setText(mContext.getString(R.string.money_symbol)+bean.getServiceAmount());
            holder.btnMinus.setTag(bean);
            holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceItem bean = (ServiceItem)v.getTag();
                    // Minus stops at zero. From 1 the count goes to 0 and is reported, but from 0
                    // tempNum is -1 and nothing changes or is reported.
                    int tempNum = bean.getServiceNumber()-1;
                    if (tempNum>=0) {
                        bean.setServiceNumber(tempNum);
                        refresh(bean);
                    }
                }
            });
            holder.btnPlus.setTag(bean);
            holder.btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceItem bean = (ServiceItem)v.getTag();
                    // Plus has no upper limit; every tap adds one and reports the item.
                    bean.setServiceNumber(bean.getServiceNumber()+1);

                    refresh(bean);
                }
            });
        }else {
            holder.itemWrap.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * The bean is the same object held in dataList, so the redraw shows the new count and the
     * activity receives that same item.
     */
    public void refresh(ServiceItem bean){
        notifyDataSetChanged();
        activity.addService(bean);
    }
    /**
     * Appends without a null check, so a null list throws; the view is not refreshed.
     */
    public void addData(List<ServiceItem> dataList){
        this.dataList.addAll(dataList);
    }
    private void setEnabled(TextView tv,int color){
        tv.setTextColor(mContext.getResources().getColor(color));
    }
    private class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        Button btnMinus;
        TextView tvNum;
        TextView tvNumShow;
        Button btnPlus;

        LinearLayout itemWrap;
    }
}
