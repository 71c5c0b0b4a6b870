package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentActivity;
import com.melrarix.concorderp.activities.MaterialRequestList;
import com.melrarix.concorderp.activities.PurchaseActivity;
import com.melrarix.concorderp.activities.PurchaseOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase dashboard counts pending orders, indents and requests and opens their lists. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCountsTest extends Session {

    @Test
    public void countsPendingAndOpensEachList() throws Exception {
        PurchaseActivity p = Ui.open(PurchaseActivity.class);
        TextView po = p.findViewById(R.id.countpo), indent = p.findViewById(R.id.countindent), mr = p.findViewById(R.id.countmaterialrequest);
        Ui.waitFor(() -> po.getText().length() > 0 && indent.getText().length() > 0 && mr.getText().length() > 0);
        // seed.json's PO 15 and MR 9 count too.
        assertEquals("3", po.getText().toString());
        assertEquals("2", indent.getText().toString());
        assertEquals("3", mr.getText().toString());

        Ui.click(p, R.id.polinear);
        Ui.started(p, PurchaseOrder.class);
        Ui.click(p, R.id.indentlinear);
        Ui.started(p, IndentActivity.class);
        Ui.click(p, R.id.materialreqlinear);
        Ui.started(p, MaterialRequestList.class);
    }
}
