package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for a GRN saved while offline: the item lines, the GRN header and the documents,
 * each kept as the JSON text that is posted later.
 */
@Entity
public class DirectGRNOfflineEntry {

    String item_details;
    String grninfo;
    String docs;

    @PrimaryKey(autoGenerate = true)
    private int slNo;

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getItem_details() {
        return item_details;
    }

    public void setItem_details(String item_details) {
        this.item_details = item_details;
    }

    public String getGrninfo() {
        return grninfo;
    }

    public void setGrninfo(String grninfo) {
        this.grninfo = grninfo;
    }

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
    }
}
