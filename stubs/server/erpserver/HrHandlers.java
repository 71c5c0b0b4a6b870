package erpserver;

import erpserver.ErpServer.Fail;
import erpserver.ErpServer.Req;
import erpserver.ErpServer.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The hr module's endpoints (attendance, muster, leave, salary, employees, expenses, visitors,
 * vehicles); its records come from seed.json and seed-hr.json. Employees' ids are employee_id;
 * attendance records are one per employee and day (in_time at the first punch, out_time at the last),
 * each punch kept in "punches" (status "0" until a central run processes it).
 */
final class HrHandlers {

    private HrHandlers() {
    }

    static void register(ErpServer s) {
        s.on("hrm_attend_punch", r -> punch(r, "attendance", employee(r, r.get("employee_user_id").isEmpty() ? r.auth().getString("employee_id") : r.get("employee_user_id")), Db.now()));
        s.on("offline_hrm_attend_punch.php", r -> offlinePunch(r, "attendance", "employee_user_id"));
        s.on("hrm_muster_attendance", r -> punch(r, "muster_attendance", musterEmployee(r, r.need("employee_id")), Db.now()));
        s.on("offline_hrm_muster_attendance.php", r -> offlinePunch(r, "muster_attendance", "employee_id"));
        s.on("emp_list", HrHandlers::empList);
        s.on("reporting_manager_emp_list", HrHandlers::empList);
        s.on("hrm_attend_punch_history", HrHandlers::punchHistory);
        s.on("central_attendance_list", HrHandlers::unprocessedPunches);
        s.on("total_monthly_attend_emp", r -> monthlyAttendance(r, "attendance"));
        s.on("total_muster_attend_monthly_emp", r -> monthlyAttendance(r, "muster_attendance"));
        s.on("total_attend_emp", r -> dayAttendance(r, "attendance", "employees", 0));
        s.on("total_yesterday_attend_emp", r -> dayAttendance(r, "attendance", "employees", -1));
        s.on("total_muster_attend_emp", r -> dayAttendance(r, "muster_attendance", "muster_employees", 0));
        s.on("hrm_leave_bal", HrHandlers::leaveBalance);
        s.on("hrm_leave_entry", HrHandlers::leaveEntry);
        s.on("leave_pend", r -> pendingLeaves(r, false));
        s.on("my_leave_pend", r -> pendingLeaves(r, true));
        s.on("leave_pend_det", HrHandlers::leaveDetail);
        s.on("leave_pend_2_appr", HrHandlers::leaveDecision);
        s.on("hrm_salary_list", r -> salaryList(r, false));
        s.on("hrm_site_salary_list", r -> salaryList(r, true));
        s.on("hrm_employee_salary_list", HrHandlers::employeeSalaries);
        s.on("hrm_employee_salary_appr", HrHandlers::salaryDecision);
        s.on("generate_salary_slip.php", HrHandlers::salarySlip);
        s.on("employee_detail", HrHandlers::employeeDetail);
        s.on("branch_trans_emp_list", HrHandlers::transferList);
        s.on("branches_employee_list", HrHandlers::branchHistory);
        s.on("employee_branch_Shift", HrHandlers::moveEmployee);
        s.on("spt_get_advice_by", HrHandlers::adviceBy);
        s.on("expense_entry", HrHandlers::expenseEntry);
        s.on("expense_entry_detail", HrHandlers::expenseLine);
        s.on("daily_expense_list", HrHandlers::expenseList);
        s.on("expense_date_update", HrHandlers::expenseDate);
        s.on("expense_det_list", HrHandlers::expenseLines);
        s.on("expense_approve", HrHandlers::expenseApprove);
        s.on("expense_update", HrHandlers::expenseUpdate);
        s.on("category", r -> rows(r, "tour_categories"));
        s.on("project_name", HrHandlers::projectNames);
        s.on("exp_reimbursement", HrHandlers::reimbursement);
        s.on("exp_reimbursement_file", HrHandlers::reimbursementFile);
        s.on("get_contact_type", HrHandlers::contactTypes);
        s.on("get_industry", HrHandlers::industries);
        s.on("visitor_list", HrHandlers::visitorList);
        s.on("gps_veh_list", HrHandlers::vehicles);
        s.on("gps_veh_live", HrHandlers::liveVehicle);
        s.on("emp_tracking", HrHandlers::pathPoint);
        s.on("emp_tracking_details", HrHandlers::trackingDay);
        s.on("muster_emp_cat", r -> musterCategories(r, "S"));
        s.on("muster_contractor_list", r -> musterCategories(r, "N"));
        s.on("muster_leader_list", r -> musterCategories(r, "T"));
        s.on("add_muster_emp_cat", HrHandlers::addMusterCategory);
        s.on("muster_emp_list", HrHandlers::musterEmployees);
        s.on("muster_employee_add", HrHandlers::addMusterEmployee);
    }

    // ---- helpers

    static JSONObject employee(Req r, String id) {
        JSONObject e = r.db.first("employees", "employee_id", id);
        if (e == null) throw new Fail("Employee not found");
        return e;
    }

    static JSONObject musterEmployee(Req r, String id) {
        JSONObject e = r.db.first("muster_employees", "employee_id", id);
        if (e == null) throw new Fail("Muster employee not found");
        return e;
    }

    static JSONArray array(List<JSONObject> l) {
        return new JSONArray(l);
    }

    /** JSON null for an empty stored value (the app tests isNull). */
    static Object orNull(String v) {
        return v == null || v.isEmpty() ? JSONObject.NULL : v;
    }

    /** yyyy-MM-dd of a date the app sent as yyyy-MM-dd, yyyy/MM/dd or dd/MM/yyyy (first 10 chars). */
    static String isoDay(String v) {
        v = v.trim();
        if (v.matches("\\d{2}[/-]\\d{2}[/-]\\d{4}.*")) return v.substring(6, 10) + "-" + v.substring(3, 5) + "-" + v.substring(0, 2);
        return v.length() >= 10 ? v.substring(0, 10).replace('/', '-') : v;
    }

    // ---- attendance

    /** A punch of the employee at `when`: the day's record gets in_time at the first punch, out_time at later ones. */
    static JSONObject punch(Req r, String coll, JSONObject emp, String when) throws JSONException {
        r.auth();
        // With punch_app_id (ImageUploadIntentService after an online punch) the call brings that punch's photo.
        if (!r.get("punch_app_id").isEmpty()) return offlinePunch(r, coll, "");
        String id = emp.getString("employee_id"), day = when.substring(0, 10), where = r.get("address").trim().isEmpty()
                ? r.get("latitude") + ", " + r.get("longitude") : r.get("address").trim();
        JSONObject att = r.db.first(coll, "employee_id", id, "att_date", day);
        if (att == null) {
            att = r.db.add(coll, "id", new JSONObject().put("employee_id", id).put("att_date", day).put("in_time", when)
                    .put("out_time", "").put("mach_in_time_location", where).put("mach_out_time_location", "")
                    .put("thumbnail", "").put("thumbnailout", ""));
        } else if (when.compareTo(att.getString("in_time")) < 0) {
            if (att.getString("out_time").isEmpty()) att.put("out_time", att.getString("in_time")).put("mach_out_time_location", att.optString("mach_in_time_location"));
            att.put("in_time", when).put("mach_in_time_location", where);
        } else {
            att.put("out_time", when).put("mach_out_time_location", where);
        }
        JSONObject p = r.db.add("punches", "punch_app_id", new JSONObject().put("coll", coll).put("employee_id", id)
                .put("attendance_id", att.getString("id")).put("time_in_date", when).put("latitude", r.get("latitude"))
                .put("longitude", r.get("longitude")).put("address", r.get("address")).put("deviceid", r.get("deviceid"))
                .put("genrated_file_name", r.get("genrated_file_name")).put("entered_by", r.get("user_id")).put("status", "0"));
        return Db.ok("Punched successfully").put("punch_app_id", p.getString("punch_app_id")).put("attendance_id", att.getString("id"))
                .put("intime", att.getString("in_time")).put("outtime", att.getString("out_time"));
    }

