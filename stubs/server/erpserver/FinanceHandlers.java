package erpserver;

import erpserver.ErpServer.Fail;
import erpserver.ErpServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The finance module's endpoints; its records come from seed.json and seed-finance.json.
 * Accounts carry a type (bank, cash, supplier, ...) whose account_groups record names its group and
 * nature; balances are opening + Dr - Cr of the account's ledger_entries (one voucher = the entries
 * sharing a voucherno).
 */
final class FinanceHandlers {

    private FinanceHandlers() {
    }

    static void register(ErpServer s) {
        s.on("app_chk_page_rights", FinanceHandlers::pageRights);
        s.on("acc_ledger", FinanceHandlers::ledgerHeads);
        s.on("acc_ledger_book", FinanceHandlers::ledgerBook);
        s.on("acc_dr_cr_new", FinanceHandlers::drCrTree);
        s.on("pending_req", r -> requisitions(r, false));
        s.on("my_pending_req", r -> requisitions(r, true));
        s.on("pay_req_d", FinanceHandlers::requisitionDetails);
        s.on("pay_req_pend_2_approve", FinanceHandlers::approveRequisition);
        s.on("acc_bill_pass_for_pay", FinanceHandlers::billParties);
        s.on("acc_bill_pass_for_pay_d", FinanceHandlers::partyBills);
        s.on("acc_bill_pay_pend_2_approve", FinanceHandlers::approveBills);
        s.on("prj_rabill_pend_d", FinanceHandlers::raBillDetails);
        s.on("prj_rabill_pend_2_appr", FinanceHandlers::approveRaBill);
        s.on("prj_rabill_pend_summ", FinanceHandlers::raBillSummary);
        s.on("acc_pay_req_entry", FinanceHandlers::addRequisition);
        s.on("spt_get_closing_bal", FinanceHandlers::closingBalance);
        s.on("get_branchdiv_name", r -> divisions(r, "id", "BranchName"));
        s.on("app_fill_division", r -> divisions(r, "division_id", "division_name"));
        s.on("get_frd_list", FinanceHandlers::fdrs);
        s.on("account_bill", FinanceHandlers::accountBills);
        s.on("pay_entry", r -> voucher(r, "PV"));
        s.on("receipt_entry", r -> voucher(r, "RV"));
        s.on("drcr_note_entry", FinanceHandlers::drCrNote);
    }

    // ---- menu

    /** The rights of the caller's department: "1" show, anything else hide. */
    private static JSONObject pageRights(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject rights = r.db.first("page_rights", "department_id", u.optString("department_id"));
        // The HR screens ask the same endpoint for their rights.
        JSONObject data = HrHandlers.pageRights(r).getJSONObject("data");
        for (String k : new String[]{"pay_req_entry", "pay_req_approval", "pur_n_contract_appr", "ledger", "amount_dr_cr", "show_expences"}) {
            // A right the department's row does not name is left out of the answer.
            if (rights == null || rights.has(k)) data.put(k, rights == null ? "0" : rights.getString(k));
        }
        return Db.ok("Page rights").put("data", data);
    }

    // ---- accounts, ledgers

    static JSONObject group(Req r, JSONObject account) {
        JSONObject g = r.db.first("account_groups", "type", account.optString("type"));
        return g == null ? new JSONObject() : g;
    }

    static String accountName(Req r, String accountId) {
        JSONObject a = r.db.first("accounts", "account_id", accountId);
        return a == null ? "" : a.optString("account_name");
    }

