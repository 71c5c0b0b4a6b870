package erpserver;

import erpserver.ErpServer.Expired;
import erpserver.ErpServer.Fail;
import erpserver.ErpServer.Req;
import erpserver.ErpServer.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Start-area endpoints: login, OTP, cPIN, password, dashboard and tiles, common lists and pickers,
 * filters, company/site/year switch, tasks, notifications, devices, error logs, GPS tracking,
 * document uploads, visitor entry.
 */
final class StartHandlers {
    private StartHandlers() {
    }

    static void register(ErpServer s) {
        s.on("clientlogin.php", StartHandlers::clientLogin);
        s.on("verify_login_otp", StartHandlers::verifyLoginOtp);
        s.on("app_mpin.php", StartHandlers::createCpin);
        s.on("verify_cpin", StartHandlers::verifyCpin);
        s.on("forgot_cpin", StartHandlers::forgotCpin);
        s.on("app_fill_account", StartHandlers::accounts);
        s.on("new_cpin.php", r -> resetSecret(r, "cpin", "cPIN changed successfully"));
        s.on("new_password.php", r -> resetSecret(r, "password", "Password changed successfully"));
        s.on("dashboard_tabs", StartHandlers::dashboardTabs);
        s.on("dashboard_tab", StartHandlers::dashboardTab);
        s.on("dashboard1", StartHandlers::dashboard1);
        s.on("custom_dashboard", StartHandlers::customDashboard);
        s.on("dashboard_hr", StartHandlers::dashboardHr);
        s.on("acc_bank_bal", StartHandlers::bankBalance);
        s.on("spt_change_csf", StartHandlers::changeCompanySiteYear);
        s.on("app_fill_company", r -> idNames(r, r.db.all("companies"), "id", "name"));
        s.on("app_fill_site", StartHandlers::fillSite);
        s.on("app_fill_finyear", r -> idNames(r, r.db.all("finyears"), "id", "name"));
        s.on("fill_company_users", StartHandlers::companyUsers);
        s.on("mat_req_approval_head_name", StartHandlers::approvalHeads);
        s.on("notifications", StartHandlers::notifications);
        s.on("app_task_master", StartHandlers::addTask);
        s.on("app_task_list", StartHandlers::taskList);
        s.on("app_task_detail", StartHandlers::updateTask);
        s.on("task_report", StartHandlers::taskReport);
        s.on("app_dept_task_list", StartHandlers::quickActions);
        s.on("app_mobile_active", StartHandlers::pendingDevices);
        s.on("app_mobile_active_status", StartHandlers::deviceStatus);
        s.on("prj_project_pend", StartHandlers::pendingProjects);
        s.on("visitor_entry", StartHandlers::visitorEntry);
        s.on("upload_doc", StartHandlers::uploadDoc);
        s.on("update_info_pace.php", StartHandlers::updateInfo);
        s.on("elog.php", StartHandlers::errorLog);
        s.on("offline_emp_track.php", StartHandlers::trackLocation);
        s.on("backblaze_auth", StartHandlers::photoStoreAuth);
        s.on("/b2/upload", StartHandlers::photoStoreUpload);
    }

    // ---- login, OTP, cPIN, password

    private static JSONObject clientLogin(Req r) throws JSONException {
        JSONObject client = r.db.first("clients", "client_code", r.get("client").trim());
        if (client == null) throw new Fail("Invalid client");
        JSONObject u = r.db.first("users", "client_id", client.getString("client_id"), "username", r.get("username").trim());
        if (u != null && r.get("forgot").equals("1")) {
            return resetOtp(u).put("main_url", r.server.url()).put("cid", client.getString("client_id"));
        }
        if (u == null || !u.getString("password").equals(r.get("password"))) throw new Fail("Invalid username or password");
        return Db.ok("Login successful").put("main_url", r.server.url()).put("cid", client.getString("client_id"))
                .put("user_id", u.getString("user_id")).put("token", r.server.issue(u.getString("user_id"), "login"))
                .put("pin_status", u.optString("cpin").isEmpty() ? "0" : "1").put("logo", u.optString("logo"))
                .put("mobile_number", u.optString("mobile_number"));
    }

    /** No SMS gateway here: the server runs in "test" mode and hands the reset OTP back. */
    private static JSONObject resetOtp(JSONObject u) throws JSONException {
        return Db.ok("OTP sent").put("user_id", u.getString("user_id")).put("mode", "test").put("otp", u.getString("reset_otp"));
    }

