/*
 * Carries one purchase-order line as strings: item and unit name, quantity, new and old rate, and
 * item, discount, tax, excise and total amounts. It also holds the GST rate, warranty, technical
 * and other descriptions, and context such as purchases to date for company and site, budget,
 * pending and received quantity, and a stock text. The accessors pass values straight through
 * without computing anything. total_amount is therefore whatever was set, not item amount less
 * discount plus tax. Accessor naming is mixed: some use camel case over snake-case fields, and
 * others keep the field name. This matters to anything that binds by property name.
 */
package com.melrarix.concorderp.beans;

public class PurchaseOrderDetailsBean {

    /**
     * Fields are package-private and all text. Numeric values such as qty and the rates need
     * parsing before arithmetic and stay null until set.
     */
    String item_name;
    String qty;
    /**
     * new_rate and old_rate are kept side by side, and any difference is left to the reader. For
     * example, 120 against 100 gives a change of 20.
     */
    String new_rate;
    String old_rate;
    String total_amount;
    String item_amount;
    String disc_amount;
    String tax_amount;
    String excise_amount;
    String warranty_description;
    String technical_description;
    String other_description;
    String munit_name;
    String gst_rate;

    /**
     * pur_till_date_cmp and pur_till_date_site are separate figures. Nothing checks that the site
     * figure stays within the company figure.
     */
    String pur_till_date_cmp;
    String pur_till_date_site;
    String item_budget;
    /**
     * pend_qty and grn_qty are independent of qty and of each other. Setting grn_qty does not
     * lower pend_qty.
     */
    String pend_qty;
    String grn_qty;
    /**
     * company_site_stock_string is one combined string. If it packs several stock values, the
     * reader must split them.
     */
    String company_site_stock_string;


    public String getPur_till_date_cmp() {
        return pur_till_date_cmp;
    }

    public void setPur_till_date_cmp(String pur_till_date_cmp) {
        this.pur_till_date_cmp = pur_till_date_cmp;
    }

    public String getPur_till_date_site() {
        return pur_till_date_site;
    }

    public void setPur_till_date_site(String pur_till_date_site) {
        this.pur_till_date_site = pur_till_date_site;
    }

    public String getItem_budget() {
        return item_budget;
    }

    public void setItem_budget(String item_budget) {
        this.item_budget = item_budget;
    }

    public String getPend_qty() {
        return pend_qty;
    }

    public void setPend_qty(String pend_qty) {
        this.pend_qty = pend_qty;
    }

    public String getGrn_qty() {
        return grn_qty;
    }

    public void setGrn_qty(String grn_qty) {
        this.grn_qty = grn_qty;
    }

    public String getCompany_site_stock_string() {
        return company_site_stock_string;
    }

    public void setCompany_site_stock_string(String company_site_stock_string) {
        this.company_site_stock_string = company_site_stock_string;
    }

    public String getMunitName() {
        return munit_name;
    }

    public void setMunitName(String munit_name) {
        this.munit_name = munit_name;
    }

    public String getItemName() {
        return item_name;
    }

    public void setItemName(String item_name) {
        this.item_name = item_name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getNewRate() {
        return new_rate;
    }

    public void setNewRate(String new_rate) {
        this.new_rate = new_rate;
    }

    public String getTotalAmount() {
        return total_amount;
    }

    public void setTotalAmount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDiscAmount() {
        return disc_amount;
    }

    public void setDiscAmount(String disc_amount) {
        this.disc_amount = disc_amount;
    }

    public String getTaxAmount() {
        return tax_amount;
    }

    public void setTaxAmount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getExciseAmount() {
        return excise_amount;
    }

    public void setExciseAmount(String excise_amount) {
        this.excise_amount = excise_amount;
    }

    public String getWarranty_description() {
        return warranty_description;
    }

    public void setWarranty_description(String warranty_description) {
        this.warranty_description = warranty_description;
    }

    public String getTechnical_description() {
        return technical_description;
    }

    public void setTechnical_description(String technical_description) {
        this.technical_description = technical_description;
    }

    public String getOther_description() {
        return other_description;
    }

    public void setOther_description(String other_description) {
        this.other_description = other_description;
    }

    /**
     * The lower-case "a" makes this property itemamount, unlike itemName or totalAmount, which are
     * camel-cased.
     */
    public String getItemamount() {
        return item_amount;
    }

    public void setItemamount(String item_amount) {
        this.item_amount = item_amount;
    }

    public String getOldRate() {
        return old_rate;
    }

    public void setOldRate(String old_rate) {
        this.old_rate = old_rate;
    }

    public String getGst_rate() {
        return gst_rate;
    }

    public void setGst_rate(String gst_rate) {
        this.gst_rate = gst_rate;
    }
}