    /** Ledger entries of an account inside the filter (sites: comma ids, "" / "0" = all; dates yyyy-MM-dd, "" = open). */
    static List<JSONObject> entries(Req r, String accountId, String sites, String from, String to) {
        List<String> siteList = sites.isEmpty() || sites.equals("0") ? null : Arrays.asList(sites.split(","));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : r.db.find("ledger_entries", "account_id", accountId)) {
            String d = e.optString("voucherdate");
            if (siteList != null && !siteList.contains(e.optString("site_id"))) continue;
            if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.substring(0, Math.min(10, d.length())).compareTo(to) > 0) continue;
            out.add(e);
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("voucherdate").compareTo(b.optString("voucherdate"));
            }
        });
        return out;
    }

    /** Closing balance: opening + Dr - Cr of all the account's entries (positive = Dr). */
    static double balance(Req r, String accountId, String sites) {
        JSONObject a = r.db.first("accounts", "account_id", accountId);
        double bal = a == null || !sites.isEmpty() ? 0 : a.optDouble("opening", 0);
        for (JSONObject e : entries(r, accountId, sites, "", "")) bal += e.optDouble("dramt", 0) - e.optDouble("cramt", 0);
        return bal;
    }

    /** The posted filter (a JSON array) or the default one: financial-year dates and a site spinner. */
    private static JSONArray ledgerFilter(Req r, JSONObject u) throws JSONException {
        if (r.get("filter_record").startsWith("[")) return new JSONArray(r.get("filter_record"));
        JSONObject year = r.db.first("finyears", "id", u.optString("lastfinyearid"));
        String from = year == null ? "" : year.getString("from_year") + "-04-01", to = year == null ? "" : year.getString("to_year") + "-03-31";
        return new JSONArray()
                .put(new JSONObject().put("control", "date").put("control_name", "voucherdate").put("group_name", "Voucher date")
                        .put("title", "From").put("default", from).put("isjson", new JSONObject().put("title", "To").put("default", to)))
                .put(new JSONObject().put("control", "spinner").put("title", "Site").put("api", "app/api.php?s=app_fill_site")
                        .put("default", "0").put("default_str", "All sites").put("based_no", "none").put("ismultiselect", "1")
                        .put("control_name", "site_id"));
    }

    /** {from, to, sites} of a filter. */
    private static String[] filterValues(JSONArray filter) throws JSONException {
        String[] v = {"", "", ""};
        for (int i = 0; i < filter.length(); i++) {
            JSONObject c = filter.getJSONObject(i);
            if (c.optString("control").equals("date")) {
                v[0] = c.optString("default");
                v[1] = c.optJSONObject("isjson") == null ? "" : c.getJSONObject("isjson").optString("default");
            } else if (c.optString("control_name").equals("site_id")) {
                v[2] = c.optString("default");
            }
        }
        return v;
    }

    /** Every account of the caller's company with its Dr and Cr totals inside the filter, and its receipts (GrnItemSearch). */
    private static JSONObject ledgerHeads(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray filter = ledgerFilter(r, u);
        String[] f = filterValues(filter);
        JSONArray data = new JSONArray();
        for (JSONObject a : r.db.find("accounts", "company_id", u.optString("lastcompanyid"))) {
            double dr = 0, cr = 0;
            for (JSONObject e : entries(r, a.getString("account_id"), f[2], f[0], f[1])) {
                dr += e.optDouble("dramt", 0);
                cr += e.optDouble("cramt", 0);
            }
            data.put(StoresHandlers.receipts(r, a, new JSONObject().put("account_head_id", a.getString("account_id"))
                    .put("account_head_name", a.getString("account_name")).put("dr", Db.money(dr)).put("cr", Db.money(cr))));
        }
        return Db.ok(data.length() + " ledgers").put("data", data).put("filter_record", filter);
    }

    /** The account's vouchers (acc_id; site_ids, fromdate, todate optional), each with the voucher's other lines. */
    private static JSONObject ledgerBook(Req r) throws JSONException {
        r.auth();
        String acc = r.need("acc_id");
        if (r.db.first("accounts", "account_id", acc) == null) throw new Fail("Account not found");
        JSONArray data = new JSONArray();
        for (JSONObject e : entries(r, acc, r.get("site_ids"), r.get("fromdate"), r.get("todate"))) {
            JSONArray record = new JSONArray();
            List<String> names = new ArrayList<>();
            for (JSONObject o : r.db.find("ledger_entries", "voucherno", e.getString("voucherno"))) {
                if (o == e) continue;
                names.add(accountName(r, o.getString("account_id")));
                record.put(new JSONObject().put("account_name", accountName(r, o.getString("account_id")))
                        .put("dramt", Db.money(o.optDouble("dramt", 0))).put("cramt", Db.money(o.optDouble("cramt", 0))));
            }
            data.put(new JSONObject().put("voucherdate", e.getString("voucherdate")).put("voucherno", e.getString("voucherno"))
                    .put("dramt", Db.money(e.optDouble("dramt", 0))).put("cramt", Db.money(e.optDouble("cramt", 0)))
                    .put("particular", String.join(", ", names)).put("record", record));
        }
        return Db.ok(data.length() + " vouchers").put("data", data);
    }

    /** Balances as a tree: nature -> group -> account, each level with its Dr and Cr totals; filter by site. */
    private static JSONObject drCrTree(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray filter = r.get("filter_record").startsWith("[") ? new JSONArray(r.get("filter_record")) : new JSONArray()
                .put(new JSONObject().put("control", "spinner").put("title", "Site").put("api", "app/api.php?s=app_fill_site")
                        .put("default", "0").put("default_str", "All sites").put("based_no", "none").put("ismultiselect", "1")
                        .put("control_name", "site_id"));
        String sites = filterValues(filter)[2];
        Map<String, Map<String, List<JSONObject>>> tree = new LinkedHashMap<>();
        for (JSONObject a : r.db.find("accounts", "company_id", u.optString("lastcompanyid"))) {
            JSONObject g = group(r, a);
            double bal = balance(r, a.getString("account_id"), sites.equals("0") ? "" : sites);
            JSONObject row = new JSONObject().put("account_head_name", a.getString("account_name"))
                    .put("dr", Db.money(bal > 0 ? bal : 0)).put("cr", Db.money(bal < 0 ? -bal : 0));
            String nature = g.optString("nature", "OTHERS"), name = g.optString("group_name", "Others");
            if (!tree.containsKey(nature)) tree.put(nature, new LinkedHashMap<String, List<JSONObject>>());
            if (!tree.get(nature).containsKey(name)) tree.get(nature).put(name, new ArrayList<JSONObject>());
            tree.get(nature).get(name).add(row);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<String, List<JSONObject>>> n : tree.entrySet()) {
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> g : n.getValue().entrySet()) groups.put(total(g.getKey(), new JSONArray(g.getValue())));
            data.put(total(n.getKey(), groups));
        }
        return Db.ok(data.length() + " heads").put("data", data).put("filter_record", filter);
    }

    private static JSONObject total(String name, JSONArray rows) throws JSONException {
        double dr = 0, cr = 0;
        for (int i = 0; i < rows.length(); i++) {
            dr += rows.getJSONObject(i).getDouble("dr");
            cr += rows.getJSONObject(i).getDouble("cr");
        }
        return new JSONObject().put("account_head_name", name).put("dr", Db.money(dr)).put("cr", Db.money(cr)).put("record", rows);
    }

    // ---- payment requisitions

    private static final String PR_APPROVAL = "Payment Requisition Approval";

    static String employeeName(Req r, String employeeId) {
        JSONObject e = r.db.first("employees", "employee_id", employeeId);
        return e == null ? "" : e.optString("employee_name");
    }

    private static JSONObject site(Req r, String siteId) {
        JSONObject s = r.db.first("sites", "id", siteId);
        return s == null ? new JSONObject() : s;
    }

    /** The approver at a level (1..3) of a site's requisitions, or null: site heads first, then site "0" heads. */
    private static JSONObject head(Req r, String siteId, int level) {
        JSONObject h = r.db.first("approval_heads", "approval_type", PR_APPROVAL, "level", "lev" + level, "site_id", siteId);
        return h != null ? h : r.db.first("approval_heads", "approval_type", PR_APPROVAL, "level", "lev" + level, "site_id", "0");
    }

    /** A super admin may act on any pending requisition; others only at the level they head. */
    private static boolean allowed(Req r, JSONObject u, JSONObject pr) {
        if (!pr.optString("status").matches("pending|hold")) return false;
        if (u.optString("user_type").equalsIgnoreCase("SUPERADMIN")) return true;
        JSONObject h = head(r, pr.optString("site_id"), Integer.parseInt(pr.optString("pend_lvl", "1")));
        return h != null && h.optString("employee_id").equals(u.optString("employee_id"));
    }

    private static JSONObject siteFilter(Req r) throws JSONException {
        JSONArray filter = r.get("filter_record").startsWith("[") ? new JSONArray(r.get("filter_record")) : new JSONArray()
                .put(new JSONObject().put("control", "spinner").put("title", "Site").put("api", "app/api.php?s=app_fill_site")
                        .put("default", "0").put("default_str", "All sites").put("based_no", "none").put("ismultiselect", "1")
                        .put("control_name", "site_id"));
        return new JSONObject().put("filter", filter).put("sites", filterValues(filter)[2]);
    }

    /**
     * pending_req: pending / on-hold requisitions of the caller's company (getcnt=1: rowscnt, those the
     * caller may act on); my_pending_req: the caller's own requisitions. Filter: sites.
     */
    private static JSONObject requisitions(Req r, boolean mine) throws JSONException {
        JSONObject u = r.auth();
        JSONObject f = siteFilter(r);
        List<String> sites = f.getString("sites").matches("0?") ? null : Arrays.asList(f.getString("sites").split(","));
        List<JSONObject> list = new ArrayList<>();
        int count = 0;
        for (JSONObject pr : r.db.all("payment_requisitions")) {
            JSONObject s = site(r, pr.optString("site_id"));
            if (!s.optString("company_id").equals(u.optString("lastcompanyid"))) continue;
            if (mine ? !pr.optString("created_by").equals(u.getString("user_id")) : !pr.optString("status").matches("pending|hold")) continue;
            if (allowed(r, u, pr)) count++;
            if (sites == null || sites.contains(pr.optString("site_id"))) list.add(pr);
        }
        if (r.get("getcnt").equals("1")) return Db.ok("Count").put("rowscnt", String.valueOf(count));
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("pay_req_date").compareTo(a.optString("pay_req_date"));
            }
        });
        JSONArray data = new JSONArray();
        for (JSONObject pr : list) {
            List<JSONObject> details = r.db.find("pay_req_details", "pay_req_id", pr.getString("pay_req_id"));
            JSONObject creator = r.db.first("users", "user_id", pr.optString("created_by"));
            int level = Integer.parseInt(pr.optString("pend_lvl", "1"));
            JSONObject h = level <= 3 ? head(r, pr.optString("site_id"), level) : null;
            data.put(new JSONObject().put("pay_req_id", pr.getString("pay_req_id")).put("pay_req_no", pr.optString("pay_req_no"))
                    .put("pay_req_date", pr.optString("pay_req_date")).put("site_id", pr.optString("site_id"))
                    .put("site_name", site(r, pr.optString("site_id")).optString("name"))
                    .put("employee_name", employeeName(r, pr.optString("employee_id")))
                    .put("employee_name1", creator == null ? "" : creator.optString("employee_name"))
                    .put("req_amt", pr.optString("req_amt")).put("app_amt", pr.optString("app_amt", "0"))
                    .put("act_paid_paid", pr.optString("paid_amt", "0")).put("paymode", pr.optString("paymode"))
                    .put("is_urgent", pr.optString("is_urgent", "0"))
                    .put("account_id", details.isEmpty() ? "" : details.get(0).optString("account_id"))
                    .put("status", pr.optString("status")).put("pend_lvl", String.valueOf(level))
                    .put("user_allow", allowed(r, u, pr) ? "1" : "0")
                    .put("level_name", h == null ? "" : employeeName(r, h.optString("employee_id"))));
        }
        return Db.ok(data.length() + " requisitions").put("data", data).put("filter_record", f.get("filter"));
    }

    /** The rows of one requisition with the account's balances, approvals and attachments. */
    private static JSONObject requisitionDetails(Req r) throws JSONException {
        r.auth();
        JSONObject pr = r.db.first("payment_requisitions", "pay_req_id", r.need("pay_req_id"));
        if (pr == null) throw new Fail("Payment requisition not found");
        JSONArray data = new JSONArray(), files = new JSONArray();
        JSONArray stored = pr.optJSONArray("files") == null ? new JSONArray() : pr.getJSONArray("files");
        for (int i = 0; i < stored.length(); i++) files.put(r.server.url() + "/upload_vchrdoc/" + stored.getString(i));
        for (JSONObject d : r.db.find("pay_req_details", "pay_req_id", pr.getString("pay_req_id"))) {
            String acc = d.optString("account_id");
            double company = balance(r, acc, ""), site = balance(r, acc, pr.optString("site_id"));
            JSONObject row = new JSONObject().put("pay_req_dt_id", d.getString("pay_req_dt_id")).put("account_id", acc)
                    .put("account_name", accountName(r, acc)).put("req_amt", d.optString("req_amt"))
                    .put("app_amt", d.optString("app_amt", "0")).put("app_status", d.optString("app_status"))
                    .put("remarks", d.optString("description")).put("PDF", "").put("voucherno", d.optString("voucherno"))
                    .put("act_paid_paid", d.optString("paid_amt", "0"))
                    .put("dr", Db.money(company > 0 ? company : 0)).put("cr", Db.money(company < 0 ? -company : 0))
                    // the app reads a leading "-" as Dr, so a credit balance goes out positive
                    .put("site_bal", Db.money(-site)).put("company_bal", Db.money(-company));
            for (int l = 1; l <= 2; l++) {
                JSONObject a = pr.optJSONObject("level" + l);
                row.put("remark" + l, a == null ? JSONObject.NULL : new JSONObject().put("remarks", a.optString("remark")).toString());
                if (a != null) row.put("approve_by" + l, a.optString("by")).put("approve_date" + l, a.optString("date"));
            }
            if (data.length() == 0) row.put("filename2", files);
            data.put(row);
        }
        return Db.ok(data.length() + " rows").put("data", data);
    }

    /**
     * detail_records {"record":[{pay_req_dt_id, status "1" approve / "2" reject / "10" hold, app_amt,
     * remark | hold_date}]}, employee_ids (advisers), pay_mode. Every row is checked before any is
     * changed, and each row is decided on its own. Once no row of a requisition is pending or on
     * hold, it moves on: with an approved row to the next level (approved after the last level's
     * head or a super admin), with none it is rejected.
     */
    private static JSONObject approveRequisition(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray records = new JSONObject(r.need("detail_records")).getJSONArray("record");
        if (records.length() == 0) throw new Fail("Nothing selected");
        Map<String, JSONObject> prs = new LinkedHashMap<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            JSONObject d = r.db.first("pay_req_details", "pay_req_dt_id", rec.optString("pay_req_dt_id"));
            if (d == null) throw new Fail("Requisition row not found");
            JSONObject pr = r.db.first("payment_requisitions", "pay_req_id", d.getString("pay_req_id"));
            if (!allowed(r, u, pr)) throw new Fail("You can not approve " + pr.optString("pay_req_no") + " at this level");
            String status = rec.optString("status");
            if (status.equals("1") && rec.optDouble("app_amt", 0) <= 0) throw new Fail("Amount can't be zero");
            if (status.equals("1") && rec.optDouble("app_amt", 0) > d.optDouble("req_amt", 0)) throw new Fail("Approved amount is more than requested");
            if (status.equals("10") && rec.optString("hold_date").isEmpty()) throw new Fail("Please select hold date");
            if (!status.matches("1|2|10")) throw new Fail("Invalid status");
            prs.put(pr.getString("pay_req_id"), pr);
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            JSONObject d = r.db.first("pay_req_details", "pay_req_dt_id", rec.optString("pay_req_dt_id"));
            JSONObject pr = prs.get(d.getString("pay_req_id"));
            pr.put("level" + pr.optString("pend_lvl", "1"), new JSONObject().put("by", u.optString("employee_name")).put("date", Db.now())
                    .put("remark", rec.optString("remark")));
            if (rec.optString("status").equals("1")) {
                d.put("app_amt", Db.money(rec.optDouble("app_amt", 0))).put("app_status", "approved");
            } else if (rec.optString("status").equals("2")) {
                d.put("app_status", "rejected").put("app_amt", "0");
            } else {
                d.put("app_status", "hold");
                pr.put("status", "hold").put("hold_date", rec.getString("hold_date"));
            }
        }
        for (JSONObject pr : prs.values()) {
            int level = Integer.parseInt(pr.optString("pend_lvl", "1"));
            boolean last = u.optString("user_type").equalsIgnoreCase("SUPERADMIN") || level >= 3 || head(r, pr.optString("site_id"), level + 1) == null;
            boolean open = false, approved = false;
            double total = 0;
            List<JSONObject> rows = r.db.find("pay_req_details", "pay_req_id", pr.getString("pay_req_id"));
            for (JSONObject o : rows) {
                open |= o.optString("app_status").matches("pending|hold");
                approved |= o.optString("app_status").equals("approved");
                total += o.optDouble("app_amt", 0);
            }
            if (!open) {
                // the rows approved here wait for the next level's head
                for (JSONObject o : rows) if (!last && o.optString("app_status").equals("approved")) o.put("app_status", "pending");
                pr.put("status", !approved ? "rejected" : last ? "approved" : "pending").put("pend_lvl", String.valueOf(!approved ? level : last ? 4 : level + 1));
            }
            pr.put("app_amt", Db.money(total)).put("advice_by", r.get("employee_ids"));
            if (!r.get("pay_mode").isEmpty()) pr.put("paymode", r.get("pay_mode"));
        }
        return Db.ok("Record updated successfully");
    }

    // ---- bills passed for payment

    /** Bills passed (status "passed") of the caller's company, inside the site filter. */
    private static List<JSONObject> passedBills(Req r, JSONObject u, String sites) {
        List<String> siteList = sites.matches("0?") ? null : Arrays.asList(sites.split(","));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : r.db.find("bills", "status", "passed")) {
            if (!site(r, b.optString("site_id")).optString("company_id").equals(u.optString("lastcompanyid"))) continue;
            if (siteList == null || siteList.contains(b.optString("site_id"))) out.add(b);
        }
        return out;
    }

    /** One row per party and site with its pending bills and the party's site / company balances (Cr negative). */
    private static JSONObject billParties(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject f = siteFilter(r);
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject b : passedBills(r, u, r.get("getcnt").equals("1") ? "" : f.getString("sites"))) {
            String key = b.optString("account_id") + "/" + b.optString("site_id");
            JSONObject row = rows.get(key);
            if (row == null) {
                String acc = b.optString("account_id");
                rows.put(key, row = new JSONObject().put("account_id", acc).put("account_name", accountName(r, acc))
                        .put("site_id", b.optString("site_id")).put("site_name", site(r, b.optString("site_id")).optString("name"))
                        .put("pending_bills", 0).put("billamt", 0.0)
                        .put("site_cr", Db.money(balance(r, acc, b.optString("site_id")))).put("company_cr", Db.money(balance(r, acc, ""))));
            }
            row.put("pending_bills", row.getInt("pending_bills") + 1).put("billamt", row.getDouble("billamt") + b.optDouble("billamt", 0));
        }
        if (r.get("getcnt").equals("1")) return Db.ok("Count").put("rowscnt", String.valueOf(rows.size()));
        JSONArray data = new JSONArray();
        for (JSONObject row : rows.values()) {
            data.put(row.put("pending_bills", String.valueOf(row.getInt("pending_bills"))).put("billamt", Db.money(row.getDouble("billamt"))));
        }
        return Db.ok(data.length() + " parties").put("data", data).put("filter_record", f.get("filter"));
    }

    /** The passed bills of one party (account_id) at one site (site_id). */
    private static JSONObject partyBills(Req r) throws JSONException {
        JSONObject u = r.auth();
        String acc = r.need("account_id"), siteId = r.need("site_id");
        JSONArray data = new JSONArray();
        for (JSONObject b : passedBills(r, u, siteId)) {
            if (!b.optString("account_id").equals(acc)) continue;
            double bal = b.optDouble("billamt", 0) - b.optDouble("adjamt", 0);
            data.put(new JSONObject().put("id", b.getString("id")).put("bill_no", b.optString("bill_no"))
                    .put("employee_name", employeeName(r, b.optString("employee_id"))).put("voucherdate", b.optString("voucherdate"))
                    .put("voucherno", b.optString("voucherno")).put("billamt", Db.money(b.optDouble("billamt", 0)))
                    .put("adjamt", Db.money(b.optDouble("adjamt", 0))).put("balance", Db.money(bal)));
        }
        return Db.ok(data.length() + " bills").put("data", data).put("filter_record", "none");
    }

    /** detail_records {"chkurgent", "record":[{id, enterd_amount, remark}]}: each bill leaves the list, approved for payment. */
    private static JSONObject approveBills(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject in = new JSONObject(r.need("detail_records"));
        JSONArray records = in.getJSONArray("record");
        if (records.length() == 0) throw new Fail("Nothing selected");
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            JSONObject b = r.db.first("bills", "id", rec.optString("id"), "status", "passed");
            if (b == null) throw new Fail("Bill not found: " + rec.optString("bill_no"));
            double amt = rec.optDouble("enterd_amount", 0), bal = b.optDouble("billamt", 0) - b.optDouble("adjamt", 0);
            if (amt <= 0) throw new Fail("Amount can't be zero");
            if (amt > bal) throw new Fail("Amount is more than the bill balance of " + b.optString("bill_no"));
            if (rec.optString("remark").trim().isEmpty()) throw new Fail("Remark can't be empty");
            b.put("status", "approved_for_pay").put("pay_amt", Db.money(amt)).put("remark", rec.getString("remark"))
                    .put("urgent", in.optString("chkurgent")).put("approved_by", u.getString("user_id")).put("approved_date", Db.now());
        }
        return Db.ok(records.length() + " bill(s) approved for payment");
    }

    // ---- running (RA) bills: the list (prj_rabill_pend) is the projects module's; here each bill's
    // ra_bill_items (by "self" or "sub", the sub-contractor) and ra_bill_taxes ("(+) ..." / "(-) ...")

    /** {self subtotal, sub-contractor subtotal, net bill} of an RA bill. */
    private static double[] raTotals(Req r, String billId) {
        double self = 0, sub = 0, tax = 0;
        for (JSONObject it : r.db.find("ra_bill_items", "bill_id", billId)) {
            if (it.optString("by").equals("sub")) sub += it.optDouble("amount", 0);
            else self += it.optDouble("amount", 0);
        }
        for (JSONObject t : r.db.find("ra_bill_taxes", "bill_id", billId)) {
            tax += (t.optString("field1").charAt(1) == '-' ? -1 : 1) * t.optDouble("field2", 0);
        }
        return new double[]{self, sub, self + sub + tax};
    }

    /** Super admins, and users whose department may approve purchase and contract bills, act on RA bills. */
    private static boolean raAllowed(Req r, JSONObject u) {
        JSONObject rights = r.db.first("page_rights", "department_id", u.optString("department_id"));
        return u.optString("user_type").equalsIgnoreCase("SUPERADMIN") || rights != null && rights.optString("pur_n_contract_appr").equals("1");
    }

    private static JSONObject raBill(Req r) {
        JSONObject b = r.db.first("ra_bills", "bill_id", r.need("bill_id"));
        if (b == null) throw new Fail("RA bill not found");
        return b;
    }

    private static JSONObject raBillDetails(Req r) throws JSONException {
        r.auth();
        JSONObject b = raBill(r);
        JSONArray data = new JSONArray(), last = new JSONArray(), below = new JSONArray();
        for (JSONObject it : r.db.find("ra_bill_items", "bill_id", b.getString("bill_id"))) {
            data.put(new JSONObject().put("cost_ref_no", it.optString("cost_ref_no")).put("cost_package_no", it.optString("cost_package_no"))
                    .put("amount", it.optString("amount")).put("work", it.optString("work"))
                    .put("appr_emp1", b.optString("appr_emp1", "null")).put("appr_emp2", b.optString("appr_emp2", "null"))
                    .put("app_date1", b.optString("app_date1", "null")).put("app_date2", b.optString("app_date2", "null")));
        }
        for (double v : raTotals(r, b.getString("bill_id"))) last.put(new JSONObject().put("field2", Db.money(v)));
        for (JSONObject t : r.db.find("ra_bill_taxes", "bill_id", b.getString("bill_id"))) {
            below.put(new JSONObject().put("field1", t.optString("field1")).put("field2", t.optString("field2")));
        }
        return Db.ok(data.length() + " items").put("data", data).put("data_last", last).put("data_below", below);
    }

    /** status "1" accepts (a super admin, or the second level, makes it approved), "0" rejects. */
    private static JSONObject approveRaBill(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject b = raBill(r);
        if (!b.optString("status").matches("pending|hold")) throw new Fail("RA bill " + b.getString("bill_no") + " is already " + b.getString("status"));
        if (!raAllowed(r, u)) throw new Fail("You can not approve RA bills");
        String level = b.optString("pend_lvl", "1");
        if (r.get("status").equals("1")) {
            b.put("appr_emp" + level, u.optString("employee_name")).put("app_date" + level, Db.now());
            boolean last = u.optString("user_type").equalsIgnoreCase("SUPERADMIN") || level.equals("2");
            b.put("status", last ? "approved" : "pending").put("pend_lvl", last ? level : "2");
            return Db.ok("RA bill " + b.getString("bill_no") + (last ? " approved" : " forwarded to level 2"));
        }
        if (!r.get("status").equals("0")) throw new Fail("Invalid status");
        b.put("status", "rejected").put("rejected_by", u.optString("employee_name"));
        return Db.ok("RA bill " + b.getString("bill_no") + " rejected");
    }

    /** Amounts by sub-project (data_main) and by location (data). */
    private static JSONObject raBillSummary(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray(), dataMain = new JSONArray();
        Map<String, JSONObject> main = new LinkedHashMap<>();
        for (JSONObject it : r.db.find("ra_bill_items", "bill_id", raBill(r).getString("bill_id"))) {
            String id = it.optString("subproject_id");
            if (!main.containsKey(id)) {
                main.put(id, new JSONObject().put("subproject_id", id).put("subproject_name", it.optString("subproject_name")).put("amount", 0.0));
            }
            main.get(id).put("amount", main.get(id).getDouble("amount") + it.optDouble("amount", 0));
            data.put(new JSONObject().put("subproject_id", id).put("location_name", it.optString("location_name"))
                    .put("amount", Db.money(it.optDouble("amount", 0))));
        }
        for (JSONObject m : main.values()) dataMain.put(m.put("amount", Db.money(m.getDouble("amount"))));
        return Db.ok(dataMain.length() + " sub-projects").put("data_main", dataMain).put("data", data);
    }

    // ---- entries: requisitions, vouchers, debit / credit notes

    private static JSONObject json(Req r, String field) {
        try {
            return new JSONObject(r.need(field));
        } catch (JSONException e) {
            throw new Fail("Invalid " + field);
        }
    }

    private static JSONArray jsonArray(Req r, String field) {
        try {
            return new JSONArray(r.need(field));
        } catch (JSONException e) {
            throw new Fail("Invalid " + field);
        }
    }

    /** An account of the caller's company, or res_code 0. */
    private static JSONObject account(Req r, JSONObject u, String accountId) {
        JSONObject a = r.db.first("accounts", "account_id", accountId, "company_id", u.optString("lastcompanyid"));
        if (a == null) throw new Fail("Account not found: " + accountId);
        return a;
    }

    /** "1234.00 Dr" / "1234.00 Cr" of a balance (positive = Dr). */
    private static String drCr(double bal) {
        return Db.money(Math.abs(bal)) + (bal < 0 ? " Cr" : " Dr");
    }

    /** acc_id's balance at the caller's site (opBal) and in the company (opBalall). */
    private static JSONObject closingBalance(Req r) throws JSONException {
        JSONObject u = r.auth();
        String acc = account(r, u, r.need("acc_id")).getString("account_id");
        JSONObject row = new JSONObject().put("opBal", drCr(balance(r, acc, u.optString("lastsiteid"))))
                .put("opBalall", drCr(balance(r, acc, ""))).put("reason", "").put("is_allow", "Y");
        return Db.ok("Closing balance").put("data", new JSONArray().put(row));
    }

    /** The caller's company's divisions under the keys each caller reads. */
    private static JSONObject divisions(Req r, String idKey, String nameKey) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject d : r.db.find("divisions", "company_id", u.optString("lastcompanyid"))) {
            data.put(new JSONObject().put(idKey, d.getString("division_id")).put(nameKey, d.getString("division_name")));
        }
        return Db.ok(data.length() + " divisions").put("data", data);
    }

    /** Open fixed deposits of the caller's company, for a receipt to close. */
    private static JSONObject fdrs(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject f : r.db.find("fdrs", "company_id", u.optString("lastcompanyid"), "status", "open")) {
            data.put(new JSONObject().put("fdr_id", f.getString("fdr_id")).put("fdrno", f.getString("fdrno")));
        }
        return Db.ok(data.length() + " FDRs").put("data", data);
    }

    /** The account's bills with a balance left (record; null when none). */
    private static JSONObject accountBills(Req r) throws JSONException {
        JSONObject u = r.auth();
        String acc = account(r, u, r.need("accid")).getString("account_id");
        JSONArray record = new JSONArray();
        for (JSONObject b : r.db.find("bills", "account_id", acc)) {
            double bal = b.optDouble("billamt", 0) - b.optDouble("adjamt", 0);
            if (bal <= 0 || b.optString("status").equals("rejected")) continue;
            record.put(new JSONObject().put("id", b.getString("id")).put("refno", b.optString("bill_no"))
                    .put("billamt", Db.money(bal)).put("balamt", Db.money(bal)).put("voucherno", b.optString("voucherno")));
        }
        return Db.ok(record.length() + " bills").put("record", record.length() == 0 ? JSONObject.NULL : record);
    }

    /** Allocations to an account's bills (billamtdr / billamtcr): each reduces the bill's balance; at most `limit` in all. */
    private static void settleBills(Req r, String accountId, JSONArray bills, double limit) throws JSONException {
        double total = 0;
        for (int i = 0; bills != null && i < bills.length(); i++) {
            JSONObject a = bills.getJSONObject(i);
            double amt = Math.max(a.optDouble("billamtdr", 0), a.optDouble("billamtcr", 0));
            JSONObject b = r.db.first("bills", "id", a.optString("id"), "account_id", accountId);
            if (b == null) throw new Fail("Bill not found: " + a.optString("refno"));
            if (amt > b.optDouble("billamt", 0) - b.optDouble("adjamt", 0) + 0.005) throw new Fail("Amount is more than the balance of bill " + b.optString("bill_no"));
            total += amt;
        }
        if (total > limit + 0.005) throw new Fail("Bill amounts are more than the account amount");
        for (int i = 0; bills != null && i < bills.length(); i++) {
            JSONObject a = bills.getJSONObject(i);
            JSONObject b = r.db.first("bills", "id", a.optString("id"), "account_id", accountId);
            b.put("adjamt", Db.money(b.optDouble("adjamt", 0) + Math.max(a.optDouble("billamtdr", 0), a.optDouble("billamtcr", 0))));
        }
    }

    private static void post(Req r, JSONObject u, String voucherno, String date, String accountId, double dr, double cr) throws JSONException {
        r.db.add("ledger_entries", "id", new JSONObject().put("account_id", accountId).put("voucherno", voucherno).put("voucherdate", date)
                .put("dramt", Db.money(dr)).put("cramt", Db.money(cr)).put("site_id", u.optString("lastsiteid")));
    }

    /**
     * A new requisition (pay_req_record, pay_req_dt_records, email_sms, po_id, site_id, files
     * file_name[]): pending at level 1. Against a purchase order the party is the order's vendor and
     * the advances may not pass the order amount.
     */
    private static JSONObject addRequisition(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject head = json(r, "pay_req_record");
        JSONArray rows = jsonArray(r, "pay_req_dt_records");
        if (head.optString("paymode").isEmpty()) throw new Fail("Please select Payment Mode");
        JSONObject s = site(r, r.need("site_id"));
        if (!s.optString("company_id").equals(u.optString("lastcompanyid"))) throw new Fail("Site not found");
        String advice = head.optString("advice_by", "0");
        if (!advice.equals("0") && r.db.first("employees", "employee_id", advice) == null) throw new Fail("Advice by: employee not found");
        String division = head.optString("division_id");
        if (!division.isEmpty() && r.db.first("divisions", "division_id", division) == null) throw new Fail("Division not found");
        if (rows.length() == 0) throw new Fail("Please select an item from list");
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            account(r, u, row.optString("accid"));
            if (row.optDouble("amount", 0) <= 0) throw new Fail("Please enter Amount first");
            if (row.optString("description").trim().isEmpty()) throw new Fail("Please enter Description first");
            total += row.getDouble("amount");
        }
        String poId = r.get("po_id").isEmpty() ? "0" : r.get("po_id");
        if (!poId.equals("0")) {
            JSONObject po = r.db.first("purchase_orders", "id", poId);
            if (po == null) throw new Fail("Purchase order not found");
            for (int i = 0; i < rows.length(); i++) {
                if (!rows.getJSONObject(i).optString("accid").equals(po.optString("vendor_id"))) throw new Fail("The advance must be paid to the order's vendor");
            }
            double advanced = 0;
            for (JSONObject pr : r.db.find("payment_requisitions", "po_id", poId)) if (!pr.optString("status").equals("rejected")) advanced += pr.optDouble("req_amt", 0);
            if (advanced + total > po.optDouble("order_amount", 0) + 0.005) {
                throw new Fail("Advance is more than the order balance of Rs. " + Db.money(po.optDouble("order_amount", 0) - advanced));
            }
        }
        JSONObject notify = r.get("email_sms").startsWith("{") ? json(r, "email_sms") : new JSONObject();
        JSONArray files = new JSONArray();
        for (ErpServer.Upload f : r.files("file_name[]")) files.put(r.db.storeFile(f));
        String date = head.optString("req_date").isEmpty() ? Db.day(0) : head.getString("req_date");
        JSONObject pr = r.db.add("payment_requisitions", "pay_req_id", new JSONObject().put("site_id", s.getString("id"))
                .put("employee_id", u.optString("employee_id")).put("req_amt", Db.money(total)).put("app_amt", "0").put("status", "pending")
                .put("pend_lvl", "1").put("pay_req_date", date + " " + Db.now().substring(11)).put("created_by", u.getString("user_id"))
                .put("is_urgent", head.optString("is_urgent", "0")).put("paymode", head.getString("paymode")).put("advice_by", advice)
                .put("division_id", division).put("po_id", poId).put("files", files)
                .put("email_ids", notify.optString("emails_ids")).put("sms_ids", notify.optString("sms_ids")));
        pr.put("pay_req_no", "PR-" + pr.getString("pay_req_id"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            r.db.add("pay_req_details", "pay_req_dt_id", new JSONObject().put("pay_req_id", pr.getString("pay_req_id"))
                    .put("account_id", row.getString("accid")).put("req_amt", Db.money(row.getDouble("amount")))
                    .put("description", row.getString("description")).put("app_amt", "0").put("app_status", "pending"));
        }
        return Db.ok("Payment requisition " + pr.getString("pay_req_no") + " created").put("pay_req_no", pr.getString("pay_req_no"));
    }

    /**
     * A payment (PV) or receipt (RV) voucher: dr_cr_details rows post to the ledger, Dr total ==
     * Cr total; each row's bills are settled; a receipt closes the FDRs in fdr_ids ("[7, 9]").
     */
    private static JSONObject voucher(Req r, String kind) throws JSONException {
        JSONObject u = r.auth();
        JSONArray rows = jsonArray(r, "dr_cr_details");
        if (rows.length() == 0) throw new Fail("Please select atleast one account");
        double dr = 0, cr = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            account(r, u, row.optString("account_id"));
            double d = row.optDouble("dr_amount", 0), c = row.optDouble("cr_amount", 0);
            if (d < 0 || c < 0 || d + c <= 0) throw new Fail("Please enter Debit/Credit amount of " + row.optString("account_name"));
            dr += d;
            cr += c;
        }
        if (Math.abs(dr - cr) > 0.005) throw new Fail("Debit and credit amounts must be same");
        String division = r.get("division");
        if (!division.matches("0?") && r.db.first("divisions", "division_id", division) == null) throw new Fail("Division not found");
        List<JSONObject> fdrs = new ArrayList<>();
        for (String id : r.get("fdr_ids").replaceAll("[\\[\\] ]", "").split(",")) {
            if (id.isEmpty()) continue;
            JSONObject f = r.db.first("fdrs", "fdr_id", id, "status", "open");
            if (f == null) throw new Fail("FDR not found or already closed: " + id);
            fdrs.add(f);
        }
        String date = r.get("cash_date").isEmpty() ? Db.day(0) : r.get("cash_date");
        String no = kind + "-" + r.db.nextId();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            settleBills(r, row.getString("account_id"), row.optJSONArray("bills"), row.optDouble("dr_amount", 0) + row.optDouble("cr_amount", 0));
            post(r, u, no, date, row.getString("account_id"), row.optDouble("dr_amount", 0), row.optDouble("cr_amount", 0));
        }
        JSONArray fdrIds = new JSONArray();
        for (JSONObject f : fdrs) fdrIds.put(f.put("status", "closed").put("closed_by", no).getString("fdr_id"));
        r.db.add("vouchers", "id", new JSONObject().put("voucherno", no).put("voucherdate", date).put("ref_no", r.get("ref_no"))
                .put("pay_mode", r.get("pay_mode")).put("division", division.isEmpty() ? "0" : division).put("remark", r.get("textremarks"))
                .put("amount", Db.money(dr)).put("fdr_ids", fdrIds).put("user_id", u.getString("user_id")));
        return Db.ok((kind.equals("PV") ? "Payment" : "Receipt") + " voucher " + no + " saved");
    }

    /**
     * A debit (DBN: main account Dr, the rows Cr) or credit note (CDN: main account Cr, the rows Dr)
     * of txtamt; the rows add up to it; billdata settles the main account's bills.
     */
    private static JSONObject drCrNote(Req r) throws JSONException {
        JSONObject u = r.auth();
        boolean debit = r.need("vch_type").equals("DBN");
        if (!debit && !r.get("vch_type").equals("CDN")) throw new Fail("Invalid vch_type");
        String main = account(r, u, r.need("mainaccount_id")).getString("account_id");
        double amt = r.get("txtamt").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.get("txtamt")) : 0;
        if (amt <= 0) throw new Fail("Please Enter " + (debit ? "Debit" : "Credit") + " Amount");
        JSONArray rows = jsonArray(r, "crdrdata");
        if (rows.length() == 0) throw new Fail("Please add atleast one account");
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (account(r, u, row.optString("account_id")).getString("account_id").equals(main)) throw new Fail("The note can not go to its own account");
            total += row.optDouble(debit ? "cr_amount" : "dr_amount", 0);
        }
        if (Math.abs(total - amt) > 0.005) throw new Fail("Debit and credit amounts must be same");
        String date = r.get("date").isEmpty() ? Db.day(0) : r.get("date");
        String no = r.get("vch_type") + "-" + r.db.nextId();
        settleBills(r, main, r.get("billdata").startsWith("[") ? jsonArray(r, "billdata") : null, amt);
        post(r, u, no, date, main, debit ? amt : 0, debit ? 0 : amt);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            double v = row.optDouble(debit ? "cr_amount" : "dr_amount", 0);
            post(r, u, no, date, row.getString("account_id"), debit ? 0 : v, debit ? v : 0);
        }
        r.db.add("vouchers", "id", new JSONObject().put("voucherno", no).put("voucherdate", date).put("remark", r.get("textremarks"))
                .put("amount", Db.money(amt)).put("user_id", u.getString("user_id")));
        return Db.ok((debit ? "Debit" : "Credit") + " note " + no + " saved").put("Vch No.", no);
    }
}