    /**
     * The sync workers: a punch made offline (form with its own date_time "yyyy-MM-dd HH:mm") or,
     * multipart with punch_app_id, the photo of a punch (kept as the day's in or out thumbnail).
     */
    static JSONObject offlinePunch(Req r, String coll, String employeeField) throws JSONException {
        if (r.get("punch_app_id").isEmpty()) {
            JSONObject u = r.auth();
            String who = r.get(employeeField).isEmpty() ? u.getString("employee_id") : r.get(employeeField);
            String when = r.need("date_time").trim();
            if (!when.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) throw new Fail("Invalid date_time");
            return punch(r, coll, coll.equals("attendance") ? employee(r, who) : musterEmployee(r, who), when.length() == 16 ? when + ":00" : when);
        }
        JSONObject p = r.db.first("punches", "punch_app_id", r.get("punch_app_id"));
        if (p == null || !p.getString("entered_by").equals(r.get("user_id"))) throw new Fail("Punch not found");
        List<Upload> files = r.files("file_name");
        if (files.isEmpty()) throw new Fail("No photo received");
        String name = r.db.storeFile(files.get(0));
        p.put("file", name);
        JSONObject att = r.db.first(p.getString("coll"), "id", p.getString("attendance_id"));
        if (att != null) att.put(p.getString("time_in_date").equals(att.getString("in_time")) ? "thumbnail" : "thumbnailout", name)
                .put(p.getString("time_in_date").equals(att.getString("in_time")) ? "file_in" : "file_out", name);
        return Db.ok("done");
    }

