// Stand-in for the app's back-end server: extended-warranty ("延保") products, prices, orders, payment
// codes, customers and invoices. Payment checks only report what billing (markPaid) has recorded.
package server;

import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

import server.BackendServer.Answer;
import server.BackendServer.Fail;

import static server.Store.json;
import static server.Store.money;
import static server.Store.put;

final class WarrantyApi {
    private static final String[] MACHINES = {"", "电视", "冰箱", "洗衣机"};

    static void install(BackendServer s) {
        Store st = s.store;

        s.on("warranty/products.json", r -> {
            org.json.JSONArray list = new org.json.JSONArray();
            for (JSONObject p : st.rows("warranty_products")) {
                list.put(json("id", p.optString("id"), "name", p.optString("name"), "warranty_type", p.optString("warranty_type")));
            }
            return list;
        });

        s.on("warranty/matchPrice.json", r -> new org.json.JSONArray().put(price(st, r.str("warrantyTypeId"), r.str("buyPrice"))));

        s.on("warranty/createOrder.json", r -> {
            JSONObject product = st.find("warranty_products", "id", r.str("warrantyTypeId"));
            if (product == null) throw new Fail("请选择延保类型");
            JSONObject price = price(st, product.optString("id"), r.str("machineBuyPrice"));
            String type = r.need("orderType", "机器类型");
            String phone = r.need("userPhone", "用户手机号");
            String[] required = {"machineBarcode", "机器条码", "machineNo", "机器型号", "machineBuyDate", "购机日期", "userName", "用户姓名"};
            for (int i = 0; i < required.length; i += 2) r.need(required[i], required[i + 1]);
            JSONObject o;
            String id = r.str("id");
            if (id.isEmpty() || "-1".equals(id)) {
                String orderId = st.nextId();
                o = json("id", "W" + orderId, "order_id", orderId, "protocal_no", "YB" + Store.day(0).replace("-", "") + orderId,
                        "worker_id", r.workerId(), "create_time", Store.now(), "affective_date_string", "", "expire_date_string", "");
                st.arr("warranty_orders").put(o);
            } else {
                o = byId(st, id);
                if (o == null || !r.workerId().equals(o.optString("worker_id"))) throw new Fail("订单不存在");
                if (!unpaid(o)) throw new Fail("订单已支付，不能修改");
            }
            put(o, "status", "WAIT_PAY");
            put(o, "insurance_type", type);
            put(o, "machine_no", r.str("machineBarcode"));
            put(o, "machine_type_no", r.str("machineNo"));
            put(o, "purchase_price", r.str("machineBuyPrice"));
            put(o, "purchase_date", r.str("machineBuyDate"));
            put(o, "payment_total", price.optString("retail_price"));
            put(o, "warranty", json("payment_status", "NOT", "user_name", r.str("userName"), "user_phone", phone,
                    "user_identity_card", r.str("userIdentityCard"), "user_address", r.str("userAddress"), "region_code", r.str("regionCode"),
                    "region_text", CommonApi.regionText(st, r.str("regionCode")), "invoice_info", r.str("invoiceInfo"), "invoice_type", r.str("invoiceType")));
            put(o, "warranty_product", json("id", product.optString("id"), "name", product.optString("name")));
            JSONObject customer = st.find("warranty_customers", "user_phone", phone);
            if (customer == null) st.arr("warranty_customers").put(customer = json("user_phone", phone));
            put(customer, "user_name", r.str("userName"));
            put(customer, "id_no", r.str("userIdentityCard"));
            put(customer, "user_address", r.str("userAddress"));
            return json("order_id", o.optString("order_id"), "order_no", o.optString("protocal_no"), "payment_total", o.optString("payment_total"),
                    "payment_desc", product.optString("name") + "（" + machine(type) + " " + r.str("machineNo") + "）");
        });

        s.on("warranty/checkPayment.json", r -> {
            if (r.has("orderDetailId")) return RepairApi.checkPayment(st, r);
            if (r.has("outTradeNo")) return IxiApi.tradeStatus(st, r);
            JSONObject o = own(st, r);
            return json("status", o.optJSONObject("warranty").optString("payment_status"), "order_id", o.optString("order_id"));
        });

        s.on("warranty/userInfo.json", r -> {
            JSONObject c = st.find("warranty_customers", "user_phone", r.need("mobile", "手机号"));
            if (c == null) return json("status", "NOT_FOUND", "id_no", "", "user_name", "", "user_address", "");
            return json("status", "SUCCESS", "id_no", c.optString("id_no"), "user_name", c.optString("user_name"), "user_address", c.optString("user_address"));
        });

        s.on("warranty/createPaymentCode", r -> {
            JSONObject o = own(st, r);
            if (!unpaid(o)) throw new Fail("订单已支付");
            put(o, "out_trade_no", "YB" + Store.stamp() + o.optString("order_id"));
            return json("out_trade_no", o.optString("out_trade_no"), "payment_total", o.optString("payment_total"),
                    "payment_barcode_url", "weixin://wxpay/bizpayurl?pr=" + o.optString("out_trade_no"));
        });

        s.on("warranty/invoiceInfo.json", r -> {
            JSONObject o = own(st, r);
            JSONObject invoice = st.find("invoices", "order_id", o.optString("order_id"));
            return invoice == null ? null : Store.copy(invoice);
        });

        s.on("warranty/saveInvoice.json", r -> {
            JSONObject o = own(st, r);
            if (st.find("invoices", "order_id", o.optString("order_id")) != null) throw new Fail("发票信息已提交，不能修改");
            st.arr("invoices").put(json("order_id", o.optString("order_id"), "title", r.need("title", "发票抬头"), "tax_no", r.str("taxNo"),
                    "bank", r.str("bank"), "bank_account", r.str("bankAccount"), "phone", r.str("phone"), "email", r.str("email"),
                    "create_time", Store.now()));
            return new Answer(0, "发票信息已提交", null);
        });
    }

