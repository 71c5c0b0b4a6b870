/*
 * Carries twenty string fields for one payment entry: requested and approved amounts, account,
 * voucher, paid amount, narration, remarks, two approver/date pairs, closing credit and debit
 * balances, a PDF link, HOD and admin remarks, and site and company balances. Each field is read
 * and written only through a matching getter and setter that pass the value straight through.
 * Nothing is parsed, validated or derived, so amounts and dates stay text exactly as supplied. Any
 * caller that sums or compares them must parse them first.
 */
package com.melrarix.concorderp.beans;

public class PaymentDetailsBean {

    /**
     * No field has an access modifier, so code in the same package can read or write a field
     * directly and skip the setters. The accessors add no logic, so both routes give the same
     * result.
     */
    String req_amt;
    String app_status;
    String app_amt;
    String account_name;
    String voucherno;
    String act_paid_paid;
    String narration;
    String pay_req_dt_id;
    String remarks;
    /**
     * approvedbyone with approvedonedate, and approvedbytwo with approvedtwodate, form two
     * parallel pairs. The bean does not check that a date is set only when its approver is, or
     * that the second pair follows the first.
     */
    String approvedbyone;
    String approvedbytwo;
    String approvedonedate;
    String approvedtwodate;

    /**
     * clsbalcr and clsbaldr are independent strings, and nothing here nets one against the other.
     * A caller that shows a single closing balance must combine them itself.
     */
    String clsbalcr;
    String clsbaldr;
    /**
     * pdfurl is stored as given, with no check of its format or whether it can be reached.
     */
    String pdfurl;
    String hod_remark;
    String admin_remark;
    /**
     * site_balance and company_balance are text like the other amounts. "1,200.00" and "1200" are
     * both accepted and compare unequal as strings.
     */
    String site_balance;
    String company_balance;

    /**
     * A getter on a field that was never set returns null, not an empty string. Display code that
     * concatenates these values would print "null" unless it checks first.
     */
    public String getSite_balance() {
        return site_balance;
    }

    public void setSite_balance(String site_balance) {
        this.site_balance = site_balance;
    }

    public String getCompany_balance() {
        return company_balance;
    }

    public void setCompany_balance(String company_balance) {
        this.company_balance = company_balance;
    }

    public String getHod_remark() {
        return hod_remark;
    }

    public void setHod_remark(String hod_remark) {
        this.hod_remark = hod_remark;
    }

    public String getAdmin_remark() {
        return admin_remark;
    }

    public void setAdmin_remark(String admin_remark) {
        this.admin_remark = admin_remark;
    }

    public String getReq_amt() {
        return req_amt;
    }

    public void setReq_amt(String req_amt) {
        this.req_amt = req_amt;
    }

    public String getApp_status() {
        return app_status;
    }

    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public String getApp_amt() {
        return app_amt;
    }

    public void setApp_amt(String app_amt) {
        this.app_amt = app_amt;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getVoucherno() {
        return voucherno;
    }

    public void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }

    public String getAct_paid_paid() {
        return act_paid_paid;
    }

    public void setAct_paid_paid(String act_paid_paid) {
        this.act_paid_paid = act_paid_paid;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getPay_req_dt_id() {
        return pay_req_dt_id;
    }

    public void setPay_req_dt_id(String pay_req_dt_id) {
        this.pay_req_dt_id = pay_req_dt_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getApprovedbyone() {
        return approvedbyone;
    }

    public void setApprovedbyone(String approvedbyone) {
        this.approvedbyone = approvedbyone;
    }

    public String getApprovedbytwo() {
        return approvedbytwo;
    }

    public void setApprovedbytwo(String approvedbytwo) {
        this.approvedbytwo = approvedbytwo;
    }

    public String getApprovedonedate() {
        return approvedonedate;
    }

    public void setApprovedonedate(String approvedonedate) {
        this.approvedonedate = approvedonedate;
    }

    public String getApprovedtwodate() {
        return approvedtwodate;
    }

    public void setApprovedtwodate(String approvedtwodate) {
        this.approvedtwodate = approvedtwodate;
    }

    public String getClsbalcr() {
        return clsbalcr;
    }

    public void setClsbalcr(String clsbalcr) {
        this.clsbalcr = clsbalcr;
    }

    public String getClsbaldr() {
        return clsbaldr;
    }

    public void setClsbaldr(String clsbaldr) {
        this.clsbaldr = clsbaldr;
    }

    public String getPdfurl() {
        return pdfurl;
    }

    public void setPdfurl(String pdfurl) {
        this.pdfurl = pdfurl;
    }
}
