package erpserver;

import erpserver.ErpServer.Fail;
import erpserver.ErpServer.Req;
import erpserver.ErpServer.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The purchase module's endpoints; its records come from seed.json and seed-purchase.json.
 *
 * Material requests, indents and purchase orders carry status pending/approved/rejected and pend_lvl
 * (the approval level they wait at). The levels of a kind are those with approval_heads of its
 * approval_type on the record's site (site "0" serves all); a SUPERADMIN may act at any level.
 * Items of a material request or indent are decided one by one (sanction_status PENDING / APPROVED /
 * REJECTED); when none is left pending, approved items go on to the next level, or the record is
 * settled at the last one.
 */
final class PurchaseHandlers {
    static final String MR = "Material Request Approval", INDENT = "Purchase Indent Approval", PO = "Purchase Order Approval";

    private PurchaseHandlers() {
    }

    static void register(ErpServer s) {
        s.on("mat_req_pend", r -> mrList(r, false));
        s.on("my_mat_req_pend", r -> mrList(r, true));
        s.on("mat_req_pend_det", PurchaseHandlers::mrDetail);
        s.on("my_mat_req_pend_det", PurchaseHandlers::mrDetail);
        s.on("mat_req_pend_2_approve", r -> decide(r, "material_requests", "mat_req_detail_id", MR));
        s.on("store_mat_request", PurchaseHandlers::storeMr);
        s.on("mat_req_pend_det_indent", PurchaseHandlers::mrItemsForIndent);
        s.on("mat_to_indent", PurchaseHandlers::mrToIndent);
        s.on("indent_pend", PurchaseHandlers::indentList);
        s.on("indent_pend_det", PurchaseHandlers::indentDetail);
        s.on("indent_req_pend_2_approve", r -> decide(r, "indents", "indent_detail_id", INDENT));
        s.on("indent_for_po_list", PurchaseHandlers::indentItemsForPo);
        s.on("indent_to_po", PurchaseHandlers::indentToPo);
        s.on("po_pend", PurchaseHandlers::poList);
        s.on("po_pend_list", PurchaseHandlers::poList);
        s.on("po_pend_d", PurchaseHandlers::poDetail);
        s.on("po_pend_2_approve", PurchaseHandlers::poDecide);
        s.on("quotation_details_for_po", PurchaseHandlers::quotationForPo);
        s.on("quotation_list", PurchaseHandlers::quotationList);
        s.on("quotation_list_view.php", PurchaseHandlers::quotationPdf);
        s.on("purchase_enquiry_list", PurchaseHandlers::enquiryList);
        s.on("work_order", PurchaseHandlers::workOrders);
        s.on("work_order_pend_2_appr", PurchaseHandlers::workOrderDecide);
        s.on("spt_get_sms_emp_list", PurchaseHandlers::smsEmployees);
        s.on("extension_check", r -> {
            r.auth();
            return Db.ok("Allowed extensions").put("extension", new JSONArray().put(r.db.settings.getString("upload_extensions")));
        });
        s.on("app_fill_item_group", r -> idNames(r, r.db.all("item_groups"), "id", "name", "id", "name"));
        s.on("app_fill_item", r -> idNames(r, items(r), "id", "name", "id", "name"));
        s.on("app_fill_item_info", PurchaseHandlers::itemInfo);
        // app_fill_spinner&for=X lists the spinner_values records of "for" X (any module may add its own);
        // for=Designation lists the designations of department_id, under their own keys.
        s.on("app_fill_spinner", r -> r.need("for").equals("Designation")
                ? idNames(r, r.db.find("designations", "department_id", r.need("department_id")), "designation_id", "designation_name", "designation_id", "designation_name")
                : idNames(r, r.db.find("spinner_values", "for", r.need("for")), "id", "name", "id", "name"));
        s.on("get_delivery_location", r -> idNames(r, r.db.find("spinner_values", "for", "Location"), "id", "name", "location_id", "location_name"));
        s.on("spt_get_acc_by_site", r -> idNames(r, suppliers(r), "account_id", "account_name", "account_id", "account_name"));
        s.on("cash_payment_list", r -> r.get("mode").equalsIgnoreCase("TAX")
                ? idNames(r, r.db.all("taxes"), "tax_id", "tax_name", "tax_id", "tax_name")
                : idNames(r, r.db.find("accounts", "type", r.need("mode")), "account_id", "account_name", "account_id", "account_name"));
        s.on("get_address_from_site", r -> address(r, r.db.first("site_addresses", "site_id", r.need("site_id"))));
        s.on("get_location_add", r -> address(r, r.db.first("spinner_values", "for", "Location", "id", r.need("location_id"))));
        s.on("get_po_turms", PurchaseHandlers::poTerms);
    }

    // ---- approval levels

    private static int levels(Req r, String type, String site) {
        int n = 1;
        for (JSONObject h : r.db.find("approval_heads", "approval_type", type)) {
            if (h.optString("site_id").equals("0") || h.optString("site_id").equals(site)) n = Math.max(n, h.optString("level").charAt(3) - '0');
        }
        return n;
    }

    /** "1" when the user may decide at the record's level: a SUPERADMIN, or a head of that level. */
    private static String allow(Req r, JSONObject u, String type, JSONObject rec) {
        if (u.optString("user_type").equalsIgnoreCase("SUPERADMIN")) return "1";
        for (JSONObject h : r.db.find("approval_heads", "approval_type", type, "level", "lev" + rec.optString("pend_lvl", "1"),
                "employee_id", u.optString("employee_id"))) {
            if (h.optString("site_id").equals("0") || h.optString("site_id").equals(rec.optString("site_id"))) return "1";
        }
        return "0";
    }

