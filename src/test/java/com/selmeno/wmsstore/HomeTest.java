/*
 * Checks the home screen as it loads move orders from the stub WMS server. The tests cover the
 * greeting and the pending cards shown to the store user, opening an order together with its
 * lines, the status filter, paging by rows per page, the date range with its clear button, and the
 * two paths the add-order card offers. Before each test the user is logged in and a fresh
 * MainActivity is built. Cards are compared as "number status" strings.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.StubServerRule.awaitEquals;
import static com.selmeno.wmsstore.StubServerRule.logInStore1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the home screen's move-order cards, against the stub WMS server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit applies the rule around each test, so every test runs against its own stub server, and
     * the expected card lists come from that server's orders.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private MainActivity home;

    @Before
    public void openHome() {
        // The login is saved before the activity is built, so the screen starts with a session
        // already in place.
        logInStore1();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> cards() {
        return Screens.cards(home);
    }

    private void select(int spinnerId, String entry) {
        Screens.select(home.findViewById(spinnerId), entry);
    }

    private String page() {
        return ((TextView) home.findViewById(R.id.pageIndicator)).getText().toString();
    }

    /**
     * Completes the latest date picker as if the user had chosen a day and pressed OK. It then
     * lets pending main-thread work run, so the screen has reacted before the next step. The range
     * test calls it twice: first for the start, then for the end.
     */
    private void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void showsTheCompanysPendingOrdersAndOpensOneWithItsLines() throws Exception {
        assertEquals("Hi, Maria", ((TextView) home.findViewById(R.id.text_greeting)).getText().toString());
        // The cards arrive from the server after the screen opens, so the list is awaited rather
        // than asserted once. With no filter chosen, only pending orders appear.
        awaitEquals(Arrays.asList("1-1001 Pending", "1-1002 Pending", "1-1011 Pending"), this::cards);

        ((ViewGroup) home.findViewById(R.id.low_stock_container)).getChildAt(0).performClick();

        // Tapping the first card starts OrderDetailsActivity. Its extras carry the order number,
        // the status, and the lines as a JSON array string; 1-1001 has two lines, and the first is
        // the cola case.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1-1001", details.getStringExtra("moNumber"));
        assertEquals("Pending", details.getStringExtra("finalStatus"));
        JSONArray lines = new JSONArray(details.getStringExtra("orders"));
        assertEquals(2, lines.length());
        assertEquals("Cola 330ml Can x24", lines.getJSONObject(0).getString("description"));
    }

    @Test
    public void statusFilterComparesTheLeastAdvancedStatusOfEachOrder() {
        select(R.id.statusSpinner, "For Picking");
        awaitEquals(Arrays.asList("1-1003 For Picking"), this::cards);
        select(R.id.statusSpinner, "Picked");
        awaitEquals(Arrays.asList("1-1004 Picked", "1-1009 Picked"), this::cards);
        select(R.id.statusSpinner, "Delivered");
        awaitEquals(Arrays.asList("1-1006 Delivered", "1-1010 Delivered"), this::cards);
        select(R.id.statusSpinner, "Cancelled");
        awaitEquals(Arrays.asList("1-1008 Cancelled"), this::cards);
    }

    @Test
    public void rowsPerPageAndPageButtonsPageThroughAllOrders() {
        select(R.id.statusSpinner, "All");
        awaitEquals("1 / 2", this::page);
        assertEquals(10, cards().size());

        home.findViewById(R.id.nextPageBtn).performClick();
        awaitEquals(Arrays.asList("1-1011 Pending", "1-1012 For Delivery", "1-1013 Closed"), this::cards);
        assertEquals("2 / 2", page());

        home.findViewById(R.id.prevPageBtn).performClick();
        awaitEquals("1 / 2", this::page);

        // At 20 rows per page all 13 orders fit on one page, so the indicator reads "1 / 1".
        select(R.id.rowSpinner, "20");
        awaitEquals("1 / 1", this::page);
        assertEquals(13, cards().size());
    }

    @Test
    public void dateRangeKeepsOrdersWithinItAndClearingRestoresThem() {
        select(R.id.statusSpinner, "All");
        awaitEquals("1 / 2", this::page);

        home.findViewById(R.id.dateRangeBtn).performClick();
        // DatePickerDialog counts months from zero. The first pick sets the start of the range and
        // the second sets the end.
        pickDate(2026, 11, 3);
        pickDate(2026, 11, 5);
        // 1-1013 has no date, so no range leaves it out.
        awaitEquals(Arrays.asList("1-1003 For Picking", "1-1004 Picked", "1-1005 For Delivery", "1-1013 Closed"), this::cards);
        // The clear button is shown only while a range is set. Pressing it brings back the first
        // full page of 10 and hides the button again.
        View clear = home.findViewById(R.id.clearDateBtn);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        awaitEquals(10, () -> cards().size());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /**
     * A separate MainActivity is built for each choice, so each call reads the intent that its own
     * tap started.
     */
    private String choose(int button) {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.card_add_order).performClick();
        Screens.tapDialogButton(button);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void addOrderOffersScanAndManual() {
        // The add-order dialog's positive button leads to scanning, and its negative button leads
        // to the manual item list.
        assertEquals(ScanActivity.class.getName(), choose(DialogInterface.BUTTON_POSITIVE));
        assertEquals(OrderListActivity.class.getName(), choose(DialogInterface.BUTTON_NEGATIVE));
    }
}
