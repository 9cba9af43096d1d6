// Stand-in for the app's back-end server: login, SMS codes, registration, worker profile, income,
// ratings, messages, feedback, GPS, AH account binding and the home badge counts.
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import server.BackendServer.Answer;
import server.BackendServer.Fail;

import static server.Store.json;
import static server.Store.put;

final class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(BackendServer s) {
        Store st = s.store;

        s.open("login.json", r -> {
            String uname = r.need("uname", "用户名").trim();
            JSONObject w = null;
            for (JSONObject x : st.rows("workers")) {
                if (uname.equals(x.optString("uname")) || uname.equals(x.optString("mobile"))) w = x;
            }
            if (w == null || !w.optString("password").equalsIgnoreCase(r.str("password"))) throw new Fail("用户名或密码错误");
            if (r.has("deviceToken")) put(w, "device_token", r.str("deviceToken"));
            String token = UUID.randomUUID().toString().replace("-", "");
            put(st.obj("tokens"), token, w.optString("id"));
            return json("access_token", token, "worker_info", info(st, w));
        });

        s.open("worker/getVerifyCode.json", r -> {
            String mobile = r.need("mobile", "手机号");
            String type = r.str("type");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            boolean known = st.find("workers", "mobile", mobile) != null;
            if ("200".equals(type) && known) throw new Fail("该手机号已注册");
            if ("201".equals(type) && !known) throw new Fail("该手机号未注册");
            if ("202".equals(type) && known) throw new Fail("该手机号已被使用");
            if (!type.matches("20[012]")) throw new Fail("短信类型错误");
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            // The stub only stores the code in the sms table and returns the sent message; nothing
            // goes to the phone, unlike a real SMS service, so the code can only be read from the
            // store.
            put(st.obj("sms"), mobile, json("code", code, "type", type, "time", Store.now()));
            return new Answer(0, "验证码已发送", null);
        });

        s.open("az/worker/checkVerifyCode.json", r -> {
            String mobile = r.need("mobile", "手机号");
            try {
                useCode(st, mobile, null, r.str("verifyCode"));
            } catch (Fail f) {
                return json("code", 1, "text", f.getMessage());
            }
            st.arr("verified").put(mobile);
            return json("code", 0, "text", "验证成功");
        });

        s.open("az/register/regRepairWorker.json", r -> {
            String mobile = r.need("mobile", "手机号");
            String password = r.need("password", "密码");
            if (st.find("workers", "mobile", mobile) != null) throw new Fail("该手机号已注册");
            if (r.has("verifyCode")) useCode(st, mobile, "200", r.str("verifyCode"));
            else if (!dropVerified(st, mobile)) throw new Fail("请先验证手机号");
            String id = st.nextId();
            List<String> types = new ArrayList<>();
            if (!r.str("installPids").isEmpty()) types.add("INSTALL");
            if (!r.str("repairPids").isEmpty()) types.add("REPAIR");
            JSONObject w = json("id", id, "uname", mobile, "password", password.toLowerCase(), "worker_no", "GC" + id,
                    "mobile", mobile, "name", r.str("name"), "nick_name", r.str("nickName"), "gender", 0, "birthday", "",
                    "district", "", "address", r.str("address"), "card_num", r.str("cardNum"), "card_img_url", r.str("cardImgUrl"),
                    "head_image_url", r.str("headImageUrl"), "device_token", r.str("deviceToken"),
                    "service_years", r.integer("serviceYears", 0), "reward_rate", "0%",
                    "worker_type", types.isEmpty() ? "INSTALL,REPAIR" : String.join(",", types), "ah_worker_id", "",
                    "install_pids", r.str("installPids"), "repair_pids", r.str("repairPids"), "auth_bids", r.str("authBids"),
                    "auth_pics_url", r.str("authPicsUrl"), "create_time", Store.now());
            st.arr("workers").put(w);
            return new Answer(0, "注册成功", json("id", id, "worker_no", "GC" + id));
        });

        s.open("worker/forgetPassword.json", r -> {
            String mobile = r.need("mobile", "手机号");
            String password = r.need("newPassword", "新密码");
            JSONObject w = st.find("workers", "mobile", mobile);
            if (w == null) throw new Fail("该手机号未注册");
            useCode(st, mobile, "201", r.str("verifyCode"));
            put(w, "password", password.toLowerCase());
            return new Answer(0, "密码已重置", null);
        });

        s.on("worker/changePassword.json", r -> {
            String password = r.need("newPassword", "新密码");
            if (!r.worker.optString("password").equalsIgnoreCase(r.str("oldPassword"))) throw new Fail("原密码错误");
            put(r.worker, "password", password.toLowerCase());
            return new Answer(0, "密码修改成功", null);
        });

