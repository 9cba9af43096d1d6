/*
 * Fetches the full detail of one repair order and maps it into a single OrderBean. buildParams
 * sends the public orderId as orderDetailId. parseData takes the data array, reads ORDER_INFO from
 * its first element, and copies contact, time, status, payment and machine fields. It then
 * attaches the product, an optional accessory and an optional list of payment lines.
 */
package com.obbetia.engineer.api.repair;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.api.repair.data.OrderGetDetailResult;
import com.obbetia.engineer.bean.repair.OrderBean;
import com.obbetia.engineer.bean.repair.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.utils.DateUtil;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no page or list state: each instance carries only the order id and yields at most one
 * OrderBean.
 */
public class OrderGetDetailRequest extends BaseRequest<OrderGetDetailResult> {

    public String orderId;

    public OrderGetDetailRequest(Object invoker, IReturnCallback<OrderGetDetailResult> callBack) {
        super(invoker, callBack);
    }

    @Override
    protected OrderGetDetailResult getResultObj() {
        return new OrderGetDetailResult();
    }

    @Override
    protected void buildParams() {
        // orderId must be set before the request is built; the server key is orderDetailId, not
        // id.
        request.addParam("orderDetailId", orderId);
    }

    @Override
    protected void parseData(OrderGetDetailResult result, ResultItem item) {
        // Here data is read as an array, unlike the list requests, which read it as an object; an
        // empty or missing array leaves result.item null.
        List<ResultItem> items = item.getItems("data");
        if (!BeanUtils.isEmpty(items)) {
            // Only the first array element is used, and its ORDER_INFO must be an object, since
            // the cast runs without a check.
            ResultItem tmp = (ResultItem) items.get(0).get("ORDER_INFO");

            OrderBean tmpItem = new OrderBean();
            tmpItem.setOrderId(tmp.getString("order_detail_id"));
            tmpItem.setOrderTitle(tmp.getString("order_title"));
            //区域信息
            tmpItem.setRegionInfo(tmp.getString("region_info"));
            tmpItem.setAddress(tmp.getString("contact_address"));
            //公用时间
            tmpItem.setStartTime(tmp.getString("service_start_time"));
            tmpItem.setServiceTime(tmp.getString("service_time")); //可约服务时间

            tmpItem.setName(tmp.getString("contact_name"));//联系人
            tmpItem.setOrderStatus(tmp.getString("order_status"));
            tmpItem.setOrderStatusName(tmp.getString("order_status_name_for_worker"));
            tmpItem.setCreatTime(tmp.getString("create_time"));
            tmpItem.setMobile(tmp.getString("contact_mobile"));
            tmpItem.setMapAddress(tmp.getString("contact_address"));

            tmpItem.setTotalPayment(tmp.getInt("total_payment", 0));
            //不带配件订单金额
            tmpItem.setServiceFee(tmp.getFloat("service_fee", 0f));

            tmpItem.setOrderAmount(tmp.getString("total_price")); //带配件订单金额
            //整个订单的优惠
            tmpItem.setTotalDiscount(tmp.getString("discount"));
            //支付状态
            tmpItem.setPayStatus(tmp.getString("payment_status"));
            tmpItem.setPayStatusName(tmp.getString("payment_status_name_for_worker"));
            tmpItem.setOrderNo(tmp.getString("order_detail_no"));

            tmpItem.setServiceTimeText(tmp.getString("service_time_text")); //可约服务时间描述
            tmpItem.setBookServiceTimeText(tmp.getString("booking_service_time_text"));//已约时间描述

            tmpItem.setRemark(tmp.getString("remark")); //备注
            tmpItem.setServiceTemainingTime(tmp.getInt("service_time_count_down"));
            tmpItem.setTotalDuration(tmp.getInt("total_duration"));
            tmpItem.setServiceMarkTime(tmp.getString("booking_service_time"));  // 已约服务时间
            tmpItem.setOrderType(tmp.getString("order_type"));//订单类型
            // Product and item totals are read as floats, separate from the overall total_payment
            // integer.
            tmpItem.setProductTotalPayment(tmp.getFloat("product_total_payment"));
            tmpItem.setItemsTotalPayment(tmp.getFloat("items_total_payment"));

            tmpItem.setSendTime(tmp.getString("send_time"));//接单时间


            tmpItem.setMachineNo(tmp.getString("machine_no"));     //机器单号
            tmpItem.setMachineTypeNo(tmp.getString("machine_type_no"));     //产品型号
            // purchase_date arrives as a string and is converted by DateUtil.getDate before being
            // stored.
            tmpItem.setMachineTime(DateUtil.getDate(tmp.getString("purchase_date")));    //购机时间
            tmpItem.setBizTypeName(tmp.getString("biz_type_name"));     //业务类型
            tmpItem.setSettleTypeName(tmp.getString("fee_name"));    //收费类型
            // settle_type is kept as a number alongside its display name taken from fee_name.
            tmpItem.setSettleType(tmp.getInt("settle_type"));

            //不带配件情况下 服务费
            tmpItem.setServiceFee(tmp.getFloat("service_fee"));

            //故障内容
            tmpItem.setTroubleInfo(tmp.getString("trouble_info"));
            //产品
            ServiceItem serviceItem = new ServiceItem();
            // The product is always attached, built from the top-level product fields, so the
            // bean's product is never left null here.
            serviceItem.setServiceName(tmp.getString("product_name"));
            serviceItem.setImageUrl(tmp.getString("image_url"));
            serviceItem.setPrice(tmp.getFloat("price"));
            serviceItem.setQuantity(tmp.getInt("quantity"));
            tmpItem.setProduct(serviceItem);
            //配件
            if (!StringUtils.isEmpty(tmp.getString("accessory_id"))) {
                // The accessory is created only when accessory_id is a non-empty string; otherwise
                // the bean's accessory is never set.
                ServiceItem accessory = new ServiceItem();
                accessory.setServiceName(tmp.getString("accessory_name"));
                accessory.setPrice(tmp.getFloat("accessory_price"));
                accessory.setQuantity(tmp.getInt("accessory_quantity"));
                tmpItem.setAccessory(accessory);
            }

            //费用明细项
            List<ResultItem> paymentDtails = tmp.getItems("payment_details");
            // Each payment line keeps only its title, as the service name, and its price; when
            // payment_details is null or empty the bean's payment list is not set.
            if (paymentDtails != null && paymentDtails.size() > 0) {
                List<ServiceItem> paymentItems = new ArrayList<ServiceItem>();
                for (ResultItem resultItem : paymentDtails) {
                    ServiceItem paymentItem = new ServiceItem();
                    paymentItem.setServiceName(resultItem.getString("title"));
                    paymentItem.setPrice(resultItem.getFloat("price"));
                    paymentItems.add(paymentItem);
                }
                tmpItem.setPaymentDetails(paymentItems);
            }

            // Assigned only after the whole bean is built, so a failure mid-parse leaves
            // result.item unset.
            result.item = tmpItem;
        }
    }

    @Override
    protected String getTypeURL() {
        return GlobalConstants.Common.PREX_ORDER_DETAIL_URL;
    }

}
