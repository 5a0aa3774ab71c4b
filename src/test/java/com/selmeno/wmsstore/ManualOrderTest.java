/*
 * Drives the manual-order screen, which the home screen's add-order card opens through the
 * dialog's negative button. The tests cover quantities set with plus and minus or by typing, the
 * ordered/unordered counter, submitting after a confirmation, the search, category and
 * order-status filters, and narrowing the list with a scanned barcode. Setup waits until all eight
 * catalogue items are listed. Submitted orders are checked against the lines the stub server
 * stored.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.Screens.cards;
import static com.selmeno.wmsstore.Screens.latestDialog;
import static com.selmeno.wmsstore.Screens.row;
import static com.selmeno.wmsstore.Screens.select;
import static com.selmeno.wmsstore.Screens.tapDialogButton;
import static com.selmeno.wmsstore.StubServerRule.awaitEquals;
import static com.selmeno.wmsstore.StubServerRule.logInStore1;
import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;

/** Job 6: a manual order from the item catalogue, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualOrderTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private ActivityController<OrderListActivity> screen;
    private OrderListActivity list;

    @Before
    public void openManualOrderFromHome() {
        logInStore1();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card_add_order).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The intent is taken from the home screen's started activities, so the list screen gets
        // exactly the extras a real tap would pass.
        screen = Robolectric.buildActivity(OrderListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list = screen.get();
        // The catalogue loads from the server, so tests read rows only once all 8 are in the
        // adapter.
        waitUntil(() -> items().getAdapter().getItemCount() == 8);
    }

    private RecyclerView items() {
        return list.findViewById(R.id.orderItemsRecyclerView);
    }

    /**
     * Reads the name at every adapter position in order, so the result reflects whichever filters
     * are in effect.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items().getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(items(), i).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    private String counter() {
        return ((TextView) list.findViewById(R.id.tvItemCount)).getText().toString();
    }

    private EditText quantity(int position) {
        return row(items(), position).findViewById(R.id.itemQtyInput);
    }

    @Test
    public void orderedQuantitiesAreSubmittedAsOneIssuanceThatHomeShowsPending() {
        // Two plus taps give row 0 a quantity of 2, and typing 5 into row 3 orders that item too.
        // That leaves 2 of the 8 items ordered and 6 unordered.
        row(items(), 0).findViewById(R.id.btnPlus).performClick();
        row(items(), 0).findViewById(R.id.btnPlus).performClick();
        quantity(3).setText("5");
        assertEquals("Ordered: 2 | Unordered: 6", counter());

        shadowOf(list).clickMenuItem(R.id.action_submit);
        // The confirmation counts the ordered items against all 8.
        assertEquals("You are about to submit 2 / 8 items.\n\nDo you want to continue?", messageOfLatest());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The success message follows the server's answer, and its OK button leads back to
        // MainActivity.
        waitUntil(() -> "Order submitted successfully!".equals(messageOfLatest()));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen listed three pending orders before, so the new order makes a fourth and
        // is shown last. The server assigns its number, so only the number's shape is checked.
        waitUntil(() -> cards(home).size() == 4);
        String created = cards(home).get(3);
        assertTrue(created, created.matches("1-\\d+ Pending"));
        List<String> lines = new ArrayList<>();
        // The stored lines hold only the two ordered items, each quantity as a two-decimal string;
        // the six items left at zero are not there.
        for (JsonObject line : stub.server.linesOf(created.split(" ")[0])) {
            lines.add(line.get("item_code").getAsString() + " " + line.get("requested_qty").getAsString());
        }
        assertEquals(Arrays.asList("4800001000011 2.00", "4800001000044 5.00"), lines);
    }

    /**
     * Returns null instead of failing when the latest dialog has no message view, so waitUntil can
     * keep polling while another dialog is showing.
     */
    private static String messageOfLatest() {
        TextView message = latestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void searchCategoryAndOrderStatusNarrowTheList() {
        // Row 5 gets a quantity first, so the "Ordered" filter later has an item to show. The
        // search "SAN-100" still leaves all 8 items listed.
        quantity(5).setText("1");
        ((EditText) list.findViewById(R.id.searchEditText)).setText("SAN-100");
        assertEquals(8, shownNames().size());

        // The category and order-status filters combine. Of the three household items, only the
        // dish soap has a quantity, so the other two count as unordered.
        select(list.findViewById(R.id.spinnerCategory), "Household");
        assertEquals(Arrays.asList("Dish Soap 500ml x12", "Laundry Powder 1kg x10", "Paper Towels 2-ply x12"), shownNames());
        select(list.findViewById(R.id.spinnerOrderStatus), "Ordered");
        assertEquals(Arrays.asList("Dish Soap 500ml x12"), shownNames());
        select(list.findViewById(R.id.spinnerOrderStatus), "Unordered");
        assertEquals(Arrays.asList("Laundry Powder 1kg x10", "Paper Towels 2-ply x12"), shownNames());

        select(list.findViewById(R.id.spinnerOrderStatus), "All");
        select(list.findViewById(R.id.spinnerCategory), "All");
        ((EditText) list.findViewById(R.id.searchEditText)).setText("chips");
        // The lower-case query is expected to find "Potato Chips 60g x20".
        assertEquals(Arrays.asList("Potato Chips 60g x20"), shownNames());
    }

    @Test
    public void aScanNarrowsTheListToTheScannedItemUntilTheScreenIsLeft() {
        // While the list screen is open, trigger reports that the code was taken, and the list
        // narrows to the one item with that barcode.
        assertTrue(BarcodeReader.trigger("4800001000066"));
        assertEquals(Arrays.asList("Dish Soap 500ml x12"), shownNames());

        // After Back and destruction, trigger reports that the code was not taken, which shows the
        // screen gave up the scanner.
        list.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(BarcodeReader.trigger("4800001000066"));
    }

    @Test
    public void minusStopsAtZeroAndNothingOrderedIsNotSubmitted() {
        // Minus at zero leaves "0" rather than going negative. A plus followed by a minus returns
        // the row to zero, so nothing is ordered.
        row(items(), 1).findViewById(R.id.btnMinus).performClick();
        assertEquals("0", quantity(1).getText().toString());
        row(items(), 1).findViewById(R.id.btnPlus).performClick();
        row(items(), 1).findViewById(R.id.btnMinus).performClick();
        assertEquals("Ordered: 0 | Unordered: 8", counter());

        shadowOf(list).clickMenuItem(R.id.action_submit);
        // With nothing ordered, submitting shows this message instead of the confirmation.
        assertEquals("There are no items in the list to submit.", messageOfLatest());
    }
}