    /** Status, level, pend1..3 (the levels still to pass: their approvers are asked by level) and user_allow. */
    private static JSONObject levelFields(Req r, JSONObject u, String type, JSONObject rec, JSONObject out) throws JSONException {
        int lvl = Integer.parseInt(rec.optString("pend_lvl", "1")), max = levels(r, type, rec.optString("site_id"));
        boolean pending = rec.optString("status").equals("pending");
        for (int i = 1; i <= 3; i++) out.put("pend" + i, pending && i >= lvl && i <= max ? "Level " + i : JSONObject.NULL);
        return out.put("sanction_status", rec.optString("status")).put("pend_lvl", String.valueOf(lvl)).put("user_allow", allow(r, u, type, rec));
    }

    /** One level's decision made: an approved record goes to the next level, or is settled at the last one. */
    private static void passLevel(Req r, String type, JSONObject rec, boolean approved) throws JSONException {
        int lvl = Integer.parseInt(rec.optString("pend_lvl", "1"));
        if (approved && lvl < levels(r, type, rec.optString("site_id"))) {
            rec.put("pend_lvl", String.valueOf(lvl + 1));
        } else {
            rec.put("status", approved ? "approved" : "rejected").put("pend_lvl", String.valueOf(lvl + 1));
        }
    }

    private static JSONArray items(JSONObject rec) {
        JSONArray a = rec.optJSONArray("items");
        return a == null ? new JSONArray() : a;
    }

