/*
 * Screen actions shared by the tests: idling the main looper, reading the home screen's cards,
 * picking spinner entries, opening an order's details from home, laying out RecyclerView rows, and
 * tapping dialog buttons. openOrderScreen chains select, a waitUntil on cards, a card click and
 * the queued intent into one step. Dialog helpers act on the dialog shown last, so callers must
 * open it first.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes on the app's screens, shared by the tests. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        // Runs every task queued on the main looper, including clicks' follow-ups and server
        // answers already posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's cards, each as "move order number status". */
    static List<String> cards(MainActivity home) {
        List<String> cards = new ArrayList<>();
        ViewGroup container = home.findViewById(R.id.low_stock_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            if (!(card instanceof ViewGroup)) continue;
            // Each card is read as a row whose first child group holds the move-order text and
            // whose second child holds the status; children that are not ViewGroups are skipped.
            // For example, "MO#: 1-1005" with "For Delivery" gives "1-1005 For Delivery".
            ViewGroup row = (ViewGroup) ((ViewGroup) card).getChildAt(0);
            TextView moveOrder = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
            TextView status = (TextView) row.getChildAt(1);
            cards.add(moveOrder.getText().toString().replace("MO#: ", "") + " " + status.getText());
        }
        return cards;
    }

    static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // An entry matching nothing leaves the selection unchanged; the idle then lets the
            // filter's reaction run.
            if (entry.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        idle();
    }

    static OrderDetailsActivity openOrder(String status, String moveOrder) {
        return openOrderScreen(status, moveOrder).get();
    }

    /** Opens the home screen, filters it by status and taps the card of the move order. */
    static ActivityController<OrderDetailsActivity> openOrderScreen(String status, String moveOrder) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(home.findViewById(R.id.statusSpinner), status);
        // Cards load from the server, so the card is awaited before its index is used.
        waitUntil(() -> cards(home).contains(moveOrder + " " + status));
        ViewGroup container = home.findViewById(R.id.low_stock_container);
        container.getChildAt(cards(home).indexOf(moveOrder + " " + status)).performClick();
        return Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
    }

    /** The row view that a RecyclerView shows at a position, after laying it out. */
    static View row(RecyclerView list, int position) {
        // The list is given an explicit 480×4000 size and layout so it binds rows; a position that
        // is not laid out yields no view holder and throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog, AppCompat or platform. */
    static void tapDialogButton(int which) {
        idle();
        Dialog dialog = latestDialog();
        // Only AppCompat and platform AlertDialogs are handled; any other dialog type fails the
        // cast.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }
}
