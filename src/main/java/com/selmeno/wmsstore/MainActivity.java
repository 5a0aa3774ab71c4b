/*
 * Shows the signed-in user's move orders as a paged list of cards on the home screen, and keeps
 * that list current by polling the server every two seconds. Each fetch downloads all issuance
 * rows, keeps only those whose company_id matches the session's company, groups them by move order
 * number and works out one status per group with getPriorityStatus. It then applies the status and
 * date filters and cuts out the current page, then rebuilds the card list. The spinners,
 * pagination buttons and date-range controls only change shared fields (rowsPerPage, currentPage,
 * statusFilter, startDate, endDate) and trigger another fetch; the periodic loop reads the same
 * fields, so a change persists across refreshes.
 */
package com.selmeno.wmsstore;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen activity; the refresh loop it starts in onCreate must be removed from refreshHandler
 * before the activity goes away, which onDestroy and onBackPressed both do.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between the end of one poll cycle and the next fetchOrders(false).
     */
    private static final int REFRESH_INTERVAL = 2000; // 2 seconds

    /**
     * Posts refreshRunnable repeatedly; created on the thread that builds the activity, so the
     * runnable runs there too.
     */
    private final Handler refreshHandler = new Handler();
    private Runnable refreshRunnable;
    /**
     * Number of move-order groups per page; the "All" spinner entry sets it to Integer.MAX_VALUE
     * so every group lands on page 1.
     */
    private int rowsPerPage = 10;   // default
    private int totalPages = 1;
    /**
     * One-based page index, clamped into 1..totalPages after each fetch.
     */
    private int currentPage = 1;
    private LinearLayout lowStockContainer;
    private ImageButton prevPage, nextPage, clearDateBtn;
    private TextView pageIndicator;
    private TextView textGreeting;
    private AlertDialog loadingDialog;
    /**
     * Compared case-insensitively against each group's combined status; the value "All" turns the
     * filter off.
     */
    private String statusFilter = "Pending"; // default
    /**
     * Inclusive bounds for the date filter; null means that side is unbounded.
     */
    private Date startDate = null;
    private Date endDate = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the periodic refresh
        refreshRunnable = () -> {
            // Passing false keeps the poll from opening a new loading dialog every cycle.
            fetchOrders(false); // don't show loading dialog again
            // Reschedules itself, so the loop continues until removeCallbacks is called with this
            // same runnable.
            refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        };

        // Start the refresh loop
        refreshHandler.post(refreshRunnable);


        lowStockContainer = findViewById(R.id.low_stock_container);
        textGreeting = findViewById(R.id.text_greeting);

        // Buttons
        MaterialCardView cardAddOrder = findViewById(R.id.card_add_order);

        // Pagination
        prevPage = findViewById(R.id.prevPageBtn);
        nextPage = findViewById(R.id.nextPageBtn);
        pageIndicator = findViewById(R.id.pageIndicator);

        SessionManager sessionManager = new SessionManager(this);
        String firstname = sessionManager.getFirstName();
        textGreeting.setText("Hi, " + firstname);

        Spinner rowSpinner = findViewById(R.id.rowSpinner);
        Spinner statusSpinner = findViewById(R.id.statusSpinner);
        Button dateRangeBtn = findViewById(R.id.dateRangeBtn);
        clearDateBtn = findViewById(R.id.clearDateBtn);

        // Both spinners start at their first entry; their listeners are attached below and
        // overwrite rowsPerPage and statusFilter from the chosen item.
        rowSpinner.setSelection(0);
        statusSpinner.setSelection(0);

        // Page buttons only move within 1..totalPages and refetch, because paging is done
        // client-side on the full downloaded list.
        prevPage.setOnClickListener(v -> {
            if (currentPage > 1) {
                currentPage--;
                fetchOrders(false);
            }
        });

        nextPage.setOnClickListener(v -> {
            if (currentPage < totalPages) {
                currentPage++;
                fetchOrders(false);
            }
        });



        rowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();
                // Any entry other than "All" must parse as an integer, since it is passed straight
                // to Integer.parseInt.
                rowsPerPage = selected.equals("All") ? Integer.MAX_VALUE : Integer.parseInt(selected);
                fetchOrders(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner text is used as the filter value directly, so entries must match
                // server status strings (ignoring case) or be "All".
                statusFilter = parent.getItemAtPosition(position).toString();
                fetchOrders(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        dateRangeBtn.setOnClickListener(v -> {
            final Calendar calendar = Calendar.getInstance();
            // Two dialogs are chained: the end-date picker opens only from the start picker's
            // callback, and both open at today's date.
            new DatePickerDialog(this, (view, startYear, startMonth, startDay) -> {
                // Start date picked
                Calendar startCal = Calendar.getInstance();
                // Calendar months are zero-based, as are the picker's, so startMonth is passed
                // unchanged; the time of 00:00:00 makes the start bound cover the whole first day.
                startCal.set(startYear, startMonth, startDay, 0, 0, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                startDate = startCal.getTime();

                // startDate is already stored at this point, so dismissing the end picker leaves a
                // start-only filter that the next refresh applies.
                new DatePickerDialog(this, (view2, endYear, endMonth, endDay) -> {
                    // End date picked
                    Calendar endCal = Calendar.getInstance();
                    // 23:59:59 makes the end day inclusive; for example an order at 2024-03-05
                    // 18:30 passes an end date of March 5.
                    endCal.set(endYear, endMonth, endDay, 23, 59, 59);
                    endDate = endCal.getTime();

                    // Show selected date range
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                    dateRangeBtn.setText(sdf.format(startDate) + " - " + sdf.format(endDate));
                    // Shows the loading dialog because the user changed the filter explicitly,
                    // unlike the silent polls.
                    fetchOrders(true);
                    dateRangeBtn.setText(sdf.format(startDate) + " - " + sdf.format(endDate));
                    clearDateBtn.setVisibility(View.VISIBLE);
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Clearing both bounds removes the date filter; the button label returns to "Date" and the
        // clear button is hidden again.
        clearDateBtn.setOnClickListener(v -> {
            startDate = null;
            endDate = null;
            dateRangeBtn.setText("Date");
            clearDateBtn.setVisibility(View.GONE);
            fetchOrders(true); // refresh to show all orders
        });

        // Long press also clears the range and consumes the event by returning true, so no regular
        // click follows.
        dateRangeBtn.setOnLongClickListener(v -> {
            // Clear the date range filter on long press
            startDate = null;
            endDate = null;
            dateRangeBtn.setText("Date Range");
            fetchOrders(true); // refresh to show all orders
            return true;
        });


        // Opens the choice dialog; both of its paths finish this activity, which through onDestroy
        // also stops the polling loop.
        cardAddOrder.setOnClickListener(v -> {
            showOrderChoiceDialog();
        });


        // Initial fetch of orders
        fetchOrders(true);
    }

    /**
     * Offers a scan flow or a manual list; either choice replaces this screen rather than stacking
     * on top of it.
     */
    private void showOrderChoiceDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Select Action")
                .setMessage("Would you like to scan or choose manually?")
                .setPositiveButton("Scan", (dialog, which) -> {
                    // Switch to ScanActivity
                    Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                    startActivity(intent);
                    // Finishing here means returning from ScanActivity will not come back to this
                    // instance.
                    finish(); // closes MainActivity
                })
                .setNegativeButton("Manual", (dialog, which) -> {
                    // Switch to OrderListActivity
                    Intent intent = new Intent(MainActivity.this, OrderListActivity.class);
                    startActivity(intent);
                    finish(); // closes MainActivity
                })
                .setNeutralButton("Cancel", (dialog, which) -> {
                    // Just dismiss the dialog
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Downloads every issuance row and does grouping, filtering and paging locally; the result
     * depends on the fields statusFilter, startDate, endDate, rowsPerPage and currentPage at the
     * moment the response arrives.
     */
    private void fetchOrders(boolean showLoading) {
        if (showLoading) showLoadingDialog("Fetching Orders List...");
        // Builds a new service proxy on every call, including every two-second poll.
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        Call<ResponseBody> call = apiService.getAllIssuances();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismisses any showing loading dialog, even when this request was a silent poll
                // and the dialog came from another fetch.
                hideLoadingDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = response.body().string();
                        JSONObject root = new JSONObject(json);
                        // The body is expected to be an object with a "rows" array; a missing key
                        // throws into the outer catch, which leaves the current cards unchanged.
                        JSONArray rows = root.getJSONArray("rows");

                        SessionManager session = new SessionManager(MainActivity.this);
                        // Rows for other companies are dropped below; a row without company_id
                        // reads as -1 and is skipped as well.
                        int companyId = session.getCompanyId();

                        Map<String, List<JSONObject>> ordersMap = new LinkedHashMap<>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.optInt("company_id", -1) != companyId) continue;

                            // LinkedHashMap keeps groups in the order their first row appears in
                            // the response; rows without a move order number all share the
                            // empty-string group.
                            String moNum = row.optString("move_order_number", "");
                            if (!ordersMap.containsKey(moNum)) ordersMap.put(moNum, new ArrayList<>());
                            ordersMap.get(moNum).add(row);
                        }

                        Map<String, List<JSONObject>> filteredOrders = new LinkedHashMap<>();

                        for (String moNum : ordersMap.keySet()) {
                            List<JSONObject> orders = ordersMap.get(moNum);

                            // The combined status starts from the first row and is folded through
                            // every row, including the first again, which leaves the result
                            // unchanged.
                            String finalStatus = orders.get(0).optString("task_status", "");
                            for (JSONObject o : orders) {
                                finalStatus = getPriorityStatus(finalStatus, o.optString("task_status", ""));
                            }

                            // Status filter
                            if (!statusFilter.equals("All") && !finalStatus.equalsIgnoreCase(statusFilter)) continue;

                            // Date filter
                            try {
                                // Only the first row's date is used for the whole group; if it is
                                // missing or fails to parse, the exception is caught and the group
                                // is kept, so such groups pass any date filter.
                                String dateStr = orders.get(0).getJSONObject("order_date").getString("formatted");
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                Date orderDate = inputFormat.parse(dateStr);

                                if (startDate != null && orderDate.before(startDate)) continue;
                                if (endDate != null && orderDate.after(endDate)) continue;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only when the group passed both filters or its date could
                            // not be checked.
                            filteredOrders.put(moNum, orders);
                        }

                        // Pagination
                        int totalRecords = filteredOrders.size();
                        // Example: 23 groups at 10 per page gives ceil(2.3) = 3 pages; with "All"
                        // it is 1.
                        totalPages = (int) Math.ceil((double) totalRecords / rowsPerPage);
                        if (totalPages == 0) totalPages = 1;
                        // Clamping covers filters that shrink the list, for example staying on
                        // page 3 when only 5 groups remain moves the view back to page 1.
                        if (currentPage > totalPages) currentPage = totalPages;
                        if (currentPage < 1) currentPage = 1;

                        // Paginate current page
                        Map<String, List<JSONObject>> pagedOrders = new LinkedHashMap<>();
                        // On page 3 of the example above, startIndex is 20 and endIndex is min(30,
                        // 23) = 23, giving three cards.
                        int startIndex = (currentPage - 1) * rowsPerPage;
                        int endIndex = Math.min(startIndex + rowsPerPage, filteredOrders.size());

                        List<String> keys = new ArrayList<>(filteredOrders.keySet());
                        // Keys are copied to a list because LinkedHashMap has no index access;
                        // insertion order keeps page slices stable between polls.
                        for (int i = startIndex; i < endIndex; i++) {
                            String key = keys.get(i);
                            pagedOrders.put(key, filteredOrders.get(key));
                        }

                        // Update UI
                        // All view changes go through runOnUiThread; the page label and button
                        // states are refreshed together with the cards.
                        runOnUiThread(() -> {
                            try {
                                displayOrders(pagedOrders);
                                pageIndicator.setText(currentPage + " / " + totalPages);
                                prevPage.setEnabled(currentPage > 1);
                                nextPage.setEnabled(currentPage < totalPages);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoadingDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Chooses the status earlier in the workflow list, so a group shows its least advanced row.
     * Example: "Picked" vs "For Picking" gives "For Picking" (index 0 beats 1).
     */
    private String getPriorityStatus(String current, String newStatus) {
        List<String> priority = Arrays.asList("For Picking", "Picked", "For Delivery", "Delivered", "Closed");
        int idx1 = priority.indexOf(current);
        int idx2 = priority.indexOf(newStatus);
        // Statuses outside the list, including "Pending" and "Cancelled", rank last; any listed
        // status beats them, e.g. "Pending" then "Picked" yields "Picked".
        if (idx1 == -1) idx1 = Integer.MAX_VALUE;
        if (idx2 == -1) idx2 = Integer.MAX_VALUE;
        // Ties keep current, so among unlisted statuses the first row's value stays, e.g.
        // "Pending" then "Cancelled" remains "Pending".
        return (idx2 < idx1) ? newStatus : current;
    }

    /**
     * Rebuilds the whole list from scratch each time, so every poll replaces all cards and their
     * click listeners.
     */
    private void displayOrders(Map<String, List<JSONObject>> ordersMap) throws JSONException {
        lowStockContainer.removeAllViews();

        // If no orders after filtering
        if (ordersMap.isEmpty()) {
            TextView noOrderText = new TextView(this);
            noOrderText.setText("No order found. Click the Add Order button to start.");
            noOrderText.setTextSize(16);
            noOrderText.setTextColor(getResources().getColor(android.R.color.darker_gray));
            noOrderText.setPadding(24, 48, 24, 24);
            noOrderText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            lowStockContainer.addView(noOrderText);
            return;
        }

        // Each card repeats the status fold from fetchOrders so it can be shown and handed to the
        // details screen.
        for (String moNum : ordersMap.keySet()) {
            List<JSONObject> items = ordersMap.get(moNum);

            // The group's first row supplies the date shown on the card, matching the row used for
            // date filtering; without one it is empty, which fails to parse below.
            JSONObject orderDate = items.get(0).optJSONObject("order_date");
            String dateCreated = orderDate != null ? orderDate.optString("formatted", "") : "";

            // Determine overall status
            String finalStatus = items.get(0).optString("task_status", "");
            // Same least-advanced-status rule as during filtering, so the badge matches what the
            // status filter compared.
            for (JSONObject item : items) {
                finalStatus = getPriorityStatus(finalStatus, item.optString("task_status", ""));
            }

            // Card
            MaterialCardView card = new MaterialCardView(this);
            card.setCardElevation(4);
            card.setRadius(20);
            card.setUseCompatPadding(true);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            cardParams.setMargins(0, 0, 0, 12);
            card.setLayoutParams(cardParams);

            // Layout inside card
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setOrientation(LinearLayout.HORIZONTAL);
            cardLayout.setPadding(24, 24, 24, 24);

            // Left: MO# and date (vertical stack)
            LinearLayout leftContainer = new LinearLayout(this);
            leftContainer.setOrientation(LinearLayout.VERTICAL);
            leftContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            TextView tvMO = new TextView(this);
            tvMO.setText("MO#: " + moNum);
            tvMO.setTextSize(16);
            tvMO.setTextColor(getResources().getColor(android.R.color.black));
            tvMO.setTypeface(null, Typeface.BOLD);

            // tvDate stays null if the date does not parse, and the card then shows only the move
            // order line.
            TextView tvDate = null;
            try {
                // Parse input date
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date dateObj = inputFormat.parse(dateCreated);

                // Format for display
                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
                String formattedDate = outputFormat.format(dateObj);

                tvDate = new TextView(this);
                tvDate.setText("Date Created: " + formattedDate);
                tvDate.setTextSize(14);
                tvDate.setTextColor(getResources().getColor(android.R.color.darker_gray));
            } catch (Exception e) {
                e.printStackTrace();
            }

            leftContainer.addView(tvMO);
            // Skipping the null view keeps an unparseable date from producing an empty row on the
            // card.
            if (tvDate != null) {
                leftContainer.addView(tvDate);
            }

            // Right: Status badge
            TextView tvStatus = new TextView(this);
            tvStatus.setText(finalStatus);
            tvStatus.setTextSize(14);
            tvStatus.setTextColor(getResources().getColor(android.R.color.white));

            // Badge color by combined status; any status not listed here, such as an empty string,
            // gets the grey badge.
            switch (finalStatus) {
                case "Pending":
                case "For Picking":
                case "Picked":
                    tvStatus.setBackgroundResource(R.drawable.status_badge_yellow);
                    break;
                case "Delivered":
                    tvStatus.setBackgroundResource(R.drawable.status_badge_blue);
                    break;
                case "For Delivery":
                    tvStatus.setBackgroundResource(R.drawable.status_badge_green);
                    break;
                case "Closed":
                case "Cancelled":
                    tvStatus.setBackgroundResource(R.drawable.status_badge_red);
                    break;
                default:
                    tvStatus.setBackgroundResource(R.drawable.status_badge_grey);
                    break;
            }

            tvStatus.setPadding(24, 12, 24, 12);

            // Add views to the horizontal layout
            cardLayout.addView(leftContainer);
            cardLayout.addView(tvStatus);

            card.addView(cardLayout);

            // Make entire card clickable
            String finalStatus1 = finalStatus;
            // The lambda captures this group's number, rows and status, so each card opens its own
            // order even after the list is rebuilt.
            card.setOnClickListener(v -> {
                openOrderDetailsPage(moNum, items, finalStatus1);
            });

            lowStockContainer.addView(card);
        }
    }

    /**
     * Passes the move order, its combined status and all its rows; the rows travel as one JSON
     * array string under "orders" because JSONObject cannot be put into an Intent directly.
     */
    private void openOrderDetailsPage(String moNumber, List<JSONObject> orders, String finalStatus) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("moNumber", moNumber);
        intent.putExtra("finalStatus", finalStatus);

        JSONArray ordersArray = new JSONArray();
        for (JSONObject o : orders) {
            ordersArray.put(o);
        }
        intent.putExtra("orders", ordersArray.toString());
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Creates a new non-cancellable dialog each call and keeps only the latest in loadingDialog,
     * which hideLoadingDialog dismisses.
     */
    private void showLoadingDialog(String message) {
        View loadingView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        TextView tvMessage = loadingView.findViewById(R.id.tvLoadingMessage);
        tvMessage.setText(message);

        loadingDialog = new AlertDialog.Builder(this)
                .setView(loadingView)
                .setCancelable(false) // prevent dismiss while loading
                .create();

        loadingDialog.show();
    }

    /**
     * Guarded so calls from polls, when no dialog is open or it was already dismissed, do nothing.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity and also removes the pending refresh so no poll is scheduled after
        // leaving.
        finish();
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two-second loop; without this the handler would keep calling fetchOrders on a
        // destroyed activity.
        refreshHandler.removeCallbacks(refreshRunnable);
    }
}
