package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for one account line of a saved expense entry, waiting to be sent. seid is the
 * entry the server returned for the header. filePath holds a JSON array of local file paths.
 * AttachmentID stays null until the line itself has been sent; the returned id then keys the
 * upload of the files.
 */
@Entity
public class ExpenseEntryAcountDetails {

    public String seid;
    public String account_id;
    public String expenseAmount;
    public String site_id;
    public String filePath;
    public String Remarks;
    public String AttachmentID;

    @PrimaryKey(autoGenerate = true)
    public int slNo;

    public String getAttachmentID() {
        return AttachmentID;
    }

    public void setAttachmentID(String attachmentID) {
        AttachmentID = attachmentID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setExpenseAmount(String expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
