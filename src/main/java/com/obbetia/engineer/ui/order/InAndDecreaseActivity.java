/*
 * Lets the user change the service items of an order. It shows the order's existing items and a
 * list of every selectable service, tracks changed counts and newly added services, and keeps
 * before and after totals in a list footer. onCreate reads the OrderBean, builds the footer, then
 * asks orderLogic for the selectable services; the reply sets each service's current count and
 * fills the adapter. addService updates either an existing-item row or an added-item row and
 * recomputes the totals. Saving takes two calls: orderAggregate returns a server total shown in a
 * confirm dialog, and confirming sends modServiceProject, whose success returns RESULT_OK.
 */
package com.obbetia.engineer.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.order.data.ServiceGetListResult;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.logic.order.IOrderLogic;
import com.obbetia.engineer.logic.order.OrderLogic;
import com.obbetia.engineer.ui.adapter.ServiceItemAdapter;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.SystemDialog;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:android端编辑服务项（包括新增，减少)<br>
 */
public class InAndDecreaseActivity extends BasicActivity {
    /**
     * Order passed in under the "bean" extra; its id keys every request and its total discount is
     * taken off the combined total.
     */
    private OrderBean mBean;
    private ListView mListView;
    private View mFooterView;
    /**
     * mLlServiceItem holds one row per existing item and mLlAddServiceItem one row per added
     * service, each in the order of its list; mLlAddView wraps the added section and is hidden
     * while nothing is added.
     */
    private LinearLayout mLlAddView, mLlServiceItem, mLlAddServiceItem;
    private ServiceItemAdapter mAdapter;
    /**
     * Footer money views in three pairs: existing items (mTvSumMoney, mFavorableMoney), added
     * items (mTvSumNewMoney, mTvNewFavorableMoney) and the combined order (mTvSumTotalMoney,
     * mTvFavorableTotalMoney).
     */
    private TextView mTvSumMoney, mFavorableMoney, mTvSumTotalMoney, mTvFavorableTotalMoney,
            mTvSumNewMoney, mTvNewFavorableMoney;
    private IOrderLogic orderLogic;
    /**
     * addNewServiceList holds services that were not in the order, index-aligned with the rows of
     * mLlAddServiceItem; existServiceList is the list read from mBean and is edited in place by
     * addService.
     */
    private List<ServiceItem> addNewServiceList = new ArrayList<ServiceItem>(), existServiceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBean = (OrderBean) getIntent().getSerializableExtra("bean");
        // Without an order there is nothing to edit, so the screen closes before any layout is
        // set.
        if (mBean == null) {
            showToast(R.string.map_default_text_tip);
            finish();
            return;
        }
        setContentView(R.layout.activity_order_in_and_decrease);

        setTitleName(R.string.service_item_other);
        setTitleBack();

        bindView();

