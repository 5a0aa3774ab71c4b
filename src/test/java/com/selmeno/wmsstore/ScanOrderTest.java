/*
 * Drives the scan-order flow under Robolectric against the stub WMS server. Before each test the
 * seeded store1 session is saved, the home screen opens, the add-order card is tapped and its
 * dialog confirmed, and ScanActivity is built from the intent home queued; setup then waits until
 * the counter shows all 8 codes loaded. Tests type codes into the code field or push them through
 * the stub BarcodeReader.trigger, fill quantity dialogs, and read results from the entries
 * container, the counter, dialogs, toasts and the stub server's stored lines. Helpers read the
 * fields home and scan, so they only work after openScanOrderFromHome has set them.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.Screens.cards;
import static com.selmeno.wmsstore.Screens.idle;
import static com.selmeno.wmsstore.Screens.latestDialog;
import static com.selmeno.wmsstore.Screens.tapDialogButton;
import static com.selmeno.wmsstore.StubServerRule.awaitEquals;
import static com.selmeno.wmsstore.StubServerRule.logInStore1;
import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.honeywell.aidc.BarcodeReader;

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

/** Job 7: a scan order, opened from the home screen, against the stub WMS server. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private MainActivity home;
    private ScanActivity scan;

    @Before
    public void openScanOrderFromHome() {
        // The session goes in before MainActivity is built, so home opens as the logged-in store1
        // user.
        logInStore1();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card_add_order).performClick();
        // tapDialogButton idles first, so the dialog opened by the card's click is already the
        // latest one when its positive button is tapped.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        scan = startScan();
    }

    private ScanActivity startScan() {
        // peekNextStartedActivity leaves home's intent queued, so startScan can run again after a
        // restart and the failure test can reuse the same intent.
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, shadowOf(home).peekNextStartedActivity()).setup().get();
        // The code list arrives asynchronously; before it loads the counter does not hold two
        // numbers summing to 8, so the looper keeps idling.
        waitUntil(() -> codesCounted(counter(screen)) == 8);
        return screen;
    }

    private static String counter(ScanActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvItemCount)).getText().toString();
    }

    /** Ordered plus unordered in the counter: the number of valid codes once they are loaded. */
    private static int codesCounted(String counter) {
        // Runs of anything but digits and minus signs become spaces, so "Ordered: 2 | Unordered:
        // 6" turns into "2 6" and gives 8. Text without exactly two numbers gives -1, which never
        // equals 8.
        String[] parts = counter.replaceAll("[^0-9-]+", " ").trim().split(" ");
        return parts.length == 2 ? Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) : -1;
    }

    private static String text(Dialog dialog, int id) {
        // Searching the decor view lets one View overload serve both dialogs and list rows.
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void enterCode(String code) {
        ((EditText) scan.findViewById(R.id.editTextCode)).setText(code);
        // The button reads the field just set; the blank-code and lookup checks in the tests start
        // from this click.
        scan.findViewById(R.id.btnShowBottomSheet).performClick();
    }

    /** Fills the open quantity dialog and taps Submit. */
    private static void submitQuantity(String quantity, String reference) {
        // Idling lets the dialog opened by the previous click or scan show, so latestDialog
        // returns it rather than an older one.
        idle();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.inputQuantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.inputRemarks)).setText(reference);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Each row of a container, as the texts of the views given, joined by " | ". */
    private static List<String> rows(ViewGroup container, int... ids) {
        List<String> rows = new ArrayList<>();
        // Every child of the container must contain each id given; a child lacking one ends in a
        // NullPointerException.
        for (int i = 0; i < container.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (int id : ids) texts.add(text(container.getChildAt(i), id));
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** The entries shown, each as "name | quantity | reference". */
    private List<String> entries() {
        // Each shown entry reads as "name | quantity | reference", so an empty reference leaves a
        // trailing " | ".
        return rows(scan.findViewById(R.id.dummyItemsContainer), R.id.textItemName, R.id.textItemQuantity, R.id.textRemarks);
    }

    private static List<String> incomingCards(Dialog dialog) {
        // The incoming move orders listed inside the entry dialog, each as "move order | status |
        // total quantity".
        return rows(dialog.findViewById(R.id.llUpcomingContainer), R.id.tvMoveOrderNumber, R.id.tvTaskStatus, R.id.tvTotalQty);
    }

    @Test
    public void typedAndScannedCodesAreOrderedReviewedAndSubmitted() {
        enterCode("SAN-1001");
        Dialog entry = latestDialog();
        // The product name is filled in from the server's answer, so it is awaited; the barcode is
        // asserted directly once the name is there.
        awaitEquals("Cola 330ml Can x24", () -> text(entry, R.id.tvProductName));
        assertEquals("4800001000011", text(entry, R.id.tvBarcode));
        awaitEquals(Arrays.asList("1-1005 | For Delivery | 10 Boxes", "1-1001 | Pending | 5 Boxes"), () -> incomingCards(entry));
        submitQuantity("3", "REF-1");

        // trigger returns true only while ScanActivity holds the claimed stub reader, so this also
        // proves the screen claimed the scanner.
        assertTrue(BarcodeReader.trigger("4800001000044"));
        Dialog scanned = latestDialog();
        awaitEquals("Potato Chips 60g x20", () -> text(scanned, R.id.tvProductName));
        submitQuantity("12", "");
        assertEquals(Arrays.asList("Cola 330ml Can x24 | Quantity: 3 | Reference: REF-1",
                "Potato Chips 60g x20 | Quantity: 12 | "), entries());
        // Two of the 8 codes are now ordered and the other 6 remain unordered.
        assertEquals("Ordered: 2 | Unordered: 6", counter(scan));

        scan.findViewById(R.id.btnSubmitOrder).performClick();
        Dialog review = latestDialog();
        assertEquals("Ordered: 2/8", text(review, R.id.txtOrderedUnordered));
        assertEquals("Total Pallets: 2", text(review, R.id.txtTotalPallets));
        // 15 Boxes is 3 + 12 from the two entries; 2 pallets matches the two entries.
        assertEquals("Total Items: 15 Boxes", text(review, R.id.txtTotalItems));
        RecyclerView reviewed = review.findViewById(R.id.recyclerItems);
        assertEquals(2, reviewed.getAdapter().getItemCount());
        TabLayout tabs = review.findViewById(R.id.tabLayout);
        // The second tab switches the list from the 2 ordered codes to the 6 unordered ones.
        tabs.getTabAt(1).select();
        assertEquals(6, reviewed.getAdapter().getItemCount());

        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The home screen's intent that opened this screen is still queued first; wait for the next one.
        waitUntil(() -> {
            Intent next = shadowOf(scan).getNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Submitting empties the entries container.
        assertEquals(new ArrayList<String>(), entries());

        MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new home screen lists 4 cards once the submitted order shows; the fourth card's text
        // before its first space is the move order number used to look up the stored lines.
        waitUntil(() -> cards(after).size() == 4);
        List<String> stored = new ArrayList<>();
        for (JsonObject line : stub.server.linesOf(cards(after).get(3).split(" ")[0])) {
            stored.add(line.get("item_code").getAsString() + " " + line.get("requested_qty").getAsString()
                    + " " + line.get("reference").getAsString());
        }
        // The server stores quantities with two decimals, so 3 and 12 come back as "3.00" and
        // "12.00", and the empty reference as "".
        assertEquals(Arrays.asList("4800001000011 3.00 REF-1", "4800001000044 12.00 "), stored);
    }

    @Test
    public void codeAndQuantityChecksRefuseBadInput() {
        enterCode("  ");
        // A blank code is refused on the input layout before any dialog opens.
        assertEquals("Barcode is required", ((TextInputLayout) scan.findViewById(R.id.codeInputLayout)).getError().toString());

        assertTrue(BarcodeReader.trigger("0000000000000"));
        // An unknown scanned code opens a platform dialog whose text sits in android.R.id.message.
        assertEquals("Invalid barcode.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        enterCode("SAN-1002");
        Dialog entry = latestDialog();
        EditText quantity = entry.findViewById(R.id.inputQuantity);
        // Each refused submit sets an error on the quantity field and leaves the dialog open, so
        // no entry is ever added.
        submitQuantity("", "");
        assertEquals("Quantity is required", quantity.getError().toString());
        submitQuantity("abc", "");
        assertEquals("Enter a valid number", quantity.getError().toString());
        submitQuantity("0", "");
        assertEquals("Must be greater than 0", quantity.getError().toString());
        assertTrue(entry.isShowing());
        assertEquals(new ArrayList<String>(), entries());
    }

    @Test
    public void entriesAreEditedDeletedAndSurviveARestart() {
        enterCode("SAN-1006");
        Dialog first = latestDialog();
        awaitEquals("Dish Soap 500ml x12", () -> text(first, R.id.tvProductName));
        submitQuantity("4", "A");
        enterCode("SAN-1007");
        Dialog second = latestDialog();
        awaitEquals("Laundry Powder 1kg x10", () -> text(second, R.id.tvProductName));
        submitQuantity("1500", "");

        ViewGroup rows = scan.findViewById(R.id.dummyItemsContainer);
        // A quantity past the picker's usual 1000 is kept when its editor is confirmed.
        rows.getChildAt(1).findViewById(R.id.btnEdit).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Quantity: 1500", text(rows.getChildAt(1), R.id.textItemQuantity));
        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Dialog edit = latestDialog();
        // The picker is searched for in the decor view.
        findPicker(edit.getWindow().getDecorView()).setValue(6);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        rows.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        // The delete confirmation is tapped here, and the toast then names the removed product.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Dish Soap 500ml x12 | Quantity: 6 | Reference: A"), entries());
        assertEquals("Laundry Powder 1kg x10 deleted", ShadowToast.getTextOfLatestToast());

        scan.finish();
        // Idling lets the finished screen complete its teardown before a new ScanActivity is built
        // from the still-queued intent.
        idle();
        scan = startScan();
        assertEquals(Arrays.asList("Dish Soap 500ml x12 | Quantity: 6 | Reference: A"), entries());
        // The kept entry survives the restart: 1 of the 8 codes counts as ordered and 7 as
        // unordered.
        assertEquals("Ordered: 1 | Unordered: 7", counter(scan));
    }

    @Test
    public void aCodeListThatCannotBeFetchedIsReported() {
        // The server is stopped before the screen asks for its code list; startScan is not used
        // because its wait for 8 codes would time out.
        stub.server.stop();
        Robolectric.buildActivity(ScanActivity.class, shadowOf(home).peekNextStartedActivity()).setup();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // the first toast.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
    }

    /**
     * Depth-first search that returns the first NumberPicker under the view, or null if there is
     * none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
