package erpserver;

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
import java.util.List;
import java.util.Locale;

/**
 * The stores module's endpoints; its records come from seed.json and seed-stores.json. Items, units,
 * item groups, stores (spinner_values "Location"), taxes, stock and purchase orders are the records
 * the purchase module uses too (its file serves app_fill_item*, app_fill_spinner, cash_payment_list,
 * get_delivery_location, spt_get_acc_by_site). A GRN ("grns") adds its accepted quantities to "stock"
 * of its site, an issue ("material_issues") takes them out; the item ledger lists both.
 */
final class StoresHandlers {

    private StoresHandlers() {
    }

    static void register(ErpServer s) {
        s.on("app_fill_employee", StoresHandlers::employees);
        s.on("app_fill_machine", StoresHandlers::machines);
        s.on("get_unit", StoresHandlers::units);
        s.on("store_pend_po2grn", StoresHandlers::pendingPos);
        s.on("store_grn_entry", StoresHandlers::poGrnEntry);
        s.on("grn_list", StoresHandlers::grnList);
        s.on("grn_details", StoresHandlers::grnDetails);
        s.on("store_issue_entry", StoresHandlers::issueEntry);
        s.on("material_issue", StoresHandlers::issueList);
        s.on("material_issue_details", StoresHandlers::issueDetails);
        s.on("get_desiel_info", StoresHandlers::dieselInfo);
        s.on("material_received", StoresHandlers::transfersToReceive);
        s.on("material_to_grn", StoresHandlers::transferToGrn);
        s.on("Item_ledger", StoresHandlers::itemLedger);
        s.on("direct_grn_entry", StoresHandlers::directGrnEntry);
        s.on("unit_list_map", StoresHandlers::unitListMap);
        s.on("item_entry", StoresHandlers::itemEntry);
    }

    // ---- pickers

    private static JSONObject list(JSONArray data) throws JSONException {
        return Db.ok(data.length() + " found").put("data", data);
    }

