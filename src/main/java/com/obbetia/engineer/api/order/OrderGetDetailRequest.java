/*
 * Loads the full detail of one order by id and builds a single OrderBean with its service lines,
 * combo contents, photos and exception records. buildParams sends the order id. parseData reads
 * the reply's data array, uses only the ORDER_INFO object of its first element, trims every string
 * field and stores the bean in result.item. Each nested list is copied only when present and
 * non-empty; otherwise the matching bean list stays unset.
 */
package com.obbetia.engineer.api.order;

import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.api.order.data.OrderGetDetailResult;
import com.obbetia.engineer.bean.order.ExceptionSituation;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.bean.order.ServiceImage;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/**
 *订单详情
 */
public class OrderGetDetailRequest extends BaseRequest<OrderGetDetailResult> {

	/**
	 * Sent as the id parameter; set it before the request parameters are built.
	 */
	public String orderId;
	
	public OrderGetDetailRequest(Object invoker, IReturnCallback<OrderGetDetailResult> cb) {
		super(invoker, cb);
	}

	@Override
	protected OrderGetDetailResult getResultObj() {
		return new OrderGetDetailResult();
	}

	@Override
	protected void buildParams() {
		request.addParam("id", orderId);
	}

	@SuppressWarnings("unused")
    @Override
	protected void parseData(OrderGetDetailResult result, ResultItem item) {
		// Here data is an array rather than an object. An absent or empty array leaves result.item
		// unset.
		List<ResultItem> items = item.getItems("data");
		if (!BeanUtils.isEmpty(items)) {
			ResultItem tmp = (ResultItem) items.get(0).get("ORDER_INFO");
			OrderBean tmpItem = new OrderBean();
			// The same id field is also copied into every service line built below.
			tmpItem.setOrderId(tmp.getString("id").trim());
			tmpItem.setAddress(tmp.getString("contact_address").trim());
			tmpItem.setStartTime(tmp.getString("service_start_time").trim());
			tmpItem.setServiceTime(tmp.getString("confirm_service_date").trim());
			tmpItem.setServiceTimeText(tmp.getString("confirm_service_time").trim());
			tmpItem.setName(tmp.getString("contact_name").trim());
			tmpItem.setOrderId(tmp.getString("id").trim());
			tmpItem.setOrderStatus(tmp.getString("order_status").trim());
			tmpItem.setOrderStatusName(tmp.getString("order_status_name_for_worker").trim());
			tmpItem.setCreatTime(tmp.getString("create_time").trim());
			tmpItem.setMobile(tmp.getString("contact_mobile").trim());
			tmpItem.setRegionInfo(tmp.getString("region_info").trim());
			// contact_address feeds both the address and the map address, so the two always match.
			tmpItem.setMapAddress(tmp.getString("contact_address").trim());
			tmpItem.setTotalPayment(tmp.getString("total_payment").trim());
			tmpItem.setOrderAmount(tmp.getString("total_price").trim());
			tmpItem.setTotalDiscount(tmp.getString("discount").trim());
			tmpItem.setPayStatus(tmp.getString("payment_status").trim());
			tmpItem.setPayStatusName(tmp.getString("payment_status_name_for_worker").trim());
			tmpItem.setOrderNo(tmp.getString("order_no").trim());
			tmpItem.setCanEndRemain(tmp.getString("can_end_remain").trim());
			tmpItem.setBookServiceTimeText(tmp.getString("booking_service_time_text").trim());
			tmpItem.setRemark(tmp.getString("remark").trim());
			// The countdown and total duration are read as integers; every other scalar field of
			// ORDER_INFO is kept as a trimmed string.
			tmpItem.setServiceTemainingTime(tmp.getInt("service_time_count_down"));
			tmpItem.setTotalDuration(tmp.getInt("total_duration"));
			tmpItem.setServiceMarkTime(tmp.getString("booking_service_time").trim());

			//订单其他工程师
			ResultItem workerA = (ResultItem) tmp.get("worker_a");
			ResultItem workerB = (ResultItem) tmp.get("worker_b");
			// Builds one display string of the co-workers: the worker_a name plus two spaces, then
			// the worker_b name. With only worker_a present the string ends in two spaces, and
			// with neither present it stays empty.
			String displayName = "";
			if (workerA != null)
				displayName += (workerA.getString("name") + "  ");
			if (workerB != null)
				displayName += workerB.getString("name");
			tmpItem.setWorkerNames(displayName);
			
			//订单工程师
			ResultItem worker = (ResultItem) tmp.get("worker");
			// The assigned worker's name, or an empty string when no worker object is given.
			String workerName = "";
			if(worker != null){
				workerName = worker.getString("name");
			}
			tmpItem.setWorkerName(workerName);
			
			//获取异常工单原因
			List<ResultItem> exception = tmp.getItems("last_reason");
			// Only the first last_reason entry is used as the exception reason. Without entries,
			// the reason is not set.
			if(exception != null && exception.size() > 0){
				tmpItem.setExceptionReason(exception.get(0).getString("reason").trim());
			}

			//服务项
			List<ResultItem> services = tmp.getItems("details");
			// Each details entry becomes a ServiceItem. Price and quantity come from the entry,
			// while id, name, discount, unit and package flag come from the first element of its
			// product list.
			if (services != null && services.size() > 0) {
				List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
				ServiceItem serviceItem;
				for (int i = 0; i < services.size(); i++) {
					serviceItem = new ServiceItem();
					serviceItem.setOrderId(tmp.getString("id").trim());
					serviceItem.setServiceAmount(services.get(i).getString("price").trim());
					serviceItem.setServiceNumber(services.get(i).getInt("quantity"));
					ResultItem product = services.get(i).getItems("product").get(0);
					serviceItem.setServiceId(product.getString("id").trim());
					serviceItem.setServiceName(product.getString("type_name").trim());

					serviceItem.setDiscountAmount(product.getString("discount").trim());
					serviceItem.setServiceUnit(product.getString("unit").trim());
					serviceItem.setPackage(product.getBoolean("is_package"));
					//组合商品
					List<ResultItem> combo = product.getItems("items");
					// Components of a combo product become child ServiceItems with name, quantity
					// and unit only; their id, price and order id are not filled.
					if (combo != null && combo.size() > 0) {
						List<ServiceItem> comboItems = new ArrayList<ServiceItem>();
						ServiceItem comboItem;
						for (int j = 0; j < combo.size(); j++) {
							comboItem = new ServiceItem();
							comboItem.setServiceName(combo.get(j).getString("type_name").trim());
							comboItem.setServiceNumber(combo.get(j).getInt("quantity"));
							comboItem.setServiceUnit(combo.get(j).getString("unit").trim());
							comboItems.add(comboItem);
						}
						serviceItem.setItems(comboItems);
					}
					serviceItems.add(serviceItem);
				}
				tmpItem.setServiceItems(serviceItems);
			}

			//服务图片
			List<ResultItem> images = tmp.getItems("photos");
			// Every photo becomes a ServiceImage with id, URL, type, size and file name, all kept
			// as strings.
			if (images != null && images.size() > 0) {
				List<ServiceImage> serviceImages = new ArrayList<ServiceImage>();
				ServiceImage serviceImage;
				for (int i = 0; i < images.size(); i++) {
					ResultItem photo = images.get(i);
					serviceImage = new ServiceImage();
					serviceImage.setImageId(photo.getString("id").trim());
					serviceImage.setImageUrl(photo.getString("url").trim());
					serviceImage.setType(photo.getString("ex_type").trim());
					serviceImage.setFileSize(photo.getString("length").trim());
					serviceImage.setFileName(photo.getString("file_name").trim());
					serviceImages.add(serviceImage);
				}
				tmpItem.setServiceImages(serviceImages);
			}
			
			//服务异常
			List<ResultItem> situations = tmp.getItems("exceptionSituation");
			// Exception records keep status as an integer. The reply key for the answer text is
			// spelled Reply with a capital R, unlike the other keys.
			if (situations != null && situations.size() > 0) {
				List<ExceptionSituation> exceptionSituations = new ArrayList<ExceptionSituation>();
				ExceptionSituation exceptionSituation;
				for (int i = 0; i < situations.size(); i++) {
					ResultItem exc = situations.get(i);
					exceptionSituation = new ExceptionSituation();
					exceptionSituation.setId(exc.getString("id").trim());
					exceptionSituation.setType(exc.getString("type").trim());
					exceptionSituation.setStatus(exc.getInt("status"));
					exceptionSituation.setReason(exc.getString("reason").trim());
					exceptionSituation.setReply(exc.getString("Reply").trim());
					exceptionSituations.add(exceptionSituation);
				}
				tmpItem.setExceptionSituations(exceptionSituations);
			}
			
			// result.item is set only once the bean and all its nested lists have been built.
			result.item = tmpItem;
		}
	}

	@Override
	protected String getTypeURL() {
		return "worker/order/orderInfo.json";
	}

}
