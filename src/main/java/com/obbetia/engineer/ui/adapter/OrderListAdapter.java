/*
 * Lists orders open to the engineer and, when showReceive is set, adds a grab button to each row
 * whose label and enabled state follow the order status. Tapping an enabled button opens a dialog
 * describing the order. Confirming dismisses it and hands the order to the registered
 * OnReceiveListener, if any. The adapter keeps the caller's list, so addData and clearAllData
 * change that list without notifying the view.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.OrderStatus;
import com.obbetia.engineer.ui.view.NewOrderDialog;
import com.obbetia.engineer.utils.DateUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderBean> dataList;
    private LayoutInflater inflater;
    /**
     * Holds the most recently created dialog; showNewOrderDialog replaces it on each call.
     */
    private NewOrderDialog newOrderDialog;
    /**
     * Read on every bind, so a change shows on rows only when they are next bound.
     */
    private boolean showReceive;
    /**
     * Callback for the dialog's confirm button; it receives the order the dialog was opened for.
     */
    public static interface OnReceiveListener{
        public void onStartReceive(OrderBean orderBean);
    }

    /**
     * May stay null; confirming the dialog then only dismisses it.
     */
    private OnReceiveListener onReceiveListener;
    /**
     * Instantiates a new order list adapter.
     *
     * @param context  the context
     * @param dataList the data list
     */
    public OrderListAdapter(Context context, List<OrderBean> dataList) {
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
    public OrderBean getItem(int position) {
        // Returns the order type directly, so callers need no cast.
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
        final ViewHolder viewHolder ;
        // Child views are looked up once per inflated row and cached in its tag for recycling.
        if(view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.r_listview_order_item, null);
            viewHolder.tvType = (TextView) view.findViewById(R.id.order_type_tv);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.content_tv);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.addr_tv);
            viewHolder.tvBook = (TextView) view.findViewById(R.id.book_tv);
            viewHolder.tvOrderNo = (TextView) view.findViewById(R.id.order_no_tv);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.typeImg = (ImageView) view.findViewById(R.id.order_type_icon_im);
            viewHolder.getOrderBtn=(Button)view.findViewById(R.id.getorder_btn);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        final OrderBean orderBean = dataList.get(position);
        // Only the exact string REPAIR gives the repair label and icon; anything else, null
        // included, shows as an installation.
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
        // A non-empty serviceTime is shown as is; otherwise the line is built from the formatted
        // service mark time, a space and the booked time-slot text.
        if (!StringUtils.isEmpty(orderBean.getServiceTime())){
            viewHolder.tvBook.setText(orderBean.getServiceTime());
        }else{
        viewHolder.tvBook.setText(DateUtil.getDate(orderBean.getServiceMarkTime()) + " " + orderBean.getBookServiceTimeText());}

        if(showReceive){
            // setStatus labels and disables the four listed statuses; any other status gets the
            // grab label and an enabled button.
            setStatus(orderBean.getOrderStatus(),viewHolder.getOrderBtn);
            viewHolder.getOrderBtn.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so the captured order is the one now shown
            // in the row.
            viewHolder.getOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewOrderDialog(orderBean);
                }
            });
        }else {
            // Hidden rather than only disabled, so rows show no button at all when receiving is
            // off.
            viewHolder.getOrderBtn.setVisibility(View.GONE);
        }
        // getProduct must not return null here; the image is loaded only when its URL is
        // non-empty.
        if (!StringUtils.isEmpty(orderBean.getProduct().getImageUrl())){
            ImageLoaderManager.getIntance().display(mContext,orderBean.getProduct().getImageUrl(),viewHolder.img);
        }
        return view;
    }

    /**
     * Each listed status gets its label and a disabled button; any other gets the grab label and an
     * enabled button. Only orders outside these four can reach the dialog by tapping.
     */
    private void setStatus(String orderStatus, Button getOrderBtn) {
        // A null status matches none of the names and falls to the else branch, for example giving
        // the grab label and an enabled button.
        if(OrderStatus.ACCEPT.name().equals(orderStatus)){
            getOrderBtn.setText("接单");
            getOrderBtn.setEnabled(false);
        }else if(OrderStatus.SEND.name().equals(orderStatus)){
            getOrderBtn.setText("待服务");
            getOrderBtn.setEnabled(false);
        }else if(OrderStatus.SERVICEING.name().equals(orderStatus)){
            getOrderBtn.setText("服务中");
            getOrderBtn.setEnabled(false);
        }else if(OrderStatus.SERVICED.name().equals(orderStatus)){
            getOrderBtn.setText("已完成");
            getOrderBtn.setEnabled(false);
        }else{
            getOrderBtn.setText("抢单");
            getOrderBtn.setEnabled(true);
        }
    }

    private void showNewOrderDialog(final OrderBean orderBean) {
        // A null order opens nothing.
        if(orderBean != null) {
            // A new dialog is built per tap; its buttons and order are set before it is shown.
            newOrderDialog = new NewOrderDialog(mContext);
            newOrderDialog.setOnOkClickListener(mContext.getString(R.string.receive_order), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the callback runs, so the callback starts
                    // with it closed.
                    newOrderDialog.dismiss();
                    if (onReceiveListener != null) {

                        onReceiveListener.onStartReceive(orderBean);
                    }
                }
            });
            newOrderDialog.setOnCancelClickListener(mContext.getString(R.string.receive_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newOrderDialog.dismiss();
                }
            });

            // Fills the dialog with the tapped order's details.
            newOrderDialog.setNewOrderDialog(orderBean);
            newOrderDialog.show();
        }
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
        // Empties the caller's list itself, not a copy.
        if (dataList != null)
            dataList.clear();
    }

    public boolean isShowReceive() {
        return showReceive;
    }

    public void setShowReceive(boolean showReceive) {
        this.showReceive = showReceive;
    }

    public OnReceiveListener getOnReceiveListener() {
        return onReceiveListener;
    }

    public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
        this.onReceiveListener = onReceiveListener;
    }

    private class ViewHolder {
        TextView tvType,tvContent,tvAddress,tvBook,tvOrderNo;
        ImageView typeImg,img;
        Button getOrderBtn;
    }
}