    private static JSONObject employees(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject e : r.db.all("employees")) {
            data.put(new JSONObject().put("id", e.getString("employee_id")).put("name", e.getString("employee_name"))
                    .put("employee_id", e.getString("employee_id")).put("employee_name", e.getString("employee_name")));
        }
        return list(data);
    }

    /** Machines and vehicles (of machine_category_id when one is given). */
    private static JSONObject machines(Req r) throws JSONException {
        r.auth();
        String cat = r.get("machine_category_id");
        JSONArray data = new JSONArray();
        for (JSONObject m : r.db.all("machines")) {
            if (!cat.isEmpty() && !cat.equals("0") && !m.optString("machine_category_id").equals(cat)) continue;
            data.put(new JSONObject().put("id", m.getString("id")).put("name", m.getString("name")));
        }
        return list(data);
    }

    /** Vendors, suppliers, contractors and parties of the caller's company (each account once). */
    private static JSONObject parties(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray data = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject a : r.db.all("accounts")) {
            if (!a.optString("company_id", u.optString("lastcompanyid")).equals(u.optString("lastcompanyid")) || seen.contains(a.getString("account_id"))
                    || !a.optString("type").matches("vendor|supplier|contractor|party")) continue;
            seen.add(a.getString("account_id"));
            data.put(new JSONObject().put("account_id", a.getString("account_id")).put("account_name", a.getString("account_name"))
                    .put("id", a.getString("account_id")).put("name", a.getString("account_name")));
        }
        return list(data);
    }

    private static JSONObject units(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject m : r.db.all("units")) {
            data.put(new JSONObject().put("munit_id", m.getString("munit_id")).put("short_name", m.getString("munit_name"))
                    .put("munit_name", m.getString("munit_name")));
        }
        return list(data);
    }

    // ---- records

    static JSONObject item(Req r, String id) {
        JSONObject i = r.db.first("items", "id", id);
        if (i == null) throw new Fail("Item not found: " + id);
        return i;
    }

    static String name(Req r, String coll, String key, String id, String field) {
        JSONObject o = r.db.first(coll, key, id);
        return o == null ? "" : o.optString(field);
    }

    static String unitName(Req r, String id) {
        return name(r, "units", "munit_id", id, "munit_name");
    }

    static String groupName(Req r, JSONObject item) {
        return name(r, "item_groups", "id", item.optString("group_id"), "name");
    }

    static String locationName(Req r, String id) {
        return name(r, "spinner_values", "id", id, "name");
    }

    /** The item's stock unit and its other units (alt_units). */
    static JSONArray unitsOf(Req r, JSONObject item) throws JSONException {
        JSONArray units = new JSONArray();
        for (JSONObject m : r.db.all("units")) {
            if (m.getString("munit_id").equals(item.optString("munit_id")) || ("," + item.optString("alt_units") + ",").contains("," + m.getString("munit_id") + ",")) {
                units.put(new JSONObject().put("munit_id", m.getString("munit_id")).put("munit_name", m.getString("munit_name")));
            }
        }
        return units;
    }

    /** Adds qty (negative: takes out) to the item's stock at the site. */
    static void addStock(Req r, String itemId, String siteId, double qty) throws JSONException {
        JSONObject s = r.db.first("stock", "item_id", itemId, "site_id", siteId);
        if (s == null) r.db.all("stock").add(s = new JSONObject().put("item_id", itemId).put("site_id", siteId).put("qty", "0"));
        s.put("qty", num(s.optDouble("qty", 0) + qty));
    }

    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 1000) / 1000.0);
    }

    static JSONArray storeFiles(Req r, String key) {
        JSONArray names = new JSONArray();
        for (Upload f : r.files(key)) names.put(r.db.storeFile(f));
        return names;
    }

    // ---- filters

    static JSONArray dateFilter(Req r, String name, String group) throws JSONException {
        return r.get("filter_record").startsWith("[") ? new JSONArray(r.get("filter_record")) : new JSONArray()
                .put(new JSONObject().put("control", "date").put("control_name", name).put("group_name", group).put("title", "From")
                        .put("default", "").put("isjson", new JSONObject().put("title", "To").put("default", "")));
    }

    /** Whether the date (yyyy-MM-dd...) is inside the filter's date range (blank ends: open). */
    static boolean inRange(JSONArray filter, String date) throws JSONException {
        String d = date.length() > 10 ? date.substring(0, 10) : date;
        for (int k = 0; k < filter.length(); k++) {
            JSONObject c = filter.getJSONObject(k);
            if (!c.optString("control").equals("date")) continue;
            String from = c.optString("default"), to = c.optJSONObject("isjson") == null ? "" : c.getJSONObject("isjson").optString("default");
            if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) return false;
        }
        return true;
    }

    // ---- GRN against a purchase order

    private static String lineId(JSONObject po, int k) throws JSONException {
        return po.getString("id") + "." + (k + 1);
    }

    /**
     * Approved POs with quantities still to receive, newest first (filter_record: PO date range),
     * with the header and line fields the GRN wizard and the PO screens read.
     */
    private static JSONObject pendingPos(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray filter = dateFilter(r, "date", "Date"), data = new JSONArray();
        List<JSONObject> pos = new ArrayList<>(r.db.find("purchase_orders", "status", "approved"));
        Collections.reverse(pos);
        for (JSONObject po : pos) {
            if (!inRange(filter, po.optString("po_date"))) continue;
            JSONArray lines = po.optJSONArray("items"), detail = new JSONArray();
            for (int k = 0; lines != null && k < lines.length(); k++) {
                JSONObject l = lines.getJSONObject(k), i = item(r, l.getString("item_id"));
                double left = l.optDouble("po_qty", 0) - l.optDouble("received_qty", 0);
                if (left <= 0) continue;
                JSONObject tax = r.db.first("taxes", "tax_name", "GST-" + l.optString("tax_rate", "0"));
                detail.put(new JSONObject(l.toString()).put("item_name", i.getString("name")).put("pend_qty", num(left))
                        .put("grn_actqty", l.optString("received_qty", "0")).put("tollrence_level", l.optString("tollrence_level", "0"))
                        .put("disc_rate", l.optString("disc_rate", "0")).put("disc_calby", l.optString("disc_calby", "Value"))
                        .put("row_vat_tax_id", tax == null ? 0 : tax.getInt("tax_id")).put("munit_name", unitName(r, l.getString("munit_id")))
                        .put("pur_order_id", po.getString("id")).put("pur_order_detail_id", lineId(po, k)).put("units", unitsOf(r, i)));
            }
            if (detail.length() == 0) continue;
            data.put(new JSONObject().put("pur_order_id", po.getString("id")).put("po_no", po.optString("po_no")).put("po_sno", po.optString("po_sno"))
                    .put("po_date", po.optString("po_date")).put("vendor_id", Integer.parseInt(po.optString("vendor_id")))
                    .put("account_name", name(r, "accounts", "account_id", po.optString("vendor_id"), "account_name"))
                    .put("site_name", name(r, "sites", "id", po.optString("site_id"), "name"))
                    .put("delivary_location_name", locationName(r, po.optString("delivery_location_id")))
                    .put("vat_inclusive", 0).put("vat_tax_id", 0).put("tax_rate", 0).put("total_item_vattax_igst", "0")
                    .put("total_item_vattax_cgst", "0").put("total_item_vattax_sgst", "0").put("discount_percentage", "0").put("detail", detail));
        }
        return list(data).put("filter_record", filter);
    }

    private static JSONObject[] poLine(Req r, String detailId) throws JSONException {
        for (JSONObject po : r.db.all("purchase_orders")) {
            JSONArray lines = po.optJSONArray("items");
            for (int k = 0; lines != null && k < lines.length(); k++) {
                if (lineId(po, k).equals(detailId)) return new JSONObject[]{po, lines.getJSONObject(k)};
            }
        }
        throw new Fail("Purchase order line not found: " + detailId);
    }

    /**
     * Multipart: item_details (PO lines with rec_qty, rej_qty, reject_type, amounts), grninfo (vendor,
     * bill, store, received by, vehicle, totals), grndate, checked_remark, file_name[]. The accepted
     * quantity (received less rejected) is added to each line's received_qty and to the site's stock.
     */
    private static JSONObject poGrnEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray lines = new JSONArray(r.need("item_details"));
        JSONObject info = new JSONObject(r.need("grninfo"));
        JSONArray items = new JSONArray();
        List<JSONObject[]> received = new ArrayList<>();
        double qty = 0, amount = 0;
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.getJSONObject(k);
            double rec = l.optDouble("rec_qty", 0), rej = l.optDouble("rej_qty", 0);
            if (rec <= 0) continue;
            JSONObject[] pol = poLine(r, l.optString("pur_order_detail_id"));
            JSONObject i = item(r, pol[1].getString("item_id"));
            if (rej > rec) throw new Fail("Rejected quantity of " + i.getString("name") + " is more than received");
            if (rej > 0 && l.optString("reject_type").isEmpty()) throw new Fail("Rejection reason of " + i.getString("name") + " is required");
            double rate = l.optDouble("unit_rate", pol[1].optDouble("unit_rate", 0));
            double net = l.has("item_amount_net") ? l.getDouble("item_amount_net") : rate * (rec - rej), tax = l.optDouble("tax_amount", 0);
            String unit = l.optString("rec_qty_unitid", pol[1].getString("munit_id"));
            items.put(new JSONObject().put("item_id", i.getString("id")).put("qty", num(rec - rej)).put("pre_rec_qty", num(rec))
                    .put("rej_qty", num(rej)).put("reject_type", l.optString("reject_type")).put("rate", num(rate)).put("munit_id", unit)
                    .put("disc_amount", num(l.optDouble("disc_amount", 0))).put("disc_rate", l.optString("disc_rate", "0"))
                    .put("disc_calby", l.optString("disc_calby", "Value")).put("tax_amount", num(tax)).put("tax_rate", l.optString("tax_rate", "0"))
                    .put("amount", Db.money(net + tax)).put("pur_order_detail_id", l.optString("pur_order_detail_id")));
            received.add(new JSONObject[]{pol[1], new JSONObject().put("qty", rec - rej)});
            qty += rec - rej;
            amount += net + tax;
        }
        if (items.length() == 0) throw new Fail("Please receive at least one item");
        for (JSONObject[] p : received) p[0].put("received_qty", num(p[0].optDouble("received_qty", 0) + p[1].getDouble("qty")));
        if (info.optDouble("grn_totalamt", 0) > 0) amount = info.getDouble("grn_totalamt");
        String date = r.get("grndate").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? r.get("grndate") + ":00" : Db.now();
        JSONObject grn = storeGrn(r, u, "PO", date, info.optString("party_id"), info.optString("location_id"), info.optString("rec_by"),
                info.optString("vehicle_no"), items, qty, amount);
        grn.put("po_no", info.optString("po_no")).put("po_sno", info.optString("po_sno")).put("bill_no", info.optString("bill_no"))
                .put("bill_date", info.optString("bill_date")).put("transporter", info.optString("transporter"))
                .put("gatepassno", info.optString("gatepassno")).put("manual_slip_no", info.optString("manual_slip_no"))
                .put("remark", r.get("checked_remark")).put("files", storeFiles(r, "file_name[]"));
        return Db.ok("GRN saved successfully").put("Vno", grn.getString("grnno") + "-" + grn.getString("grnsrno")).put("grn_id", grn.getString("id"));
    }

    // ---- direct GRN (no PO)

    /**
     * item_details (itemid, rec_qty net of rejected, pre_rec_qty, rej_qty, reject_type, unit_rate,
     * rec_qty_unit_id, item_amount_net, tax_amount) and grninfo (grn_date yyyy-MM-dd, supplier_id,
     * location_id, rec_by, vehicle, grn_totalamt, round_off): a GRN of the caller's site whose
     * accepted quantities join its stock. A later multipart post with grn_id and file_name[] (the
     * attachment service) adds the files to that GRN.
     */
    private static JSONObject directGrnEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        if (r.get("item_details").isEmpty() && !r.get("grn_id").isEmpty()) {
            JSONObject g = r.db.first("grns", "id", r.get("grn_id"));
            if (g == null) throw new Fail("GRN not found");
            JSONArray files = g.optJSONArray("files") == null ? new JSONArray() : g.getJSONArray("files"), added = storeFiles(r, "file_name[]");
            if (added.length() == 0) throw new Fail("No file received");
            for (int k = 0; k < added.length(); k++) files.put(added.get(k));
            g.put("files", files);
            return Db.ok(added.length() + " file(s) attached");
        }
        JSONArray lines = new JSONArray(r.need("item_details")), items = new JSONArray();
        JSONObject info = new JSONObject(r.need("grninfo"));
        if (!info.optString("grn_date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("Invalid GRN date");
        double qty = 0, amount = 0;
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.getJSONObject(k), i = item(r, l.optString("itemid", l.optString("item_id")));
            double rec = l.optDouble("rec_qty", 0), rej = l.optDouble("rej_qty", 0), rate = l.optDouble("unit_rate", 0);
            if (rec <= 0) throw new Fail("Please Enter Received Quantity of " + i.getString("name"));
            if (rej > 0 && l.optString("reject_type").isEmpty()) throw new Fail("Rejection reason of " + i.getString("name") + " is required");
            double net = l.optDouble("item_amount_net", rate * rec) - l.optDouble("dis_amount", 0), tax = l.optDouble("tax_amount", 0);
            items.put(new JSONObject().put("item_id", i.getString("id")).put("qty", num(rec)).put("pre_rec_qty", num(rec + rej))
                    .put("rej_qty", num(rej)).put("reject_type", l.optString("reject_type")).put("rate", num(rate))
                    .put("munit_id", l.optString("rec_qty_unit_id", "0").equals("0") ? i.optString("munit_id") : l.getString("rec_qty_unit_id"))
                    .put("disc_amount", num(l.optDouble("dis_amount", 0))).put("tax_rate", l.optString("tax_per", "0"))
                    .put("tax_amount", num(tax)).put("amount", Db.money(net + tax)));
            qty += rec;
            amount += net + tax;
        }
        if (items.length() == 0) throw new Fail("Please Add Atleast One Item");
        if (info.optDouble("grn_totalamt", 0) > 0) amount = info.getDouble("grn_totalamt");
        String truck = info.optString("isselfcarryvehicle").equals("1") ? info.optString("sel_veh_num") : info.optString("truck_no");
        JSONObject grn = storeGrn(r, u, "DIRECT", info.getString("grn_date") + " " + Db.now().substring(11), info.optString("supplier_id"),
                info.optString("location_id"), info.optString("rec_by"), truck, items, qty, amount);
        grn.put("unloaddate", info.optString("unloaddate")).put("manual_slip_no", info.optString("manual_slip_no"))
                .put("bill_date", info.optString("bill_date")).put("bill_no", info.optString("partybill_no")).put("bill_amount", info.optString("partybill_amt"))
                .put("freight_type", info.optString("freight_type")).put("freight_amount", info.optString("freight_amount", "0"))
                .put("packing_charge_amt", info.optString("packing_charge_amt", "0"));
        return Db.ok("GRN saved successfully").put("Vno", grn.getString("grnno") + "-" + grn.getString("grnsrno")).put("grn_id", grn.getString("id"));
    }

    /** A new GRN of the caller's site, numbered after the site's last one; its items join the site's stock. */
    static JSONObject storeGrn(Req r, JSONObject u, String type, String date, String partyId, String locationId, String recBy, String truck,
                               JSONArray items, double qty, double amount) throws JSONException {
        String site = u.optString("lastsiteid");
        int sno = 0;
        for (JSONObject g : r.db.find("grns", "site_id", site)) sno = Math.max(sno, g.optInt("grnsrno"));
        for (int k = 0; k < items.length(); k++) addStock(r, items.getJSONObject(k).getString("item_id"), site, items.getJSONObject(k).getDouble("qty"));
        String party = name(r, "accounts", "account_id", partyId, "account_name"), loc = locationName(r, locationId),
                emp = name(r, "employees", "employee_id", recBy, "employee_name");
        return r.db.add("grns", "id", new JSONObject().put("grnno", "GRN/" + site).put("grnsrno", String.valueOf(sno + 1)).put("grndate", date)
                .put("site_id", site).put("type", type).put("party_id", party.isEmpty() ? "" : partyId)
                .put("account_name", party.isEmpty() ? JSONObject.NULL : party).put("location_id", loc.isEmpty() ? "" : locationId)
                .put("location_name", loc.isEmpty() ? JSONObject.NULL : loc).put("rec_emp_name", emp.isEmpty() ? JSONObject.NULL : emp)
                .put("truck_no", truck).put("qty", num(qty)).put("amount", Db.money(amount)).put("items", items).put("entered_by", u.getString("user_id")));
    }

    // ---- GRN list and detail

    /** GRNs of site_id, newest first, within the filter's GRN date range. */
    private static JSONObject grnList(Req r) throws JSONException {
        r.auth();
        JSONArray filter = dateFilter(r, "grndate", "GRN date"), data = new JSONArray();
        List<JSONObject> grns = new ArrayList<>(r.db.find("grns", "site_id", r.need("site_id")));
        Collections.reverse(grns);
        for (JSONObject g : grns) {
            if (!inRange(filter, g.getString("grndate"))) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"id", "grnno", "grnsrno", "grndate", "account_name", "rec_emp_name", "location_name", "truck_no", "qty", "amount"}) {
                row.put(k, g.opt(k) == null ? JSONObject.NULL : g.get(k));
            }
            data.put(row);
        }
        return list(data).put("filter_record", filter);
    }

    private static JSONObject grnDetails(Req r) throws JSONException {
        r.auth();
        JSONObject g = r.db.first("grns", "id", r.need("grn_id"));
        if (g == null) throw new Fail("GRN not found");
        JSONArray data = new JSONArray(), items = g.getJSONArray("items");
        for (int k = 0; k < items.length(); k++) {
            JSONObject l = items.getJSONObject(k), i = item(r, l.getString("item_id"));
            double rate = l.optDouble("rate", 0), qty = l.optDouble("qty", 0);
            data.put(new JSONObject().put("item_name", i.getString("name")).put("item_group_name", groupName(r, i))
                    .put("pre_rec_qty", l.optString("pre_rec_qty", num(qty))).put("short_name", unitName(r, l.optString("munit_id")))
                    .put("rejected_qty", l.optString("rej_qty", "0")).put("rate", num(rate)).put("disc_amount", l.optString("disc_amount", "0"))
                    .put("disc_rate", l.optString("disc_rate", "0")).put("disc_calby", l.optString("disc_calby", "Value"))
                    .put("tax_amount", l.optString("tax_amount", "0")).put("tax_rate", l.optString("tax_rate", "0")).put("vat_calc_on", "Net")
                    .put("amount", l.optString("amount", Db.money(rate * qty))));
        }
        return list(data);
    }

    // ---- item master

    /** Every unit, for the conversions page of a new item. */
    private static JSONObject unitListMap(Req r) throws JSONException {
        r.auth();
        JSONArray data = new JSONArray();
        for (JSONObject m : r.db.all("units")) {
            data.put(new JSONObject().put("munit_id", m.getString("munit_id")).put("munit_name", m.getString("munit_name")));
        }
        return list(data);
    }

    /**
     * Multipart: item_name, short_name, item_group_id, munit_id (stock unit), txtitem_part_no,
     * txtitem_hsncode, tollrence_level, jsondata (units with is_default "Y": conv_from_qty of the
     * unit = conv_to_qty of the stock unit). The other units become the item's alt_units.
     */
    private static JSONObject itemEntry(Req r) throws JSONException {
        r.auth();
        String name = r.need("item_name").trim(), unit = r.need("munit_id"), group = r.need("item_group_id");
        if (r.db.first("items", "name", name) != null) throw new Fail("Item " + name + " already exists");
        if (r.db.first("item_groups", "id", group) == null) throw new Fail("Please select item group");
        if (unitName(r, unit).isEmpty()) throw new Fail("Please select Stock unit");
        JSONArray units = r.get("jsondata").startsWith("[") ? new JSONArray(r.get("jsondata")) : new JSONArray(), conversions = new JSONArray();
        StringBuilder alt = new StringBuilder();
        for (int k = 0; k < units.length(); k++) {
            JSONObject m = units.getJSONObject(k);
            if (!m.optString("is_default").equalsIgnoreCase("Y") || m.optString("munit_id").equals(unit)) continue;
            if (m.optDouble("conv_from_qty", 0) <= 0 || m.optDouble("conv_to_qty", 0) <= 0) throw new Fail("Enter the conversion of " + m.optString("munit_name"));
            alt.append(alt.length() == 0 ? "" : ",").append(m.getString("munit_id"));
            conversions.put(new JSONObject().put("munit_id", m.getString("munit_id")).put("conv_from_qty", m.getString("conv_from_qty"))
                    .put("conv_to_qty", m.getString("conv_to_qty")));
        }
        r.db.add("items", "id", new JSONObject().put("name", name).put("short_name", r.get("short_name")).put("group_id", group)
                .put("munit_id", unit).put("alt_units", alt.toString()).put("conversions", conversions).put("part_no", r.get("txtitem_part_no"))
                .put("hsncode", r.get("txtitem_hsncode")).put("tollrence_level", r.get("tollrence_level")).put("rate", "0"));
        return Db.ok(name + " Created Successfully");
    }

    // ---- material and diesel issue

    /** "hh:mm a" or "HH:mm" as HH:mm:ss. */
    private static String time(String t) {
        for (String f : new String[]{"hh:mm a", "HH:mm"}) {
            try {
                return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new SimpleDateFormat(f, Locale.US).parse(t.trim()));
            } catch (ParseException e) {
                // next format
            }
        }
        return "00:00:00";
    }

    /**
     * v_type CON (consumption) or TRN (transfer to trn_to_location_id, waiting there for a GRN) from
     * the store location_id of the caller's site; item_details with item_id, mr_qty, rate, unit_id.
     * Each quantity must be in stock at the site; it leaves the stock.
     */
    private static JSONObject issueEntry(Req r) throws JSONException {
        JSONObject u = r.auth();
        String site = u.optString("lastsiteid"), type = r.need("v_type"), loc = r.get("location_id"), to = r.get("trn_to_location_id");
        if (!r.need("mr_date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("Invalid issue date");
        if (locationName(r, loc).isEmpty()) throw new Fail("Please select Location");
        if (type.equals("TRN") && (locationName(r, to).isEmpty() || to.equals(loc))) throw new Fail("Please select Transfer Location");
        if (!type.matches("CON|TRN")) throw new Fail("Invalid issue type");
        JSONArray lines = new JSONArray(r.need("item_details")), items = new JSONArray();
        if (lines.length() == 0) throw new Fail("Please add atleast one item");
        double qty = 0, amount = 0;
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.getJSONObject(k), i = item(r, l.optString("item_id"));
            double q = l.optDouble("mr_qty", 0), rate = l.optDouble("rate", i.optDouble("rate", 0));
            if (q <= 0) throw new Fail("Please enter issue quantity of " + i.getString("name"));
            double have = stock(r, i.getString("id"), site);
            if (q > have) throw new Fail("Only " + num(have) + " " + unitName(r, i.optString("munit_id")) + " of " + i.getString("name") + " in stock");
            addStock(r, i.getString("id"), site, -q);
            items.put(new JSONObject(l.toString()).put("item_id", i.getString("id")).put("mr_qty", num(q)).put("rate", num(rate))
                    .put("unit_id", l.optString("unit_id", i.optString("munit_id"))));
            qty += q;
            amount += q * rate;
        }
        int sno = 0;
        for (JSONObject m : r.db.find("material_issues", "site_id", site)) sno = Math.max(sno, m.optInt("mr_sno"));
        String party = r.get("isself").equals("0") ? name(r, "accounts", "account_id", r.get("supplierid"), "account_name") : "";
        String emp = name(r, "employees", "employee_id", r.get("recived_id"), "employee_name");
        JSONObject mi = r.db.add("material_issues", "mr_id", new JSONObject().put("mr_no", "MI/" + site).put("mr_sno", String.valueOf(sno + 1))
                .put("mr_date", r.get("mr_date") + " " + time(r.get("mr_time"))).put("site_id", site).put("v_type", type)
                .put("location_id", loc).put("location_name", locationName(r, loc))
                .put("account_name", party.isEmpty() ? JSONObject.NULL : party).put("supplierid", r.get("supplierid"))
                .put("employee_name", emp.isEmpty() ? name(r, "employees", "employee_id", r.get("issued_id"), "employee_name") : emp)
                .put("loaded_via", r.get("loaded_via")).put("vehicle_no", r.get("txtvehicleno")).put("manualslipno", r.get("manualslipno"))
                .put("remark", r.get("remark")).put("qty", num(qty)).put("amount", Db.money(amount)).put("items", items)
                .put("entered_by", u.getString("user_id")));
        if (type.equals("TRN")) mi.put("trn_to_location_id", to).put("location_name2", locationName(r, to)).put("grn_status", "pending");
        return Db.ok("Material issued: " + mi.getString("mr_no") + "-" + mi.getString("mr_sno")).put("mr_id", mi.getString("mr_id"));
    }

    /** Issues of site_id, newest first, within the filter's issue date range. */
    private static JSONObject issueList(Req r) throws JSONException {
        r.auth();
        JSONArray filter = dateFilter(r, "mr_date", "Issue date"), data = new JSONArray();
        List<JSONObject> issues = new ArrayList<>(r.db.find("material_issues", "site_id", r.need("site_id")));
        Collections.reverse(issues);
        for (JSONObject m : issues) {
            if (!inRange(filter, m.getString("mr_date"))) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"mr_id", "mr_no", "mr_sno", "mr_date", "account_name", "employee_name", "location_name", "loaded_via", "qty", "amount"}) {
                row.put(k, m.opt(k) == null ? JSONObject.NULL : m.get(k));
            }
            data.put(row);
        }
        return list(data).put("filter_record", filter);
    }

    private static JSONObject issueDetails(Req r) throws JSONException {
        r.auth();
        JSONObject m = r.db.first("material_issues", "mr_id", r.need("mr_id"));
        if (m == null) throw new Fail("Material issue not found");
        JSONArray data = new JSONArray(), items = m.getJSONArray("items");
        for (int k = 0; k < items.length(); k++) {
            JSONObject l = items.getJSONObject(k), i = item(r, l.getString("item_id"));
            data.put(new JSONObject().put("item_name", i.getString("name")).put("item_group_name", groupName(r, i)).put("mr_qty", l.getString("mr_qty"))
                    .put("short_name", unitName(r, l.optString("unit_id"))).put("rate", l.getString("rate"))
                    .put("amount", Db.money(l.getDouble("mr_qty") * l.getDouble("rate"))));
        }
        return list(data);
    }

    private static JSONObject dieselInfo(Req r) throws JSONException {
        r.auth();
        JSONObject d = r.db.first("items", "diesel", "1");
        if (d == null) throw new Fail("Diesel item is not set up");
        return Db.ok("Diesel").put("records", new JSONArray().put(new JSONObject().put("item_id", d.getString("id")).put("item_name", d.getString("name"))));
    }

    // ---- GRN from a store transfer

    /** One row per item of the transfers still to receive at a store of the caller's site. */
    private static JSONObject transfersToReceive(Req r) throws JSONException {
        r.auth();
        JSONArray records = new JSONArray();
        for (JSONObject m : r.db.find("material_issues", "v_type", "TRN", "grn_status", "pending")) {
            JSONArray items = m.getJSONArray("items");
            for (int k = 0; k < items.length(); k++) {
                JSONObject l = items.getJSONObject(k);
                records.put(new JSONObject().put("mr_id", m.getString("mr_id")).put("item_id", l.getString("item_id")).put("mr_no", m.getString("mr_no"))
                        .put("mr_sno", m.getString("mr_sno")).put("mr_date", m.getString("mr_date"))
                        .put("item_name", item(r, l.getString("item_id")).getString("name")).put("location_name", m.getString("location_name"))
                        .put("location_name2", m.getString("location_name2")).put("qty", l.getString("mr_qty")));
            }
        }
        return Db.ok(records.length() + " to receive").put("records", records);
    }

    /** mr_array: the ticked transfer rows (rec_date, manualslipno); each transfer received becomes a GRN of its store. */
    private static JSONObject transferToGrn(Req r) throws JSONException {
        JSONObject u = r.auth();
        JSONArray rows = new JSONArray(r.need("mr_array"));
        if (rows.length() == 0) throw new Fail("No items selected");
        List<String> done = new ArrayList<>();
        for (int k = 0; k < rows.length(); k++) {
            JSONObject row = rows.getJSONObject(k);
            if (done.contains(row.optString("mr_id"))) continue;
            JSONObject m = r.db.first("material_issues", "mr_id", row.optString("mr_id"), "v_type", "TRN");
            if (m == null || !m.optString("grn_status").equals("pending")) throw new Fail("Transfer " + row.optString("mr_no") + "-" + row.optString("mr_sno") + " is already received");
            done.add(m.getString("mr_id"));
            JSONArray items = new JSONArray(), lines = m.getJSONArray("items");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject l = lines.getJSONObject(j);
                items.put(new JSONObject().put("item_id", l.getString("item_id")).put("qty", l.getString("mr_qty")).put("rate", l.getString("rate"))
                        .put("munit_id", l.optString("unit_id")).put("amount", Db.money(l.getDouble("mr_qty") * l.getDouble("rate"))));
            }
            JSONObject grn = storeGrn(r, u, "TRANSFER", Db.now(), "", m.getString("trn_to_location_id"), u.optString("employee_id"), "", items,
                    m.getDouble("qty"), m.getDouble("amount"));
            grn.put("mr_id", m.getString("mr_id")).put("rec_date", row.optString("rec_date")).put("manual_slip_no", row.optString("manualslipno"));
            m.put("grn_status", "received").put("grn_id", grn.getString("id"));
        }
        return Db.ok("Grn Saves successfully");
    }

    // ---- account ledger

    /**
     * Adds an account's receipts to its acc_ledger row (FinanceHandlers), under the GRN line names
     * GrnItemSearch reads: item_name (the account), po_qty (ordered on its approved POs), grn_actqty
     * (received against them outside its GRNs on record), rec_qty and rej_qty (accepted and rejected
     * on its GRNs).
     */
    static JSONObject receipts(Req r, JSONObject account, JSONObject row) throws JSONException {
        double ordered = 0, received = 0, againstPos = 0, accepted = 0, rejected = 0;
        for (JSONObject po : r.db.find("purchase_orders", "vendor_id", account.getString("account_id"), "status", "approved")) {
            JSONArray lines = po.optJSONArray("items");
            for (int k = 0; lines != null && k < lines.length(); k++) {
                ordered += lines.getJSONObject(k).optDouble("po_qty", 0);
                received += lines.getJSONObject(k).optDouble("received_qty", 0);
            }
        }
        for (JSONObject g : r.db.find("grns", "party_id", account.getString("account_id"))) {
            JSONArray items = g.optJSONArray("items");
            for (int k = 0; items != null && k < items.length(); k++) {
                JSONObject i = items.getJSONObject(k);
                accepted += i.optDouble("qty", 0);
                rejected += i.optDouble("rej_qty", 0);
                if (!i.optString("pur_order_detail_id").isEmpty()) againstPos += i.optDouble("qty", 0);
            }
        }
        return row.put("item_name", account.getString("account_name")).put("po_qty", num(ordered))
                .put("grn_actqty", num(Math.max(0, received - againstPos))).put("rec_qty", num(accepted)).put("rej_qty", num(rejected));
    }

    // ---- item ledger

    /**
     * Per item of the caller's site (site_id), its receipts (GRNs) and issues in the filter's date
     * range after the balance brought forward, with totals; items A-Z.
     */
    private static JSONObject itemLedger(Req r) throws JSONException {
        r.auth();
        String site = r.need("site_id");
        JSONArray filter = dateFilter(r, "vch_date", "Voucher date"), rows = new JSONArray();
        for (JSONObject i : r.db.all("items")) {
            List<JSONObject[]> moves = new ArrayList<>();
            double moved = 0;
            for (JSONObject[] m : moves(r, site)) {
                if (!m[1].optString("item_id").equals(i.getString("id"))) continue;
                moves.add(m);
                moved += in(m) - out(m);
            }
            double bal = stock(r, i.getString("id"), site) - moved, rec = 0, iss = 0;
            for (JSONObject[] m : moves) {
                bal += in(m) - out(m);
                if (!inRange(filter, date(m[0]))) continue;
                rec += in(m);
                iss += out(m);
                boolean grn = m[0].has("grnno");
                rows.put(new JSONObject().put("item_name", i.getString("name")).put("details", new JSONObject().put("recevied_qty", num(in(m)))
                        .put("Issue_qty", num(out(m))).put("balance_qty", num(bal))
                        .put("vch_no", grn ? m[0].getString("grnno") + "-" + m[0].getString("grnsrno") : m[0].getString("mr_no") + "-" + m[0].getString("mr_sno"))
                        .put("vch_date", date(m[0])).put("particular", grn ? "GRN " + m[0].optString("location_name", "") : "Issue " + m[0].optString("location_name", "")))
                        .put("total_details", new JSONObject()));
            }
            for (int k = 0; k < rows.length(); k++) {
                JSONObject row = rows.getJSONObject(k);
                if (row.getString("item_name").equals(i.getString("name"))) {
                    row.put("total_details", new JSONObject().put("total_recevied", num(rec)).put("total_Issue", num(iss)).put("total_balance", num(bal)));
                }
            }
        }
        return Db.ok(rows.length() + " entries").put("data", new JSONArray().put(rows)).put("filter_record", filter);
    }

    private static double in(JSONObject[] m) {
        return m[0].has("grnno") ? m[1].optDouble("qty", 0) : 0;
    }

    private static double out(JSONObject[] m) {
        return m[0].has("grnno") ? 0 : m[1].optDouble("mr_qty", 0);
    }

    private static double stock(Req r, String itemId, String siteId) {
        double q = 0;
        for (JSONObject s : r.db.find("stock", "item_id", itemId)) if (siteId == null || s.optString("site_id").equals(siteId)) q += s.optDouble("qty", 0);
        return q;
    }

    /** Every stock movement at a site as {voucher (a GRN or an issue), its item line}, oldest first. */
    private static List<JSONObject[]> moves(Req r, String siteId) throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        for (String coll : new String[]{"grns", "material_issues"}) {
            for (JSONObject v : r.db.find(coll, "site_id", siteId)) {
                JSONArray items = v.optJSONArray("items");
                for (int k = 0; items != null && k < items.length(); k++) out.add(new JSONObject[]{v, items.getJSONObject(k)});
            }
        }
        Collections.sort(out, new Comparator<JSONObject[]>() {
            @Override
            public int compare(JSONObject[] a, JSONObject[] b) {
                return date(a[0]).compareTo(date(b[0]));
            }
        });
        return out;
    }

    private static String date(JSONObject voucher) {
        return voucher.has("grnno") ? voucher.optString("grndate") : voucher.optString("mr_date");
    }
}