        s.on("worker/changeMobile.json", r -> {
            String mobile = r.need("mobile", "手机号");
            JSONObject other = st.find("workers", "mobile", mobile);
            if (other != null && other != r.worker) throw new Fail("该手机号已被使用");
            useCode(st, mobile, "202", r.str("verifyCode"));
            put(r.worker, "mobile", mobile);
            return new Answer(0, "手机号修改成功", null);
        });

        s.on("worker/workerInfo.json", r -> json("income_total_by_day",
                Store.money(total(incomeRows(st, r.workerId(), "", "1"), null)), "worker_info", info(st, r.worker)));

        s.on("worker/workerQrCode.json", r -> json("qr_code_url", st.abs("worker/card/" + r.worker.optString("worker_no"))));

        s.on("az/worker/editWorker.json", r -> {
            String[][] fields = {{"headImageUrl", "head_image_url"}, {"nickName", "nick_name"}, {"address", "address"}, {"cardId", "card_num"}};
            for (String[] f : fields) if (r.has(f[0])) put(r.worker, f[1], r.str(f[0]));
            if (r.has("serviceYears")) put(r.worker, "service_years", r.integer("serviceYears", r.worker.optInt("service_years")));
            return info(st, r.worker);
        });

        s.on("az/worker/techAuth.json", r -> {
            String[][] fields = {{"installPids", "install_pids"}, {"repairPids", "repair_pids"}, {"authBids", "auth_bids"}, {"authPicsUrl", "auth_pics_url"}};
            // the app sends only what is picked now and keeps only that: a list it leaves out is emptied
            for (String[] f : fields) put(r.worker, f[1], r.str(f[0]));
            return new Answer(0, "认证资料已提交", null);
        });

        s.on("worker/incomeList.json", r -> {
            List<JSONObject> rows = incomeRows(st, r.workerId(), r.str("orderType"), null);
            rows.sort(Comparator.comparing((JSONObject o) -> o.optString("pay_time")).reversed());
            return json("income_list", Store.page(rows, r));
        });

        s.on("worker/incomeTotal.json", r -> {
            List<JSONObject> rows = incomeRows(st, r.workerId(), r.str("orderType"), r.str("type"));
            return json("gross_income_total", Store.money(total(rows, null)), "income_total", Store.money(total(rows, false)),
                    "reward_total", Store.money(total(rows, true)));
        });

        s.on("az/worker/incomeTotal.json", r -> {
            double mine = total(incomeRows(st, r.workerId(), "", null), null);
            int rank = 1;
            for (JSONObject w : st.rows("workers")) {
                if (total(incomeRows(st, w.optString("id"), "", null), null) > mine) rank++;
            }
            long done = st.where("repair_orders", o -> r.workerId().equals(o.optString("worker_id")) && "SERVICED".equals(o.optString("order_status"))).size();
            return json("worker_income_total", Store.money(mine), "worker_competition", String.valueOf(done),
                    "worker_apprise", String.format(Locale.US, "%.1f", stars(st, r.workerId())), "worker_rank", String.valueOf(rank));
        });

        s.on("worker/apprise/appriseList.json", r -> {
            List<JSONObject> rows = st.where("appraisals", o -> r.workerId().equals(o.optString("worker_id")));
            rows.sort(Comparator.comparing((JSONObject o) -> o.optString("create_time")).reversed());
            return json("total_appraise_count", rows.size(), "total_appraise_star", (int) Math.round(stars(st, r.workerId())),
                    "apprise_list", Store.page(rows, r));
        });

        s.on("worker/suggestion/save.json", r -> {
            st.arr("feedback").put(json("worker_id", r.workerId(), "content", r.need("content", "反馈内容"), "create_time", Store.now()));
            return new Answer(0, "感谢您的反馈", null);
        });

        s.on("ah/login.json", r -> {
            String no = r.str("workerNo").trim();
            JSONObject account = st.find("ah_accounts", "workerNo", no);
            if (account == null || !account.optString("password").equals(r.str("password"))) throw new Fail("工号或密码错误");
            JSONObject holder = st.find("workers", "ah_worker_id", no);
            if (holder != null && holder != r.worker) throw new Fail("该工号已被其他工程师绑定");
            put(r.worker, "ah_worker_id", no);
            return new Answer(0, "绑定成功", null);
        });

        s.on("worker/realTimeGPS.json", r -> {
            st.arr("gps").put(json("worker_id", r.workerId(), "latitude", r.str("latitude"), "longitude", r.str("longitude"),
                    "speed", r.str("speed"), "time", Store.now()));
            return null;
        });

        s.on("worker/messageList.json", r -> {
            List<JSONObject> rows = st.where("messages", o -> r.workerId().equals(o.optString("worker_id")));
            rows.sort(Comparator.comparing((JSONObject o) -> o.optString("create_time")).reversed());
            return json("message_list", Store.page(rows, r));
        });

