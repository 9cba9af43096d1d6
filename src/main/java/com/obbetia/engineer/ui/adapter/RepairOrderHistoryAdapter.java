/*
 * Lists past repair orders from the repair package's OrderBean. Each row shows the product,
 * customer, time, address, fee type, pay status and service fee. getView binds a bean into a
 * cached ViewHolder, and a tap on a row opens the repair order detail screen with the order id;
 * that screen is started without a result. The list grows through addData and empties through
 * clearAllData, and neither refreshes the view.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.ui.repair.OrderDetailActivity;
import com.obbetia.engineer.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RepairOrderHistoryAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Created empty in the constructor and never reassigned, so the null check in clearAllData
	 * always passes.
	 */
	private List<OrderBean> dataList;
	
	public RepairOrderHistoryAdapter(Context context){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		dataList = new ArrayList<OrderBean>();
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

            convertView = inflater.inflate(R.layout.r_activity_order_history_item, null);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product);
            holder.tvUser = (TextView) convertView.findViewById(R.id.tv_user);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

            holder.tvIncomeMoney = (TextView) convertView.findViewById(R.id.tv_income_money);
            holder.tvFeeType = (TextView) convertView.findViewById(R.id.service_type_tv);
            holder.tvPayStatus = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.itemWrap = (LinearLayout) convertView.findViewById(R.id.ll_item_wrap);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderBean bean = dataList.get(position);

        holder.tvAddress.setText(bean.getAddress());

        holder.tvDate.setText(bean.getServiceTime());

        holder.tvTime.setText(bean.getServiceTimeText());

        // getProduct must return non-null, since getServiceName is called on it.
        holder.tvProduct.setText(bean.getProduct().getServiceName());

        holder.tvUser.setText(bean.getName());

        // A settleType of 0 gets the 服务费 label and a visible pay status; any other value gets 结算费
        // and the pay status is hidden.
        holder.tvFeeType.setText(bean.getSettleType()==0?"服务费":"结算费");
        
        if (bean.getSettleType()==0) {
        	// Only settleType 0 reads payStatus, which must then be non-null. "SUCCESS" in any
        	// letter case gives 已支付, and anything else gives 未支付. For other types the old text
        	// stays but is hidden by the next line.
        	holder.tvPayStatus.setText(bean.getPayStatus().equalsIgnoreCase("SUCCESS")?"已支付":"未支付");
		}
        holder.tvPayStatus.setVisibility(bean.getSettleType() == 0 ? View.VISIBLE : View.GONE);

        // For a serviceFee of 120 the text is a colon, then the money_symbol string, then 120.
        holder.tvIncomeMoney.setText(":"+mContext.getString(R.string.money_symbol)+bean.getServiceFee());

        // Captures this binding's final bean. Each bind replaces the listener, so a recycled row
        // opens the order it currently shows.
        holder.itemWrap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();

                data.putString("orderId", bean.getOrderId());
                UIHelper.forwardTargetActivity(mContext,
                        OrderDetailActivity.class, data, false);
            }
        });

        return convertView;
    }

    /**
     * Appends; a null list is ignored.
     */
    public void addData(List<OrderBean> dataList){
        if (dataList!=null) {
            this.dataList.addAll(dataList);
        }
    }

    public void clearAllData(){
        if (dataList!=null) {
            this.dataList.clear();
        }
    }

    private class ViewHolder {
        TextView tvProduct;         //产品名称
        TextView tvUser;            //用户
        TextView tvTime;         //预约时间
        TextView tvDate;         //预约日期
        TextView tvAddress;      //服务地址
        TextView tvStatus;       //订单状态

        TextView tvIncomeMoney; //工单金额
        TextView tvFeeType;  //收费类型
        TextView tvPayStatus; //付款状态
        LinearLayout itemWrap;
    }
}
