// Stand-in for the app's back-end server: IXI (appliance cleaning) orders, their offers, service items,
// exceptions, reasons and payment orders.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.Answer;
import server.BackendServer.Fail;

import static server.Store.json;
import static server.Store.money;
import static server.Store.put;

final class IxiApi {
    static final Map<String, String> STATUS = new HashMap<>();
    static final Map<String, String> PAYMENT = new HashMap<>();

    static {
        STATUS.put("SEND", "待服务");
        STATUS.put("SERVICEING", "服务中");
        STATUS.put("SERVICED", "已完成");
        STATUS.put("CANCEL", "已取消");
        STATUS.put("ERROR", "异常");
        PAYMENT.put("NOT", "未支付");
        PAYMENT.put("SUCCESS", "已支付");
        PAYMENT.put("FAIL", "支付失败");
        PAYMENT.put("REFUND", "已退款");
        PAYMENT.put("PART_REFUND", "部分退款");
    }

    private static final String[] KEYS = {"id", "order_no", "contact_name", "contact_mobile", "contact_address", "region_info",
            "latitude", "longitude", "create_time", "remark", "confirm_service_date", "confirm_service_time", "booking_service_time",
            "booking_service_time_text", "service_start_time", "service_end_time", "order_status", "payment_status"};

    static void install(BackendServer s) {
        Store st = s.store;

        s.on("worker/orderlist.json", r -> {
            int type = r.integer("type", 0);
            if (type == 5) return WarrantyApi.list(st, r);
            String wid = r.workerId(), key = r.str("keyword").trim();
            List<JSONObject> rows = st.where("ixi_orders", o -> inList(o, wid, type) && (key.isEmpty() || matches(o, key)));
            if (type == 1) rows.sort(Comparator.comparing((JSONObject o) -> o.optString("booking_service_time")));
            else if (type == 2) rows.sort(Comparator.comparing((JSONObject o) -> o.optString("service_end_time")).reversed());
            else rows.sort(Comparator.comparing((JSONObject o) -> o.optString("create_time")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject o : Store.rows(Store.page(rows, r))) list.put(view(st, o));
            return json("system_time", Store.now(), "total", rows.size(), "order_list", list);
        });

        s.on("worker/order/orderInfo.json", r -> {
            JSONObject o = order(st, r.str("id"));
            if (!mine(o, r.workerId()) && !offered(o, r.workerId())) throw new Fail("订单不存在");
            return new JSONArray().put(json("ORDER_INFO", view(st, o)));
        });

        s.on("worker/order/receive.json", r -> {
            JSONObject o = order(st, r.str("id"));
            String wid = r.workerId();
            if (mine(o, wid)) throw new Fail("您已接过该订单");
            if (!offered(o, wid) || !"SEND".equals(o.optString("order_status"))) throw new Fail("订单已失效");
            if (o.optString("worker_a_id").isEmpty()) put(o, "worker_a_id", wid);
            else if (o.optInt("workers", 1) > 1 && o.optString("worker_b_id").isEmpty()) put(o, "worker_b_id", wid);
            else throw new Fail("订单已被其他工程师接单");
            dropOffer(o, wid);
            if (!open(o)) put(o, "offered_to", new JSONArray());
            return new Answer(0, "接单成功", null);
        });

        s.on("worker/order/reject.json", r -> {
            JSONObject o = order(st, r.str("id"));
            if (!offered(o, r.workerId()) || mine(o, r.workerId())) throw new Fail("订单已失效");
            dropOffer(o, r.workerId());
            if (!o.has("rejects")) put(o, "rejects", new JSONArray());
            o.optJSONArray("rejects").put(json("worker_id", r.workerId(), "reason", r.str("reason"), "time", Store.now()));
            return new Answer(0, "已拒单", null);
        });

        s.on("worker/order/reasonList.json", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject x : st.where("reasons", x -> r.str("type").equals(x.optString("type")))) list.put(json("reason", x.optString("reason")));
            return json("reason_list", list);
        });

