/*
 * Fills the returns form (MultiFormActivity) that a delivered order's details screen opens, and
 * checks the returns the stub server stores. Each test starts from the details of 1-1010, whose
 * returns button hands the order number and its two lines to the form. The option chosen
 * (write-off, delivery incident, return to DC or store transfer) decides whether each line shows
 * reason checkboxes or a free-text reason. Submitting sends one return for each line that has a
 * quantity.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.Screens.openOrder;
import static com.selmeno.wmsstore.Screens.row;
import static com.selmeno.wmsstore.StubServerRule.logInStore1;
import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the returns form, opened from a delivered order, against the stub WMS server. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private MultiFormActivity form;

    @Before
    public void openReturnsOfADeliveredOrder() {
        logInStore1();
        OrderDetailsActivity details = openOrder("Delivered", "1-1010");
        details.findViewById(R.id.btnMultiForm).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The form is built from the intent the details screen started, so it receives the same
        // extras a real tap would give it.
        form = Robolectric.buildActivity(MultiFormActivity.class, intent).setup().get();
    }

    private View line(int position) {
        return row((RecyclerView) form.findViewById(R.id.rvMultiFormItems), position);
    }

    /**
     * An empty list means the line's reason checkboxes are hidden, as they are for return to DC.
     */
    private List<String> reasonOptions(int position) {
        List<String> options = new ArrayList<>();
        ViewGroup group = line(position).findViewById(R.id.layoutReasonOptions);
        if (group.getVisibility() != View.VISIBLE) return options;
        for (int i = 0; i < group.getChildCount(); i++) {
            options.add(((CheckBox) group.getChildAt(i)).getText().toString());
        }
        return options;
    }

    /**
     * Clicks the checkbox at index reason in the line's option group. The index follows the order
     * that reasonOptions returns.
     */
    private void tick(int position, int reason) {
        ((CheckBox) ((ViewGroup) line(position).findViewById(R.id.layoutReasonOptions)).getChildAt(reason)).performClick();
    }

    /**
     * Waits for the stored count as well as for a toast, because an earlier toast, such as the
     * missing-option warning, would already satisfy the toast check alone.
     */
    private void submitAndWait(int returnsExpected) {
        form.findViewById(R.id.btnSubmitMultiForm).performClick();
        waitUntil(() -> stub.server.returns().size() == returnsExpected
                && ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Flattens a stored return to "order code option pcs/box/pallet reasons by returnee", e.g.
     * "1-1010 4800001000077 writeoff 3/0/1 Expired, Broken on Delivery by 1".
     */
    private static String summary(JsonObject stored) {
        return stored.get("move_order_number").getAsString() + " " + stored.get("item_code").getAsString()
                + " " + stored.get("option_type").getAsString() + " " + stored.get("pcs").getAsInt()
                + "/" + stored.get("box").getAsInt() + "/" + stored.get("pallet").getAsInt()
                + " " + stored.get("reasons").getAsString() + " by " + stored.get("returnee_id").getAsInt();
    }

    @Test
    public void writeOffSendsOneReturnPerFilledLineWithItsReasons() {
        // Write-off shows four reason checkboxes per line and hides the free-text reason.
        form.findViewById(R.id.cbWriteOff).performClick();
        assertEquals(Arrays.asList("Expired", "Broken in Store", "Return by customer", "Broken on Delivery"), reasonOptions(0));
        assertEquals(View.GONE, line(0).findViewById(R.id.etReason).getVisibility());

        ((EditText) line(0).findViewById(R.id.etPcs)).setText("3");
        ((EditText) line(0).findViewById(R.id.etPallet)).setText("1");
        // The first and last reasons are ticked. They are sent joined with ", " in list order, and
        // the empty box field is sent as 0.
        tick(0, 0);
        tick(0, 3);
        submitAndWait(1);

        assertEquals("Return submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1-1010 4800001000077 writeoff 3/0/1 Expired, Broken on Delivery by 1",
                summary(stub.server.returns().get(0)));
    }

    @Test
    public void submitNeedsAnOptionAndSendsOnlyTheReasonsGivenUnderIt() {
        ((EditText) line(1).findViewById(R.id.etBox)).setText("2");
        // With no option ticked, nothing is sent.
        form.findViewById(R.id.btnSubmitMultiForm).performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.cbWriteOff).performClick();
        tick(1, 0);
        form.findViewById(R.id.cbDeliveryIncident).performClick();
        assertEquals(Arrays.asList("Missing Item (invoiced but not delivered)",
                "Additional Item (not invoiced but delivered)"), reasonOptions(1));
        tick(1, 0);
        submitAndWait(1);
        assertEquals("1-1010 4800001000088 incident 0/2/0 Missing Item (invoiced but not delivered) by 1",
                summary(stub.server.returns().get(0)));

        form.findViewById(R.id.cbReturnDC).performClick();
        assertEquals(new ArrayList<String>(), reasonOptions(1));
        assertEquals(View.VISIBLE, line(1).findViewById(R.id.etReason).getVisibility());
        ((EditText) line(0).findViewById(R.id.etPcs)).setText("5");
        ((EditText) line(0).findViewById(R.id.etReason)).setText(" Dented packaging ");
        submitAndWait(3);

        List<String> sent = Arrays.asList(summary(stub.server.returns().get(1)), summary(stub.server.returns().get(2)));
        // The two new returns are sorted, because they may be stored in either order.
        sent.sort(null);
        assertEquals(Arrays.asList("1-1010 4800001000077 returndc 5/0/0 Dented packaging by 1",
                "1-1010 4800001000088 returndc 0/2/0 Damaged item by 1"), sent);
    }

    @Test
    public void serverRefusesAReturnForAMoveOrderItDoesNotHold() {
        // A copy of the form's intent, with only the order number changed to one the server does
        // not hold.
        Intent unknown = new Intent(form.getIntent()).putExtra("moNumber", "1-9999");
        form = Robolectric.buildActivity(MultiFormActivity.class, unknown).setup().get();
        form.findViewById(R.id.cbTransferStore).performClick();
        ((EditText) line(0).findViewById(R.id.etPcs)).setText("1");
        form.findViewById(R.id.btnSubmitMultiForm).performClick();

        // The server refuses the return, so the screen shows the failure toast and nothing is
        // stored.
        waitUntil(() -> "Failed to submit return".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stub.server.returns().size());
    }
}