    private static JSONObject forgotCpin(Req r) throws JSONException {
        JSONObject u = r.db.first("users", "user_id", r.get("user_id"));
        if (u == null) throw new Fail("Unknown user");
        return resetOtp(u);
    }

    /**
     * Every account of the caller's company, the expense heads included: the account pickers of
     * vouchers, notes, expenses and material issue all send only user_id and token.
     */
    private static JSONObject accounts(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        List<String> seen = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(r.db.all("accounts"));
        all.addAll(r.db.all("expense_accounts"));
        for (JSONObject a : all) {
            if (!a.optString("company_id", u.optString("lastcompanyid")).equals(u.optString("lastcompanyid")) || seen.contains(a.getString("account_id"))) continue;
            seen.add(a.getString("account_id"));
            JSONObject group = r.db.first("account_groups", "type", a.optString("type"));
            data.put(new JSONObject().put("account_id", a.getString("account_id")).put("account_name", a.getString("account_name"))
                    .put("id", a.getString("account_id")).put("name", a.getString("account_name"))
                    .put("nature", a.has("nature") ? a.getString("nature") : group == null ? "" : group.getString("nature")));
        }
        return Db.ok(data.length() + " accounts").put("data", data);
    }

    private static JSONObject verifyLoginOtp(Req r) throws JSONException {
        JSONObject u = r.auth("login", "verified");
        if (!u.getString("login_otp").equals(r.get("otp"))) throw new Fail("Invalid OTP");
        r.server.setKind(r.get("token"), "verified");
        // A login from a device not seen before asks for its activation (app_mobile_active).
        if (!r.get("IMEI").isEmpty() && r.db.first("devices", "user_id", u.getString("user_id"), "device_id", r.get("IMEI")) == null) {
            r.db.add("devices", "id", new JSONObject().put("user_id", u.getString("user_id"))
                    .put("device_id", r.get("IMEI")).put("request_date", Db.now()).put("status", "PENDING"));
        }
        return Db.ok("OTP verified");
    }

    private static JSONObject createCpin(Req r) throws JSONException {
        JSONObject u = r.auth("verified", "session");
        String cpin = r.need("cpin");
        if (!cpin.matches("\\d{5}")) throw new Fail("cPIN must be 5 digits");
        u.put("cpin", cpin);
        return Db.ok("cPIN created successfully").put("pin_status", "1");
    }

    private static JSONObject verifyCpin(Req r) throws JSONException {
        JSONObject u = r.db.first("users", "user_id", r.get("user_id"));
        if (u == null || u.optString("cpin").isEmpty() || !u.getString("cpin").equals(r.get("cpin"))) throw new Fail("Wrong cPIN");
        JSONObject company = r.db.first("companies", "id", u.optString("lastcompanyid"));
        JSONObject site = r.db.first("sites", "id", u.optString("lastsiteid"));
        JSONObject year = r.db.first("finyears", "id", u.optString("lastfinyearid"));
        JSONObject out = Db.ok("Welcome " + u.optString("name")).put("token", r.server.issue(u.getString("user_id"), "session"));
        for (String k : new String[]{"user_type", "employee_id", "employee_name", "department_id", "department_name", "name",
                "lastcompanyid", "lastsiteid", "lastfinyearid"}) {
            out.put(k, u.optString(k));
        }
        return out.put("company_name", company == null ? "" : company.getString("name"))
                .put("site_name", site == null ? "" : site.getString("name"))
                .put("login_year", year == null ? "" : year.getString("name"))
                .put("from_year", year == null ? "" : year.getString("from_year"))
                .put("to_year", year == null ? "" : year.getString("to_year"))
                .put("cash_balance", total(r.db, "cash", u.optString("lastcompanyid")))
                .put("bank_balance", total(r.db, "bank", u.optString("lastcompanyid")));
    }

    /** new_cpin.php / new_password.php: otp (the user's reset OTP), user_id (or username), the new value. */
    private static JSONObject resetSecret(Req r, String field, String msg) throws JSONException {
        JSONObject u = r.db.first("users", "user_id", r.get("user_id"));
        if (u == null) u = r.db.first("users", "username", r.get("user_id"));
        if (u == null) throw new Fail("Unknown user");
        if (!u.getString("reset_otp").equals(r.get("otp"))) throw new Fail("Invalid OTP");
        String value = r.need(field);
        if (field.equals("cpin") && !value.matches("\\d{5}")) throw new Fail("cPIN must be 5 digits");
        u.put(field, value);
        return Db.ok(msg);
    }

