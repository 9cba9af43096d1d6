/*
 * Fills order-history rows from a list of orders: type label and icon, title, address, order
 * number, booking and acceptance times, status text, a cancelled mark and, for finished orders,
 * the rating. The adapter keeps the caller's list rather than a copy, so addData and clearAllData
 * change that same list. Neither of them calls notifyDataSetChanged.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.OrderStatus;
import com.obbetia.engineer.utils.DateUtil;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the constructor's caller; getCount and getView read it directly, so it must not
     * be null.
     */
    private List<OrderBean> dataList;
    private LayoutInflater inflater;

    /**
     * Instantiates a new my order list adapter.
     *
     * @param context  the context
     * @param dataList the data list
     */
    public MyOrderListAdapter(Context context, List<OrderBean> dataList) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        this.dataList = dataList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once per inflated row and kept in its tag, so a recycled row
        // is only rebound below.
        if(view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.r_listview_my_order_item, null);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.content_tv);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.addr_tv);
            viewHolder.tvBook = (TextView) view.findViewById(R.id.book_tv);
            viewHolder.tvSend = (TextView) view.findViewById(R.id.send_time_tv);
            viewHolder.tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
            viewHolder.tvOrderNo = (TextView) view.findViewById(R.id.order_no_tv);
            viewHolder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

            viewHolder.tvType = (TextView) view.findViewById(R.id.order_type_tv);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.status_tv);
            viewHolder.typeImg = (ImageView) view.findViewById(R.id.order_type_icon_im);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        OrderBean orderBean = dataList.get(position);
        // Only the exact string REPAIR gives the repair label and icon; any other type, null
        // included, is shown as an installation.
        if ("REPAIR".equals(orderBean.getOrderType())){
            viewHolder.tvType.setText(R.string.repair);
            viewHolder.typeImg.setImageResource(R.drawable.r_repair_icon);
        }else{
            viewHolder.tvType.setText(R.string.install);
            viewHolder.typeImg.setImageResource(R.drawable.r_install_icon);
        }
        viewHolder.tvContent.setText(orderBean.getOrderTitle());
        viewHolder.tvAddress.setText(orderBean.getAddress());
        viewHolder.tvOrderNo.setText(orderBean.getOrderNo());
        // The booking line is the formatted service mark time, a space and the booked time-slot
        // text.
        viewHolder.tvBook.setText("预约时间  "+ DateUtil.getDate(orderBean.getServiceMarkTime()) + " " + orderBean.getBookServiceTimeText());
        // A null or empty send time hides the line; otherwise it is made visible again, because a
        // recycled row may have hidden it.
        if (orderBean.getSendTime() == null || orderBean.getSendTime().isEmpty()){
            viewHolder.tvSend.setVisibility(View.GONE);
        }else{
            viewHolder.tvSend.setText("接单时间  "+ orderBean.getSendTime());
            viewHolder.tvSend.setVisibility(View.VISIBLE);
        }
        viewHolder.tvStatus.setText(OrderStatus.getText(orderBean.getOrderStatus()));
        // Each visibility toggle sets both states for the same recycling reason.
        if (OrderBean.ORDERSTATUS_CANCEL.equals(orderBean.getOrderStatus())){
            viewHolder.tvCancel.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvCancel.setVisibility(View.GONE);
        }

        // Stars show only for a SERVICED order with a positive count: SERVICED with 0 stars hides
        // the bar, and so do 4 stars on any other status.
        int star=orderBean.getAppraiseStars();
        if (OrderStatus.SERVICED.name().equals(orderBean.getOrderStatus())&&star>0){
            viewHolder.ratingBar.setRating(star);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ratingBar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds the data.
     *
     * @param list the list
     */
    public void addData(List<OrderBean> list) {
        // Appends into the shared list; null is ignored.
        if (list != null)
            dataList.addAll(list);
    }

    /**
     * Clear all data.
     */
    public void clearAllData() {
        // Empties the shared list itself, so the caller's reference sees zero orders too.
        if (dataList != null)
            dataList.clear();
    }


    private class ViewHolder {
        TextView tvType,tvContent,tvAddress,tvBook,tvOrderNo,tvSend,
                tvStatus;
        ImageView typeImg,img;
        TextView tvCancel;
        RatingBar ratingBar;
    }
}