    /**
     * detail_records {"record":[rows]}: each row names its record (record id key) and item (idKey), with
     * status "1" approve / "2" reject / "0" leave, sanction_qty and remark. employee_ids are told.
     */
    private static JSONObject decide(Req r, String coll, String idKey, String type) throws JSONException {
        JSONObject u = r.auth();
        JSONArray rows = new JSONObject(r.need("detail_records")).getJSONArray("record");
        String recKey = coll.equals("indents") ? "indent_id" : "mat_req_id";
        List<JSONObject> touched = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject rec = r.db.first(coll, "id", row.optString(recKey));
            if (rec == null) throw new Fail("Record not found");
            if (!rec.optString("status").equals("pending") || allow(r, u, type, rec).equals("0")) {
                throw new Fail("You are not allowed to approve this at level " + rec.optString("pend_lvl"));
            }
            JSONObject item = null;
            for (int j = 0; j < items(rec).length(); j++) {
                if (items(rec).getJSONObject(j).optString(idKey).equals(row.optString(idKey))) item = items(rec).getJSONObject(j);
            }
            if (item == null) throw new Fail("Item not found");
            String status = row.optString("status", "0");
            if (status.equals("1") || status.equals("2")) {
                String qtyKey = coll.equals("indents") ? "indent_qty" : "mat_req_qty";
                String qty = row.optString("sanction_qty", item.optString("sanction_qty", item.optString(qtyKey)));
                if (status.equals("1") && Double.parseDouble(qty) > item.getDouble(qtyKey)) throw new Fail("Sanction qty is more than requested");
                item.put("sanction_status", status.equals("1") ? "APPROVED" : "REJECTED").put("sanction_qty", num(parse(qty)))
                        .put("remark", row.optString("remark")).put("decided_by", u.getString("user_id")).put("decided_on", Db.now());
            }
            if (!touched.contains(rec)) touched.add(rec);
        }
        if (touched.isEmpty()) throw new Fail("Nothing selected");
        for (JSONObject rec : touched) {
            boolean open = false, approved = false;
            for (int j = 0; j < items(rec).length(); j++) {
                String s = items(rec).getJSONObject(j).getString("sanction_status");
                open |= s.equals("PENDING");
                approved |= s.equals("APPROVED");
            }
            if (open) continue;
            passLevel(r, type, rec, approved);
            if (rec.getString("status").equals("pending")) {
                for (int j = 0; j < items(rec).length(); j++) {
                    JSONObject it = items(rec).getJSONObject(j);
                    if (it.getString("sanction_status").equals("APPROVED")) it.put("sanction_status", "PENDING");
                }
            }
        }
        tell(r, u, "Approval", touched.size() + " record(s) decided by " + u.optString("employee_name"));
        return Db.ok("Record updated successfully");
    }

    /** Notifies the users of employee_ids (comma ids; "0", "null" or empty: nobody). */
    private static void tell(Req r, JSONObject u, String title, String message) throws JSONException {
        for (String id : r.get("employee_ids").split(",")) {
            JSONObject e = r.db.first("employees", "employee_id", id.trim());
            if (e == null || e.optString("user_id").isEmpty()) continue;
            r.db.add("notifications", "id", new JSONObject().put("user_id", e.getString("user_id")).put("senddate", Db.now())
                    .put("title", title).put("message", message).put("color", "#1565c0"));
        }
    }

    // ---- filters: a date range on the record's date, kept in filter_record

    private static JSONArray filter(Req r) throws JSONException {
        if (r.get("filter_record").startsWith("[")) return new JSONArray(r.get("filter_record"));
        return new JSONArray().put(new JSONObject().put("control", "date").put("control_name", "date").put("group_name", "Date")
                .put("title", "From").put("default", "").put("isjson", new JSONObject().put("title", "To").put("default", "")));
    }

    private static boolean inRange(JSONArray filter, String date) throws JSONException {
        for (int i = 0; i < filter.length(); i++) {
            JSONObject c = filter.getJSONObject(i);
            if (!c.optString("control_name").equals("date")) continue;
            String d = date.length() > 10 ? date.substring(0, 10) : date, from = c.optString("default"),
                    to = c.optJSONObject("isjson") == null ? "" : c.getJSONObject("isjson").optString("default");
            if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) return false;
        }
        return true;
    }

    /** Records of the site (site_id empty or "0": all) in the filter's range, newest first. */
    private static List<JSONObject> listed(Req r, String coll, String dateKey, JSONArray filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String site = r.get("site_id");
        for (JSONObject rec : r.db.all(coll)) {
            if (!site.isEmpty() && !site.equals("0") && !rec.optString("site_id").equals(site)) continue;
            if (inRange(filter, rec.optString(dateKey, Db.now()))) out.add(rec);
        }
        Collections.reverse(out);
        return out;
    }

    private static JSONObject count(List<JSONObject> recs) throws JSONException {
        int n = 0;
        for (JSONObject o : recs) if (o.optString("status").equals("pending")) n++;
        return Db.ok(n + " pending").put("rowscnt", String.valueOf(n));
    }

    private static String name(Req r, String coll, String key, String id, String field) {
        JSONObject o = r.db.first(coll, key, id);
        return o == null ? "" : o.optString(field);
    }

    private static double qty(JSONArray items, String key) throws JSONException {
        double q = 0;
        for (int i = 0; i < items.length(); i++) q += items.getJSONObject(i).optDouble(key, 0);
        return q;
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- material requests

    /** Pending requests of the site (mine: every request I raised); getcnt=1 answers the count alone. */
    private static JSONObject mrList(Req r, boolean mine) throws JSONException {
        JSONObject u = r.auth();
        JSONArray filter = filter(r), data = new JSONArray();
        if (r.get("getcnt").equals("1")) return count(r.db.all("material_requests"));
        for (JSONObject m : listed(r, "material_requests", "mat_req_date", filter)) {
            if (mine ? !m.optString("user_id").equals(u.getString("user_id")) : !m.optString("status").equals("pending")) continue;
            int open = 0;
            for (int i = 0; i < items(m).length(); i++) if (items(m).getJSONObject(i).optString("sanction_status").equals("PENDING")) open++;
            data.put(levelFields(r, u, MR, m, new JSONObject().put("mat_req_id", m.getString("id"))
                    .put("mat_req_no", m.optString("mat_req_no", "MR")).put("mat_req_sno", m.optString("mat_req_sno", m.getString("id")))
                    .put("mat_req_date", m.optString("mat_req_date", Db.now())).put("site_id", m.optString("site_id"))
                    .put("site_name", name(r, "sites", "id", m.optString("site_id"), "name"))
                    .put("employee_name", name(r, "employees", "employee_id", m.optString("employee_id"), "employee_name"))
                    .put("item", String.valueOf(open)).put("request_type", m.optString("request_type", "medium"))
                    .put("item_qty", num(qty(items(m), "mat_req_qty")))));
        }
        return Db.ok(data.length() + " material requests").put("data", data).put("filter_record", filter);
    }

    private static JSONObject mrDetail(Req r) throws JSONException {
        r.auth();
        JSONObject m = r.db.first("material_requests", "id", r.need("mat_req_id"));
        if (m == null) throw new Fail("Material request not found");
        JSONArray data = new JSONArray();
        for (int i = 0; i < items(m).length(); i++) {
            JSONObject it = items(m).getJSONObject(i);
            JSONObject row = new JSONObject().put("mat_req_id", m.getString("id")).put("mat_req_no", m.optString("mat_req_no"))
                    .put("mat_req_sno", m.optString("mat_req_sno")).put("pend_lvl", m.optString("pend_lvl", "1"))
                    .put("filename", m.optString("filename")).put("company_stock", num(stock(r, it.optString("item_id"), null)))
                    .put("stock_site", num(stock(r, it.optString("item_id"), m.optString("site_id"))))
                    .put("short_name", name(r, "units", "munit_id", it.optString("munit_id"), "munit_name"));
            for (String k : new String[]{"mat_req_detail_id", "item_id", "item_name", "item_group_name", "mat_req_qty", "sanction_status",
                    "sanction_qty", "technical_description", "warranty_description", "other_description"}) {
                row.put(k, it.optString(k));
            }
            data.put(row);
        }
        return Db.ok(data.length() + " items").put("data", data);
    }

    private static double stock(Req r, String itemId, String siteId) {
        double q = 0;
        for (JSONObject s : r.db.find("stock", "item_id", itemId)) if (siteId == null || s.optString("site_id").equals(siteId)) q += s.optDouble("qty", 0);
        return q;
    }

    private static JSONArray textArray(String s) throws JSONException {
        return s.trim().startsWith("[") ? new JSONArray(s) : new JSONArray();
    }

    private static JSONArray storeFiles(Req r, String key) {
        JSONArray names = new JSONArray();
        for (Upload f : r.files(key)) names.put(r.db.storeFile(f));
        return names;
    }

    /** Multipart: site_id, request_type, mat_req_date, item_details (array text), email_sms, file_name files. */
    private static JSONObject storeMr(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray lines = textArray(r.need("item_details")), items = new JSONArray();
        if (lines.length() == 0) throw new Fail("Add at least one item");
        String site = r.need("site_id");
        if (r.db.first("sites", "id", site) == null) throw new Fail("Unknown site");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i), item = r.db.first("items", "id", l.optString("item_id"));
            if (item == null) throw new Fail("Unknown item " + l.optString("item_name"));
            if (!(l.optDouble("mat_req_qty", 0) > 0)) throw new Fail("Enter quantity of " + item.getString("name"));
            items.put(new JSONObject().put("mat_req_detail_id", r.db.nextId()).put("item_id", item.getString("id"))
                    .put("item_name", item.getString("name")).put("item_group_name", name(r, "item_groups", "id", item.getString("group_id"), "name"))
                    .put("mat_req_qty", l.getString("mat_req_qty")).put("munit_id", l.optString("unit_id_s", item.optString("munit_id")))
                    .put("sanction_status", "PENDING").put("sanction_qty", l.getString("mat_req_qty"))
                    .put("technical_description", l.optString("technical_description")).put("warranty_description", l.optString("warranty_description"))
                    .put("other_description", l.optString("other_description")));
        }
        JSONArray files = storeFiles(r, "file_name");
        String date = r.get("mat_req_date").matches("\\d{4}-\\d\\d-\\d\\d") ? r.get("mat_req_date") : Db.day(0);
        JSONObject m = r.db.add("material_requests", "id", new JSONObject().put("mat_req_no", "MR")
                .put("mat_req_date", date + Db.now().substring(10)).put("site_id", site).put("employee_id", u.optString("employee_id"))
                .put("user_id", u.getString("user_id")).put("request_type", r.get("request_type").isEmpty() ? "medium" : r.get("request_type"))
                .put("status", "pending").put("pend_lvl", "1").put("filename", files.length() == 0 ? "" : files.getString(0))
                .put("files", files).put("email_sms", r.get("email_sms")).put("items", items));
        m.put("mat_req_sno", m.getString("id"));
        return Db.ok("Saved Successfully").put("Vno", "MR-" + m.getString("mat_req_sno"));
    }

    /** Approved request items of the site not yet in an indent. */
    private static JSONObject mrItemsForIndent(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject m : r.db.find("material_requests", "status", "approved")) {
            if (!r.get("site_id").isEmpty() && !m.optString("site_id").equals(r.get("site_id"))) continue;
            for (int i = 0; i < items(m).length(); i++) {
                JSONObject it = items(m).getJSONObject(i);
                if (!it.optString("sanction_status").equals("APPROVED") || it.has("indent_id")) continue;
                data.put(new JSONObject().put("mat_req_id", m.getString("id")).put("mat_req_detail_id", it.getString("mat_req_detail_id"))
                        .put("mat_req_no", m.optString("mat_req_no")).put("mat_req_sno", m.optString("mat_req_sno"))
                        .put("item_id", it.optString("item_id")).put("item_name", it.optString("item_name"))
                        .put("mat_req_qty", it.optString("mat_req_qty")).put("sanction_qty", it.optString("sanction_qty"))
                        .put("unit1", name(r, "units", "munit_id", it.optString("munit_id"), "munit_name")).put("site_id", m.optString("site_id")));
            }
        }
        return Db.ok(data.length() + " items").put("data", data);
    }

    /** Multipart: indent_items (checked request items), site_id, location_id, indent_for, remark, file_name files. */
    private static JSONObject mrToIndent(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray rows = textArray(r.need("indent_items")), items = new JSONArray();
        if (rows.length() == 0) throw new Fail("Select at least one item");
        List<JSONObject> taken = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i), m = r.db.first("material_requests", "id", row.optString("mat_req_id")), it = null;
            for (int j = 0; m != null && j < items(m).length(); j++) {
                if (items(m).getJSONObject(j).optString("mat_req_detail_id").equals(row.optString("mat_req_detail_id"))) it = items(m).getJSONObject(j);
            }
            if (it == null || !it.optString("sanction_status").equals("APPROVED") || it.has("indent_id")) throw new Fail("Item not available for indent");
            String q = row.optString("sanction_qty_changed", row.optString("sanction_qty"));
            if (!(Double.parseDouble(q) > 0) || Double.parseDouble(q) > it.getDouble("sanction_qty")) throw new Fail("Invalid quantity of " + it.optString("item_name"));
            JSONObject item = r.db.first("items", "id", it.optString("item_id"));
            items.put(new JSONObject().put("indent_detail_id", r.db.nextId()).put("mat_req_id", m.getString("id"))
                    .put("mat_req_detail_id", it.getString("mat_req_detail_id")).put("item_id", it.optString("item_id"))
                    .put("item_name", it.optString("item_name")).put("item_group_name", it.optString("item_group_name"))
                    .put("indent_qty", num(parse(q))).put("munit_id", item == null ? "" : item.optString("munit_id")).put("sanction_status", "PENDING")
                    .put("sanction_qty", num(parse(q))).put("technical_description", it.optString("technical_description"))
                    .put("warranty_description", it.optString("warranty_description")).put("other_description", it.optString("other_description")));
            taken.add(it);
        }
        JSONObject ind = r.db.add("indents", "id", new JSONObject().put("indent_no", "IND").put("indent_date", Db.now())
                .put("site_id", r.get("site_id").isEmpty() ? u.optString("lastsiteid") : r.get("site_id"))
                .put("location_id", r.get("location_id").isEmpty() ? "0" : r.get("location_id")).put("indent_for", r.get("indent_for"))
                .put("remark", r.get("remark")).put("employee_id", u.optString("employee_id")).put("user_id", u.getString("user_id"))
                .put("status", "pending").put("pend_lvl", "1").put("files", storeFiles(r, "file_name")).put("items", items));
        for (JSONObject it : taken) it.put("indent_id", ind.getString("id"));
        ind.put("indent_sno", ind.getString("id"));
        return Db.ok("Saved Successfully").put("Vno", "IND-" + ind.getString("id"));
    }

    // ---- indents

    private static JSONObject indentList(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (r.get("getcnt").equals("1")) return count(r.db.all("indents"));
        JSONArray filter = filter(r), data = new JSONArray();
        for (JSONObject d : listed(r, "indents", "indent_date", filter)) {
            if (!d.optString("status").equals("pending")) continue;
            int open = 0;
            for (int i = 0; i < items(d).length(); i++) if (items(d).getJSONObject(i).optString("sanction_status").equals("PENDING")) open++;
            data.put(levelFields(r, u, INDENT, d, new JSONObject().put("indent_id", d.getString("id")).put("indent_no", d.optString("indent_no"))
                    .put("indent_sno", d.optString("indent_sno")).put("indent_date", d.optString("indent_date")).put("site_id", d.optString("site_id"))
                    .put("employee_name", name(r, "employees", "employee_id", d.optString("employee_id"), "employee_name"))
                    .put("location_name", name(r, "spinner_values", "id", d.optString("location_id"), "name"))
                    .put("indent_qty", num(qty(items(d), "indent_qty"))).put("item", String.valueOf(open))));
        }
        return Db.ok(data.length() + " indents").put("data", data).put("filter_record", filter);
    }

    private static JSONObject indentDetail(Req r) throws JSONException {
        r.auth();
        JSONObject d = r.db.first("indents", "id", r.need("indent_id"));
        if (d == null) throw new Fail("Indent not found");
        JSONArray data = new JSONArray();
        for (int i = 0; i < items(d).length(); i++) {
            JSONObject it = items(d).getJSONObject(i);
            JSONObject row = new JSONObject().put("indent_id", d.getString("id")).put("pend_lvl", d.optString("pend_lvl"))
                    .put("site_id", d.optString("site_id")).put("munit_name", name(r, "units", "munit_id", it.optString("munit_id"), "munit_name"));
            for (String k : new String[]{"indent_detail_id", "item_name", "indent_qty", "sanction_status", "sanction_qty",
                    "technical_description", "warranty_description", "other_description"}) {
                row.put(k, it.optString(k));
            }
            data.put(row);
        }
        return Db.ok(data.length() + " items").put("data", data);
    }

    /** Approved indent items with quantity still to order. */
    private static JSONObject indentItemsForPo(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject d : r.db.find("indents", "status", "approved")) {
            for (int i = 0; i < items(d).length(); i++) {
                JSONObject it = items(d).getJSONObject(i), item = r.db.first("items", "id", it.optString("item_id"));
                double left = it.optDouble("sanction_qty", 0) - it.optDouble("ordered_qty", 0);
                if (!it.optString("sanction_status").equals("APPROVED") || left <= 0 || item == null) continue;
                data.put(new JSONObject().put("itemid", item.getString("id")).put("item_name", item.getString("name"))
                        .put("item_group_name", name(r, "item_groups", "id", item.getString("group_id"), "name")).put("rec_qty", num(left))
                        .put("rec_wt", num(left)).put("unit_rate", item.optString("rate", "0")).put("rec_wt_unit_id", item.optString("munit_id"))
                        .put("rec_qty_unit_id", item.optString("munit_id")).put("unit_name", name(r, "units", "munit_id", item.optString("munit_id"), "munit_name"))
                        .put("indent_detail_id", it.getString("indent_detail_id")).put("indent_date", d.optString("indent_date"))
                        .put("indent_no", d.optString("indent_no")).put("indent_sno", d.optString("indent_sno"))
                        .put("technical_description", it.optString("technical_description"))
                        .put("warranty_description", it.optString("warranty_description")).put("other_description", it.optString("other_description")));
            }
        }
        if (data.length() == 0) throw new Fail("No approved indent items to order");
        return Db.ok(data.length() + " items").put("data", data);
    }

    private static JSONObject indentItem(Req r, String detailId) throws JSONException {
        for (JSONObject d : r.db.all("indents")) {
            for (int i = 0; i < items(d).length(); i++) if (items(d).getJSONObject(i).optString("indent_detail_id").equals(detailId)) return items(d).getJSONObject(i);
        }
        return null;
    }

    // ---- purchase orders

    /** Multipart: the grninfo fields (vendor, dates, location, charges), item_details lines, terms_details, file_name files. */
    private static JSONObject indentToPo(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject vendor = null;
        for (JSONObject a : suppliers(r)) if (a.getString("account_id").equals(r.need("vendor_id"))) vendor = a;
        if (vendor == null) throw new Fail("Select vendor");
        JSONArray lines = textArray(r.need("item_details")), items = new JSONArray();
        if (lines.length() == 0) throw new Fail("Add at least one item");
        double total = 0, tax = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i), item = r.db.first("items", "id", l.optString("itemid"));
            if (item == null) throw new Fail("Unknown item " + l.optString("item_name"));
            double q = l.optDouble("rec_qty", 0), rate = l.optDouble("unit_rate", 0), disc = l.optDouble("dis_amount", 0),
                    taxPer = l.optDouble("tax_per", 0);
            if (!(q > 0)) throw new Fail("Enter quantity of " + item.getString("name"));
            JSONObject ind = l.optString("indent_detail_id", "0").equals("0") ? null : indentItem(r, l.getString("indent_detail_id"));
            if (ind != null && q > ind.optDouble("sanction_qty", 0) - ind.optDouble("ordered_qty", 0)) throw new Fail("Qty of " + item.getString("name") + " is more than indented");
            if (ind != null) ind.put("ordered_qty", num(ind.optDouble("ordered_qty", 0) + q));
            double net = q * rate - disc, t = net * taxPer / 100;
            total += net + t;
            tax += t;
            items.put(new JSONObject().put("item_id", item.getString("id")).put("item_name", item.getString("name")).put("po_qty", num(q))
                    .put("munit_id", item.optString("munit_id")).put("unit_rate", Db.money(rate)).put("disc_amount", Db.money(disc))
                    .put("item_amount", Db.money(net)).put("tax_rate", num(taxPer)).put("tax_amount", Db.money(t)).put("total_amount", Db.money(net + t))
                    .put("indent_detail_id", l.optString("indent_detail_id", "0")).put("technical_description", l.optString("technical_description"))
                    .put("warranty_description", l.optString("warranty_description")).put("other_description", l.optString("other_description")));
        }
        double freight = parse(r.get("freight_amount"));
        String site = r.db.first("sites", "id", r.get("site_id_billing")) != null ? r.get("site_id_billing") : u.optString("lastsiteid");
        JSONArray files = storeFiles(r, "file_name");
        JSONObject po = r.db.add("purchase_orders", "id", new JSONObject().put("po_no", "PO")
                .put("po_date", (r.get("po_date").matches("\\d{4}-\\d\\d-\\d\\d") ? r.get("po_date") : Db.day(0)) + Db.now().substring(10))
                .put("vendor_id", vendor.getString("account_id")).put("site_id", site).put("user_id", u.getString("user_id"))
                .put("delivery_location_id", r.get("delivary_location_id")).put("validto_date", r.get("validto_date"))
                .put("payment_days", r.get("payment_days")).put("reference", r.get("reference")).put("freight_amount", Db.money(freight))
                .put("gst_amount", Db.money(tax)).put("order_amount", Db.money(total + freight)).put("quotation_id", "0")
                .put("status", "pending").put("pend_lvl", "1").put("items", items).put("terms", textArray(r.get("terms_details")))
                .put("files", files).put("filename", files.length() == 0 ? "" : "upload_vchrdoc/" + files.getString(0)));
        po.put("po_sno", po.getString("id"));
        return Db.ok("Purchase order PO-" + po.getString("id") + " saved").put("Vno", "PO-" + po.getString("id"));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject poList(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (r.get("getcnt").equals("1")) return count(r.db.all("purchase_orders"));
        JSONArray filter = filter(r), data = new JSONArray();
        for (JSONObject p : listed(r, "purchase_orders", "po_date", filter)) {
            if (!p.optString("status").equals("pending")) continue;
            JSONObject creator = r.db.first("users", "user_id", p.optString("user_id"));
            data.put(levelFields(r, u, PO, p, new JSONObject().put("pur_order_id", p.getString("id")).put("po_no", p.optString("po_no", "PO"))
                    .put("po_sno", p.optString("po_sno", p.getString("id"))).put("po_date", p.optString("po_date", Db.now()))
                    .put("vendor_id", p.optString("vendor_id")).put("account_name", name(r, "accounts", "account_id", p.optString("vendor_id"), "account_name"))
                    .put("user_name", creator == null ? "" : creator.optString("username")).put("site_id", p.optString("site_id"))
                    .put("site_name", name(r, "sites", "id", p.optString("site_id"), "name"))
                    .put("add_emp_name", creator == null ? "" : creator.optString("employee_name")).put("po_qty", num(qty(items(p), "po_qty")))
                    .put("gst_amount", p.optString("gst_amount", "0.00")).put("freight_amount", p.optString("freight_amount", "0.00"))
                    .put("Quotid", p.optString("quotation_id", "0")).put("order_amount", p.optString("order_amount", "0.00")))
                    .put("status", p.optString("status")));
        }
        return Db.ok(data.length() + " purchase orders").put("data", data).put("filter_record", filter);
    }

    /** The order's lines, stock, approvals and a PDF of it (pdf_link, relative to main_url). */
    private static JSONObject poDetail(Req r) throws JSONException {
        r.auth();
        JSONObject p = r.db.first("purchase_orders", "id", r.need("pur_order_id"));
        if (p == null) throw new Fail("Purchase order not found");
        String vendor = name(r, "accounts", "account_id", p.optString("vendor_id"), "account_name");
        List<String> text = new ArrayList<>();
        text.add("Purchase Order " + p.optString("po_no", "PO") + "/" + p.optString("po_sno", p.getString("id")) + "  " + p.optString("po_date"));
        text.add("Vendor: " + vendor + "   Site: " + name(r, "sites", "id", p.optString("site_id"), "name"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < items(p).length(); i++) {
            JSONObject it = items(p).getJSONObject(i), row = new JSONObject(it.toString());
            String unit = name(r, "units", "munit_id", it.optString("munit_id"), "munit_name");
            data.put(row.put("munit_name", unit).put("old_rate", it.optString("unit_rate")).put("tax_amount_excise", "0.00")
                    .put("stock", num(stock(r, it.optString("item_id"), null))).put("stock_site", num(stock(r, it.optString("item_id"), p.optString("site_id"))))
                    .put("filename", i == 0 ? p.optString("filename") : ""));
            text.add(it.optString("item_name") + "  " + it.optString("po_qty") + " " + unit + " x " + it.optString("unit_rate") + " = " + it.optString("total_amount"));
        }
        text.add("Freight: " + p.optString("freight_amount", "0.00") + "   Total: " + p.optString("order_amount", "0.00"));
        String pdf = "po_" + p.getString("id") + ".pdf";
        r.db.files.put(pdf, pdf(text));
        JSONObject out = Db.ok(data.length() + " items").put("pdf_link", "upload_vchrdoc/" + pdf).put("data", data);
        for (int l = 1; l <= 2; l++) {
            JSONObject by = r.db.first("users", "user_id", p.optString("approve_by" + l, "-"));
            out.put("approve_by" + l, by == null ? "null" : by.optString("employee_name")).put("approve_date" + l, p.optString("approve_date" + l, "null"))
                    .put("remark" + l, p.optString("remark" + l, "null"));
        }
        return out;
    }

    /** status "1" approves; "2" (list) or "0" (detail) rejects. */
    private static JSONObject poDecide(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject p = r.db.first("purchase_orders", "id", r.need("pur_order_id"));
        if (p == null) throw new Fail("Purchase order not found");
        if (!p.optString("status").equals("pending") || allow(r, u, PO, p).equals("0")) throw new Fail("You are not allowed to approve this order");
        String status = r.need("status");
        if (!status.matches("[012]")) throw new Fail("Invalid status");
        int lvl = Integer.parseInt(p.optString("pend_lvl", "1"));
        if (lvl <= 2) p.put("approve_by" + lvl, u.getString("user_id")).put("approve_date" + lvl, Db.now()).put("remark" + lvl, r.get("remark"));
        passLevel(r, PO, p, status.equals("1"));
        tell(r, u, "Purchase order", "PO " + p.optString("po_sno", p.getString("id")) + " " + (status.equals("1") ? "approved" : "rejected"));
        return Db.ok(status.equals("1") ? "Purchase order approved" : "Purchase order rejected");
    }

    // ---- quotations, enquiries

    private static JSONObject quotationRow(Req r, JSONObject q) throws JSONException {
        String vendor = q.optString("account_id").isEmpty() ? null : name(r, "accounts", "account_id", q.getString("account_id"), "account_name");
        JSONObject po = r.db.first("purchase_orders", "quotation_id", q.getString("id"));
        return new JSONObject().put("quotation_id", q.getString("id")).put("quotation_no", q.optString("quotation_no"))
                .put("quotation_sno", q.optString("quotation_sno")).put("quotation_date", q.optString("quotation_date"))
                .put("account_name", vendor == null ? JSONObject.NULL : vendor).put("PO_ID", po == null ? "0" : po.getString("id"))
                .put("po_no", po == null ? "" : po.optString("po_no", "PO") + "/" + po.optString("po_sno"));
    }

    private static JSONObject quotationForPo(Req r) throws JSONException {
        r.auth();
        JSONObject q = r.db.first("quotations", "id", r.need("quotation_id"));
        if (q == null) throw new Fail("Quotation not found");
        JSONArray lines = new JSONArray();
        double total = 0;
        for (int i = 0; i < items(q).length(); i++) {
            JSONObject it = items(q).getJSONObject(i);
            double amount = it.optDouble("qty", 0) * it.optDouble("unit_rate", 0), disc = amount * it.optDouble("disc_rate", 0) / 100,
                    tax = (amount - disc) * it.optDouble("tax_rate", 0) / 100;
            total += amount - disc + tax;
            lines.put(new JSONObject(it.toString()).put("item_amount", Db.money(amount - disc + tax)).put("disc_amount", Db.money(disc))
                    .put("disc_calby", "%").put("tax_amount", Db.money(tax)).put("munit_name", name(r, "units", "munit_id", it.optString("munit_id"), "munit_name")));
        }
        return Db.ok("Quotation").put("records", new JSONArray().put(quotationRow(r, q).put("totalamt", Db.money(total)).put("quotation_detail", lines)));
    }

    private static JSONObject quotationList(Req r) throws JSONException {
        r.auth();
        JSONArray filter = filter(r), records = new JSONArray();
        for (JSONObject q : listed(r, "quotations", "quotation_date", filter)) records.put(quotationRow(r, q));
        return Db.ok(records.length() + " quotations").put("records", records).put("filter_record", filter);
    }

    /** data: the quotation's PDF, relative to main_url. */
    private static JSONObject quotationPdf(Req r) throws JSONException {
        r.auth();
        JSONObject q = r.db.first("quotations", "id", r.need("quotation_id"));
        if (q == null) throw new Fail("Quotation not found");
        JSONObject full = quotationForPo(r).getJSONArray("records").getJSONObject(0);
        List<String> text = new ArrayList<>();
        text.add("Quotation " + full.getString("quotation_no") + "-" + full.getString("quotation_sno") + "  " + full.getString("quotation_date"));
        text.add("Vendor: " + full.optString("account_name", "Vendor Not Selected"));
        JSONArray lines = full.getJSONArray("quotation_detail");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            text.add(l.optString("item_group_name") + "  " + l.optString("qty") + " x " + l.optString("unit_rate") + " = " + l.optString("item_amount"));
        }
        text.add("Total: " + full.getString("totalamt"));
        String pdf = "quotation_" + q.getString("id") + ".pdf";
        r.db.files.put(pdf, pdf(text));
        return Db.ok("Quotation PDF").put("data", "upload_vchrdoc/" + pdf);
    }

    private static JSONObject enquiryList(Req r) throws JSONException {
        r.auth();
        JSONArray records = new JSONArray();
        List<JSONObject> all = new ArrayList<>(r.db.all("purchase_enquiries"));
        Collections.reverse(all);
        for (JSONObject e : all) {
            JSONArray lines = items(e);
            records.put(new JSONObject().put("name_1", "ENQ-" + e.getString("id")).put("name_2", e.optString("subject"))
                    .put("label_1", e.optString("status")).put("value_type_1", "Items").put("value_1", String.valueOf(lines.length()))
                    .put("value_type_2", "Vendors").put("value_2", String.valueOf(e.optJSONArray("vendor_ids") == null ? 0 : e.getJSONArray("vendor_ids").length()))
                    .put("value_type_3", "Site").put("value_3", name(r, "sites", "id", e.optString("site_id"), "name"))
                    .put("date1", e.optString("enquiry_date")).put("date_type", "Enquiry date")
                    .put("email1", e.optString("email")).put("email_type", "Email").put("remark", e.optString("remark")));
        }
        return Db.ok(records.length() + " enquiries").put("records", records);
    }

    // ---- work orders

    private static JSONObject workOrders(Req r) throws JSONException {
        r.auth();
        JSONArray filter = filter(r), data = new JSONArray();
        for (JSONObject w : listed(r, "work_orders", "wo_date", filter)) {
            if (!w.optString("status").equals("PENDING")) continue;
            double amount = 0;
            for (int i = 0; i < items(w).length(); i++) amount += items(w).getJSONObject(i).optDouble("item_amt", 0);
            data.put(new JSONObject().put("c_work_order_id", w.getString("id")).put("c_work_order_no", w.optString("wo_no"))
                    .put("c_work_order_sno", w.optString("wo_sno")).put("c_work_order_date", w.optString("wo_date"))
                    .put("account_name", name(r, "accounts", "account_id", w.optString("account_id"), "account_name"))
                    .put("employee_name", name(r, "employees", "employee_id", w.optString("employee_id"), "employee_name"))
                    .put("sanction_status", w.getString("status")).put("qty", num(qty(items(w), "qty"))).put("amount", Db.money(amount))
                    .put("site_id", w.optString("site_id")).put("details", items(w).toString()));
        }
        return Db.ok(data.length() + " work orders").put("data", data).put("filter_record", filter);
    }

    private static JSONObject workOrderDecide(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject w = r.db.first("work_orders", "id", r.need("work_order_id"));
        if (w == null) throw new Fail("Work order not found");
        if (!w.optString("status").equals("PENDING")) throw new Fail("Work order already " + w.optString("status").toLowerCase());
        String status = r.need("status");
        if (!status.equals("APPROVED") && !status.equals("REJECTED")) throw new Fail("Invalid status");
        w.put("status", status).put("remark", r.get("remark")).put("decided_by", u.getString("user_id")).put("decided_on", Db.now());
        tell(r, u, "Work order", "Work order " + w.optString("wo_sno") + " " + status.toLowerCase());
        return Db.ok("Work order " + status.toLowerCase());
    }

    // ---- pickers and lookups

    /** Employees of the caller's company with their email and mobile, to be told of an entry. */
    private static JSONObject smsEmployees(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.db.find("employees", "company_id", u.optString("lastcompanyid"))) {
            data.put(new JSONObject().put("employee_id", e.getString("employee_id")).put("employee_name", e.getString("employee_name"))
                    .put("email_id", e.optString("email_id")).put("smsmobno", e.optString("mobile")));
        }
        return Db.ok(data.length() + " employees").put("data", data);
    }

    private static JSONObject idNames(Req r, List<JSONObject> recs, String idKey, String nameKey, String outId, String outName) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject o : recs) data.put(new JSONObject().put(outId, o.getString(idKey)).put(outName, o.getString(nameKey)));
        return Db.ok(data.length() + " found").put("data", data);
    }

    /** Accounts one buys from (type vendor). */
    private static List<JSONObject> suppliers(Req r) {
        return r.db.find("accounts", "type", "vendor");
    }

    /** Items of the groups in item_group_ids (comma ids; "0" or empty: all). */
    private static List<JSONObject> items(Req r) {
        String groups = "," + r.get("item_group_ids").replace(" ", "") + ",";
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : r.db.all("items")) if (groups.equals(",0,") || groups.equals(",,") || groups.contains("," + i.optString("group_id") + ",")) out.add(i);
        return out;
    }

    private static JSONObject itemInfo(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONObject i = r.db.first("items", "id", r.need("item_id"));
        if (i == null) throw new Fail("Item not found");
        JSONArray units = new JSONArray();
        for (JSONObject un : r.db.all("units")) {
            if (un.getString("munit_id").equals(i.optString("munit_id")) || i.optString("alt_units").contains(un.getString("munit_id"))) {
                units.put(new JSONObject().put("munit_id", un.getString("munit_id")).put("munit_name", un.getString("munit_name")));
            }
        }
        return Db.ok("Item info").put("data", new JSONArray().put(new JSONObject().put("item_name", i.getString("name"))
                .put("item_group_name", name(r, "item_groups", "id", i.optString("group_id"), "name")).put("munit_id", i.optString("munit_id"))
                .put("units", units).put("stock_site", num(stock(r, i.getString("id"), u.optString("lastsiteid"))))
                .put("company_stock", num(stock(r, i.getString("id"), null))).put("rate", i.optString("rate", "0")).put("hsncode", i.optString("hsncode"))));
    }

    private static JSONObject address(Req r, JSONObject rec) throws JSONException {
        r.auth();
        if (rec == null) throw new Fail("Address not found");
        return Db.ok("Address").put("records", new JSONArray().put(new JSONObject().put("address_1", rec.optString("address_1"))
                .put("address_2", rec.optString("address_2")).put("address_3", rec.optString("address_3"))));
    }

    private static JSONObject poTerms(Req r) throws JSONException {
        r.auth();
        List<JSONObject> terms = r.db.all("po_terms");
        if (terms.isEmpty()) throw new Fail("Terms not found");
        return Db.ok(terms.size() + " terms").put("records", new JSONArray(terms));
    }

    /** A one-page PDF with the lines as text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 16 TL\n");
        for (String l : lines) text.append('(').append(l.replaceAll("[()\\\\]", "\\\\$0").replaceAll("[^\\x20-\\x7e]", "?")).append(") '\n");
        text.append("ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
