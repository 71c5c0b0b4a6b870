package com.melrarix.concorderp.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.PaymentDetailsActivity;
import com.melrarix.concorderp.activities.PaymentRequisitionActivity;
import com.melrarix.concorderp.activities.PaymentRequisitionApproveRejectSlip;
import com.melrarix.concorderp.fragments.dashboard_fragments.DailyActivityLogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpServer;

/** The daily activity log lists what the user did today on this device. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anApprovalShowsInTheDailyLog() throws Exception {
        Flow.unlock(server, "3", "54321");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PaymentRequisitionActivity list = Robolectric.buildActivity(PaymentRequisitionActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Flow.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        Flow.rows(rows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity details = Flow.next(list, PaymentDetailsActivity.class);
        Flow.waitFor(() -> Flow.text(details).contains("Cement advance"));
        ((EditText) details.findViewById(R.id.reqAmount)).setText("20000");
        ((RadioButton) details.findViewById(R.id.approve)).setChecked(true);
        Intent request = Flow.started(details);
        while (!request.getComponent().getClassName().equals(CommonSelectedList.class.getName())) {
            request = Flow.started(details);
        }
        CommonSelectedList picker = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        RecyclerView names = picker.findViewById(R.id.recyclerView);
        Flow.waitFor(() -> names.getAdapter() != null && names.getAdapter().getItemCount() > 0);
        Flow.tap(picker.getWindow().getDecorView(), "Asha Rao");
        picker.findViewById(R.id.done).performClick();
        shadowOf(details).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Dialog payMode = ShadowDialog.getLatestDialog();
        ((RadioButton) payMode.findViewById(R.id.neft)).setChecked(true);
        ((EditText) payMode.findViewById(R.id.remark)).setText("Part now");
        ((android.view.ViewGroup) payMode.findViewById(R.id.btn_confirm)).getChildAt(0).performClick();
        Flow.next(details, PaymentRequisitionApproveRejectSlip.class);

        DailyActivityLogFragment log = Robolectric.buildActivity(DailyActivityLogFragment.class).setup().get();
        String shown = Flow.text(Flow.rows(log.findViewById(R.id.recyclerView)));
        assertTrue(shown, shown.contains("Approved payment Requisition number PR-7"));
    }
}
