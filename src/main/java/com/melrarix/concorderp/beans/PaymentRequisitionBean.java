/*
 * Carries one payment requisition row: ids, number, date, site and employee, requested, approved
 * and paid amounts, pay mode, urgency, required date, file name, reference and status. It also
 * holds colour and label values, an allow-user value, pending days, level names, a creator id and
 * a clickable flag. Every field except clickable is a string passed through its getter and setter
 * unchecked, so unset text reads null. clickable reads false until it is set. The code that fills
 * the bean supplies both the row's data and its colour and label values.
 */
package com.melrarix.concorderp.beans;

public class PaymentRequisitionBean {
    /**
     * pending_level alone has no access modifier, so other classes in this package can set it
     * directly. Every other field must go through its setter.
     */
    String pending_level;
    /**
     * acc_id, pay_req_id and site_id are ids kept as text. Comparing them with equals is exact, so
     * "07" and "7" differ.
     */
    private String acc_id;
    private String pay_req_id;
    private String pay_req_no;
    private String pay_req_date;
    private String site_name;
    private String site_id;
    private String employee_name;
    /**
     * req_amt, app_amt and act_paid_paid are three separate amounts with no relation enforced
     * between them. Nothing stops app_amt from exceeding req_amt, or a paid amount from being set
     * before an approved one.
     */
    private String req_amt;
    private String app_amt;
    private String act_paid_paid;
    private String paymode;
    /**
     * is_urgent is a string, not a boolean, so what counts as urgent depends on the values that
     * the code filling the bean and the code reading it agree on.
     */
    private String is_urgent;
    private String require_date;
    private String filename;
    private String ref_no;
    private String status;

    /**
     * amount_color and cardBackgroundColor hold colour values as text. Nothing here parses them,
     * so a malformed value only shows up wherever it is parsed.
     */
    private String amount_color;
    private String levelText;
    private String cardBackgroundColor;

    /**
     * allow_user is free text. Deciding from it whether the current user may act on the row is
     * left to the code that reads it.
     */
    private String allow_user;

    /**
     * pendingDays is text as well, so a count such as 3 is stored as "3" and must be parsed back
     * before any arithmetic.
     */
    private String pendingDays;

    /**
     * level_names is a single string. If it lists several levels, splitting it is the reader's
     * job.
     */
    private String level_names;
    /**
     * clickable is the only primitive field. It can never be null and starts false, so a row built
     * without setClickable(true) reads as not clickable.
     */
    private boolean clickable;
    private String created_by;

    public String getAcc_id() {
        return acc_id;
    }

    public void setAcc_id(String acc_id) {
        this.acc_id = acc_id;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getLevel_names() {
        return level_names;
    }

    public void setLevel_names(String level_names) {
        this.level_names = level_names;
    }

    public String getAmount_color() {
        return amount_color;
    }

    public void setAmount_color(String amount_color) {
        this.amount_color = amount_color;
    }

    public String getLevelText() {
        return levelText;
    }

    public void setLevelText(String levelText) {
        this.levelText = levelText;
    }

    public String getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public void setCardBackgroundColor(String cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
    }

    public String getAllow_user() {
        return allow_user;
    }

    public void setAllow_user(String allow_user) {
        this.allow_user = allow_user;
    }

    public String getPending_level() {
        return pending_level;
    }

    public void setPending_level(String pending_level) {
        this.pending_level = pending_level;
    }

    public String getPendingDays() {
        return pendingDays;
    }

    public void setPendingDays(String pendingDays) {
        this.pendingDays = pendingDays;
    }

    public String getPay_req_id() {
        return pay_req_id;
    }

    public void setPay_req_id(String pay_req_id) {
        this.pay_req_id = pay_req_id;
    }

    public String getPay_req_no() {
        return pay_req_no;
    }

    public void setPay_req_no(String pay_req_no) {
        this.pay_req_no = pay_req_no;
    }

    public String getPay_req_date() {
        return pay_req_date;
    }

    public void setPay_req_date(String pay_req_date) {
        this.pay_req_date = pay_req_date;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getReq_amt() {
        return req_amt;
    }

    public void setReq_amt(String req_amt) {
        this.req_amt = req_amt;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
