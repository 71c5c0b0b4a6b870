package erpserver;

import erpserver.ErpServer.Fail;
import erpserver.ErpServer.Req;
import erpserver.ErpServer.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Projects endpoints: running-bill count, construction DPR and its pickers, HRM DPR, job cards and
 * job sheets (entry and lists), machine logbook, electrical DPR, survey and bill of quantity, ERP
 * attachments. The shared pickers (app_fill_spinner, app_fill_item*, spt_get_acc_by_site,
 * cash_payment_list: purchase; app_fill_machine, get_unit: stores; upload_doc: start) are other
 * modules'. Records come from seed.json and seed-projects.json.
 */
final class ProjectsHandlers {

    private ProjectsHandlers() {
    }

    static void register(ErpServer s) {
        s.on("prj_rabill_pend", ProjectsHandlers::pendingRaBills);
        // construction DPR
        s.on("app_fill_group_task", r -> rows(r, r.db.find("project_tasks", "site_id", r.get("site_id"),
                "parent_cost_strid", r.get("parent_cost_strid")), "cost_id", "cost_strid", "istask", "sub_category", "short_name",
                "item_sno", "start_date", "finish_date", "duration_days", "completed_percent"));
        s.on("get_contractor_list", r -> rows(r, r.db.find("sub_contracts", "site_id", r.get("site_id")), "wo_id", "detail"));
        s.on("get_subcontract_list", r -> rows(r, r.db.all("sub_contracts"), "wo_id", "detail"));
        s.on("proj_get_task_info", ProjectsHandlers::taskInfo);
        s.on("proj_dpr_entry", ProjectsHandlers::dprEntry);
        s.on("get_labour_cat", r -> rows(r, r.db.all("labour_categories"), "labour_category_id", "labour_category"));
        // job cards, job sheets
        s.on("get_jobcard_list", r -> siteRecords(r, "job_cards", "service_sno", "serviceno", "servicedate", "machine_no",
                "servicetype", "is_closed", "totalamount", "jobcard_detail"));
        s.on("get_jobsheet_list", r -> siteRecords(r, "job_sheets", "js_no", "js_sno", "js_date", "machine_no", "js_for",
                "js_type", "amount", "jobsheet_detail"));
        // ERP attachments
        s.on("erp_attachment_list", ProjectsHandlers::attachmentList);
        s.on("erp_attachment_folder_add", ProjectsHandlers::folderAdd);
        s.on("erp_attachment_rename_folder", ProjectsHandlers::folderRename);
        s.on("erp_attachment_file_add", ProjectsHandlers::fileAdd);
        // job card entry and the pickers of job cards, job sheets and the logbook
        s.on("app_fill_machine_category", r -> rows(r, r.db.all("machine_categories"), "id", "name"));
        s.on("get_account_for_job_card", r -> rows(r, r.db.find("accounts", "type", "vendor"), "account_id", "account_name"));
        s.on("party_name_for_job_card", r -> rows(r, r.db.find("accounts", "type", "vendor"), "account_id", "account_name"));
        s.on("get_driver", ProjectsHandlers::crew);
        s.on("get_service_group", r -> rows(r, r.db.all("service_groups"), "service_item_group_id", "service_item_group"));
        s.on("get_service_name", r -> rows(r, r.db.all("service_items"), "service_item_id", "service_item"));
        s.on("job_card_entry", ProjectsHandlers::jobCardEntry);
        s.on("service_jobsheet_entry", ProjectsHandlers::jobSheetEntry);
        // machine logbook
        s.on("shift_list", r -> rows(r, r.db.all("machine_shifts"), "shift_id", "shift_name"));
        s.on("get_fuel_opening", ProjectsHandlers::fuelOpening);
        s.on("new_log_api", ProjectsHandlers::logbookEntry);
        // electrical DPR, survey and bill of quantity
        s.on("get_state", r -> rows(r, r.db.all("states"), "state_id", "state_name"));
        s.on("get_section", ProjectsHandlers::sections);
        s.on("get_dpr_item", ProjectsHandlers::dprItems);
        s.on("energy_dpr_entry", ProjectsHandlers::energyDprEntry);
        s.on("get_project", r -> rows(r, r.db.find("survey_projects", "state_id", r.get("state_id")), "servey_item_master_id", "servey_name"));
        s.on("get_item", ProjectsHandlers::surveyItems);
        s.on("purchase_energy_servey_entry", r -> surveyEntry(r, "surveys", "estimate_qty"));
        s.on("servey_BOQ_entry", r -> surveyEntry(r, "boq_lines", "required"));
        // HRM DPR (/app/hrm/api.php)
        s.on("hrm/project_list", r -> rows(r, r.db.all("hrm_projects"), "project_id", "project_name"));
        s.on("hrm/dpr_entry", ProjectsHandlers::hrmDprEntry);
    }

