// Stand-in for the app's back-end server: install/repair orders (the "az" line): grabbing, service,
// machine data, parts, remarks, settlement, management-fee payment codes and WeChat merchant data.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer.Answer;
import server.BackendServer.Fail;

import static server.Store.json;
import static server.Store.money;
import static server.Store.put;

final class RepairApi {
    static final Map<String, String> STATUS = new HashMap<>();

    static {
        // an open order has no status yet (OrderListAdapter.setStatus disables grabbing for ACCEPT, SEND, SERVICEING, SERVICED)
        String[][] names = {{"", "可抢单"}, {"ACCEPT", "可抢单"}, {"SEND", "待服务"}, {"SERVICEING", "服务中"}, {"SERVICED", "已完成"},
                {"CANCEL", "已取消"}, {"REJECT", "官方拒绝"}, {"MCANCEL", "官方取消"}, {"ERROR", "异常订单"}};
        for (String[] n : names) STATUS.put(n[0], n[1]);
    }

    private static final List<String> HISTORY = Arrays.asList("SERVICED", "CANCEL", "REJECT", "MCANCEL");
    private static final String[] KEYS = {"order_detail_id", "order_detail_no", "order_id", "order_title", "order_type", "order_status",
            "payment_status", "contact_name", "contact_mobile", "contact_address", "region_info", "create_time", "send_time",
            "service_start_time", "service_end_time", "service_time", "service_time_text", "booking_service_time",
            "booking_service_time_text", "remark", "trouble_info", "product_name", "accessory_id", "accessory_name", "machine_no",
            "machine_type_no", "purchase_date", "biz_type", "biz_type_name", "fee_name"};

