/*
 * Implements DirectGrnItems by writing one GRNItems object into its 28-column table inside a
 * transaction. The insertion adapter, built once in the constructor, owns the SQL text and the
 * binding of every field. insertGrnItems only wraps that adapter call, so a failed insert leaves
 * no committed row.
 */
package com.melrarix.concorderp.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melrarix.concorderp.beans.GRNItems;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DirectGrnItems_Impl implements DirectGrnItems {
  // Database that the insert and its transaction run against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GRNItems> __insertionAdapterOfGRNItems;

  public DirectGrnItems_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once here and reused for every insert, not rebuilt per call.
    this.__insertionAdapterOfGRNItems = new EntityInsertionAdapter<GRNItems>(__db) {
      @Override
      public String createQuery() {
        // Placeholder i binds the i-th listed column, so the 28 columns and the bind calls below
        // must stay in the same order. Adding a field means changing both. slNo comes first and
        // goes through nullif, so 0 is stored as NULL while 12 is stored as 12.
        return "INSERT OR ABORT INTO `GRNItems`(`slNo`,`truck_no`,`vat_packing_amt`,`vat_freight_tax_id`,`carryvehicleid`,`partybill_no`,`vat_freight_percentage`,`packing_percantage`,`sel_veh_num`,`grn_date`,`freight_type`,`manual_slip_no`,`rec_location_name`,`vendor_name`,`rec_by_name`,`supplier_id`,`vat_packing_tax_id`,`rec_by`,`recd_from`,`vat_packing_percantage`,`freight_amount`,`location_id`,`isselfcarryvehicle`,`cash_acc_id`,`packing_charge_amt`,`partybill_amt`,`vat_freight_amount`,`bill_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GRNItems value) {
        // slNo is the only field bound as a number. All 27 others, including amounts, percentages
        // and dates, are bound as text.
        stmt.bindLong(1, value.getSlNo());
        // Every text field follows the same rule: null binds as SQL NULL, and anything else is
        // stored unchanged, with no trimming or number parsing.
        if (value.getTruck_no() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTruck_no());
        }
        if (value.getVat_packing_amt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVat_packing_amt());
        }
        if (value.getVat_freight_tax_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVat_freight_tax_id());
        }
        if (value.getCarryvehicleid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCarryvehicleid());
        }
        if (value.getPartybill_no() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPartybill_no());
        }
        // Percentage and amount fields are stored as the supplied text, with no numeric parsing or
        // validation at this layer.
        if (value.getVat_freight_percentage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVat_freight_percentage());
        }
        if (value.getPacking_percantage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPacking_percantage());
        }
        if (value.getSel_veh_num() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSel_veh_num());
        }
        // grn_date goes in as text in whatever format the caller used, and bill_date at position
        // 28 is handled the same way.
        if (value.getGrn_date() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGrn_date());
        }
        if (value.getFreight_type() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFreight_type());
        }
        if (value.getManual_slip_no() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getManual_slip_no());
        }
        if (value.getRec_location_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRec_location_name());
        }
        if (value.getVendor_name() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVendor_name());
        }
        if (value.getRec_by_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRec_by_name());
        }
        if (value.getSupplier_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSupplier_id());
        }
        if (value.getVat_packing_tax_id() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVat_packing_tax_id());
        }
        if (value.getRec_by() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRec_by());
        }
        if (value.getRecd_from() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRecd_from());
        }
        if (value.getVat_packing_percantage() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVat_packing_percantage());
        }
        if (value.getFreight_amount() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getFreight_amount());
        }
        if (value.getLocation_id() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLocation_id());
        }
        // isselfcarryvehicle is also bound as text, not as a number.
        if (value.getIsselfcarryvehicle() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getIsselfcarryvehicle());
        }
        if (value.getCash_acc_id() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCash_acc_id());
        }
        if (value.getPacking_charge_amt() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPacking_charge_amt());
        }
        if (value.getPartybill_amt() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPartybill_amt());
        }
        if (value.getVat_freight_amount() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getVat_freight_amount());
        }
        // bill_date closes the list at position 28, matching the last placeholder.
        if (value.getBill_date() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getBill_date());
        }
      }
    };
  }

  @Override
  public void insertGrnItems(GRNItems grnItems) {
    // Refuses to run inside a suspending Room transaction before opening a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If OR ABORT hits a constraint, the insert throws, and endTransaction rolls back because
      // the success mark was never set.
      __insertionAdapterOfGRNItems.insert(grnItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
