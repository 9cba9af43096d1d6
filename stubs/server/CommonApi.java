// Stand-in for the app's back-end server: app version and download, banners, address tree, base data,
// uploads and service photos, knowledge, and the AH supplier's goods check / activation.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import server.BackendServer.Fail;
import server.BackendServer.Page;

import static server.Store.json;
import static server.Store.put;

final class CommonApi {
    static void install(BackendServer s) {
        Store st = s.store;

        s.open("app/version/latestApp.json", r -> {
            JSONObject v = st.obj("version");
            byte[] apk = st.files.get(v.optString("file"));
            long size = apk == null ? 0 : apk.length;
            String filesize = size >= 1 << 20 ? String.format(Locale.US, "%.1fMB", size / 1048576.0) : String.format(Locale.US, "%.1fKB", size / 1024.0);
            return json("latest_app_info", json("version_code", v.optInt("version_code"), "version_name", v.optString("version_name"),
                    "download_url", st.abs(v.optString("file")), "content", v.optString("content"), "filesize", filesize,
                    "is_force", v.optBoolean("is_force")));
        });

        s.open("worker/banner.json", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : st.rows("banners")) list.put(json("image_u_r_l", st.abs(b.optString("image")), "image_link", st.abs(b.optString("link"))));
            return json("list", list);
        });

        s.on("az/baseInfo/serviceArea.json", r -> {
            JSONArray provinces = Store.parseArray(st.arr("areas").toString());
            for (JSONObject p : Store.rows(provinces))
                for (JSONObject c : Store.rows(p.optJSONArray("citys")))
                    for (JSONObject d : Store.rows(c.optJSONArray("districts"))) d.remove("streets");
            return provinces;
        });

        s.on("az/baseInfo/serviceArea/street.json", r -> {
            String code = r.need("districtCode", "区县");
            for (JSONObject p : st.rows("areas"))
                for (JSONObject c : Store.rows(p.optJSONArray("citys")))
                    for (JSONObject d : Store.rows(c.optJSONArray("districts")))
                        if (code.equals(d.optString("district_code"))) {
                            return d.has("streets") ? d.optJSONArray("streets") : new JSONArray();
                        }
            throw new Fail("区县不存在");
        });

        s.open("az/baseInfo/installProcucts.json", r -> st.arr("install_products"));
        s.open("az/baseInfo/repairProcucts.json", r -> st.arr("repair_products"));
        s.open("az/baseInfo/procuctBrands.json", r -> st.arr("brands"));
        s.open("az/media/uptoken.json", r -> json("uptoken", Store.md5(Store.now() + Math.random()), "bucket", st.obj("config").optString("bucket")));

        s.on("media/upload.json", r -> {
            if (r.files.isEmpty()) throw new Fail("请选择要上传的文件");
            JSONArray list = new JSONArray();
            for (Req.Part p : r.files) list.put(mediaView(st, store(st, r, p, r.str("exId"), r.str("exType"))));
            return json("list", list);
        });

        s.on("media/uploadImage.json", r -> {
            if (r.files.isEmpty()) throw new Fail("请选择要上传的图片");
            JSONObject m = store(st, r, r.files.get(0), "", "");
            return json("id", m.optString("id"), "key", m.optString("url"), "url", st.abs(m.optString("url")));
        });

        s.on("media/servicePhotos.json", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : st.where("media", m -> r.str("orderId").equals(m.optString("ex_id")))) list.put(mediaView(st, m));
            return json("service_photo_list", list);
        });

        s.on("media/delete.json", r -> {
            JSONObject m = st.find("media", "id", r.str("mediaId"));
            if (m == null || !r.workerId().equals(m.optString("worker_id"))) throw new Fail("图片不存在");
            st.remove("media", m);
            st.files.remove(m.optString("url"));
            return null;
        });

        s.on("worker/knowledge.json", r -> {
            String search = r.str("search");
            List<JSONObject> found = st.where("knowledge", k -> k.optString("mainTitle").contains(search) || k.optString("subTitle").contains(search));
            JSONArray list = new JSONArray();
            for (JSONObject k : r.has("search") ? found : Store.rows(Store.page(found, r.integer("index", 0), r.integer("pageSize", 10)))) {
                list.put(json("mainTitle", k.optString("mainTitle"), "subTitle", k.optString("subTitle"),
                        "imageUrl", st.abs(k.optString("imageUrl")), "detailUrl", st.abs("knowledge/" + k.optString("id") + ".html")));
            }
            return json("knowList", list);
        });
        s.on("worker/knowledgeLable.json", r -> {
            JSONArray labels = new JSONArray();
            int size = r.integer("size", Integer.MAX_VALUE);
            for (int i = 0; i < st.arr("knowledge_labels").length() && i < size; i++) labels.put(json("lable", st.arr("knowledge_labels").optString(i)));
            return json("knowLable", labels);
        });
        for (JSONObject k : st.rows("knowledge")) {
            s.open("knowledge/" + k.optString("id") + ".html", r -> html(k.optString("mainTitle"),
                    "<h3>" + esc(k.optString("subTitle")) + "</h3><p>" + esc(k.optString("content")) + "</p>"));
        }

        s.on("ah/orderList.json", r -> {
            String ah = r.worker.optString("ah_worker_id");
            if (ah.isEmpty()) throw new Fail("请先绑定工程师账号");
            int orderType = r.integer("orderType", 0), days = r.integer("day", 0), status = r.integer("statusType", 2), type = r.integer("type", 2);
            String since = Store.day(-days);
            List<JSONObject> rows = st.where("ah_orders", o -> ah.equals(o.optString("engineer_code"))
                    && o.optInt("order_type") == orderType
                    && (days <= 0 || o.optString("accept_time").compareTo(since) >= 0)
                    && (status == 2 || (status == 0) == o.optBoolean("finished"))
                    && (type == 2 || (type == 0) == o.optBoolean(orderType == 0 ? "checked" : "activated")));
            rows.sort(Comparator.comparing((JSONObject o) -> o.optString("accept_time")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject o : Store.rows(Store.page(rows, r))) list.put(ahView(o));
            return list;
        });

        s.on("falsifying/install.json", r -> {
            JSONObject o = ahOrder(st, r);
            String sn = r.str("sn").trim(), mac = r.str("mAC").trim();
            if (sn.isEmpty() && mac.isEmpty()) throw new Fail("机号或电视二维码信息不能为空");
            // the machine by its SN, or by the MAC of the TV's QR code when no SN is given
            JSONObject machine = sn.isEmpty() ? st.find("ah_machines", "mac", mac) : st.find("ah_machines", "sn", sn);
            boolean suspect = machine != null && !machine.optString("sale_area_code").equals(o.optString("service_area_code"));
            put(o, "checked", true);
            put(o, "finished", true);
            put(o, "check", json("sn", machine == null ? sn : machine.optString("sn"), "gps", r.str("gps"), "model", r.str("cModel"), "mac", mac, "barcode", r.str("cBarcode"),
                    "suspect", suspect, "time", Store.now()));
            return json("data", json("url", suspect ? st.abs("ah/report/" + o.optString("order_no")) : ""));
        });

        s.on("falsifying/repair.json", r -> {
            JSONObject o = ahOrder(st, r);
            String emmc = r.need("cEMMCID", "电视二维码信息");
            // main unit: SN or board; accessory: panel, glass and power (the new board goes with either)
            String parts = String.join("|", r.str("sn"), r.str("boardID"), r.str("newBoardID"), r.str("PModule"), r.str("GlassID"), r.str("powerID"));
            if (parts.replace("|", "").trim().isEmpty()) throw new Fail("机号或配件条码不能为空");
            String hash = Store.md5(emmc + "|" + r.str("mAC") + "|" + parts).toUpperCase();
            String mac = r.str("mAC").isEmpty() ? String.join(":", hash.substring(0, 2), hash.substring(2, 4), hash.substring(4, 6),
                    hash.substring(6, 8), hash.substring(8, 10), hash.substring(10, 12)) : r.str("mAC").toUpperCase();
            String code = hash.substring(12, 20);
            put(o, "activated", true);
            put(o, "finished", true);
            put(o, "activation", json("emmc", emmc, "sn", r.str("sn"), "board_id", r.str("boardID"), "new_board_id", r.str("newBoardID"),
                    "pmodule", r.str("PModule"), "glass_id", r.str("GlassID"), "power_id", r.str("powerID"), "activename", code, "mac", mac, "time", Store.now()));
            return json("data", json("activename", code, "mac", mac));
        });

        for (JSONObject o : st.rows("ah_orders")) {
            s.open("ah/report/" + o.optString("order_no"), r -> {
                JSONObject check = o.optJSONObject("check");
                if (check == null) throw new Fail("该工单尚未核查");
                JSONObject machine = st.find("ah_machines", "sn", check.optString("sn"));
                return html("串货嫌疑报告", "<p>工单：" + esc(o.optString("order_no")) + "</p><p>机器：" + esc(check.optString("sn"))
                        + "</p><p>销售区域：" + esc(regionText(st, machine == null ? "" : machine.optString("sale_area_code")))
                        + "</p><p>服务区域：" + esc(regionText(st, o.optString("service_area_code"))) + "</p><p>核查时间：" + esc(check.optString("time")) + "</p>");
            });
        }
    }

    private static JSONObject store(Store st, Req r, Req.Part p, String exId, String exType) {
        String id = st.nextId();
        String path = "media/file/" + id;
        st.files.put(path, p.bytes);
        JSONObject m = json("id", id, "url", path, "ex_type", exType, "ex_id", exId, "length", String.valueOf(p.bytes.length),
                "file_name", p.fileName, "content_type", p.type, "worker_id", r.workerId(), "create_time", Store.now());
        st.arr("media").put(m);
        return m;
    }

    static JSONObject mediaView(Store st, JSONObject m) {
        return json("id", m.optString("id"), "url", st.abs(m.optString("url")), "ex_type", m.optString("ex_type"), "ex_id", m.optString("ex_id"),
                "length", m.optString("length"), "file_name", m.optString("file_name"));
    }

    static JSONArray photos(Store st, String orderId) {
        JSONArray list = new JSONArray();
        for (JSONObject m : st.where("media", m -> orderId.equals(m.optString("ex_id")))) list.put(mediaView(st, m));
        return list;
    }

    private static JSONObject ahOrder(Store st, Req r) throws Fail {
        JSONObject o = st.find("ah_orders", "order_no", r.str("workOrder"));
        if (o == null || r.worker.optString("ah_worker_id").isEmpty() || !r.worker.optString("ah_worker_id").equals(o.optString("engineer_code"))) {
            throw new Fail("工单不存在");
        }
        return o;
    }

    private static JSONObject ahView(JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"order_no", "engineer_name", "engineer_code", "customer_name", "contact_phone", "service_address",
                "accept_time", "facilitator_name", "sub_department", "product_name", "service_area_code", "service_type_name"}) {
            put(v, k, o.optString(k));
        }
        put(v, "order_state", o.optBoolean("finished") ? "已完成" : "未完成");
        return v;
    }

    /** names along the address tree down to a province/city/district/street code, e.g. "安徽省 合肥市 蜀山区" */
    static String regionText(Store st, String code) {
        if (code == null || code.isEmpty()) return "";
        for (JSONObject p : st.rows("areas")) {
            if (code.equals(p.optString("province_code"))) return p.optString("province_name");
            for (JSONObject c : Store.rows(p.optJSONArray("citys"))) {
                String pc = p.optString("province_name") + " " + c.optString("city_name");
                if (code.equals(c.optString("city_code"))) return pc;
                for (JSONObject d : Store.rows(c.optJSONArray("districts"))) {
                    if (code.equals(d.optString("district_code"))) return pc + " " + d.optString("district_name");
                    for (JSONObject t : Store.rows(d.optJSONArray("streets"))) {
                        if (code.equals(t.optString("street_code"))) return pc + " " + d.optString("district_name") + " " + t.optString("street_name");
                    }
                }
            }
        }
        return "";
    }

    static Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Page("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