        s.on("worker/order/changeServiceTime.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SEND");
            String time = r.need("serviceTime", "服务时间");
            if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) throw new Fail("服务时间格式错误");
            put(o, "confirm_service_date", time.substring(0, 10));
            put(o, "confirm_service_time", time.substring(11));
            put(o, "booking_service_time", time + ":00");
            put(o, "booking_service_time_text", time.substring(11));
            if (!r.str("remark").isEmpty()) put(o, "remark", r.str("remark"));
            return new Answer(0, "服务时间已修改", null);
        });

        s.on("worker/order/serviceStart.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SEND");
            put(o, "order_status", "SERVICEING");
            put(o, "service_start_time", Store.now());
            return new Answer(0, "已开始服务", null);
        });

        s.on("worker/order/serviceEnd.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SERVICEING");
            put(o, "order_status", "SERVICED");
            put(o, "service_end_time", Store.now());
            if (!"SUCCESS".equals(o.optString("payment_status"))) put(o, "payment_status", "NOT");
            return new Answer(0, "服务已完成", null);
        });

        s.on("worker/product/productList.json", r -> {
            JSONObject o = order(st, r.str("id"));
            if (!mine(o, r.workerId())) throw new Fail("订单不存在");
            JSONArray list = new JSONArray();
            for (JSONObject p : st.rows("ixi_products")) list.put(productView(p));
            return json("product_list", list);
        });

        s.on("worker/order/aggregate.json", r -> {
            JSONObject o = order(st, r.str("orderId"));
            if (!mine(o, r.workerId())) throw new Fail("订单不存在");
            double[] sum = sum(st, items(st, r.str("items")));
            return json("total_price", money(sum[0]), "discount", money(sum[1]), "total_payment", money(sum[0] - sum[1]));
        });

        s.on("worker/order/modification.json", r -> {
            JSONObject o = held(st, r, r.str("orderId"), "SEND", "SERVICEING");
            Map<String, Integer> items = items(st, r.str("items"));
            double[] sum = sum(st, items);
            if (r.has("totalPay") && Math.abs(r.num("totalPay", -1) - (sum[0] - sum[1])) > 0.005) throw new Fail("订单金额已变化，请重新确认");
            JSONArray details = new JSONArray();
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                if (e.getValue() > 0) details.put(json("product_id", e.getKey(), "quantity", e.getValue()));
            }
            if (details.length() == 0) throw new Fail("至少保留一个服务项目");
            put(o, "details", details);
            return new Answer(0, "服务项目已修改", json("total_payment", money(sum[0] - sum[1])));
        });

        s.on("worker/order/reportReason.json", r -> {
            JSONObject o = held(st, r, r.str("id"), "SEND", "SERVICEING", "ERROR");
            String type = r.str("type");
            if (!"2".equals(type) && !"3".equals(type)) throw new Fail("异常类型错误");
            if (!o.has("exceptionSituation")) put(o, "exceptionSituation", new JSONArray());
            o.optJSONArray("exceptionSituation").put(json("id", st.nextId(), "type", type, "status", 0,
                    "reason", r.need("reason", "异常原因"), "Reply", "", "create_time", Store.now()));
            put(o, "order_status", "ERROR");
            return new Answer(0, "异常已上报", null);
        });

        s.on("worker/order/orderQrCode.json", r -> {
            JSONObject o = order(st, r.str("id"));
            if (!mine(o, r.workerId())) throw new Fail("订单不存在");
            return json("qr_code_url", st.abs("ixi/order/" + o.optString("order_no")));
        });

        s.on("worker/order/createPaymentOrder", r -> {
            JSONObject o = held(st, r, r.str("id"), "SERVICED");
            if (!"NOT".equals(o.optString("payment_status")) && !"FAIL".equals(o.optString("payment_status"))) throw new Fail("订单无需支付");
            put(o, "out_trade_no", "IXI" + Store.stamp() + o.optString("id"));
            put(o, "payment_status", "NOT"); // a new trade starts unpaid, whatever the last one ended as
            return json("out_trade_no", o.optString("out_trade_no"), "total_payment", view(st, o).optString("total_payment"));
        });
    }

    /** the payment status of the order whose payment got this trade number (WechatPayApplocation polls it) */
    static JSONObject tradeStatus(Store st, Req r) throws Fail {
        String no = r.need("outTradeNo", "商户订单号");
        for (String table : new String[]{"ixi_orders", "repair_orders", "warranty_orders"}) {
            JSONObject o = st.find(table, "out_trade_no", no);
            if (o == null) continue;
            JSONObject warranty = o.optJSONObject("warranty");
            return json("status", (warranty != null ? warranty : o).optString("payment_status"));
        }
        throw new Fail("订单不存在");
    }

    static boolean mine(JSONObject o, String wid) {
        return !wid.isEmpty() && (wid.equals(o.optString("worker_a_id")) || wid.equals(o.optString("worker_b_id")));
    }

    static boolean offered(JSONObject o, String wid) {
        JSONArray a = o.optJSONArray("offered_to");
        for (int i = 0; a != null && i < a.length(); i++) if (wid.equals(a.optString(i))) return true;
        return false;
    }

    /** still has a free worker place */
    private static boolean open(JSONObject o) {
        return o.optString("worker_a_id").isEmpty() || (o.optInt("workers", 1) > 1 && o.optString("worker_b_id").isEmpty());
    }

    private static void dropOffer(JSONObject o, String wid) {
        JSONArray a = o.optJSONArray("offered_to");
        for (int i = a.length() - 1; i >= 0; i--) if (wid.equals(a.optString(i))) a.remove(i);
    }

    /** list types: 1 pending, 2 to pay, 3 history, 4 offered, 0 all of mine */
    private static boolean inList(JSONObject o, String wid, int type) {
        String status = o.optString("order_status"), pay = o.optString("payment_status");
        boolean unpaid = "NOT".equals(pay) || "FAIL".equals(pay);
        switch (type) {
            case 1: return mine(o, wid) && ("SEND".equals(status) || "SERVICEING".equals(status) || "ERROR".equals(status));
            case 2: return mine(o, wid) && "SERVICED".equals(status) && unpaid;
            case 3: return mine(o, wid) && ("CANCEL".equals(status) || ("SERVICED".equals(status) && !unpaid));
            case 4: return offered(o, wid) && !mine(o, wid) && "SEND".equals(status) && open(o);
            default: return mine(o, wid);
        }
    }

    private static boolean matches(JSONObject o, String key) {
        for (String k : new String[]{"order_no", "contact_name", "contact_mobile", "contact_address"}) {
            if (o.optString(k).contains(key)) return true;
        }
        return false;
    }

    static int badge(Store st, String wid) {
        return st.where("ixi_orders", o -> inList(o, wid, 4) || inList(o, wid, 1)).size();
    }

    private static JSONObject order(Store st, String id) throws Fail {
        JSONObject o = st.find("ixi_orders", "id", id);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    /** an order of this worker in one of the given statuses */
    private static JSONObject held(Store st, Req r, String id, String... statuses) throws Fail {
        JSONObject o = order(st, id);
        if (!mine(o, r.workerId())) throw new Fail("订单不存在");
        for (String s : statuses) if (s.equals(o.optString("order_status"))) return o;
        throw new Fail("订单当前状态为“" + STATUS.get(o.optString("order_status")) + "”，不能进行此操作");
    }

    /** the items text [{"quantity":n,"productId":"id"}] merged by product */
    private static Map<String, Integer> items(Store st, String text) throws Fail {
        Map<String, Integer> items = new LinkedHashMap<>();
        for (JSONObject i : Store.rows(Store.parseArray(text))) {
            String id = i.optString("productId");
            if (st.find("ixi_products", "id", id) == null) throw new Fail("服务项目不存在");
            if (i.optInt("quantity") < 0) throw new Fail("数量不能小于0");
            items.merge(id, i.optInt("quantity"), Integer::sum);
        }
        return items;
    }

    /** {total price, total discount} of product quantities at catalogue prices */
    private static double[] sum(Store st, Map<String, Integer> items) {
        double total = 0, discount = 0;
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            JSONObject p = st.find("ixi_products", "id", e.getKey());
            total += p.optDouble("price", 0) * e.getValue();
            discount += p.optDouble("discount", 0) * e.getValue();
        }
        return new double[]{Store.round2(total), Store.round2(discount)};
    }

    static JSONObject productView(JSONObject p) {
        return json("id", p.optString("id"), "type_name", p.optString("type_name"), "price", money(p.optDouble("price", 0)),
                "discount", money(p.optDouble("discount", 0)), "unit", p.optString("unit"), "is_package", p.optBoolean("is_package"),
                "items", p.has("items") ? p.optJSONArray("items") : new JSONArray());
    }

    /** the order as list rows and the detail give it */
    static JSONObject view(Store st, JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : KEYS) put(v, k, o.optString(k));
        put(v, "order_status_name_for_worker", STATUS.getOrDefault(o.optString("order_status"), ""));
        put(v, "payment_status_name_for_worker", PAYMENT.getOrDefault(o.optString("payment_status"), ""));
        Map<String, Integer> items = new LinkedHashMap<>();
        JSONArray details = new JSONArray();
        StringBuilder text = new StringBuilder();
        for (JSONObject d : Store.rows(o.optJSONArray("details"))) {
            JSONObject p = st.find("ixi_products", "id", d.optString("product_id"));
            if (p == null) continue;
            items.merge(p.optString("id"), d.optInt("quantity"), Integer::sum);
            details.put(json("price", money(p.optDouble("price", 0)), "quantity", d.optInt("quantity"), "product", new JSONArray().put(productView(p))));
            text.append(text.length() == 0 ? "" : "，").append(p.optString("type_name")).append("×").append(d.optInt("quantity"));
        }
        double[] sum = sum(st, items);
        put(v, "total_price", money(sum[0]));
        put(v, "discount", money(sum[1]));
        put(v, "total_payment", money(sum[0] - sum[1]));
        put(v, "details", details);
        put(v, "order_detail_short_text", text.toString());
        int duration = o.optInt("total_duration", 90);
        long left = duration * 60L;
        if ("SERVICEING".equals(o.optString("order_status"))) left -= Math.max(Store.since(o.optString("service_start_time")), 0) / 1000;
        left = Math.max(left, 0);
        put(v, "total_duration", duration);
        put(v, "service_time_count_down", (int) (left / 60));
        put(v, "can_end_remain", String.valueOf(left));
        JSONObject a = st.person(o.optString("worker_a_id")), b = st.person(o.optString("worker_b_id"));
        if (a != null) {
            put(v, "worker_a", a);
            put(v, "worker", a);
        }
        if (b != null) put(v, "worker_b", b);
        JSONArray exceptions = o.has("exceptionSituation") ? o.optJSONArray("exceptionSituation") : new JSONArray();
        put(v, "exceptionSituation", exceptions);
        JSONArray last = new JSONArray();
        if (exceptions.length() > 0) last.put(json("reason", exceptions.optJSONObject(exceptions.length() - 1).optString("reason")));
        put(v, "last_reason", last);
        put(v, "photos", CommonApi.photos(st, o.optString("id")));
        return v;
    }

    /** billing: the customer paid; each worker on the order gets an income row for his share */
    static void paid(Store st, JSONObject o) {
        put(o, "payment_status", "SUCCESS");
        put(o, "pay_time", Store.now());
        double amount = Double.parseDouble(view(st, o).optString("total_payment"));
        String[] workers = o.optString("worker_b_id").isEmpty() ? new String[]{o.optString("worker_a_id")}
                : new String[]{o.optString("worker_a_id"), o.optString("worker_b_id")};
        for (String w : workers) {
            UserApi.income(st, w, o.optString("id"), o.optString("order_no"), "IXI", o.optString("order_status"),
                    o.optString("contact_name"), o.optString("contact_address"), Store.round2(amount / workers.length));
        }
    }
}