        // Runs after bindView because the reply handler reads existServiceList and fills mAdapter,
        // both of which bindView sets.
        queryServiceProject();
    }

    /**
     * 获取全部可选择项目
     */
    private void queryServiceProject() {
        loadingDialog.setMessage(getString(R.string.system_load_message));
        loadingDialog.show();
        setAutodismissDialog(false);
        // The reply arrives in handleStateMessage as QUERY_SERVICE_END; this call relies on
        // orderLogic having been created in initLogics.
        orderLogic.queryServiceProject(mBean.getOrderId());
    }

    private void bindView() {
        mListView = (ListView) findViewById(R.id.lv_list);
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_in_and_decrease_footer, null);

        // 未改变之前
        mLlServiceItem = (LinearLayout) mFooterView.findViewById(R.id.ll_service_item_wrap);
        // 添加后
        mLlAddServiceItem = (LinearLayout) mFooterView.findViewById(R.id.ll_add_service_item_wrap);
        // 新增
        mLlAddView = (LinearLayout) mFooterView.findViewById(R.id.ll_add_view);

        //  改变后总额
        mTvSumTotalMoney = (TextView) mFooterView.findViewById(R.id.tv_sum_order_total);
        mTvFavorableTotalMoney = (TextView) mFooterView.findViewById(R.id.tv_total_package_offers);
        // 改变前金额
        mTvSumMoney = (TextView) mFooterView.findViewById(R.id.tv_order_total_money);
        mFavorableMoney = (TextView) mFooterView.findViewById(R.id.tv_order_favorable_money);
        // 改变后金额
        mTvSumNewMoney = (TextView) mFooterView.findViewById(R.id.tv_new_order_total);
        mTvNewFavorableMoney = (TextView) mFooterView.findViewById(R.id.tv_new_order_favorable);

        // On older platforms ListView only accepts footers added before setAdapter, so the footer
        // goes in first and shows below the selectable services.
        mListView.addFooterView(mFooterView);
        mAdapter = new ServiceItemAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // 订单中服务项
        mLlServiceItem.removeAllViews();
        existServiceList = mBean.getServiceItems();

        // One row per existing item in list order, so child i of mLlServiceItem matches index i of
        // existServiceList; addService looks up rows by that index.
        for (int i = 0; i < existServiceList.size(); i++) {
            ServiceItem item = existServiceList.get(i);
            // 自定义View
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_detail_service_item_exist, null);
            LinearLayout itemContent = (LinearLayout) contentView.findViewById(R.id.service_item_content);
            TextView itemName = (TextView) contentView.findViewById(R.id.service_name);
            TextView itemMoney = (TextView) contentView.findViewById(R.id.service_price);
            TextView itemSize = (TextView) contentView.findViewById(R.id.service_size);
            // 组装名称（数量单位）
            String name = item.getServiceName() + " (" + item.getServiceNumber() + item.getServiceUnit() + ") ";
            itemName.setText(name);

            // 单价
            itemMoney.setText(getString(R.string.money_symbol) + item.getServiceAmount());
            itemSize.setText("x" + item.getServiceNumber());

            // A package item lists each of its sub-items as a grey line under its name; an empty
            // or null sub-item list adds nothing.
            if (item.isPackage()) {
                List<ServiceItem> items = item.getItems();
                if (items != null && items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        ServiceItem comboItem = items.get(j);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(mContext);
                        textView.setLayoutParams(params);
                        textView.setTextSize(13f);
                        textView.setTextColor(getResources().getColor(R.color.color_FFACACAC));
                        textView.setText(comboItem.getServiceName() + " (" + comboItem.getServiceNumber() + comboItem.getServiceUnit() + ") ");
                        itemContent.addView(textView);
                    }
                }
            }
            // The service id tag marks which service the row shows.
            contentView.setTag(item.getServiceId());
            mLlServiceItem.addView(contentView);
        }

        // Totals are filled only when the order has items; otherwise the footer keeps its layout
        // defaults.
        if (mBean.getServiceItems().size() > 0) {
            // getTotalDiscount must hold a number, since parseFloat throws on null or non-numeric
            // text; a zero discount leaves both discount lines unset.
            if (Float.parseFloat(mBean.getTotalDiscount()) != 0.0f) {
                mFavorableMoney.setText("-" + getString(R.string.money_symbol) + mBean.getTotalDiscount());
                mTvFavorableTotalMoney.setText("-" + getString(R.string.money_symbol) + mBean.getTotalDiscount());
            }

            // Before any change, the existing total and the combined total both show the order's
            // total payment.
            mTvSumTotalMoney.setText(getString(R.string.money_symbol)
                    + StringUtils.getCashNumber(mBean.getTotalPayment()));
            mTvSumMoney.setText(getString(R.string.money_symbol)
                    + StringUtils.getCashNumber(mBean.getTotalPayment()));
        }
        mFooterView.findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                loadingDialog.setMessage(mContext.getString(R.string.system_commit_message));
                loadingDialog.show();

                // Existing items come first, then added ones; existing items whose count was set
                // to 0 stay in the list with that count.
                List<ServiceItem> tempList = new ArrayList<ServiceItem>();
                tempList.addAll(existServiceList);
                tempList.addAll(addNewServiceList);

                // The server's answer comes back as ORDER_AGGREGATE_END.
                orderLogic.orderAggregate(mBean.getOrderId(), tempList);
                break;
        }
    }

    @Override
    protected void handleStateMessage(Message message) {
        // Hidden before the switch, so every reply closes the loading dialog, including the
        // aggregate reply that then opens the confirm dialog.
        hideLoadingDialog();
        super.handleStateMessage(message);
        switch (message.what) {
            case OrderMessageType.QUERY_SERVICE_END:
                ServiceGetListResult listResult = (ServiceGetListResult) message.obj;
                if (listResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
                    if (listResult.getListitems() != null) {
                        // Counts from the order are copied onto the fetched services before they
                        // reach the adapter; a successful reply with a null list changes nothing.
                        List<ServiceItem> dataList = setServiceNumber(listResult.getListitems());
                        mAdapter.addData(dataList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(listResult.msg);
                }
                break;
            case OrderMessageType.ORDER_AGGREGATE_END:
                DynaCommonResult aggregateResult = (DynaCommonResult) message.obj;
                if (aggregateResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
                    // The server works out the discount and total payment; both are shown as sent,
                    // not through getCashNumber, and replace the locally computed combined
                    // figures.
                    ResultItem data = (ResultItem) aggregateResult.data.get("data");
                    String discount = data.getString("discount");
                    String totalPt = data.getString("total_payment");

                    mTvFavorableTotalMoney.setText("-" + getString(R.string.money_symbol) + discount);
                    mTvSumTotalMoney.setText(getString(R.string.money_symbol) + totalPt);

                    // The server total is passed on, so the amount the user confirms is the one
                    // later sent with modServiceProject.
                    showDetermineOrderDialog(totalPt);
                } else {
                    showToast(aggregateResult.msg);
                }
                break;
            case OrderMessageType.ORDER_AGGREGATE_ERROR:
                showToast(R.string.system_data_error_message);
                break;
            case OrderMessageType.MODIFY_SERVICE_END:
                DynaCommonResult result = (DynaCommonResult) message.obj;
                if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
                    // RESULT_OK tells the launching screen that the order's services changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.msg);
                }
                break;
            case OrderMessageType.MODIFY_SERVICE_ERROR:
                showToast(R.string.system_data_error_message);
                break;
            default:
                break;
        }
    }

    /**
     * 当增加项目时（或者减去项目时），将此项目进行处理，组装成一个View<br>并 添加到特定的容器中
     *
     * @param bean
     */
    public void addService(ServiceItem bean) {
        // Searches the existing items by service id first; only if none matches is bean handled as
        // an added service.
        boolean isExistServiceItem = false;
        int tempIndex = 0;
        for (int i = 0; i < existServiceList.size(); i++) {
            if (bean.getServiceId().equals(existServiceList.get(i).getServiceId())) {
                isExistServiceItem = true;
                tempIndex = i;
                break;
            }
        }

        if (isExistServiceItem) { // 存在项
            // Uses the same index as in existServiceList, relying on the row order bindView set
            // up.
            View tagView = mLlServiceItem.getChildAt(tempIndex);
            // 服必需有size才是正确的
            TextView tv = (TextView) tagView.findViewById(R.id.service_size);
            // A row without a service_size view is left as it is, with no change to the list or
            // the totals.
            if (tv != null) {
                tv.setText("x" + bean.getServiceNumber());
                TextView itemName = (TextView) tagView.findViewById(R.id.service_name);
                String name = bean.getServiceName() + " (" + bean.getServiceNumber() + bean.getServiceUnit() + ") ";
                itemName.setText(name);

                // Replacing at the same index keeps list and rows aligned; an existing item set to
                // 0 stays in place and shows x0.
                existServiceList.remove(tempIndex);
                existServiceList.add(tempIndex, bean);
                setSumMoneyView();
            }
        } else { // 非原服务项目新增项目
            if (mLlAddServiceItem.getChildCount() > 0) {
                for (int j = 0; j < mLlAddServiceItem.getChildCount(); j++) {
                    View tagView = mLlAddServiceItem.getChildAt(j);

                    // Rows are matched by the service id set as their tag when they were added.
                    if (bean.getServiceId().equals(tagView.getTag().toString())) {
                        // A count of 0 removes the list entry and the row at the same index j,
                        // keeping them aligned; for added A and B, B at 0 removes index 1 from
                        // both.
                        if (bean.getServiceNumber() == 0) {
                            addNewServiceList.remove(j);
                            mLlAddServiceItem.removeViewAt(j);
                            setSumMoneyView();
                            return;
                        }

                        String tag = tagView.getTag().toString();
                        if (bean.getServiceId().equals(tag)) {
                            TextView itemName = (TextView) tagView.findViewById(R.id.service_name);
                            String name = bean.getServiceName() + " (" + bean.getServiceNumber() + bean.getServiceUnit() + ") ";
                            itemName.setText(name);
                            TextView tv = (TextView) tagView.findViewById(R.id.service_size);
                            tv.setText("x" + bean.getServiceNumber());
                            // The new bean replaces the old one at index j so its count is the one
                            // used by the totals and the save.
                            addNewServiceList.remove(j);
                            addNewServiceList.add(j, bean);

                            setSumMoneyView();
                            return;
                        }
                    }
                }
            }

            // 若不存在服务项目中。均是添加新项目，可以进行删除操作
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_detail_service_item_add, null);
            TextView itemName = (TextView) contentView.findViewById(R.id.service_name);
            TextView itemMoney = (TextView) contentView.findViewById(R.id.service_price);
            TextView itemSize = (TextView) contentView.findViewById(R.id.service_size);
            String name = bean.getServiceName() + " (" + bean.getServiceNumber() + bean.getServiceUnit() + ") ";
            itemName.setText(name);
            itemMoney.setText(getString(R.string.money_symbol) + bean.getServiceAmount());
            itemSize.setText("x" + bean.getServiceNumber());
            contentView.setTag(bean.getServiceId());// 需要修改
            mLlAddServiceItem.addView(contentView);
            mLlAddServiceItem.setTag(bean.getServiceId());// 需要修改

            addNewServiceList.add(bean);
            setSumMoneyView();
        }
    }

    /**
     * 当增加新服务项目或者修改旧服务项目时，均需要设置当前与增加后的总额
     */
    private void setSumMoneyView() {
        // Recomputes the added, existing and combined totals from the current lists; the combined
        // one alone has the order discount taken off.
        List<ServiceItem> tempList = new ArrayList<ServiceItem>();
        // When nothing is added the section is hidden and its totals are left unchanged.
        if (addNewServiceList.size() <= 0) {
            mLlAddView.setVisibility(View.GONE);
        } else {
            mLlAddView.setVisibility(View.VISIBLE);

            setMonetAndOffers(addNewServiceList, mTvNewFavorableMoney, mTvSumNewMoney, false);
            tempList.addAll(addNewServiceList);
        }

        setMonetAndOffers(existServiceList, mFavorableMoney, mTvSumMoney, false);
        tempList.addAll(existServiceList);

        // For existing "30" x2 and added "15" x1 with a discount of "10", the existing total is
        // 60, the added total 15 and the combined total 65.
        setMonetAndOffers(tempList, mTvFavorableTotalMoney, mTvSumTotalMoney, true);
    }

    /**
     * Sums amount times count over the list and writes the result into tvSumMoney only;
     * tvFavorable is not written, and a null list changes nothing.
     */
    private void setMonetAndOffers(List<ServiceItem> tempList, TextView tvFavorable, TextView tvSumMoney,
                                   boolean isDiscount) {
        if (tempList == null) {
            return;
        }
        float sumMoney = 0.0f;
        for (int i = 0; i < tempList.size(); i++) {
            ServiceItem item = tempList.get(i);
            // Every service amount must be numeric text, since parseFloat throws otherwise.
            sumMoney += Float.parseFloat(item.getServiceAmount())
                    * (float) item.getServiceNumber();
        }
        // 减去订单优惠
        if (isDiscount) {
            sumMoney -= Float.parseFloat(mBean.getTotalDiscount());
        }
        tvSumMoney.setText(getString(R.string.money_symbol) + StringUtils.getCashNumber(sumMoney));
    }

    private void showDetermineOrderDialog(final String totalPayment) {
        final SystemDialog dialog = new SystemDialog(mContext);
        // Not cancelable, so the dialog closes only through its own controls.
        dialog.setCancelable(false);
        dialog.showTitle();
        String str = getString(R.string.order_total_money) + getString(R.string.money_symbol) + totalPayment;
        str += "，" + getString(R.string.dialog_service_tips);
        dialog.setMessage(str);

        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.setMessage(mContext.getString(R.string.system_commit_message));
                loadingDialog.show();

                // The list is built when the user confirms, so it reflects every change made until
                // then.
                List<ServiceItem> tempList = new ArrayList<ServiceItem>();
                tempList.addAll(existServiceList);
                tempList.addAll(addNewServiceList);
                orderLogic.modServiceProject(mBean.getOrderId(), totalPayment, tempList);
            }
        });
        dialog.show();
    }

    /**
     * 将获取的服务项目(ListView项目)中加上已经选中(购买)的数量
     *
     * @param dataList
     * @return
     */
    private List<ServiceItem> setServiceNumber(List<ServiceItem> dataList) {

        // For each existing item, copies its count onto every fetched service with the same id;
        // the fetched list is changed in place and returned, and services not in the order keep
        // their fetched count.
        for (ServiceItem item : existServiceList) {
            for (ServiceItem serviceItem : dataList) {
                if (serviceItem.getServiceId().equals(item.getServiceId())) {
                    serviceItem.setServiceNumber(item.getServiceNumber());
                }
            }
        }
        return dataList;
    }

    @Override
    protected void initLogics() {
        orderLogic = new OrderLogic(mContext);
    }
}