    // ---- dashboard

    private static JSONObject dashboardTabs(Req r) throws JSONException {
        r.auth();
        JSONArray tabs = new JSONArray(), all = r.db.settings.getJSONArray("dashboard_tabs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            tabs.put(new JSONObject().put("title", t.getString("title")).put("short_name", t.getString("short_name"))
                    .put("api", "app/api.php?s=dashboard_tab&tab=" + t.getString("short_name")));
        }
        return Db.ok("Dashboard tabs").put("tabs", tabs);
    }

    private static JSONObject dashboardTab(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray all = r.db.settings.getJSONArray("dashboard_tabs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("short_name").equals(r.get("tab"))) {
                return Db.ok(t.getString("title")).put("api_time", Db.now())
                        .put("dashboard", r.db.eval(t.getJSONArray("dashboard"), Db.vars(u)));
            }
        }
        throw new Fail("Unknown dashboard tab: " + r.get("tab"));
    }

    /** Approval tiles (type=all: also the hidden ones) and the caller's pending tasks. */
    private static JSONObject dashboard1(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject shown = u.optJSONObject("tiles");
        JSONArray tiles = r.db.settings.getJSONArray("approval_tiles"), approval = new JSONArray();
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject t = (JSONObject) r.db.eval(tiles.getJSONObject(i), Db.vars(u));
            t.put("status", shown == null ? "1" : shown.optString(t.getString("id"), "1"));
            if (r.get("type").equals("all") || t.getString("status").equals("1")) approval.put(t);
        }
        JSONArray tasks = new JSONArray();
        for (JSONObject t : pendingTasks(r, "to_user_id", u.getString("user_id"))) {
            tasks.put(new JSONObject().put("month", Db.format(t.getString("deaddate"), "MMM"))
                    .put("day", Db.format(t.getString("deaddate"), "dd")).put("detail", t.getString("task")));
        }
        JSONObject out = Db.ok("Dashboard").put("approval", approval).put("tasks", tasks);
        return r.get("type").equals("all") ? out : out.put("filter_record", "none");
    }

    /** approval = the tiles as "[{...}, {...}]", each with id and status "1" (shown) / "0". */
    private static JSONObject customDashboard(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray list = new JSONArray(r.need("approval"));
        JSONObject shown = u.optJSONObject("tiles") == null ? new JSONObject() : u.getJSONObject("tiles");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            shown.put(t.getString("id"), t.optString("status", "0"));
        }
        u.put("tiles", shown);
        return Db.ok("Data saved successfully");
    }

    private static JSONObject dashboardHr(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject hr = (JSONObject) r.db.eval(r.db.settings.getJSONObject("hr_dashboard"), Db.vars(u));
        return Db.ok("HR dashboard").put("approval", hr.getJSONArray("approval")).put("overall", hr.getJSONArray("overall"));
    }

    /** Closing balance of each bank (or cash) account of the caller's company: opening + Dr - Cr of its ledger entries. */
    private static JSONObject bankBalance(Req r) throws JSONException {
        JSONObject u = r.auth();
        String type = r.get("for_bank_cash").isEmpty() ? "bank" : r.get("for_bank_cash");
        JSONArray data = new JSONArray();
        for (JSONObject a : r.db.find("accounts", "type", type, "company_id", u.optString("lastcompanyid"))) {
            data.put(new JSONObject().put("account_id", a.getString("account_id")).put("account_name", a.getString("account_name"))
                    .put("cl_bal", Db.money(closing(r.db, a))));
        }
        return Db.ok("Balances").put("data", data);
    }

    private static double closing(Db db, JSONObject account) throws JSONException {
        double bal = account.optDouble("opening", 0);
        for (JSONObject e : db.find("ledger_entries", "account_id", account.getString("account_id"))) {
            bal += e.optDouble("dramt", 0) - e.optDouble("cramt", 0);
        }
        return bal;
    }

    /** Total closing balance of the company's accounts of this type ("cash" / "bank"). */
    private static String total(Db db, String type, String companyId) throws JSONException {
        double sum = 0;
        for (JSONObject a : db.find("accounts", "type", type, "company_id", companyId)) sum += closing(db, a);
        return Db.money(sum);
    }

    // ---- company / site / year, pickers

    private static JSONObject changeCompanySiteYear(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (r.get("is_submit").equals("1")) {
            JSONArray f = new JSONArray(r.need("filter_record"));
            String c = f.getJSONObject(0).getString("default"), s = f.getJSONObject(1).getString("default"),
                    y = f.getJSONObject(2).getString("default");
            if (r.db.first("companies", "id", c) == null) throw new Fail("Please select Company name");
            if (r.db.first("sites", "id", s, "company_id", c) == null) throw new Fail("Please select Site name");
            if (r.db.first("finyears", "id", y) == null) throw new Fail("Please select Financial Year");
            u.put("lastcompanyid", c).put("lastsiteid", s).put("lastfinyearid", y);
        }
        JSONObject c = r.db.first("companies", "id", u.optString("lastcompanyid")), s = r.db.first("sites", "id", u.optString("lastsiteid")),
                y = r.db.first("finyears", "id", u.optString("lastfinyearid"));
        JSONArray f = new JSONArray()
                .put(spinner("Company", "app_fill_company", c, "none", "company_id").put("depend_child", "1"))
                .put(spinner("Site", "app_fill_site", s, "company_id", "site_id"))
                .put(spinner("Financial Year", "app_fill_finyear", y, "none", "finyear_id"));
        return Db.ok(r.get("is_submit").equals("1") ? "Changes applied" : "Select company, site and year").put("filter_record", f);
    }

    private static JSONObject spinner(String title, String api, JSONObject chosen, String basedOn, String name) throws JSONException {
        return new JSONObject().put("control", "spinner").put("title", title).put("api", "app/api.php?s=" + api)
                .put("default", chosen == null ? "0" : chosen.getString("id")).put("default_str", chosen == null ? "0" : chosen.getString("name"))
                .put("based_no", basedOn).put("ismultiselect", "0").put("control_name", name);
    }

    private static JSONObject idNames(Req r, List<JSONObject> recs, String idKey, String nameKey) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject o : recs) data.put(new JSONObject().put("id", o.getString(idKey)).put("name", o.getString(nameKey)));
        return Db.ok(data.length() + " found").put("data", data);
    }

    private static JSONObject fillSite(Req r) throws JSONException {
        return idNames(r, r.get("company_id").isEmpty() ? r.db.all("sites") : r.db.find("sites", "company_id", r.get("company_id")), "id", "name");
    }

    private static JSONObject companyUsers(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject o : r.db.find("users", "client_id", u.getString("client_id"))) {
            data.put(new JSONObject().put("id", o.getString("user_id")).put("name", o.getString("employee_name")));
        }
        return Db.ok(data.length() + " users").put("data", data);
    }

    /** Who approves at a level (lev1..lev3) of a work type on a site; site "0" heads serve every site. */
    private static JSONObject approvalHeads(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject h : r.db.find("approval_heads", "approval_type", r.get("approval_type"), "level", r.get("approval_level"))) {
            if (!h.getString("site_id").equals(r.get("site_id")) && !h.getString("site_id").equals("0")) continue;
            JSONObject e = r.db.first("employees", "employee_id", h.getString("employee_id"));
            if (e != null) data.put(new JSONObject().put("name", e.getString("employee_name")).put("contact", e.optString("mobile")));
        }
        return Db.ok(data.length() + " found").put("data", data);
    }

    private static JSONObject notifications(Req r) throws JSONException {
        JSONObject u = r.auth();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : r.db.find("notifications", "user_id", u.getString("user_id"))) {
            String d = n.getString("senddate").substring(0, 10);
            if (!r.get("fromdate").isEmpty() && d.compareTo(r.get("fromdate")) < 0) continue;
            if (!r.get("todate").isEmpty() && d.compareTo(r.get("todate")) > 0) continue;
            list.add(new JSONObject().put("senddate", n.getString("senddate")).put("title", n.getString("title"))
                    .put("message", n.getString("message")).put("color", n.optString("color", "#1565c0")));
        }
        sortBy(list, "senddate", true);
        return Db.ok(list.size() + " notifications").put("data", new JSONArray(list));
    }

    // ---- tasks

    private static final SimpleDateFormat[] TASK_DATES = {new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd", Locale.US), new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)};

    private static String taskDate(Req r, String key) {
        String v = r.need(key);
        for (SimpleDateFormat f : TASK_DATES) {
            try {
                Date d = f.parse(v);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
            } catch (ParseException ignored) {
                // next format
            }
        }
        throw new Fail("Invalid date " + key + ": " + v);
    }

    /** Form or multipart (file_to_upload[]): one task per assignee in task_users; each assignee is notified. */
    private static JSONObject addTask(Req r) throws JSONException {
        JSONObject u = r.auth();
        String title = r.need("title"), desc = r.get("desc"), users = r.need("task_users");
        String begin = taskDate(r, "beginon"), end = taskDate(r, "endon"), lead = taskDate(r, "leadon");
        JSONArray files = new JSONArray();
        for (Upload f : r.files("file_to_upload[]")) files.put(r.db.storeFile(f));
        List<JSONObject> assignees = new ArrayList<>();
        for (String id : users.split(",")) {
            JSONObject to = r.db.first("users", "user_id", id.trim());
            if (to == null) throw new Fail("Unknown user " + id);
            assignees.add(to);
        }
        for (JSONObject to : assignees) {
            r.db.add("tasks", "id", new JSONObject().put("task", title).put("desc", desc).put("taskdate", begin).put("deaddate", end)
                    .put("leaddate", lead).put("by_user_id", u.getString("user_id")).put("to_user_id", to.getString("user_id"))
                    .put("status", "INCOMPLETE").put("remark", desc).put("files", files)
                    .put("file_path", files.length() == 0 ? "" : r.server.url() + "/upload_vchrdoc/" + files.getString(0)));
            notify(r, to.getString("user_id"), "New task", u.getString("employee_name") + " assigned you: " + title);
        }
        return Db.ok("Task added successfully");
    }

    /** Tasks not completed whose key (to_user_id / by_user_id) is the user, soonest deadline first. */
    private static List<JSONObject> pendingTasks(Req r, String key, String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : r.db.find("tasks", key, userId)) if (!t.optString("status").equals("COMPLETED")) l.add(t);
        sortBy(l, "deaddate", false);
        return l;
    }

    /** onlevel_chk "2" (or absent): pending tasks assigned to me; "1": pending tasks I assigned. */
    private static JSONObject taskList(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject t : pendingTasks(r, r.get("onlevel_chk").equals("1") ? "by_user_id" : "to_user_id", u.getString("user_id"))) {
            data.put(new JSONObject().put("id", t.getString("id")).put("task", t.getString("task"))
                    .put("taskdate", Db.format(t.getString("taskdate"), "dd/MM/yyyy"))
                    .put("deaddate", Db.format(t.getString("deaddate"), "dd/MM/yyyy"))
                    .put("leaddate", Db.format(t.getString("leaddate"), "dd/MM/yyyy")).put("status", taskStatus(t))
                    .put("remark", t.optString("remark")).put("by_employee_name", userName(r, t.getString("by_user_id")))
                    .put("to_employee_name", userName(r, t.getString("to_user_id"))).put("file_path", t.optString("file_path")));
        }
        return Db.ok(data.length() + " pending tasks").put("data", data).put("filter_record", "none");
    }

    private static String taskStatus(JSONObject t) {
        String s = t.optString("status");
        return s.equals("INCOMPLETE") && t.optString("leaddate").substring(0, 10).compareTo(Db.day(0)) < 0 ? "Expired" : s;
    }

    private static String userName(Req r, String userId) {
        JSONObject o = r.db.first("users", "user_id", userId);
        return o == null ? "" : o.optString("employee_name");
    }

    /** The assignee moves a task to WIP or COMPLETED (which leaves the pending list) with a remark. */
    private static JSONObject updateTask(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject t = r.db.first("tasks", "id", r.get("task_id"), "to_user_id", u.getString("user_id"));
        if (t == null) throw new Fail("Task not found");
        String status = r.get("status").equalsIgnoreCase("wip") ? "WIP" : r.get("status").equalsIgnoreCase("completed") ? "COMPLETED" : null;
        if (status == null) throw new Fail("Invalid status");
        t.put("status", status).put("remark", r.need("remark")).put("updated_date", Db.now());
        notify(r, t.getString("by_user_id"), "Task " + status, u.getString("employee_name") + ": " + t.getString("task") + " - " + r.get("remark"));
        return Db.ok("Task updated successfully");
    }

    private static void notify(Req r, String userId, String title, String message) throws JSONException {
        r.db.add("notifications", "id", new JSONObject().put("user_id", userId).put("senddate", Db.now()).put("title", title)
                .put("message", message).put("color", "#1565c0"));
    }

    /** CommonListActivity list (pattern list_pattern_one) of all tasks; filter: task date range and status. */
    private static JSONObject taskReport(Req r) throws JSONException {
        r.auth();
        JSONArray filter = r.get("filter_record").startsWith("[") ? new JSONArray(r.get("filter_record")) : new JSONArray()
                .put(new JSONObject().put("control", "date").put("control_name", "taskdate").put("group_name", "Task date")
                        .put("title", "From").put("default", "").put("isjson", new JSONObject().put("title", "To").put("default", "")))
                .put(new JSONObject().put("control", "radio").put("control_name", "status").put("group_name", "Status").put("default", "all")
                        .put("isjson", new JSONArray().put(opt("All", "all")).put(opt("Pending", "INCOMPLETE"))
                                .put(opt("In progress", "WIP")).put(opt("Completed", "COMPLETED"))));
        String from = "", to = "", status = "all";
        for (int i = 0; i < filter.length(); i++) {
            JSONObject c = filter.getJSONObject(i);
            if (c.optString("control_name").equals("taskdate")) {
                from = c.optString("default");
                to = c.getJSONObject("isjson").optString("default");
            } else if (c.optString("control_name").equals("status")) {
                status = c.optString("default");
            }
        }
        List<JSONObject> list = new ArrayList<>(r.db.all("tasks"));
        sortBy(list, "taskdate", true);
        JSONArray data = new JSONArray();
        for (JSONObject t : list) {
            String d = t.getString("taskdate").substring(0, 10);
            if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) continue;
            if (!status.equals("all") && !t.getString("status").equals(status)) continue;
            String s = taskStatus(t);
            data.put(new JSONObject().put("voucher_no", "TASK-" + t.getString("id")).put("name_1", t.getString("task"))
                    .put("name_2", "To: " + userName(r, t.getString("to_user_id"))).put("label_1", s)
                    .put("label_1_color", s.equals("COMPLETED") ? "#2e7d32" : s.equals("Expired") ? "#c62828" : "#ef6c00")
                    .put("value_type_1", "Assigned by").put("value_1", userName(r, t.getString("by_user_id")))
                    .put("date1", t.getString("taskdate")).put("date2", t.getString("deaddate")));
        }
        return Db.ok(data.length() + " tasks").put("data", data).put("filter_record", filter);
    }

    private static JSONObject opt(String label, String value) throws JSONException {
        return new JSONObject().put("label", label).put("value", value);
    }

    /** Quick actions of the caller's department (records without departments serve all). */
    private static JSONObject quickActions(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject q : r.db.all("quick_actions")) {
            JSONArray deps = q.optJSONArray("departments");
            if (deps != null && !deps.toString().contains("\"" + u.optString("department_id") + "\"")) continue;
            records.put(new JSONObject().put("task_name", q.getString("task_name")).put("icon", q.optString("icon")));
        }
        return Db.ok(records.length() + " actions").put("records", records);
    }

    // ---- devices

    private static final String DEVICE_STATUS_API = "app/api.php?s=app_mobile_active_status";

    /** Devices waiting for activation; "api" (the status endpoint) is sent with every reply. */
    private static JSONObject pendingDevices(Req r) throws JSONException {
        try {
            r.auth();
        } catch (Expired e) {
            return ErpServer.reply("3", e.getMessage()).put("api", DEVICE_STATUS_API);
        }
        JSONArray data = new JSONArray();
        for (JSONObject d : r.db.find("devices", "status", "PENDING")) {
            data.put(new JSONObject().put("Employee", userName(r, d.getString("user_id"))).put("Device", d.getString("device_id"))
                    .put("Request date", d.getString("request_date")).put("Status", d.getString("status"))
                    .put("id", d.getString("id")).put("isdisable", "false"));
        }
        return Db.ok(data.length() + " devices pending").put("api", DEVICE_STATUS_API).put("data", data);
    }

    /** ids, status "1" activate (remove_old_status "1": the user's other devices go inactive) / "2" deactivate. */
    private static JSONObject deviceStatus(Req r) throws JSONException {
        JSONObject u = r.auth();
        String status = r.get("status").equals("1") ? "ACTIVE" : r.get("status").equals("2") ? "INACTIVE" : null;
        if (status == null) throw new Fail("Invalid status");
        for (String id : r.need("ids").split(",")) {
            JSONObject d = r.db.first("devices", "id", id.trim());
            if (d == null) throw new Fail("Device not found: " + id);
            if (status.equals("ACTIVE") && r.get("remove_old_status").equals("1")) {
                for (JSONObject o : r.db.find("devices", "user_id", d.getString("user_id"), "status", "ACTIVE")) o.put("status", "INACTIVE");
            }
            d.put("status", status).put("approved_by", u.getString("user_id")).put("approved_date", Db.now());
        }
        return Db.ok(status.equals("ACTIVE") ? "Device activated" : "Device deactivated");
    }

    // ---- projects, visitors, uploads, logs, tracking

    /**
     * DynamicListActivity: projects not completed, filtered by site (filter_record control site_id, "0" = all),
     * each with its account head (account_head_name, which the screen searches) when it has one.
     */
    private static JSONObject pendingProjects(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray filter = r.get("filter_record").startsWith("[") ? new JSONArray(r.get("filter_record")) : new JSONArray()
                .put(spinner("Site", "app_fill_site", null, "none", "site_id"));
        String site = filter.getJSONObject(0).optString("default", "0");
        JSONArray data = new JSONArray();
        for (JSONObject p : r.db.all("projects")) {
            if (p.getString("status").equals("completed") || !site.equals("0") && !p.getString("site_id").equals(site)) continue;
            JSONObject s = r.db.first("sites", "id", p.getString("site_id"));
            data.put(new JSONObject().put("Project", p.getString("project_name")).put("Site", s == null ? "" : s.getString("name"))
                    .put("Start", p.getString("start_date")).put("Finish", p.getString("finish_date"))
                    .put("Completed", p.getString("completed_percent") + "%").putOpt("account_head_name", p.opt("account_head")));
        }
        return Db.ok(data.length() + " projects").put("title", "Pending Projects (" + data.length() + ")").put("data", data)
                .put("filter_record", filter);
    }

    /**
     * Four uses: create (multipart with visitor_name), approve/reject (appr_status "1"/"-1"; reply 1 approved,
     * 2 rejected), out time (visitor_id + status "1"), lookup by visitor_mobile (0 = new visitor).
     */
    private static JSONObject visitorEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (!r.get("visitor_name").isEmpty()) {
            JSONObject host = r.db.first("employees", "employee_id", r.get("meeting_person"));
            String img = r.get("img_name");
            for (Upload f : r.files("visitor_img[]")) img = r.db.storeFile(f);
            r.db.add("visitors", "id", new JSONObject().put("fname", r.get("visitor_name")).put("lname", r.get("lname"))
                    .put("tel_mob", r.need("visitor_mobile")).put("address_home", r.get("visitor_address"))
                    .put("contact_person_id", r.get("meeting_person")).put("employee_name", host == null ? "" : host.getString("employee_name"))
                    .put("relation", r.get("visitor_relation")).put("reason_for_coming", r.get("visitor_reason"))
                    .put("industry", r.get("industry")).put("contact_type_id", r.get("contact_type_id"))
                    .put("company_id", r.get("company_id")).put("site_id", r.get("site_id")).put("finyearid", r.get("finyearid"))
                    .put("visitor_img", img).put("appr_status", "PENDING").put("arrival_date", Db.now()).put("departure_date", "")
                    .put("entered_by", u.getString("user_id")));
            return Db.ok("Visitor added successfully");
        }
        if (!r.get("visitor_id").isEmpty()) {
            JSONObject v = r.db.first("visitors", "id", r.get("visitor_id"));
            if (v == null) throw new Fail("Visitor not found");
            if (!r.get("appr_status").isEmpty()) {
                boolean ok = r.get("appr_status").equals("1");
                v.put("appr_status", ok ? "ACCEPTED" : "REJECTED").put("remark", r.get("remark"));
                return ErpServer.reply(ok ? "1" : "2", ok ? "Visitor approved" : "Visitor rejected");
            }
            if (!r.get("status").equals("1")) throw new Fail("Invalid status");
            v.put("departure_date", Db.now());
            return Db.ok("Out time updated");
        }
        List<JSONObject> visits = r.db.find("visitors", "tel_mob", r.need("visitor_mobile"));
        if (visits.isEmpty()) throw new Fail("New visitor");
        return Db.ok("Visitor found").put("records", new JSONArray().put(visits.get(visits.size() - 1)));
    }

    /** Multipart: insert_id (document entry) + doc[] files, kept as documents records. */
    private static JSONObject uploadDoc(Req r) throws JSONException {
        JSONObject u = r.auth();
        String insertId = r.need("insert_id");
        List<Upload> docs = r.files("doc[]");
        if (docs.isEmpty()) throw new Fail("No document received");
        JSONArray names = new JSONArray();
        for (Upload f : docs) {
            String name = r.db.storeFile(f);
            names.put(name);
            r.db.add("documents", "id", new JSONObject().put("insert_id", insertId).put("file_name", name)
                    .put("original_name", f.fileName).put("user_id", u.getString("user_id")).put("upload_date", Db.now()));
        }
        return Db.ok(names.length() + " document(s) uploaded").put("files", names);
    }

    /** version (the app's versionCode) against the seed's app.latest_version / app.min_version. */
    private static JSONObject updateInfo(Req r) throws JSONException {
        JSONObject app = r.db.settings.getJSONObject("app");
        int version = r.get("version").matches("\\d+") ? Integer.parseInt(r.get("version")) : 0;
        boolean update = version < app.getInt("latest_version");
        return Db.ok(update ? "A new version is available" : "App is up to date").put("latest_version", app.getString("latest_version"))
                .put("update_available", update ? "1" : "0").put("force_update", version < app.getInt("min_version") ? "1" : "0");
    }

    private static JSONObject errorLog(Req r) throws JSONException {
        r.db.add("error_logs", "id", new JSONObject().put("client", r.get("client")).put("user_id", r.get("user_id"))
                .put("deviceinfo", r.get("deviceinfo")).put("error", r.need("error")).put("log_date", Db.now()));
        return Db.ok("Error report received");
    }

    private static JSONObject trackLocation(Req r) throws JSONException {
        JSONObject u = r.auth();
        try {
            Double.parseDouble(r.get("latitute"));
            Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            throw new Fail("Invalid location");
        }
        r.db.add("gps_tracking", "id", new JSONObject().put("user_id", u.getString("user_id")).put("latitude", r.get("latitute"))
                .put("longitude", r.get("longitude")).put("activity", r.get("activity")).put("date_time_stamp", r.get("date_time_stamp"))
                .put("datetime", r.get("datetime")).put("IMEI", r.get("IMEI")).put("battery_percentage", r.get("battery_percentage"))
                .put("client_id", r.get("client_id")).put("received", Db.now()));
        return Db.ok("Location saved");
    }

    /** The photo store's upload authorisation: a token for this user and the upload address (this server's /b2/upload). */
    private static JSONObject photoStoreAuth(Req r) throws JSONException {
        JSONObject u = r.auth();
        String token = r.server.issue(u.getString("user_id"), "photo_store");
        r.db.add("photo_store_tokens", "id", new JSONObject().put("token", token).put("user_id", u.getString("user_id")));
        return Db.ok("Upload authorised").put("authorizationToken", token).put("uploadUrl", r.server.url() + "/b2/upload");
    }

    /** Raw body; headers Authorization (a photo-store token), X-Bz-File-Name, X-Bz-Content-Sha1 of the body. */
    private static JSONObject photoStoreUpload(Req r) throws Exception {
        JSONObject t = r.db.first("photo_store_tokens", "token", String.valueOf(r.headers.getFirst("Authorization")));
        if (t == null) throw new Fail("bad_auth_token");
        String name = r.headers.getFirst("X-Bz-File-Name");
        if (name == null || r.body.length == 0) throw new Fail("No file received");
        StringBuilder sha1 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(r.body)) sha1.append(String.format("%02x", b));
        if (!sha1.toString().equalsIgnoreCase(String.valueOf(r.headers.getFirst("X-Bz-Content-Sha1")))) throw new Fail("Sha1 did not match data received");
        String stored = r.db.storeFile(new Upload(name, "image/jpeg", r.body));
        r.db.add("photo_store_files", "id", new JSONObject().put("fileName", name).put("stored", stored)
                .put("user_id", t.getString("user_id")).put("contentSha1", sha1.toString()).put("uploaded", Db.now()));
        return Db.ok("Uploaded").put("fileId", stored).put("fileName", name).put("contentLength", r.body.length);
    }

    /** Stable sort on a text field; newest first keeps later-added records first among equals. */
    private static void sortBy(List<JSONObject> list, final String key, final boolean newestFirst) {
        if (newestFirst) Collections.reverse(list);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = a.optString(key).compareTo(b.optString(key));
                return newestFirst ? -c : c;
            }
        });
    }
}