    /** The records' given fields, as data[]; every picker needs a live session. */
    static JSONObject rows(Req r, List<JSONObject> recs, String... keys) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject rec : recs) {
            JSONObject row = new JSONObject();
            for (String k : keys) if (rec.has(k)) row.put(k, rec.get(k));
            data.put(row);
        }
        return Db.ok(data.length() + " found").put("data", data);
    }

    /** A JSON array sent as text ("" or "null" = none). */
    static JSONArray array(Req r, String key) throws JSONException {
        String v = r.get(key).trim();
        return v.isEmpty() || v.equals("null") ? new JSONArray() : new JSONArray(v);
    }

    /** Stores the request's fields (and its files under the given key) as a new record. */
    static JSONObject store(Req r, String coll, String idKey, String fileKey) throws JSONException {
        JSONObject rec = new JSONObject(r.fields);
        rec.remove("token");
        JSONArray files = new JSONArray();
        for (Upload f : r.files(fileKey)) files.put(r.db.storeFile(f));
        return r.db.add(coll, idKey, rec.put("files", files).put("entry_date", Db.now()));
    }

    // ---- project hub

    /** RA bills pending approval; getcnt=1 answers only their number (rowscnt). */
    private static JSONObject pendingRaBills(Req r) throws JSONException {
        r.auth();
        List<JSONObject> pending = r.db.find("ra_bills", "status", "pending");
        if (r.get("getcnt").equals("1")) return Db.ok("Pending RA bills").put("rowscnt", String.valueOf(pending.size()));
        return rows(r, pending, "bill_id", "bill_no", "account_name", "bill_date", "employee_name", "net_bill_amt",
                "item_qty_total", "indent_sno", "pend_lvl", "status").put("filter_record", "none");
    }

    // ---- construction DPR

    /** The task's quantity done so far (its DPRs' totals) and still pending. */
    private static JSONObject taskInfo(Req r) throws JSONException {
        r.auth();
        JSONObject task = r.db.first("project_tasks", "cost_id", r.need("cost_id"));
        if (task == null) throw new Fail("Task not found");
        double done = 0;
        for (JSONObject d : r.db.find("dprs", "cost_id", task.getString("cost_id"))) done += d.optDouble("total", 0);
        return Db.ok("Task info").put("data", new JSONArray().put(new JSONObject().put("completed_qty", Db.money(done))
                .put("pending_qty", Db.money(task.optDouble("qty", 0) - done)).put("munit_name", task.optString("short_name"))));
    }

    private static JSONObject dprEntry(Req r) throws JSONException {
        r.auth();
        if (r.db.first("project_tasks", "cost_id", r.get("cost_id")) == null) throw new Fail("Please select task");
        r.need("location_id");
        JSONObject dpr = store(r, "dprs", "dpr_id", "file_name[]");
        for (String k : new String[]{"material_actual", "labour_actual", "Machinary"}) dpr.put(k, array(r, k));
        return Db.ok("DPR saved").put("dpr_id", dpr.getString("dpr_id"));
    }

    // ---- job cards, job sheets

    /** The site's records, newest first, as records[]; no filters are offered (filter_record "none"). */
    private static JSONObject siteRecords(Req r, String coll, String... keys) throws JSONException {
        JSONArray records = rows(r, r.db.find(coll, "site_id", r.get("site_id")), keys).getJSONArray("data"), out = new JSONArray();
        for (int i = records.length() - 1; i >= 0; i--) out.put(records.get(i));
        return Db.ok(out.length() + " found").put("records", out).put("filter_record", "none");
    }

    /** Drivers/operators (flag DO), helpers (HC) or mechanics (MECH) of the machines; flag Location: the site's places. */
    private static JSONObject crew(Req r) throws JSONException {
        if (r.get("flag").equals("Location")) {
            r.auth();
            JSONArray data = new JSONArray();
            for (JSONObject l : r.db.find("spinner_values", "for", "Location")) {
                data.put(new JSONObject().put("location_id", l.getString("id")).put("location_name", l.getString("name")));
            }
            return Db.ok(data.length() + " found").put("data", data);
        }
        return rows(r, r.db.find("machine_crew", "flag", r.need("flag")), "employee_id", "employee_name");
    }

    /** The next number of the site's records of a series (1 + the highest). */
    private static String nextNo(Req r, String coll, String key) {
        int max = 0;
        for (JSONObject o : r.db.find(coll, "site_id", r.get("site_id"))) max = Math.max(max, o.optInt(key));
        return String.valueOf(max + 1);
    }

    /** A job card: header (arr_serviceinfo) and lines (data_arr); answers its number as vno. */
    private static JSONObject jobCardEntry(Req r) throws JSONException {
        r.auth();
        JSONObject info = new JSONObject(r.need("arr_serviceinfo"));
        JSONArray lines = array(r, "data_arr");
        JSONObject machine = r.db.first("machines", "id", info.optString("cmbmachine"));
        if (machine == null) throw new Fail("Please Select Machine");
        if (lines.length() == 0) throw new Fail("Please select atleast one Service name or partname!");
        JSONArray detail = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            detail.put(new JSONObject().put("item_name", l.optString("item_name")).put("qty", l.optString("txtqty"))
                    .put("short_name", l.optString("txtunitname")).put("rate", l.optString("txtrate")).put("totalvalue", l.optString("txtvalue")));
        }
        String no = nextNo(r, "job_cards", "serviceno");
        r.db.add("job_cards", "job_card_id", new JSONObject().put("site_id", r.need("site_id")).put("service_sno", "JC").put("serviceno", no)
                .put("servicedate", info.optString("servicedate")).put("machine_no", machine.getString("name"))
                .put("servicetype", info.optString("service_for")).put("is_closed", info.optString("chkclosed", "N"))
                .put("totalamount", Db.money(info.optDouble("txttotalamt", 0))).put("jobcard_detail", detail)
                .put("arr_serviceinfo", info).put("data_arr", lines));
        return Db.ok("Job card saved").put("vno", "JC-" + no);
    }

    /** A job sheet: header (arr_serviceinfo) and lines (service_item_details); answers its number as vno. */
    private static JSONObject jobSheetEntry(Req r) throws JSONException {
        r.auth();
        JSONObject info = new JSONObject(r.need("arr_serviceinfo"));
        JSONArray lines = array(r, "service_item_details");
        JSONObject machine = r.db.first("machines", "id", info.optString("cmbmachine"));
        if (machine == null) throw new Fail("Please Select Machine");
        if (info.optString("js_for", "0").equals("0")) throw new Fail("Please Select service for breakdown or service schedule !");
        if (lines.length() == 0) throw new Fail("Please select atleast one Service name or partname!");
        JSONArray detail = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            detail.put(new JSONObject().put("item_name", l.optString("item_name")).put("qty", l.optString("txtqty"))
                    .put("short_name", l.optString("txtunitname")).put("rate", l.optString("txtrate")));
        }
        String no = nextNo(r, "job_sheets", "js_sno");
        r.db.add("job_sheets", "job_sheet_id", new JSONObject().put("site_id", r.need("site_id")).put("js_no", "JS").put("js_sno", no)
                .put("js_date", info.optString("js_date")).put("machine_no", machine.getString("name")).put("js_for", info.optString("js_for"))
                .put("js_type", info.optString("js_type")).put("amount", Db.money(info.optDouble("txtvalue", 0))).put("jobsheet_detail", detail)
                .put("arr_serviceinfo", info).put("service_item_details", lines));
        return Db.ok("Job sheet saved").put("vno", "JS-" + no);
    }

    // ---- machine logbook

    /** The machine's last logbook closing readings, which open the next day's log. */
    private static JSONObject fuelOpening(Req r) throws JSONException {
        r.auth();
        List<JSONObject> logs = r.db.find("logbooks", "txtmachine", r.need("machine_id"));
        if (logs.isEmpty()) throw new Fail("No earlier log of this machine");
        JSONObject last = logs.get(logs.size() - 1);
        return Db.ok("Opening readings").put("data", new JSONArray().put(new JSONObject()
                .put("tachometer_closing", last.optString("techometer_close_reading", "0")).put("fuel_closing", last.optString("fuel_closing", "0"))));
    }

    private static JSONObject logbookEntry(Req r) throws JSONException {
        r.auth();
        if (r.db.first("machines", "id", r.get("txtmachine")) == null) throw new Fail("Please select Machine");
        String work = r.get("work_type").trim();
        if (work.isEmpty() || work.equals("0")) throw new Fail("Please Enter Work Type");
        store(r, "logbooks", "log_id", "");
        return Db.ok("Log saved");
    }

    // ---- electrical DPR, survey and bill of quantity

    /** The project's sections (flag dsection or none) or zones (flag dzone). */
    private static JSONObject sections(Req r) throws JSONException {
        if (r.get("flag").equals("dzone")) {
            return rows(r, r.db.find("energy_zones", "project_id", r.get("project_id")), "energy_zone_id", "energy_zone_name");
        }
        return rows(r, r.db.find("energy_sections", "project_id", r.get("project_id")), "energy_servey_id", "section");
    }

    /**
     * get_project=1: the state's DPR projects; project_id: a project's items; item_id: an item's
     * recipe lines (res_code 0 when it has none).
     */
    private static JSONObject dprItems(Req r) throws JSONException {
        if (r.get("get_project").equals("1")) {
            return rows(r, r.db.find("dpr_projects", "state_id", r.get("state_id")), "DPR_item_master_id", "DPR_name");
        }
        if (!r.get("project_id").isEmpty()) {
            return rows(r, r.db.find("dpr_items", "DPR_item_master_id", r.get("project_id")), "DPR_item_detail_id", "item_name",
                    "munit_id", "munit_name", "unit_rate");
        }
        r.auth();
        List<JSONObject> recipe = r.db.find("dpr_recipes", "DPR_item_detail_id", r.need("item_id"));
        if (recipe.isEmpty()) throw new Fail("No recipe for this item");
        return rows(r, recipe, "DPR_item_recipe_id", "item_name", "quantity", "rate");
    }

    /** One item's day of work (jsondata, with its recipe lines) on a project's section, with its transport. */
    private static JSONObject energyDprEntry(Req r) throws JSONException {
        r.auth();
        JSONObject item = r.db.first("dpr_items", "DPR_item_detail_id", r.get("DPR_item_master_id"));
        if (item == null || !item.getString("DPR_item_master_id").equals(r.get("project_id"))) throw new Fail("Please Select Item");
        JSONArray lines = array(r, "jsondata");
        if (lines.length() == 0) throw new Fail("No work entered");
        JSONObject dpr = store(r, "energy_dprs", "energy_dpr_id", "");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            l.put("recipe", new JSONArray(l.optString("recipe", "[]")));
        }
        dpr.put("jsondata", lines);
        return Db.ok("DPR saved");
    }

    /** project_id: a survey project's items; item_detail_id: an item's recipe lines (res_code 0 when it has none). */
    private static JSONObject surveyItems(Req r) throws JSONException {
        if (!r.get("project_id").isEmpty()) {
            return rows(r, r.db.find("survey_items", "servey_item_master_id", r.get("project_id")), "item_id", "item_name",
                    "munit_id", "munit_name", "servey_item_detail_id");
        }
        r.auth();
        List<JSONObject> recipe = r.db.find("survey_recipes", "servey_item_detail_id", r.need("item_detail_id"));
        if (recipe.isEmpty()) throw new Fail("No recipe for this item");
        return rows(r, recipe, "servey_item_recipe_id", "item_name", "servey_item_detail_id", "unit_name");
    }

    /** A survey sheet or a bill-of-quantity line of a location: every line an item of the project, with its quantity. */
    private static JSONObject surveyEntry(Req r, String coll, String qtyKey) throws JSONException {
        r.auth();
        if (r.db.first("survey_projects", "servey_item_master_id", r.get("project_id")) == null) throw new Fail("Please Select Project Name");
        JSONArray lines = array(r, "jsondata");
        if (lines.length() == 0) throw new Fail("No item entered");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            if (r.db.first("survey_items", "item_id", l.optString("item_id"), "servey_item_master_id", r.get("project_id")) == null) {
                throw new Fail("Please Select Item");
            }
            if (!l.optString(qtyKey).matches("\\d+(\\.\\d+)?")) throw new Fail("Please Enter Estimate Qty.");
            if (l.has("recipe")) l.put("recipe", new JSONArray(l.getString("recipe")));
        }
        JSONObject rec = store(r, coll, "entry_id", "");
        rec.put("jsondata", lines);
        return Db.ok("Data saved");
    }

    // ---- HRM DPR

    /** The employee's hours on a project task, Pending or Done. */
    private static JSONObject hrmDprEntry(Req r) throws JSONException {
        r.auth();
        if (r.db.first("hrm_projects", "project_id", r.get("project_id")) == null) throw new Fail("Select Project Name");
        r.need("txttask");
        r.need("task_type");
        if (!r.get("status").matches("Pending|Done")) throw new Fail("Invalid status");
        if (!r.get("work_time").matches("\\d+(\\.\\d+)?")) throw new Fail("Select Task Hours");
        store(r, "hrm_dprs", "dpr_id", "");
        return Db.ok("DPR added");
    }

    // ---- ERP attachments

    /** site_id "0": the sites; else the folders and files of group_id ("0" = the site's root) there. */
    private static JSONObject attachmentList(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        if (r.get("site_id").equals("0")) {
            for (JSONObject s : r.db.all("sites")) data.put(new JSONObject().put("site_id", s.getString("id")).put("site_name", s.getString("name")));
        } else {
            for (JSONObject f : r.db.find("doc_groups", "site_id", r.get("site_id"), "under_doc_group_id", r.get("group_id"))) data.put(f);
            for (JSONObject f : r.db.find("erp_attachments", "site_id", r.get("site_id"), "doc_group_id", r.get("group_id"))) data.put(f);
        }
        return Db.ok(data.length() + " found").put("data", data);
    }

    private static JSONObject folderAdd(Req r) throws JSONException {
        JSONObject u = r.auth();
        r.db.add("doc_groups", "doc_group_id", new JSONObject().put("site_id", r.need("site_id"))
                .put("under_doc_group_id", r.get("under_doc_group_id").isEmpty() ? "0" : r.get("under_doc_group_id"))
                .put("doc_group_name", r.need("doc_group_name")).put("added_user_id", u.getString("user_id")));
        return Db.ok("Folder created");
    }

    /** mode "" renames the folder, "DELETE" removes it with what it holds. */
    private static JSONObject folderRename(Req r) throws JSONException {
        r.auth();
        JSONObject folder = r.db.first("doc_groups", "doc_group_id", r.need("doc_group_id"));
        if (folder == null) throw new Fail("Folder not found");
        if (r.get("mode").equals("DELETE")) {
            r.db.all("doc_groups").remove(folder);
            r.db.all("erp_attachments").removeAll(r.db.find("erp_attachments", "doc_group_id", folder.getString("doc_group_id")));
            return Db.ok("Folder deleted");
        }
        folder.put("doc_group_name", r.need("doc_group_name"));
        return Db.ok("Folder renamed");
    }

    /** One file (file_name[], optional) with its title in the folder; served under /drive/master/documents/. */
    private static JSONObject fileAdd(Req r) throws JSONException {
        r.auth();
        JSONObject file = new JSONObject().put("site_id", r.need("site_id")).put("doc_group_id", r.get("doc_group_id"))
                .put("doc_title", r.need("doc_title")).put("original_file_name", "").put("physical_file_name", "");
        for (Upload f : r.files("file_name[]")) file.put("original_file_name", f.fileName).put("physical_file_name", r.db.storeFile(f));
        r.db.add("erp_attachments", "attachment_id", file);
        return Db.ok("File uploaded");
    }
}
