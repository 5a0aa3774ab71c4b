/*
 * Opens OrderDetailsActivity for orders in each status and checks what the screen lets the user
 * do. For a pending order that means editing, deleting and adding lines, then cancelling the
 * order. A for-delivery order is received line by line, and delivered and closed orders open the
 * returns form. Each outcome is checked both on the screen, through rows or toasts, and in the
 * lines the stub server holds, read back by storedLines. Dialogs are answered with
 * tapDialogButton, and the scanner is driven through BarcodeReader.trigger.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.Screens.idle;
import static com.selmeno.wmsstore.Screens.latestDialog;
import static com.selmeno.wmsstore.Screens.openOrder;
import static com.selmeno.wmsstore.Screens.openOrderScreen;
import static com.selmeno.wmsstore.Screens.row;
import static com.selmeno.wmsstore.Screens.tapDialogButton;
import static com.selmeno.wmsstore.StubServerRule.awaitEquals;
import static com.selmeno.wmsstore.StubServerRule.logInStore1;
import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.honeywell.aidc.BarcodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 4: an order's details for each status, against the stub WMS server. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void logIn() {
        logInStore1();
    }

    /**
     * Formats each stored line as "code quantity status", e.g. "4800001000044 3.00 Pending", in
     * the server's order, so a whole order can be compared as one list.
     */
    private List<String> storedLines(String moveOrder) {
        List<String> lines = new ArrayList<>();
        for (JsonObject line : stub.server.linesOf(moveOrder)) {
            lines.add(line.get("item_code").getAsString() + " " + line.get("requested_qty").getAsString()
                    + " " + line.get("task_status").getAsString());
        }
        return lines;
    }

    /**
     * Returns the text of the most recent toast, which the screen uses to report the result of its
     * server calls.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static RecyclerView lines(OrderDetailsActivity details) {
        return details.findViewById(R.id.rvOrderItems);
    }

    /**
     * Edits the first row only: it opens the row's edit dialog, types the quantity and confirms.
     * Callers then wait for the toast before reading the result.
     */
    private static void editQuantity(OrderDetailsActivity details, String quantity) {
        row(lines(details), 0).findViewById(R.id.btnEdit).performClick();
        ((EditText) latestDialog().findViewById(R.id.etQty)).setText(quantity);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void deleteFirstLine(OrderDetailsActivity details) {
        // The toast is cleared first. Otherwise, after an earlier delete, the wait below would be
        // satisfied at once by the same text left over from that delete.
        ShadowToast.reset();
        row(lines(details), 0).findViewById(R.id.btnDelete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Item deleted successfully!".equals(toast()));
    }

    /** Opens the add-item dialog; returns its code, description and quantity fields. */
    private static EditText[] openAddItem(OrderDetailsActivity details) {
        details.findViewById(R.id.btnAddItem).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        return new EditText[] {dialog.findViewById(R.id.etCode), dialog.findViewById(R.id.etDesc), dialog.findViewById(R.id.etQty)};
    }

    private static void type(EditText field, String text) {
        // Advancing the main looper by 600 ms lets anything the dialog schedules within that time
        // after the code changes run before the next check.
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pendingOrderLinesAreEditedDeletedAddedAndTheOrderCancelled() {
        // The controller is kept so that the screen can be destroyed at the end and its release of
        // the scanner checked.
        ActivityController<OrderDetailsActivity> screen = openOrderScreen("Pending", "1-1001");
        OrderDetailsActivity details = screen.get();
        assertEquals("INVT#: 1-1001", ((TextView) details.findViewById(R.id.tvMoNumber)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnAddItem).getVisibility());

        // Row 0 of 1-1001 is item 4800001000011. Its new quantity of 7 shows on the row once the
        // update is reported.
        editQuantity(details, "7");
        waitUntil(() -> "Item updated successfully!".equals(toast()));
        assertEquals("Qty: 7 BOX", ((TextView) row(lines(details), 0).findViewById(R.id.tvQty)).getText().toString());

        // Deleting row 0 removes that edited line, leaving only 4800001000044 at its original
        // 3.00.
        deleteFirstLine(details);
        assertEquals(Arrays.asList("4800001000044 3.00 Pending"), storedLines("1-1001"));

        // The line left moved up from the second row: its edit shows where it now stands.
        editQuantity(details, "9");
        waitUntil(() -> "Item updated successfully!".equals(toast()));
        assertEquals("Qty: 9 BOX", ((TextView) row(lines(details), 0).findViewById(R.id.tvQty)).getText().toString());

        // Typing SAN-1003 fills in the description, and the item is stored under its barcode,
        // 4800001000033.
        EditText[] add = openAddItem(details);
        type(add[0], "SAN-1003");
        awaitEquals("Mineral Water 500ml x24", () -> add[1].getText().toString());
        add[2].setText("4");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second positive answer is needed after the dialog's own button before the line is
        // added.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The new line appears as the second row and is stored after the edited 9.00 line.
        awaitEquals(2, () -> lines(details).getAdapter().getItemCount());
        assertEquals(Arrays.asList("4800001000044 9.00 Pending", "4800001000033 4.00 Pending"), storedLines("1-1001"));

        // Cancelling marks every stored line Cancelled instead of deleting it, and the screen
        // returns to MainActivity.
        details.findViewById(R.id.btnCancelIssuance).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Issuance cancelled successfully!".equals(toast()));
        assertEquals(Arrays.asList("4800001000044 9.00 Cancelled", "4800001000033 4.00 Cancelled"), storedLines("1-1001"));
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The finished screen gives the scanner up.
        screen.pause().stop().destroy();
        assertFalse(BarcodeReader.trigger("4800001000055"));
    }

    @Test
    public void linesAreDeletedOneAfterTheOther() {
        // Two deletes in a row empty both the stored order and the list. Each delete waits for its
        // own toast, which works because deleteFirstLine clears the previous toast first.
        OrderDetailsActivity details = openOrder("Pending", "1-1001");
        deleteFirstLine(details);
        deleteFirstLine(details);
        assertEquals(0, stub.server.linesOf("1-1001").size());
        assertEquals(0, lines(details).getAdapter().getItemCount());
    }

    @Test
    public void editRefusesANonNumberQuantity() {
        OrderDetailsActivity details = openOrder("Pending", "1-1002");
        // "abc" is refused with a toast, and the single line of 1-1002 keeps its 4.00.
        editQuantity(details, "abc");
        assertEquals("Please enter a valid whole number quantity", toast());
        assertEquals(Arrays.asList("4800001000022 4.00 Pending"), storedLines("1-1002"));
    }

    @Test
    public void addItemTakesAScannedCodeAndRefusesOrderedAndUnknownCodes() {
        OrderDetailsActivity details = openOrder("Pending", "1-1001");
        EditText[] add = openAddItem(details);

        // A scan while the add dialog is open fills the code field and the description, and it
        // shows the quantity field.
        assertTrue(BarcodeReader.trigger("4800001000055"));
        awaitEquals("Chocolate Bar 45g x36", () -> add[1].getText().toString());
        assertEquals("4800001000055", add[0].getText().toString());
        assertEquals(View.VISIBLE, add[2].getVisibility());

        // An unknown code typed after a known one leaves no description to add it under.
        type(add[0], "0000000000000");
        // Once the unknown code finds nothing, the description field hides. Adding then fails with
        // a toast, and 1-1001 keeps its 2 stored lines.
        waitUntil(() -> add[1].getVisibility() == View.GONE);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Invalid item code or description not found", toast());
        assertEquals(2, stub.server.linesOf("1-1001").size());

        // A lower-case SAN code for an item that 1-1001 already holds is still recognised and
        // refused, and the description stays hidden.
        type(add[0], "san-1001");
        assertEquals("This item is already ordered.", toast());
        assertEquals(View.GONE, add[1].getVisibility());
    }

    @Test
    public void forDeliveryOrderIsReceivedWithAQuantityPerLineAndThenShowsDelivered() {
        // 1-1005 has two lines, and the receive dialog shows one row per line in containerItems.
        OrderDetailsActivity details = openOrder("For Delivery", "1-1005");
        details.findViewById(R.id.btnMarkDelivered).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ViewGroup container = dialog.findViewById(R.id.containerItems);
        List<EditText> received = new ArrayList<>();
        // Each row's received-quantity field is its fifth child (index 4). Children of the
        // container that are not view groups are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) received.add((EditText) ((ViewGroup) child).getChildAt(4));
        }
        assertEquals(2, received.size());

        // With only the first line filled, submit is refused with a toast naming the code left
        // empty, and the second stored line stays For Delivery.
        received.get(0).setText("10");
        dialog.findViewById(R.id.btnSubmitReceived).performClick();
        assertEquals("Please enter received qty for 4800001000077", toast());
        assertEquals("For Delivery", stub.server.linesOf("1-1005").get(1).get("task_status").getAsString());

        received.get(1).setText("2");
        dialog.findViewById(R.id.btnSubmitReceived).performClick();
        // Once both quantities are given, every line becomes Delivered, and the received quantity
        // is stored as entered: 2 becomes "2.00".
        waitUntil(() -> "All items updated successfully!".equals(toast()));
        assertEquals(Arrays.asList("4800001000011 10.00 Delivered", "4800001000077 2.00 Delivered"), storedLines("1-1005"));
        assertEquals("2.00", stub.server.linesOf("1-1005").get(1).get("received_qty").getAsString());

        // The check uses contains rather than an exact list, because 1-1005 joins the orders that
        // were already delivered.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.select(home.findViewById(R.id.statusSpinner), "Delivered");
        waitUntil(() -> Screens.cards(home).contains("1-1005 Delivered"));
    }

    @Test
    public void deliveredAndClosedOrdersOpenTheReturnsFormWithTheirLines() throws Exception {
        // Closed orders show the returns button but not the add-item button.
        OrderDetailsActivity closed = openOrder("Closed", "1-1007");
        assertEquals(View.VISIBLE, closed.findViewById(R.id.btnMultiForm).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btnAddItem).getVisibility());
        // 1-1013 has no date, so its label is shown with nothing after it.
        OrderDetailsActivity undated = openOrder("Closed", "1-1013");
        assertEquals("Date Created: ", ((TextView) undated.findViewById(R.id.tvDateCreated)).getText().toString());

        OrderDetailsActivity delivered = openOrder("Delivered", "1-1010");
        // The returns button passes the order number and its two lines, as a JSON array string, to
        // MultiFormActivity.
        delivered.findViewById(R.id.btnMultiForm).performClick();
        Intent returns = shadowOf(delivered).getNextStartedActivity();
        assertEquals(MultiFormActivity.class.getName(), returns.getComponent().getClassName());
        assertEquals("1-1010", returns.getStringExtra("moNumber"));
        assertEquals(2, new JSONArray(returns.getStringExtra("orders")).length());
    }
}