    static void install(BackendServer s) {
        Store st = s.store;

        // type 0: open for grabbing, 1: my orders in hand, absent: all my orders
        s.on("az/worker/orderlist.json", r -> list(st, r, o -> !r.has("type") ? mine(o, r)
                : r.integer("type", 0) == 0 ? grabbable(o, r.worker) : mine(o, r) && !HISTORY.contains(o.optString("order_status"))));
        s.on("az/worker/orderlist/history.json", r -> list(st, r, o -> mine(o, r) && HISTORY.contains(o.optString("order_status"))));

        s.on("az/worker/order/orderInfo.json", r -> {
            JSONObject o = order(st, r.str("orderDetailId"));
            if (!mine(o, r) && !grabbable(o, r.worker)) throw new Fail("订单不存在");
            return new JSONArray().put(json("ORDER_INFO", view(st, o)));
        });

        s.on("az/worker/order/receive.json", r -> {
            JSONObject o = order(st, r.str("orderDetailId"));
            if (mine(o, r)) throw new Fail("您已接过该订单");
            if (!o.optString("order_status").isEmpty() || !o.optString("worker_id").isEmpty()) throw new Fail("订单已被抢");
            if (!grabbable(o, r.worker)) throw new Fail("您没有该类订单的服务资质");
            put(o, "worker_id", r.workerId());
            put(o, "order_status", "SEND");
            put(o, "send_time", Store.now());
            return new Answer(0, "抢单成功", null);
        });

        s.on("az/worker/order/serviceStart.json", r -> {
            JSONObject o = held(st, r, r.str("orderDetailId"), "SEND");
            put(o, "order_status", "SERVICEING");
            put(o, "service_start_time", Store.now());
            return new Answer(0, "已开始服务", null);
        });

        s.on("az/worker/order/serviceEnd.json", r -> {
            JSONObject o = held(st, r, r.str("orderDetailId"), "SERVICEING");
            put(o, "order_status", "SERVICED");
            put(o, "service_end_time", Store.now());
            return new Answer(0, "服务已完成", null);
        });

        s.on("az/worker/order/modifyPayment.json", r -> {
            JSONObject o = held(st, r, r.str("orderDetailId"), "SEND", "SERVICEING");
            put(o, "payment_details", payments(r.str("items")));
            JSONObject v = view(st, o);
            return json("items_total_payment", v.optDouble("items_total_payment"), "total_payment", v.optInt("total_payment"));
        });

        s.on("az/worker/order/checkPayment.json", r -> checkPayment(st, r));

        s.on("az/orderDetailServiceInfo/warrantyFree.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SEND", "SERVICEING");
            String expire = Store.addYears(o.optString("purchase_date"), 1);
            boolean in = !expire.isEmpty() && Store.day(0).compareTo(expire) <= 0;
            for (JSONObject w : st.rows("warranty_orders")) {
                String from = w.optString("affective_date_string"), to = w.optString("expire_date_string");
                if (!in && !o.optString("machine_no").isEmpty() && o.optString("machine_no").equals(w.optString("machine_no"))
                        && "SUCCESS".equals(w.optJSONObject("warranty").optString("payment_status"))
                        && Store.day(0).compareTo(from) >= 0 && Store.day(0).compareTo(to) <= 0) {
                    in = true;
                    expire = to;
                }
            }
            put(o, "warranty", in);
            return json("warranty", in, "expire_date", expire);
        });

        s.on("az/orderDetailServiceInfo/editMachineInfo.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SEND", "SERVICEING");
            String[][] fields = {{"machineTypeNo", "machine_type_no"}, {"machineNo", "machine_no"}, {"purchaseDate", "purchase_date"}};
            for (String[] f : fields) if (!r.str(f[0]).isEmpty()) put(o, f[1], f[1].equals("purchase_date") ? date(r.str(f[0])) : r.str(f[0]));
            return new Answer(0, "机器信息已保存", null);
        });

        s.on("az/worker/order/orderPart.json", r -> {
            JSONObject o = order(st, r.str("orderDetailId"));
            if (!mine(o, r)) throw new Fail("订单不存在");
            JSONArray list = new JSONArray();
            for (JSONObject p : parts(st, o)) list.put(partView(p));
            return json("order_info", list);
        });

        s.on("az/worker/order/delPart.json", r -> {
            JSONObject p = st.find("parts", "order_detail_id", r.str("orderDetailId"));
            if (p == null) throw new Fail("配件不存在");
            held(st, r, p.optString("top_id"), "SEND", "SERVICEING");
            st.remove("parts", p);
            return new Answer(0, "配件已删除", null);
        });

        s.on("az/worker/order/updatePart.json", r -> {
            JSONObject o = held(st, r, r.need("topId", "订单"), "SEND", "SERVICEING");
            JSONObject item = st.find("accessories", "id", r.str("productId"));
            if (item == null) throw new Fail("配件不存在");
            int quantity = r.integer("quantity", 0);
            if (quantity <= 0) throw new Fail("数量必须大于0");
            int price = r.has("price") ? r.integer("price", item.optInt("price")) : item.optInt("price");
            JSONObject p = st.find("parts", "order_detail_id", r.str("orderDetailId"));
            if (p == null || !o.optString("order_detail_id").equals(p.optString("top_id"))) {
                p = json("order_detail_id", st.nextId(), "order_id", o.optString("order_id"), "top_id", o.optString("order_detail_id"));
                st.arr("parts").put(p);
            }
            put(p, "product_id", item.optString("id"));
            put(p, "title", item.optString("title"));
            put(p, "price", price);
            put(p, "quantity", quantity);
            put(p, "total", price * quantity);
            return partView(p);
        });

        s.on("az/worker/order/getRemark.json", r -> {
            JSONObject o = order(st, r.str("orderDetailId"));
            if (!mine(o, r)) throw new Fail("订单不存在");
            return o.has("remarks") ? o.optJSONArray("remarks") : new JSONArray();
        });

        s.on("az/worker/order/modifyRemark.json", r -> {
            JSONObject o = order(st, r.str("orderDetailId"));
            if (!mine(o, r)) throw new Fail("订单不存在");
            if (r.has("items")) {
                JSONArray remarks = new JSONArray();
                for (JSONObject x : Store.rows(Store.parseArray(r.str("items")))) {
                    remarks.put(json("remark", x.optString("remark"), "time", x.optString("time", Store.now())));
                }
                put(o, "remarks", remarks);
            }
            return new Answer(0, "备注已保存", null);
        });

        s.on("az/worker/order/changeServiceTime.json", r -> {
            JSONObject o = held(st, r, r.str("orderDetailId"), "SEND");
            String time = r.need("serviceTime", "服务时间");
            if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) throw new Fail("服务时间格式错误");
            put(o, "service_time", time);
            put(o, "booking_service_time", time + ":00");
            return new Answer(0, "服务时间已修改", null);
        });

        s.on("az/worker/order/settleItem", r -> {
            visible(st, r, r.str("orderId"));
            JSONArray fees = new JSONArray();
            for (JSONObject f : st.rows("fee_types")) fees.put(json("id", f.optString("id"), "fee_name", f.optString("fee_name"), "settle_type", f.optInt("settle_type")));
            return json("fees", fees);
        });

        s.on("az/worker/order/bizType", r -> {
            JSONObject o = visible(st, r, r.str("orderId"));
            JSONArray types = new JSONArray(), fees = new JSONArray();
            for (JSONObject b : st.rows("biz_types")) {
                if (b.optString("order_type").isEmpty() || b.optString("order_type").equals(o.optString("order_type"))) {
                    types.put(json("id", b.optString("id"), "biz_name", b.optString("biz_name")));
                }
            }
            for (JSONObject f : st.rows("fee_types")) fees.put(json("id", f.optString("id"), "fee_name", f.optString("fee_name")));
            return json("types", types, "fees", fees);
        });

        // settling a serviced order (serviceEnd.json came first): machine data, business type, fee lines, management fee
        s.on("az/worker/order/finishService", r -> {
            JSONObject o = held(st, r, r.str("orderId"), "SERVICED");
            if ("SUCCESS".equals(o.optString("payment_status"))) throw new Fail("订单已支付");
            JSONObject biz = st.find("biz_types", "id", r.str("bizType"));
            if (biz == null) throw new Fail("请选择业务类型");
            JSONObject fee = st.find("fee_types", "id", r.str("settleType"));
            if (fee == null) throw new Fail("请选择收费类型");
            String[][] fields = {{"machineTypeNo", "machine_type_no"}, {"machineNo", "machine_no"}, {"purchaseDate", "purchase_date"}};
            for (String[] f : fields) if (!r.str(f[0]).isEmpty()) put(o, f[1], f[1].equals("purchase_date") ? date(r.str(f[0])) : r.str(f[0]));
            JSONArray payments = payments(r.str("payment"));
            double items = 0;
            for (JSONObject p : Store.rows(payments)) items += p.optDouble("price", 0);
            double manage = Store.round2(items * fee.optDouble("manage_rate", 0));
            put(o, "payment_details", payments);
            put(o, "biz_type", biz.optString("id"));
            put(o, "biz_type_name", biz.optString("biz_name"));
            put(o, "fee_name", fee.optString("fee_name"));
            put(o, "settle_type", fee.optInt("settle_type"));
            put(o, "warranty", "true".equals(r.str("warranty")));
            put(o, "service_fee", Store.round2(items));
            put(o, "manage_fee", manage);
            put(o, "payment_status", manage > 0 ? "NOT" : "SUCCESS");
            return json("manage_fee", manage, "order_id", o.optString("order_detail_id"));
        });

        s.on("az/worker/order/createPaymentCode", r -> payInfo(st, held(st, r, r.str("orderId"), "SERVICED")));
        s.on("az/weixin/zjsf/createPay.json", r -> payInfo(st, held(st, r, r.str("orderDetailId"), "SERVICED")));
        s.on("az/native/qr/model2.json", r -> {
            JSONObject pay = payInfo(st, held(st, r, r.str("orderDetailId"), "SERVICED"));
            put(pay, "code_url", "weixin://wxpay/bizpayurl?pr=" + pay.optString("out_trade_no"));
            return pay;
        });

        BackendServer.Handler mch = r -> Store.copy(st.obj("config").optJSONObject("wechat"));
        s.on("az/weixin/zjsf/mchinfo", mch);
        s.on("weixin/mchinfo.json", mch);
    }

    /** the payment status of a repair order (also asked on warranty/checkPayment.json with orderDetailId) */
    static JSONObject checkPayment(Store st, Req r) throws Fail {
        JSONObject o = order(st, r.str("orderDetailId"));
        if (o == null || !mine(o, r)) throw new Fail("订单不存在");
        return json("status", o.optString("payment_status"), "order_id", o.optString("order_detail_id"));
    }

    private static JSONObject list(Store st, Req r, java.util.function.Predicate<JSONObject> which) {
        List<JSONObject> rows = st.where("repair_orders", which);
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("create_time")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject o : Store.rows(Store.page(rows, r))) list.put(view(st, o));
        return json("system_time", Store.now(), "count", st.where("repair_orders", o -> mine(o, r) && !HISTORY.contains(o.optString("order_status"))).size(),
                "count_receive", st.where("repair_orders", o -> grabbable(o, r.worker)).size(), "order_list", list);
    }

    private static boolean mine(JSONObject o, Req r) {
        return r.workerId().equals(o.optString("worker_id"));
    }

    /** open for grabbing and of an order type this worker serves */
    private static boolean grabbable(JSONObject o, JSONObject worker) {
        return o.optString("order_status").isEmpty() && o.optString("worker_id").isEmpty()
                && Arrays.asList(worker.optString("worker_type").split(",")).contains(o.optString("order_type"));
    }

    static int badge(Store st, JSONObject worker) {
        String wid = worker.optString("id");
        return st.where("repair_orders", o -> grabbable(o, worker) || (wid.equals(o.optString("worker_id"))
                && ("SEND".equals(o.optString("order_status")) || "SERVICEING".equals(o.optString("order_status"))))).size();
    }

    private static JSONObject order(Store st, String id) throws Fail {
        JSONObject o = st.find("repair_orders", "order_detail_id", id);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject visible(Store st, Req r, String id) throws Fail {
        JSONObject o = order(st, id);
        if (!mine(o, r) && !grabbable(o, r.worker)) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject held(Store st, Req r, String id, String... statuses) throws Fail {
        JSONObject o = order(st, id);
        if (!mine(o, r)) throw new Fail("订单不存在");
        for (String s : statuses) if (s.equals(o.optString("order_status"))) return o;
        throw new Fail("订单当前状态为“" + STATUS.get(o.optString("order_status")) + "”，不能进行此操作");
    }

    /** dates are kept as yyyy-MM-dd; the app's date picker sends "2024-3-5" */
    private static String date(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return f.format(f.parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** the payment text [{"title":..,"price":..}] */
    private static JSONArray payments(String text) throws Fail {
        JSONArray list = new JSONArray();
        for (JSONObject p : Store.rows(Store.parseArray(text))) {
            if (p.optDouble("price", 0) < 0) throw new Fail("金额不能小于0");
            list.put(json("title", p.optString("title"), "price", Store.round2(p.optDouble("price", 0))));
        }
        return list;
    }

    private static List<JSONObject> parts(Store st, JSONObject o) {
        return st.where("parts", p -> o.optString("order_detail_id").equals(p.optString("top_id")));
    }

    private static JSONObject partView(JSONObject p) {
        return json("order_detail_id", p.optString("order_detail_id"), "order_id", p.optString("order_id"), "title", p.optString("title"),
                "top_id", p.optString("top_id"), "product_id", p.optString("product_id"), "price", p.optInt("price"),
                "quantity", p.optInt("quantity"), "total", p.optInt("total"));
    }

    /** a WeChat payment for the management fee of a finished order */
    private static JSONObject payInfo(Store st, JSONObject o) throws Fail {
        if (o.optDouble("manage_fee", 0) <= 0 || "SUCCESS".equals(o.optString("payment_status"))) throw new Fail("订单无需支付");
        put(o, "out_trade_no", "AZ" + Store.stamp() + o.optString("order_detail_id"));
        return json("out_trade_no", o.optString("out_trade_no"), "total_fee", money(o.optDouble("manage_fee")),
                "payment_desc", "服务管理费-" + o.optString("order_title"), "notify_url", st.obj("config").optJSONObject("wechat").optString("notify_url"));
    }

    static JSONObject view(Store st, JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : KEYS) put(v, k, o.optString(k));
        put(v, "order_no", o.optString("order_detail_no"));
        put(v, "image_url", st.abs(o.optString("image_url")));
        put(v, "order_status_name_for_worker", STATUS.getOrDefault(o.optString("order_status"), ""));
        put(v, "payment_status_name_for_worker", IxiApi.PAYMENT.getOrDefault(o.optString("payment_status"), ""));
        double product = o.optDouble("price", 0) * o.optInt("quantity", 1) + o.optDouble("accessory_price", 0) * o.optInt("accessory_quantity", 0);
        for (JSONObject p : parts(st, o)) product += p.optInt("total");
        JSONArray payments = o.has("payment_details") ? o.optJSONArray("payment_details") : new JSONArray();
        double items = 0;
        for (JSONObject p : Store.rows(payments)) items += p.optDouble("price", 0);
        put(v, "price", o.optDouble("price", 0));
        put(v, "quantity", o.optInt("quantity", 1));
        put(v, "accessory_price", o.optDouble("accessory_price", 0));
        put(v, "accessory_quantity", o.optInt("accessory_quantity", 0));
        put(v, "product_total_payment", Store.round2(product));
        put(v, "items_total_payment", Store.round2(items));
        put(v, "total_price", money(product + items));
        put(v, "discount", money(0));
        put(v, "total_payment", (int) Math.round(product + items));
        put(v, "service_fee", o.optDouble("service_fee", Store.round2(items)));
        put(v, "manage_fee", o.optDouble("manage_fee", 0));
        put(v, "settle_type", o.optInt("settle_type", 0));
        put(v, "payment_details", payments);
        put(v, "appraise_stars", o.optInt("appraise_stars", 0));
        put(v, "warranty", o.optBoolean("warranty"));
        put(v, "order_detail_short_text", o.optString("product_name") + "×" + o.optInt("quantity", 1)
                + (o.optString("accessory_name").isEmpty() ? "" : "，" + o.optString("accessory_name") + "×" + o.optInt("accessory_quantity", 0)));
        int duration = o.optInt("total_duration", 120);
        long left = duration * 60L;
        if ("SERVICEING".equals(o.optString("order_status"))) left -= Math.max(Store.since(o.optString("service_start_time")), 0) / 1000;
        put(v, "total_duration", duration);
        put(v, "service_time_count_down", (int) (Math.max(left, 0) / 60));
        return v;
    }

    /** billing: the management fee arrived; the worker's service fee is booked as income */
    static void paid(Store st, JSONObject o) {
        put(o, "payment_status", "SUCCESS");
        put(o, "pay_time", Store.now());
        UserApi.income(st, o.optString("worker_id"), o.optString("order_detail_id"), o.optString("order_detail_no"), "REPAIR",
                o.optString("order_status"), o.optString("contact_name"), o.optString("contact_address"), o.optDouble("service_fee", 0));
    }
}
