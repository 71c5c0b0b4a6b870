package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MaterialRequestConfirActivityNew;
import com.melrarix.concorderp.activities.MaterialRequestList;
import com.melrarix.concorderp.activities.MyMaterialRequestList;
import com.melrarix.concorderp.activities.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the purchase jobs rest on: approval levels, an expired session. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest extends Session {

    /** Only an approver of the request's level (or a SUPERADMIN) may decide: the server's refusal is shown. */
    @Test
    public void decisionOutsideMyLevelIsRefused() throws Exception {
        Ui.login(server, "3", "54321");
        MyMaterialRequestList list = Ui.open(MyMaterialRequestList.class);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, true);
        Dialog remark = Ui.dialogWith(R.id.remark);
        // A left swipe, under the green Approve All, asks to approve.
        assertEquals("Approve", ((TextView) remark.findViewById(R.id.okbutton)).getText().toString());
        ((EditText) remark.findViewById(R.id.remark)).setText("Please approve");
        remark.findViewById(R.id.okbutton).performClick();
        MaterialRequestConfirActivityNew confirm = Ui.next(list, MaterialRequestConfirActivityNew.class);
        confirm.findViewById(R.id.confirmButton).performClick();
        Ui.pick(confirm, "Asha Rao");
        Ui.waitFor(() -> "You are not allowed to approve this at level 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", server.db.first("material_requests", "id", "22").getString("status"));
    }

    /** A token the server no longer knows (res_code 3) sends the user to the cPIN screen. */
    @Test
    public void expiredSessionAsksForTheCpin() throws Exception {
        server.expireSessions();
        MaterialRequestList list = Ui.open(MaterialRequestList.class);
        Ui.started(list, EnterCpin.class);
        assertEquals("Session expired, please enter your cPIN", ShadowToast.getTextOfLatestToast());
        PurchaseActivity counts = Ui.open(PurchaseActivity.class);
        Ui.started(counts, EnterCpin.class);
    }
}
