package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for the header of a direct GRN kept on the device: vehicle, party bill, freight and
 * packing charges with their taxes. Rows are only inserted, so the columns are read back through
 * the getters alone.
 */
@Entity
public class GRNItems {

    @PrimaryKey(autoGenerate = true)
    private int slNo;

    String truck_no;
    String vat_packing_amt;
    String vat_freight_tax_id;
    String carryvehicleid;
    String partybill_no;
    String vat_freight_percentage;
    String packing_percantage;
    String sel_veh_num;
    String grn_date;
    String freight_type;
    String manual_slip_no;
    String rec_location_name;
    String vendor_name;
    String rec_by_name;
    String supplier_id;
    String vat_packing_tax_id;
    String rec_by;
    String recd_from;
    String vat_packing_percantage;
    String freight_amount;
    String location_id;
    String isselfcarryvehicle;
    String cash_acc_id;
    String packing_charge_amt;
    String partybill_amt;
    String vat_freight_amount;
    String bill_date;

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getTruck_no() {
        return truck_no;
    }

    public String getVat_packing_amt() {
        return vat_packing_amt;
    }

    public String getVat_freight_tax_id() {
        return vat_freight_tax_id;
    }

    public String getCarryvehicleid() {
        return carryvehicleid;
    }

    public String getPartybill_no() {
        return partybill_no;
    }

    public String getVat_freight_percentage() {
        return vat_freight_percentage;
    }

    public String getPacking_percantage() {
        return packing_percantage;
    }

    public String getSel_veh_num() {
        return sel_veh_num;
    }

    public String getGrn_date() {
        return grn_date;
    }

    public String getFreight_type() {
        return freight_type;
    }

    public String getManual_slip_no() {
        return manual_slip_no;
    }

    public String getRec_location_name() {
        return rec_location_name;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public String getRec_by_name() {
        return rec_by_name;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getVat_packing_tax_id() {
        return vat_packing_tax_id;
    }

    public String getRec_by() {
        return rec_by;
    }

    public String getRecd_from() {
        return recd_from;
    }

    public String getVat_packing_percantage() {
        return vat_packing_percantage;
    }

    public String getFreight_amount() {
        return freight_amount;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getIsselfcarryvehicle() {
        return isselfcarryvehicle;
    }

    public String getCash_acc_id() {
        return cash_acc_id;
    }

    public String getPacking_charge_amt() {
        return packing_charge_amt;
    }

    public String getPartybill_amt() {
        return partybill_amt;
    }

    public String getVat_freight_amount() {
        return vat_freight_amount;
    }

    public String getBill_date() {
        return bill_date;
    }
}