        s.on("worker/messageReaded.json", r -> {
            JSONObject m = st.find("messages", "id", r.str("id"));
            if (m == null || !r.workerId().equals(m.optString("worker_id"))) throw new Fail("消息不存在");
            put(m, "is_read", true);
            return null;
        });

        s.on("worker/orderStatics", r -> json("ixi", IxiApi.badge(st, r.workerId()), "repair-install", RepairApi.badge(st, r.worker),
                "warranty", WarrantyApi.badge(st, r.workerId()),
                "message", st.where("messages", o -> r.workerId().equals(o.optString("worker_id")) && !o.optBoolean("is_read")).size()));

        // demo list of the framework sample (ui.demo ListActivity / List2Activity): workers ranked by income
        s.on("popo/100", r -> {
            List<JSONObject> rank = new ArrayList<>();
            for (JSONObject w : st.rows("workers")) {
                rank.add(json("nickName", w.optString("nick_name"), "score", (int) total(incomeRows(st, w.optString("id"), "", null), null)));
            }
            rank.sort(Comparator.comparing((JSONObject o) -> o.optInt("score")).reversed());
            for (int i = 0; i < rank.size(); i++) put(rank.get(i), "index", i + 1);
            JSONObject root = json("code", 0, "text", "", "rankList", new org.json.JSONArray(rank));
            return new BackendServer.Page("application/json;charset=UTF-8", root.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** worker_info as login and workerInfo give it: the stored worker without its password, plus counts */
    static JSONObject info(Store st, JSONObject w) {
        JSONObject v = Store.copy(w);
        v.remove("password");
        String id = w.optString("id");
        int done = st.where("ixi_orders", o -> IxiApi.mine(o, id) && "SERVICED".equals(o.optString("order_status"))).size()
                + st.where("repair_orders", o -> id.equals(o.optString("worker_id")) && "SERVICED".equals(o.optString("order_status"))).size();
        put(v, "service_orders", done);
        put(v, "appraise_stars", (int) Math.round(stars(st, id)));
        return v;
    }

    /** checks and uses up an SMS code (type null: any purpose) */
    static void useCode(Store st, String mobile, String type, String code) throws Fail {
        JSONObject sms = st.obj("sms").optJSONObject(mobile);
        if (sms == null || code == null || code.isEmpty() || !code.equals(sms.optString("code"))
                || (type != null && !type.equals(sms.optString("type")))) {
            throw new Fail("验证码错误");
        }
        st.obj("sms").remove(mobile);
    }

    private static boolean dropVerified(Store st, String mobile) {
        for (int i = 0; i < st.arr("verified").length(); i++) {
            if (mobile.equals(st.arr("verified").optString(i))) {
                st.arr("verified").remove(i);
                return true;
            }
        }
        return false;
    }

    static double stars(Store st, String workerId) {
        List<JSONObject> rows = st.where("appraisals", o -> workerId.equals(o.optString("worker_id")));
        double sum = 0;
        for (JSONObject o : rows) sum += o.optInt("apprise_a");
        return rows.isEmpty() ? 0 : sum / rows.size();
    }

    /** income rows of a worker, of one order type ("" all) within a period (null all; 1 today, 2 the last month, 3 the last three months, 4 the last year) */
    static List<JSONObject> incomeRows(Store st, String workerId, String orderType, String period) {
        String today = Store.day(0);
        int months = "2".equals(period) ? 1 : "3".equals(period) ? 3 : 12;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        String since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        return st.where("income", o -> {
            String date = o.optString("pay_time") + "          ";
            boolean inPeriod = period == null || period.isEmpty()
                    || ("1".equals(period) && date.startsWith(today))
                    || (period.matches("[234]") && date.substring(0, 10).compareTo(since) >= 0);
            return workerId.equals(o.optString("worker_id")) && inPeriod
                    && (orderType == null || orderType.isEmpty() || orderType.equals(o.optString("order_type")));
        });
    }

    /** sum of total_payment; reward null: all rows, else only rows with that is_reward */
    static double total(List<JSONObject> rows, Boolean reward) {
        double sum = 0;
        for (JSONObject o : rows) {
            if (reward == null || reward == o.optBoolean("is_reward")) sum += o.optDouble("total_payment", 0);
        }
        return Store.round2(sum);
    }

    /** an income row for a paid order */
    static void income(Store st, String workerId, String orderId, String orderNo, String type, String status,
                       String name, String address, double amount) {
        st.arr("income").put(json("worker_id", workerId, "id", orderId, "order_no", orderNo, "order_type", type,
                "order_status", status, "contact_name", name, "contact_address", address, "total_payment", Store.money(amount),
                "is_reward", false, "pay_time", Store.now()));
    }
}