    /** Employees of the site (query site_id; all sites when absent): id, name, emp_img. */
    static JSONObject empList(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.get("site_id").isEmpty() ? r.db.all("employees") : r.db.find("employees", "site_id", r.get("site_id"))) {
            data.put(new JSONObject().put("id", e.getString("employee_id")).put("name", e.getString("employee_name"))
                    .put("emp_img", e.optString("emp_img")).put("employee_code", e.optString("employee_code")));
        }
        return Db.ok(data.length() + " employees").put("data", data).put("filter_record", "none");
    }

    /** The caller's days of this month (formonth "pre": last month), newest first. */
    static JSONObject punchHistory(Req r) throws JSONException {
        JSONObject u = r.auth();
        String month = Db.day(0).substring(0, 7);
        if (r.get("formonth").equals("pre")) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.MONTH, -1);
            month = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(c.getTime());
        }
        List<JSONObject> days = new ArrayList<>();
        for (JSONObject a : r.db.find("attendance", "employee_id", u.getString("employee_id"))) {
            if (!a.getString("att_date").startsWith(month)) continue;
            days.add(new JSONObject().put("punch_date", a.getString("att_date") + " 00:00:00").put("intime", a.getString("in_time"))
                    .put("outtime", a.getString("out_time")).put("status", "P"));
        }
        days.sort((a, b) -> b.optString("punch_date").compareTo(a.optString("punch_date")));
        return Db.ok(days.size() + " days").put("data", array(days)).put("filter_record", "none");
    }

    /** The caller's punches of cdate (yyyy/MM/dd) not yet processed (status "0"). */
    static JSONObject unprocessedPunches(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject p : r.db.find("punches", "coll", "attendance", "employee_id", u.getString("employee_id"), "status", r.get("status").isEmpty() ? "0" : r.get("status"))) {
            if (p.getString("time_in_date").startsWith(isoDay(r.need("cdate")))) records.put(new JSONObject().put("time_in_date", p.getString("time_in_date")));
        }
        return Db.ok(records.length() + " punches").put("records", records);
    }

    private static JSONObject dayRow(JSONObject att) throws JSONException {
        return new JSONObject().put("emp_att_date", att.getString("att_date") + " 00:00:00").put("in_time", orNull(att.getString("in_time")))
                .put("out_time", orNull(att.getString("out_time"))).put("mach_in_time_location", att.optString("mach_in_time_location"))
                .put("mach_out_time_location", att.optString("mach_out_time_location")).put("thumbnail", att.optString("thumbnail"))
                .put("thumbnailout", att.optString("thumbnailout")).put("file_in", att.optString("file_in")).put("file_out", att.optString("file_out"));
    }

    /** One employee's days between fromdate and todate (yyyy-MM-dd; empty: this month). */
    static JSONObject monthlyAttendance(Req r, String coll) throws JSONException {
        r.auth();
        String id = r.need("employee_id"), from = r.get("fromdate").trim(), to = r.get("todate").trim();
        if (from.isEmpty()) from = Db.day(0).substring(0, 8) + "01";
        if (to.isEmpty()) to = Db.day(0).substring(0, 8) + "31";
        JSONObject emp = coll.equals("attendance") ? employee(r, id) : musterEmployee(r, id);
        JSONArray records = new JSONArray();
        for (JSONObject a : r.db.find(coll, "employee_id", id)) {
            String d = a.getString("att_date");
            if (d.compareTo(isoDay(from)) >= 0 && d.compareTo(isoDay(to)) <= 0) records.put(dayRow(a).put("employee_code", emp.optString("employee_code")));
        }
        return Db.ok(records.length() + " days").put("records", records).put("filter_record", "none");
    }

    /** emp_list=present: the day's attendance of each employee; absent: employees with none that day. */
    static JSONObject dayAttendance(Req r, String coll, String people, int offset) throws JSONException {
        r.auth();
        String day = Db.day(offset);
        boolean present = !r.get("emp_list").equals("absent");
        JSONArray records = new JSONArray();
        for (JSONObject e : r.db.all(people)) {
            JSONObject a = r.db.first(coll, "employee_id", e.getString("employee_id"), "att_date", day);
            if (present && a != null) {
                records.put(dayRow(a).put("employee_name", e.getString("employee_name")).put("employee_code", e.optString("employee_code")));
            } else if (!present && a == null) {
                records.put(new JSONObject().put("employee_name", e.getString("employee_name")).put("employee_code", e.optString("employee_code"))
                        .put("in_time", JSONObject.NULL).put("out_time", JSONObject.NULL).put("thumbnail", "").put("thumbnailout", ""));
            }
        }
        return Db.ok(records.length() + (present ? " present" : " absent")).put("records", records);
    }

    // ---- leave

    /** Days a leave line takes: day 1 full, 2/3 half, 4 short (a quarter). */
    static double dayCount(String leaveDay) {
        return leaveDay.equals("1") ? 1 : leaveDay.equals("4") ? 0.25 : 0.5;
    }

    /** The days of a request; a request stored without them (from_date..to_date) gets one full day each, of the first leave type. */
    static JSONArray leaveDays(Req r, JSONObject req) throws JSONException {
        if (!req.has("days")) {
            JSONArray days = new JSONArray();
            for (String d = req.getString("from_date"); d.compareTo(req.getString("to_date")) <= 0; d = next(d)) {
                days.put(new JSONObject().put("leave_app_det_id", r.db.nextId()).put("leave_date", d + " 00:00").put("leave_day", "1")
                        .put("leave_id", r.db.all("leave_types").get(0).getString("leave_id")).put("remark", "").put("appr_status", "0"));
            }
            req.put("days", days);
        }
        return req.getJSONArray("days");
    }

    static String next(String day) {
        java.time.LocalDate d = java.time.LocalDate.parse(day);
        return d.plusDays(1).toString();
    }

    /** Quota less the approved days of each leave type. */
    static double balance(Req r, String employeeId, String leaveId) throws JSONException {
        JSONObject type = r.db.first("leave_types", "leave_id", leaveId);
        double used = 0;
        for (JSONObject q : r.db.find("leave_requests", "employee_id", employeeId)) {
            JSONArray days = leaveDays(r, q);
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i);
                if (d.getString("leave_id").equals(leaveId) && d.getString("appr_status").equals("1")) used += dayCount(d.getString("leave_day"));
            }
        }
        return type == null ? 0 : type.getDouble("quota") - used;
    }

    static JSONObject leaveBalance(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject t : r.db.all("leave_types")) {
            data.put(new JSONObject().put("leave_id", t.getString("leave_id")).put("leave_name", t.getString("leave_name"))
                    .put("bal", Db.money(balance(r, u.getString("employee_id"), t.getString("leave_id")))));
        }
        return Db.ok(data.length() + " leave types").put("data", data);
    }

    /** A leave application: leave_detail lines (leave_date, leave_day, leave_id, remark), each checked against the balance. */
    static JSONObject leaveEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray lines = new JSONArray(r.need("leave_detail")), days = new JSONArray();
        if (lines.length() == 0) throw new Fail("Add at least one leave");
        java.util.Map<String, Double> asked = new java.util.HashMap<>();
        String from = null, to = null;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            String leaveId = l.getString("leave_id"), date = isoDay(l.getString("leave_date"));
            if (r.db.first("leave_types", "leave_id", leaveId) == null) throw new Fail("Unknown leave type");
            asked.merge(leaveId, dayCount(l.getString("leave_day")), Double::sum);
            if (asked.get(leaveId) > balance(r, u.getString("employee_id"), leaveId)) throw new Fail("Not enough leave balance");
            from = from == null || date.compareTo(from) < 0 ? date : from;
            to = to == null || date.compareTo(to) > 0 ? date : to;
            days.put(new JSONObject().put("leave_app_det_id", r.db.nextId()).put("leave_date", l.getString("leave_date"))
                    .put("leave_day", l.getString("leave_day")).put("leave_id", leaveId).put("remark", l.optString("remark")).put("appr_status", "0"));
        }
        String file = "";
        for (Upload f : r.files("file_name")) file = r.db.storeFile(f);
        double total = 0;
        for (double d : asked.values()) total += d;
        r.db.add("leave_requests", "id", new JSONObject().put("employee_id", u.getString("employee_id")).put("from_date", from).put("to_date", to)
                .put("status", "pending").put("app_date", isoDay(r.get("app_date")) + " 00:00:00").put("total_day", String.valueOf(total))
                .put("leave_contact_no", r.get("leave_contact_no")).put("leave_address", r.get("leave_address"))
                .put("leave_reason", r.need("leave_reason")).put("employee_id_passed_on", r.get("employee_id_passed_on")).put("file", file).put("days", days));
        return Db.ok("Leave added successfully");
    }

    static double total(Req r, JSONObject req) throws JSONException {
        if (req.has("total_day")) return Double.parseDouble(req.getString("total_day"));
        return leaveDays(r, req).length();
    }

    static double totalBalance(Req r, String employeeId) throws JSONException {
        double bal = 0;
        for (JSONObject t : r.db.all("leave_types")) bal += balance(r, employeeId, t.getString("leave_id"));
        return bal;
    }

    /** Pending applications (mine: only the caller's); getcnt=1 gives their count. */
    static JSONObject pendingLeaves(Req r, boolean mine) throws JSONException {
        JSONObject u = r.auth();
        List<JSONObject> list = mine ? r.db.find("leave_requests", "status", "pending", "employee_id", u.getString("employee_id"))
                : r.db.find("leave_requests", "status", "pending");
        if (r.get("getcnt").equals("1")) return Db.ok("Pending leaves").put("rowscnt", String.valueOf(list.size()));
        JSONArray data = new JSONArray();
        for (JSONObject q : list) {
            JSONObject e = employee(r, q.getString("employee_id")), site = r.db.first("sites", "id", e.optString("site_id"));
            data.put(new JSONObject().put("leave_app_id", q.getString("id")).put("employee_id", e.getString("employee_id"))
                    .put("employee_name", e.getString("employee_name")).put("employee_code", e.optString("employee_code"))
                    .put("site_name", site == null ? "" : site.getString("name")).put("entry_date", q.optString("app_date", q.getString("from_date") + " 00:00:00"))
                    .put("leave_from", q.getString("from_date") + " 00:00:00").put("leave_to", q.getString("to_date") + " 00:00:00")
                    .put("total_day", String.valueOf(total(r, q))).put("leave_balance", Db.money(totalBalance(r, e.getString("employee_id"))))
                    .put("leave_contact_no", q.optString("leave_contact_no", e.optString("mobile"))).put("leave_reason", q.optString("leave_reason")));
        }
        return Db.ok(data.length() + " pending").put("data", data).put("filter_record", "none");
    }

    static String employeeName(Req r, String id) {
        JSONObject e = r.db.first("employees", "employee_id", id);
        return e == null ? "" : e.optString("employee_name");
    }

    /** The days of an application, and the applicant's applications (history). */
    static JSONObject leaveDetail(Req r) throws JSONException {
        r.auth();
        JSONObject q = r.db.first("leave_requests", "id", r.need("leave_app_id"));
        if (q == null) throw new Fail("Leave application not found");
        String emp = q.getString("employee_id");
        double used = 0;
        for (JSONObject t : r.db.all("leave_types")) used += t.getDouble("quota") - balance(r, emp, t.getString("leave_id"));
        JSONArray data = new JSONArray(), days = leaveDays(r, q), history = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            data.put(new JSONObject().put("leave_app_det_id", d.getString("leave_app_det_id")).put("leave_date", d.getString("leave_date"))
                    .put("leave_name", r.db.first("leave_types", "leave_id", d.getString("leave_id")).getString("leave_name"))
                    .put("is_half", d.getString("leave_day")).put("appr_status", d.getString("appr_status")).put("remarks", d.optString("remark"))
                    .put("used_leave", Db.money(used)).put("employee_name_passed_on", employeeName(r, q.optString("employee_id_passed_on"))));
        }
        for (JSONObject h : r.db.find("leave_requests", "employee_id", emp)) {
            history.put(new JSONObject().put("app_date", h.optString("app_date", h.getString("from_date") + " 00:00:00"))
                    .put("total_day", String.valueOf(total(r, h))).put("leave_reason", h.optString("leave_reason"))
                    .put("ret_on_time", "1").put("appr_status", h.getString("status").equals("approved") ? "1" : h.getString("status").equals("rejected") ? "2" : "0")
                    .put("bal", Db.money(totalBalance(r, emp))));
        }
        return Db.ok("Leave details").put("data", data).put("data_history", history);
    }

    /** detail_records {"record": [{leave_app_det_id, status 0/1/2, remark}]}: each day's decision; decided applications leave the pending list. */
    static JSONObject leaveDecision(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject q = r.db.first("leave_requests", "id", r.need("leave_app_id"));
        if (q == null) throw new Fail("Leave application not found");
        if (q.getString("employee_id").equals(u.getString("employee_id"))) throw new Fail("You can't approve your own leave");
        JSONArray rec = new JSONObject(r.need("detail_records")).getJSONArray("record"), days = leaveDays(r, q);
        for (int i = 0; i < rec.length(); i++) {
            JSONObject in = rec.getJSONObject(i);
            String st = in.optString("status");
            if (!st.matches("[012]")) throw new Fail("Invalid status");
            for (int j = 0; j < days.length(); j++) {
                JSONObject d = days.getJSONObject(j);
                if (d.getString("leave_app_det_id").equals(in.optString("leave_app_det_id"))) d.put("appr_status", st).put("remark", in.optString("remark"));
            }
        }
        boolean pending = false, approved = false;
        for (int j = 0; j < days.length(); j++) {
            pending |= days.getJSONObject(j).getString("appr_status").equals("0");
            approved |= days.getJSONObject(j).getString("appr_status").equals("1");
        }
        q.put("status", pending ? "pending" : approved ? "approved" : "rejected").put("decided_by", u.getString("user_id"));
        return Db.ok("Record updated successfully");
    }

    // ---- salary

    static String firstOfMonth(String month, String year) {
        return year + "-" + (month.length() == 1 ? "0" + month : month) + "-01 00:00:00";
    }

    /** Pending salaries summed by company and month (bySite: one company's month, by site); getcnt=1 gives the count of groups. */
    static JSONObject salaryList(Req r, boolean bySite) throws JSONException {
        r.auth();
        java.util.Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        for (JSONObject s : r.db.find("salaries", "status", "pending")) {
            if (bySite && !(s.getString("company_id").equals(r.get("companyid")) && s.getString("sal_monthid").equals(r.get("monthid")) && s.getString("sal_yearid").equals(r.get("yearid")))) continue;
            String key = s.getString("company_id") + "/" + s.getString("sal_yearid") + "/" + s.getString("sal_monthid") + (bySite ? "/" + s.getString("site_id") : "");
            JSONObject g = groups.get(key);
            if (g == null) {
                JSONObject c = r.db.first("companies", "id", s.getString("company_id")), site = r.db.first("sites", "id", s.getString("site_id"));
                groups.put(key, g = new JSONObject().put("company_id", s.getString("company_id")).put("company_name", c == null ? "" : c.getString("name"))
                        .put("sal_monthid", s.getString("sal_monthid")).put("sal_yearid", s.getString("sal_yearid"))
                        .put("sal_date", firstOfMonth(s.getString("sal_monthid"), s.getString("sal_yearid"))).put("tot_emp", 0).put("gross", 0.0));
                if (bySite) g.put("site_id", s.getString("site_id")).put("site_name", site == null ? "" : site.getString("name"));
            }
            g.put("tot_emp", g.getInt("tot_emp") + 1).put("gross", g.getDouble("gross") + s.getDouble("gross_salary"));
        }
        if (r.get("getcnt").equals("1")) return Db.ok("Pending salaries").put("rowscnt", String.valueOf(groups.size()));
        JSONArray data = new JSONArray();
        for (JSONObject g : groups.values()) {
            int m = Integer.parseInt(g.getString("sal_monthid")), y = Integer.parseInt(g.getString("sal_yearid"));
            String prevMonth = String.valueOf(m == 1 ? 12 : m - 1), prevYear = String.valueOf(m == 1 ? y - 1 : y);
            double prevGross = 0;
            int prevCount = 0;
            for (JSONObject s : r.db.find("salaries", "company_id", g.getString("company_id"), "sal_monthid", prevMonth, "sal_yearid", prevYear)) {
                if (bySite && !s.getString("site_id").equals(g.getString("site_id"))) continue;
                prevGross += s.getDouble("gross_salary");
                prevCount++;
            }
            data.put(g.put("gross_salary", Db.money(g.getDouble("gross"))).put("tot_emp", String.valueOf(g.getInt("tot_emp")))
                    .put("pre_record", new JSONArray().put(new JSONObject().put("gross_salary", Db.money(prevGross)).put("tot_emp", String.valueOf(prevCount)))));
            g.remove("gross");
        }
        return Db.ok(data.length() + " salary lists").put("data", data);
    }

    static JSONObject employeeSalaries(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject s : r.db.find("salaries", "status", "pending", "company_id", r.get("companyid"), "site_id", r.get("siteid"),
                "sal_monthid", r.get("monthid"), "sal_yearid", r.get("yearid"))) {
            JSONObject e = employee(r, s.getString("employee_id"));
            data.put(new JSONObject().put("sal_id", s.getString("sal_id")).put("gross_salary", s.getString("gross_salary"))
                    .put("employee_title", e.optString("employee_title")).put("employee_name", e.getString("employee_name"))
                    .put("designation_name", designation(r, e)).put("employee_code", e.optString("employee_code"))
                    .put("emp_sal", s.getString("emp_sal")).put("net_salary", s.getString("net_salary")).put("att_WD", s.getString("att_WD"))
                    .put("att_P", s.getString("att_P")).put("att_L", s.getString("att_L")).put("att_PD", s.getString("att_PD")));
        }
        return Db.ok(data.length() + " employees").put("data", data);
    }

    /** sal_id: a comma list; status "1" approves, "0" rejects (with a remark). */
    static JSONObject salaryDecision(Req r) throws JSONException {
        JSONObject u = r.auth();
        String status = r.need("status");
        if (!status.equals("1") && !status.equals("0")) throw new Fail("Invalid status");
        List<JSONObject> list = new ArrayList<>();
        for (String id : r.need("sal_id").split(",")) {
            JSONObject s = r.db.first("salaries", "sal_id", id.trim(), "status", "pending");
            if (s == null) throw new Fail("Salary not found: " + id);
            list.add(s);
        }
        for (JSONObject s : list) s.put("status", status.equals("1") ? "approved" : "rejected").put("remark", r.get("remark")).put("decided_by", u.getString("user_id"));
        return Db.ok(status.equals("1") ? "Salary approved" : "Salary rejected");
    }

    /** An HTML slip of the employee's salaries of the months between fromdate and todate, kept as a file. */
    static JSONObject salarySlip(Req r) throws JSONException {
        r.auth();
        JSONObject e = employee(r, r.need("employee_id"));
        String from = isoDay(r.need("fromdate")).substring(0, 7), to = isoDay(r.need("todate")).substring(0, 7);
        StringBuilder html = new StringBuilder("<html><body><h3>Salary slip: " + e.getString("employee_name") + " (" + e.optString("employee_code") + ")</h3><table>");
        int n = 0;
        for (JSONObject s : r.db.find("salaries", "employee_id", e.getString("employee_id"))) {
            String month = firstOfMonth(s.getString("sal_monthid"), s.getString("sal_yearid")).substring(0, 7);
            if (month.compareTo(from) < 0 || month.compareTo(to) > 0) continue;
            html.append("<tr><td>").append(month).append("</td><td>Gross ").append(s.getString("gross_salary")).append("</td><td>Net ")
                    .append(s.getString("net_salary")).append("</td><td>Present ").append(s.getString("att_P")).append("/").append(s.getString("att_WD")).append("</td></tr>");
            n++;
        }
        if (n == 0) throw new Fail("No salary found for this period");
        String name = r.db.storeFile(new Upload("salary_slip_" + e.getString("employee_id") + ".html", "text/html",
                html.append("</table></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return Db.ok("Salary slip generated").put("data", "../upload_vchrdoc/" + name);
    }

    /** Which HR tiles the caller's department sees on the site (the seed's hr_rights by department). */
    static JSONObject pageRights(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject rights = r.db.first("hr_rights", "department_id", r.get("department_id").isEmpty() ? u.optString("department_id") : r.get("department_id"));
        JSONObject data = new JSONObject().put("leave_approve", "0").put("salary_approve", "0").put("employee_attend", "1");
        if (rights != null) data.put("leave_approve", rights.optString("leave_approve", "0")).put("salary_approve", rights.optString("salary_approve", "0"))
                .put("employee_attend", rights.optString("employee_attend", "1"));
        return Db.ok("Page rights").put("data", data);
    }

    // ---- employees

    static String designation(Req r, JSONObject e) {
        JSONObject d = r.db.first("designations", "designation_id", e.optString("designation_id"));
        return d == null ? "" : d.optString("designation_name");
    }

    static String departmentName(Req r, String id) {
        JSONObject d = r.db.first("departments", "id", id);
        return d == null ? "" : d.optString("name");
    }

    /** The employee's profile as an HTML document, kept as a file. */
    static JSONObject employeeDetail(Req r) throws JSONException {
        r.auth();
        JSONObject e = employee(r, r.need("employee_id")), site = r.db.first("sites", "id", e.optString("site_id"));
        String html = "<html><body><h3>" + e.getString("employee_name") + "</h3><p>Code: " + e.optString("employee_code") + "</p><p>Department: "
                + departmentName(r, e.optString("department_id")) + "</p><p>Designation: " + designation(r, e) + "</p><p>Site: "
                + (site == null ? "" : site.getString("name")) + "</p><p>Mobile: " + e.optString("mobile") + "</p></body></html>";
        String name = r.db.storeFile(new Upload("employee_" + e.getString("employee_id") + ".html", "text/html", html.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return Db.ok("Employee detail").put("data", "../upload_vchrdoc/" + name);
    }

    /** The employee with their current posting (the open employee_branches record, else the employee's own fields). */
    static JSONObject transferRow(Req r, JSONObject e) throws JSONException {
        JSONObject at = r.db.first("employee_branches", "employee_id", e.getString("employee_id"), "to_date", "2038-01-01 23:59:00");
        if (at == null) at = e;
        JSONObject c = r.db.first("companies", "id", at.optString("company_id")), s = r.db.first("sites", "id", at.optString("site_id"));
        return new JSONObject().put("id", e.getString("employee_id")).put("name", e.getString("employee_name")).put("employee_code", e.optString("employee_code"))
                .put("joining_date", e.optString("joining_date", "2024-04-01") + " 00:00:00").put("company_id", at.optString("company_id"))
                .put("company_name", c == null ? "" : c.getString("name")).put("site_id", at.optString("site_id")).put("site_name", s == null ? "" : s.getString("name"))
                .put("employee_department_id", at.optString("department_id")).put("department_name", departmentName(r, at.optString("department_id")))
                .put("designation_id", at.optString("designation_id")).put("designation_name", designation(r, at)).put("shift_id", at.optString("shift_id", "1"));
    }

    static JSONObject transferList(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.get("site_id").isEmpty() ? r.db.all("employees") : r.db.find("employees", "site_id", r.get("site_id"))) data.put(transferRow(r, e));
        return Db.ok(data.length() + " employees").put("data", data);
    }

    /** The employee's postings (employee_branches), the current one open till 2038. */
    static JSONObject branchHistory(Req r) throws JSONException {
        r.auth();
        JSONObject e = employee(r, r.need("employee_id"));
        List<JSONObject> list = r.db.find("employee_branches", "employee_id", e.getString("employee_id"));
        if (list.isEmpty()) {
            list.add(r.db.add("employee_branches", "emp_branch_id", new JSONObject().put("employee_id", e.getString("employee_id"))
                    .put("company_id", e.optString("company_id")).put("site_id", e.optString("site_id")).put("department_id", e.optString("department_id"))
                    .put("designation_id", e.optString("designation_id")).put("shift_id", e.optString("shift_id", "1"))
                    .put("from_date", e.optString("joining_date", "2024-04-01") + " 00:00:00").put("to_date", "2038-01-01 23:59:00")));
        }
        JSONArray data = new JSONArray();
        for (JSONObject b : list) {
            JSONObject c = r.db.first("companies", "id", b.getString("company_id")), s = r.db.first("sites", "id", b.getString("site_id")),
                    sh = r.db.first("shifts", "shift_id", b.getString("shift_id")), d = r.db.first("designations", "designation_id", b.getString("designation_id"));
            data.put(new JSONObject().put("emp_branch_id", b.getString("emp_branch_id")).put("employee_name", e.getString("employee_name"))
                    .put("from_date", b.getString("from_date")).put("to_date", b.getString("to_date")).put("shift_name", sh == null ? "" : sh.getString("shift_name"))
                    .put("company_name", c == null ? "" : c.getString("name")).put("site_name", s == null ? "" : s.getString("name"))
                    .put("department_name", departmentName(r, b.getString("department_id"))).put("designation", d == null ? "" : d.getString("designation_name")));
        }
        return Db.ok(data.length() + " postings").put("data", data);
    }

    /** Moves the employee: the open posting ends the day before joining_date, a new one starts then. */
    static JSONObject moveEmployee(Req r) throws JSONException {
        r.auth();
        JSONObject e = employee(r, r.need("employee_id"));
        String site = r.need("site_id"), company = r.need("company_id"), from = r.need("joining_date");
        if (r.db.first("sites", "id", site, "company_id", company) == null) throw new Fail("Site not found in the company");
        branchHistory(r);
        for (JSONObject b : r.db.find("employee_branches", "employee_id", e.getString("employee_id"))) {
            if (!b.getString("to_date").startsWith("2038")) continue;
            b.put("to_date", java.time.LocalDate.parse(isoDay(from)).minusDays(1) + " 23:59:00");
        }
        r.db.add("employee_branches", "emp_branch_id", new JSONObject().put("employee_id", e.getString("employee_id")).put("company_id", company)
                .put("site_id", site).put("department_id", r.get("employee_department_id")).put("designation_id", r.get("designation_id"))
                .put("shift_id", r.get("shift_id")).put("from_date", isoDay(from) + " 00:00:00").put("to_date", r.get("upto_date")));
        e.put("company_id", company).put("site_id", site).put("department_id", r.get("employee_department_id"))
                .put("designation_id", r.get("designation_id")).put("shift_id", r.get("shift_id"));
        return Db.ok("Employee moved successfully");
    }

    static JSONObject adviceBy(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.db.all("employees")) {
            data.put(new JSONObject().put("employee_id", e.getString("employee_id")).put("employee_name", e.getString("employee_name"))
                    .put("employee_code", e.optString("employee_code")).put("designation_name", designation(r, e)));
        }
        return Db.ok(data.length() + " employees").put("data", data);
    }

    // ---- expenses

    /** A header (site, date) giving seid; multipart with AttachmentID: a file of that line. */
    static JSONObject expenseEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (!r.get("AttachmentID").isEmpty()) {
            JSONObject line = r.db.first("expense_lines", "sedid", r.get("AttachmentID"));
            if (line == null) throw new Fail("Expense line not found");
            List<Upload> files = r.files("file_to_upload[]");
            if (files.isEmpty()) throw new Fail("No file received");
            for (Upload f : files) line.getJSONArray("attachment").put(new JSONObject().put("file_name", r.db.storeFile(f)));
            return Db.ok("File uploaded");
        }
        String site = r.need("site_id");
        if (r.db.first("sites", "id", site) == null) throw new Fail("Please select site");
        JSONObject h = r.db.add("expenses", "seid", new JSONObject().put("site_ExpenseName", r.get("site_ExpenseName")).put("site_id", site)
                .put("employee_id", u.getString("employee_id")).put("user_id", u.getString("user_id")).put("creationDate", isoDay(r.need("date")) + " 00:00:00")
                .put("entry_date", Db.now()));
        if (h.getString("site_ExpenseName").isEmpty() || h.getString("site_ExpenseName").equals("Auto Generated")) h.put("site_ExpenseName", "EXP-" + h.getString("seid"));
        return Db.ok("Expense saved").put("seid", h.getString("seid"));
    }

    static JSONObject expenseLine(Req r) throws JSONException {
        r.auth();
        if (r.db.first("expenses", "seid", r.need("seid")) == null) throw new Fail("Expense not found");
        if (r.db.first("expense_accounts", "account_id", r.need("account_id")) == null) throw new Fail("Please select account");
        double amount = Double.parseDouble(r.need("expenseAmount"));
        if (amount <= 0) throw new Fail("Please enter amount");
        JSONObject l = r.db.add("expense_lines", "sedid", new JSONObject().put("seid", r.get("seid")).put("site_id", r.get("site_id"))
                .put("account_id", r.get("account_id")).put("expenseAmount", Db.money(amount)).put("Amount", Db.money(amount))
                .put("Remarks", r.get("Remarks")).put("Approved", "0").put("attachment", new JSONArray()));
        return Db.ok("Line saved").put("sedid", l.getString("sedid"));
    }

    static JSONObject rows(Req r, String coll) throws JSONException {
        r.auth();
        return Db.ok(r.db.all(coll).size() + " found").put("data", array(r.db.all(coll)));
    }

    static double expenseTotal(Req r, String seid) {
        double t = 0;
        for (JSONObject l : r.db.find("expense_lines", "seid", seid)) if (!l.optString("Approved").equals("2")) t += l.optDouble("Amount", 0);
        return t;
    }

    /** Expense headers of an employee (employee_id) or of a site (site_id); neither: the caller's. Approved "0" while a line waits. */
    static JSONObject expenseList(Req r) throws JSONException {
        JSONObject u = r.auth();
        List<JSONObject> list = !r.get("employee_id").isEmpty() ? r.db.find("expenses", "employee_id", r.get("employee_id"))
                : !r.get("site_id").isEmpty() ? r.db.find("expenses", "site_id", r.get("site_id")) : r.db.find("expenses", "employee_id", u.getString("employee_id"));
        if (list.isEmpty()) throw new Fail("No expenses found");
        JSONArray records = new JSONArray();
        for (JSONObject h : list) {
            JSONObject site = r.db.first("sites", "id", h.getString("site_id"));
            records.put(new JSONObject().put("seid", h.getString("seid")).put("site_ExpenseName", h.getString("site_ExpenseName"))
                    .put("creationDate", h.getString("creationDate")).put("total_exp", Db.money(expenseTotal(r, h.getString("seid"))))
                    .put("employee_name", employeeName(r, h.getString("employee_id"))).put("site_name", site == null ? "" : site.getString("name"))
                    .put("entry_date", h.getString("entry_date"))
                    .put("Approved", r.db.first("expense_lines", "seid", h.getString("seid"), "Approved", "0") == null ? "1" : "0"));
        }
        return Db.ok(records.length() + " expenses").put("records", records).put("filter_record", "none");
    }

    static JSONObject expenseDate(Req r) throws JSONException {
        r.auth();
        JSONObject h = r.db.first("expenses", "seid", r.need("seid"));
        if (h == null) throw new Fail("Expense not found");
        h.put("creationDate", isoDay(r.need("update_date")) + " 00:00:00");
        return Db.ok("Record updated successfully");
    }

    static JSONObject expenseLines(Req r) throws JSONException {
        r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject l : r.db.find("expense_lines", "seid", r.need("seid"))) {
            JSONObject a = r.db.first("expense_accounts", "account_id", l.getString("account_id")), site = r.db.first("sites", "id", l.optString("site_id"));
            records.put(new JSONObject(l.toString()).put("account_name", a == null ? "" : a.getString("account_name")).put("site_name", site == null ? "" : site.getString("name")));
        }
        return Db.ok(records.length() + " lines").put("records", records).put("filter_record", "none");
    }

    /** appr_det [{sedid, Amount, status "1" approve / "2" reject}]. */
    static JSONObject expenseApprove(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray det = new JSONArray(r.need("appr_det"));
        if (det.length() == 0) throw new Fail("No change detected");
        for (int i = 0; i < det.length(); i++) {
            JSONObject d = det.getJSONObject(i), l = r.db.first("expense_lines", "sedid", d.getString("sedid"));
            if (l == null) throw new Fail("Expense line not found");
            if (!d.getString("status").matches("[12]")) throw new Fail("Invalid status");
            l.put("Approved", d.getString("status")).put("Amount", Db.money(d.optDouble("Amount", l.getDouble("Amount")))).put("approved_by", u.getString("user_id"));
        }
        return Db.ok("Changes applied successfully");
    }

    static JSONObject expenseUpdate(Req r) throws JSONException {
        r.auth();
        JSONObject l = r.db.first("expense_lines", "sedid", r.need("sedid"));
        if (l == null) throw new Fail("Expense line not found");
        if (r.db.first("expense_accounts", "account_id", r.need("account_id")) == null) throw new Fail("Please select account");
        double amount = Double.parseDouble(r.need("expenseAmount"));
        l.put("site_id", r.need("site_id")).put("account_id", r.get("account_id")).put("expenseAmount", Db.money(amount)).put("Amount", Db.money(amount));
        return Db.ok("Record updated successfully");
    }

    static JSONObject projectNames(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject p : r.db.all("projects")) data.put(new JSONObject().put("project_id", p.getString("id")).put("project_name", p.getString("project_name")));
        return Db.ok(data.length() + " projects").put("data", data);
    }

    /** Travel claims: one record per jsondata entry; exp_rem_id gives their ids in the same order. */
    static JSONObject reimbursement(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray entries = new JSONArray(r.need("jsondata")), ids = new JSONArray();
        if (entries.length() == 0) throw new Fail("Add at least one expense");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (e.optString("project").isEmpty() || e.optString("category").isEmpty() || e.optDouble("exp_amt", 0) <= 0) throw new Fail("Project, category and amount are required");
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = new JSONObject(entries.getJSONObject(i).toString()).put("employee_id", u.getString("employee_id"))
                    .put("claim_date", r.get("date")).put("total_rembr", r.get("total_rembr")).put("less_cash", r.get("less_cash")).put("files", new JSONArray());
            ids.put(r.db.add("reimbursements", "exp_rem_id", e).getString("exp_rem_id"));
        }
        return Db.ok("Expense saved").put("exp_rem_id", ids);
    }

    static JSONObject reimbursementFile(Req r) throws JSONException {
        r.auth();
        JSONObject e = r.db.first("reimbursements", "exp_rem_id", r.need("exp_rem_id"));
        if (e == null) throw new Fail("Expense not found");
        for (Upload f : r.files("file_name[]")) e.getJSONArray("files").put(r.db.storeFile(f));
        return Db.ok("Files uploaded");
    }

    // ---- visitors (visitor_entry is a start handler)

    static JSONObject contactTypes(Req r) throws JSONException {
        r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject t : r.db.all("visitor_types")) records.put(new JSONObject().put("employee_id", t.getString("id")).put("employee_name", t.getString("name")));
        return Db.ok(records.length() + " types").put("records", records);
    }

    static JSONObject industries(Req r) throws JSONException {
        r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject t : r.db.find("industries", "type_id", r.need("type_id"))) records.put(new JSONObject().put("employee_id", t.getString("id")).put("employee_name", t.getString("name")));
        if (records.length() == 0) throw new Fail("Industry not found");
        return Db.ok(records.length() + " industries").put("records", records);
    }

    static String nameOf(Req r, String coll, String id) {
        JSONObject o = r.db.first(coll, "id", id);
        return o == null ? "" : o.optString("name");
    }

    /** list: visitor (per mobile; with mobile: that visitor's visits), employee (who can be met), requested_visitor (visits to me). */
    static JSONObject visitorList(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray records = new JSONArray();
        String list = r.need("list");
        if (list.equals("employee")) {
            for (JSONObject e : r.db.all("employees")) records.put(new JSONObject().put("employee_id", e.getString("employee_id")).put("employee_name", e.getString("employee_name")));
        } else if (list.equals("requested_visitor")) {
            for (JSONObject v : r.db.find("visitors", "contact_person_id", u.getString("employee_id"))) {
                records.put(new JSONObject(v.toString()).put("contact_type_name", nameOf(r, "visitor_types", v.optString("contact_type_id")))
                        .put("industry_name", nameOf(r, "industries", v.optString("industry"))));
            }
        } else if (!r.get("mobile").isEmpty()) {
            for (JSONObject v : r.db.find("visitors", "tel_mob", r.get("mobile"))) {
                records.put(new JSONObject(v.toString()).put("contact_name", nameOf(r, "visitor_types", v.optString("contact_type_id")))
                        .put("name", nameOf(r, "industries", v.optString("industry"))).put("departure_date", orNull(v.optString("departure_date"))));
            }
        } else {
            java.util.Map<String, JSONObject> byMobile = new java.util.LinkedHashMap<>();
            for (JSONObject v : r.db.all("visitors")) {
                JSONObject row = byMobile.get(v.getString("tel_mob"));
                if (row == null) byMobile.put(v.getString("tel_mob"), row = new JSONObject().put("fname", v.getString("fname")).put("lname", v.optString("lname"))
                        .put("tel_mob", v.getString("tel_mob")).put("tot", 0).put("contact_name", nameOf(r, "visitor_types", v.optString("contact_type_id"))));
                row.put("tot", row.getInt("tot") + 1);
            }
            for (JSONObject row : byMobile.values()) records.put(row.put("tot", String.valueOf(row.getInt("tot"))));
        }
        if (records.length() == 0) throw new Fail("No records found");
        return Db.ok(records.length() + " found").put("records", records);
    }

    // ---- vehicles

    static JSONObject vehicles(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject v : r.db.all("vehicles")) {
            JSONObject last = lastFix(r, v.getString("machine_id"));
            boolean online = last != null && last.getString("date_timestamp").startsWith(Db.day(0));
            data.put(new JSONObject().put("gps_in", online ? "1" : "0").put("rto_no", v.getString("rto_no")).put("machine_id", v.getString("machine_id"))
                    .put("machine_category", v.getString("machine_category")).put("get_lastdata", last == null ? "No data"
                            : "Last seen at " + last.getString("date_timestamp").substring(11, 16) + "<br>" + last.getString("location")));
        }
        return Db.ok(data.length() + " vehicles").put("data", data);
    }

    static JSONObject lastFix(Req r, String machineId) {
        JSONObject last = null;
        for (JSONObject f : r.db.find("vehicle_fixes", "machine_id", machineId)) if (last == null || f.optString("date_timestamp").compareTo(last.optString("date_timestamp")) > 0) last = f;
        return last;
    }

    static JSONObject liveVehicle(Req r) throws JSONException {
        r.auth();
        JSONObject last = lastFix(r, r.need("machine_id"));
        if (last == null) throw new Fail("No location yet");
        return Db.ok("Current location").put("currentloc", new JSONArray().put(last));
    }

    /** A point of the caller's path ("Issue Reporting"). */
    static JSONObject pathPoint(Req r) throws JSONException {
        JSONObject u = r.auth();
        double lat = Double.parseDouble(r.need("latitute")), lng = Double.parseDouble(r.need("longitude"));
        r.db.add("gps_tracking", "id", new JSONObject().put("user_id", u.getString("user_id")).put("latitude", String.valueOf(lat))
                .put("longitude", String.valueOf(lng)).put("activity", r.get("activity")).put("date_time_stamp", r.get("date_time_stamp"))
                .put("datetime", r.get("datetime")).put("received", Db.now()));
        return Db.ok("Point added to path");
    }

    /** yyyy-MM-dd HH:mm:ss of a point (the app sends "yyyy-MM-dd hh:mm:ss a"; else when it came). */
    static String pointTime(JSONObject p) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(
                    new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", java.util.Locale.US).parse(p.optString("datetime")));
        } catch (java.text.ParseException e) {
            return p.optString("received");
        }
    }

    static double metres(JSONObject a, JSONObject b) {
        double dLat = Math.toRadians(b.optDouble("latitude") - a.optDouble("latitude")), dLng = Math.toRadians(b.optDouble("longitude") - a.optDouble("longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.optDouble("latitude"))) * Math.cos(Math.toRadians(b.optDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A path in the encoded polyline form (differences in 1e-5 degrees, zig-zag, 5 bits a character plus 63). */
    static String encodePath(List<JSONObject> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (JSONObject p : points) {
            long lat = Math.round(p.optDouble("latitude") * 1e5), lng = Math.round(p.optDouble("longitude") * 1e5);
            for (long d : new long[]{lat - lastLat, lng - lastLng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /**
     * An employee's day (date yyyy-MM-dd) from the points of their user: points staying within
     * 100 m of a run's first point make a STILL row; the points between two stays make a trip.
     */
    static JSONObject trackingDay(Req r) throws JSONException {
        r.auth();
        JSONObject e = employee(r, r.need("employee_id"));
        String day = isoDay(r.need("date"));
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject p : r.db.find("gps_tracking", "user_id", e.optString("user_id"))) {
            if (!e.optString("user_id").isEmpty() && pointTime(p).startsWith(day)) points.add(new JSONObject(p.toString()).put("at", pointTime(p)));
        }
        if (points.isEmpty()) throw new Fail("No tracking data found");
        points.sort((a, b) -> a.optString("at").compareTo(b.optString("at")));
        List<List<JSONObject>> runs = new ArrayList<>();
        for (JSONObject p : points) {
            List<JSONObject> last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
            if (last != null && metres(last.get(0), p) <= 100) last.add(p);
            else runs.add(new ArrayList<>(java.util.Collections.singletonList(p)));
        }
        String shown = Db.format(day, "dd-MM-yyyy");
        JSONArray data = new JSONArray();
        List<JSONObject> trip = new ArrayList<>();
        for (int i = 0; i < runs.size(); i++) {
            List<JSONObject> run = runs.get(i);
            boolean stay = run.size() > 1 || i == 0 || i == runs.size() - 1;
            if (!stay) {
                trip.addAll(run);
                continue;
            }
            if (!trip.isEmpty()) {
                List<JSONObject> path = new ArrayList<>(trip);
                path.add(run.get(0));
                double km = 0;
                for (int k = 1; k < path.size(); k++) km += metres(path.get(k - 1), path.get(k)) / 1000;
                JSONObject from = path.get(0), to = path.get(path.size() - 1);
                data.put(new JSONObject().put("activity", String.format(java.util.Locale.US, "Travelled %.1f km", km)).put("date", shown)
                        .put("from_time", from.getString("at").substring(11, 16)).put("to_time", to.getString("at").substring(11, 16)).put("encoded_path", encodePath(path))
                        .put("source", from.optString("latitude") + "," + from.optString("longitude")).put("destination", to.optString("latitude") + "," + to.optString("longitude"))
                        .put("center", (from.optDouble("latitude") + to.optDouble("latitude")) / 2 + "," + (from.optDouble("longitude") + to.optDouble("longitude")) / 2));
                trip.clear();
            }
            data.put(new JSONObject().put("activity", "STILL").put("lat", run.get(0).optString("latitude")).put("long", run.get(0).optString("longitude"))
                    .put("date", shown).put("from_time", run.get(0).getString("at").substring(11, 16)).put("to_time", run.get(run.size() - 1).getString("at").substring(11, 16)));
            trip.add(run.get(run.size() - 1));
        }
        return Db.ok(data.length() + " entries").put("data", data);
    }

    // ---- muster

    /** Muster categories of a kind: S categories, N contractors, T leaders (emp_cat_parent: the contractor). */
    static JSONObject musterCategories(Req r, String kind) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject c : r.db.find("muster_categories", "status", kind)) {
            if (kind.equals("T") && !r.get("emp_cat_parent").isEmpty() && !c.optString("emp_cat_parent").equals(r.get("emp_cat_parent"))) continue;
            data.put(new JSONObject(c.toString()).put("category", c.getString("emp_cat_name")));
        }
        return Db.ok(data.length() + " found").put("data", data);
    }

    static JSONObject addMusterCategory(Req r) throws JSONException {
        r.auth();
        String kind = r.need("status"), name = r.need("emp_cat_name");
        if (!kind.matches("[SNT]")) throw new Fail("Invalid status");
        if (!kind.equals("N") && !r.get("emp_cat_parent").isEmpty() && r.db.first("muster_categories", "emp_cat_id", r.get("emp_cat_parent")) == null) throw new Fail("Parent not found");
        JSONObject c = r.db.add("muster_categories", "emp_cat_id", new JSONObject().put("emp_cat_name", name).put("status", kind)
                .put("emp_cat_parent", r.get("emp_cat_parent")).put("emp_work_hours", r.get("emp_work_hours"))
                .put("emp_prdctn_unit", r.get("emp_prdctn_unit")).put("rate_cat", r.get("rate_cat")));
        return Db.ok("done").put("records", new JSONArray().put(new JSONObject().put("emp_cat_id", c.getString("emp_cat_id")).put("emp_cat_name", name)));
    }

    /** Muster employees of a category ("-1": all), of the site when site_id is given. */
    static JSONObject musterEmployees(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.db.all("muster_employees")) {
            if (!r.get("emp_cat_id").isEmpty() && !r.get("emp_cat_id").equals("-1") && !e.getString("muster_category_id").equals(r.get("emp_cat_id"))) continue;
            if (!r.get("site_id").isEmpty() && !e.optString("branch_id").equals(r.get("site_id"))) continue;
            data.put(new JSONObject().put("employee_id", e.getString("employee_id")).put("employee_name", e.getString("employee_name")));
        }
        if (data.length() == 0) throw new Fail("No employees found");
        return Db.ok(data.length() + " employees").put("data", data);
    }

    static JSONObject addMusterEmployee(Req r) throws JSONException {
        r.auth();
        if (r.db.first("muster_categories", "emp_cat_id", r.need("muster_category_id")) == null) throw new Fail("Please select category");
        if (r.db.first("sites", "id", r.need("branch_id"), "company_id", r.need("company_id")) == null) throw new Fail("Please select site");
        JSONObject e = new JSONObject();
        for (String k : new String[]{"muster_category_id", "employee_name", "company_id", "branch_id", "department_id", "designation_id", "shift_id",
                "joining_date", "working_hours", "pay_mode", "cal_mode", "salary_rate", "dob", "father_name", "gender", "mobile_no", "email"}) e.put(k, r.get(k));
        r.need("employee_name");
        String photo = "";
        for (Upload f : r.files("file_name")) photo = r.db.storeFile(f);
        r.db.add("muster_employees", "employee_id", e.put("emp_img", photo));
        return Db.ok("Employee added successfully");
    }
}