    /** worker/orderlist.json type 5: this worker's warranty orders */
    static JSONObject list(Store st, Req r) {
        List<JSONObject> rows = st.where("warranty_orders", o -> r.workerId().equals(o.optString("worker_id")));
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("create_time")).reversed());
        org.json.JSONArray list = new org.json.JSONArray();
        for (JSONObject o : Store.rows(Store.page(rows, r))) {
            JSONObject v = new JSONObject();
            for (String k : new String[]{"id", "order_id", "protocal_no", "status", "insurance_type", "machine_no", "machine_type_no",
                    "purchase_price", "purchase_date", "affective_date_string", "expire_date_string", "payment_total"}) {
                put(v, k, o.optString(k));
            }
            JSONObject w = new JSONObject(), src = o.optJSONObject("warranty");
            for (String k : new String[]{"payment_status", "user_name", "user_phone", "user_identity_card", "user_address", "region_code",
                    "region_text", "invoice_info", "invoice_type"}) {
                put(w, k, src.optString(k));
            }
            put(v, "warranty", w);
            put(v, "warranty_product", Store.copy(o.optJSONObject("warranty_product")));
            list.put(v);
        }
        return json("system_time", Store.now(), "total", rows.size(), "order_list", list);
    }

    static JSONObject byId(Store st, String id) {
        JSONObject o = st.find("warranty_orders", "order_id", id);
        return o != null ? o : st.find("warranty_orders", "id", id);
    }

    private static JSONObject own(Store st, Req r) throws Fail {
        JSONObject o = byId(st, r.str("id"));
        if (o == null || !r.workerId().equals(o.optString("worker_id"))) throw new Fail("订单不存在");
        return o;
    }

    private static boolean unpaid(JSONObject o) {
        String pay = o.optJSONObject("warranty").optString("payment_status");
        return "NOT".equals(pay) || "FAIL".equals(pay);
    }

    private static String machine(String type) {
        int i = "123".indexOf(type) + 1;
        return type.length() == 1 && i > 0 ? MACHINES[i] : "";
    }

    /** the price-table row for a product and a purchase price */
    private static JSONObject price(Store st, String productId, String buyPrice) throws Fail {
        double p;
        try {
            p = Double.parseDouble(buyPrice.trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的购机价格");
        }
        for (JSONObject row : st.rows("warranty_prices")) {
            if (productId.equals(row.optString("product_id")) && p >= row.optDouble("min") && p < row.optDouble("max")) {
                return json("warranty_product_id", productId, "retail_price", money(row.optDouble("retail_price")));
            }
        }
        throw new Fail("没有匹配的延保价格");
    }

    static int badge(Store st, String wid) {
        return st.where("warranty_orders", o -> wid.equals(o.optString("worker_id")) && unpaid(o)).size();
    }

    /** billing: the customer paid; the cover starts when the maker's one-year warranty ends */
    static void paid(Store st, JSONObject o) {
        put(o.optJSONObject("warranty"), "payment_status", "SUCCESS");
        put(o, "status", "EFFECTIVE");
        put(o, "pay_time", Store.now());
        JSONObject product = st.find("warranty_products", "id", o.optJSONObject("warranty_product").optString("id"));
        String from = Store.addYears(o.optString("purchase_date"), 1);
        put(o, "affective_date_string", from);
        put(o, "expire_date_string", Store.addYears(from, product == null ? 1 : product.optInt("years", 1)));
        JSONObject w = o.optJSONObject("warranty");
        UserApi.income(st, o.optString("worker_id"), o.optString("order_id"), o.optString("protocal_no"), "WARRANTY", "SUCCESS",
                w.optString("user_name"), w.optString("user_address"), o.optDouble("payment_total", 0));
    }
}
