/*
 * Carries one purchase order summary as strings: order and requisition ids and numbers, date,
 * account and vendor id, site, creator, order, GST and freight amounts, approval status, pending
 * level and pending days. Each getter and setter copies the reference in or out with no parsing or
 * validation. Unset fields read null, and every amount stays text. One accessor pair is named
 * differently from its field.
 */
package com.melrarix.concorderp.beans;

public class PurchaseOrderBean {
    /**
     * All fields are package-private, so code in the same package can bypass the accessors.
     * Because the accessors add nothing, both paths behave the same.
     */
    String details;
    String create_by;
    /**
     * pur_req_id and pur_req_no, and pur_order_id and po_sno, are separate id and number values.
     * The bean keeps no link between them, so setting one never updates another.
     */
    String pur_req_id;
    String quotid;
    String pur_order_id;
    String po_sno;
    String pur_req_no;
    String po_date;
    String account_name;
    String add_emp_name;
    /**
     * order_amount, gst_amount and freight_amount are stored independently, and no total is
     * derived. An order set to "1000" with GST "180" and freight "50" reads back as those three
     * strings. A total of 1230 must be computed by the caller.
     */
    String order_amount;
    String site_name;
    String app_amt;
    String act_paid_paid;
    String paymode;
    String is_urgent;
    String require_date;
    String filename;
    String ref_no;
    String pending_days;
    /**
     * po_qty is text, so "2.5" and "2.50" are different strings even though they represent the
     * same quantity.
     */
    String po_qty;
    /**
     * allow_user, status and pending_level are read back exactly as set. No rule about moving
     * between statuses or levels is enforced here.
     */
    String allow_user;
    String status;
    String pending_level;


    String gst_amount;
    String freight_amount;
    String site_id;
    /**
     * vendor_id sits alongside account_name, but the bean does not keep them consistent. Updating
     * one leaves the other as it was.
     */
    String vendor_id;

    public String getQuotid() {
        return quotid;
    }

    public void setQuotid(String quotid) {
        this.quotid = quotid;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getGst_amount() {
        return gst_amount;
    }

    public void setGst_amount(String gst_amount) {
        this.gst_amount = gst_amount;
    }

    public String getFreight_amount() {
        return freight_amount;
    }

    public void setFreight_amount(String freight_amount) {
        this.freight_amount = freight_amount;
    }

    public String getPur_req_id() {
        return pur_req_id;
    }

    public void setPur_req_id(String pur_req_id) {
        this.pur_req_id = pur_req_id;
    }

    public String getPur_req_no() {
        return pur_req_no;
    }

    public void setPur_req_no(String pur_req_no) {
        this.pur_req_no = pur_req_no;
    }

    public String getPo_date() {
        return po_date;
    }

    public void setPo_date(String po_date) {
        this.po_date = po_date;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAdd_emp_name() {
        return add_emp_name;
    }

    public void setAdd_emp_name(String add_emp_name) {
        this.add_emp_name = add_emp_name;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getApp_amt() {
        return app_amt;
    }

    public void setApp_amt(String app_amt) {
        this.app_amt = app_amt;
    }

    public String getAct_paid_paid() {
        return act_paid_paid;
    }

    public void setAct_paid_paid(String act_paid_paid) {
        this.act_paid_paid = act_paid_paid;
    }

    public String getPaymode() {
        return paymode;
    }

    public void setPaymode(String paymode) {
        this.paymode = paymode;
    }

    public String getIs_urgent() {
        return is_urgent;
    }

    public void setIs_urgent(String is_urgent) {
        this.is_urgent = is_urgent;
    }

    public String getRequire_date() {
        return require_date;
    }

    public void setRequire_date(String require_date) {
        this.require_date = require_date;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    /**
     * This pair's JavaBeans property name is pendingDays, while the field is pending_days. A
     * mapper that binds by accessor name uses pendingDays, and one that binds by field uses
     * pending_days, so renaming either side can break one of them.
     */
    public String getPendingDays() {
        return pending_days;
    }

    public void setPendingDays(String pending_days) {
        this.pending_days = pending_days;
    }

    public String getPo_qty() {
        return po_qty;
    }

    public void setPo_qty(String po_qty) {
        this.po_qty = po_qty;
    }

    public String getPo_sno() {
        return po_sno;
    }

    public void setPo_sno(String po_sno) {
        this.po_sno = po_sno;
    }

    public String getPur_order_id() {
        return pur_order_id;
    }

    public void setPur_order_id(String pur_order_id) {
        this.pur_order_id = pur_order_id;
    }

    public String getAllow_user() {
        return allow_user;
    }

    public void setAllow_user(String allow_user) {
        this.allow_user = allow_user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPending_level() {
        return pending_level;
    }

    public void setPending_level(String pending_level) {
        this.pending_level = pending_level;
    }
}
