/*
 * Shows a store's full item list for manual ordering, with a quantity per item, and submits the
 * quantities above zero as one issuance request. Items arrive asynchronously from the API into
 * allItems, and a search box, category spinner, order-status spinner and scanned barcodes narrow
 * what the RecyclerView shows. Quantities are not held on the items: the adapter writes them
 * through PrefsManager keyed by item id, and the filters, the ordered/unordered counter and
 * submission all read them back from there. After a successful submit every stored quantity is
 * cleared and the app returns to MainActivity.
 */
package com.selmeno.wmsstore;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.Helper.PrefsManager;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.IssuanceRequest;
import com.selmeno.wmsstore.model.Item;
import com.selmeno.wmsstore.model.ItemEntry;
import com.selmeno.wmsstore.model.ItemsResponse;
import com.selmeno.wmsstore.model.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OrderItemAdapter adapter;
    /**
     * Backing list owned by the adapter; every filter rewrites it in place through updateList, so
     * it holds only the rows currently visible.
     */
    private List<Item> itemList = new ArrayList<>();
    private MaterialAutoCompleteTextView searchEditText;
    private Spinner spinnerCategory;
    private Spinner spinnerOrderStatus;
    /**
     * Complete fetched item set that every filter, the counter and submission read from; it is
     * replaced only by a successful fetch.
     */
    private List<Item> allItems = new ArrayList<>();
    private TextView tvItemCount;
    /**
     * Holds only the most recently shown loading dialog, so hideLoadingDialog can dismiss only
     * that one.
     */
    private AlertDialog loadingDialog;
    private AidcManager aidcManager;
    private BarcodeReader barcodeReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Manual: Order List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enables back arrow
        }

        // Back button listener
        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(OrderListActivity.this, MainActivity.class);
            startActivity(intent);
            finish(); // closes current activity
        });

        //Initialize Barcodes Configuration
        String deviceManufacturer = Build.MANUFACTURER.toLowerCase();
        // Only warns: the Honeywell reader setup below is still attempted on any manufacturer.
        if (!deviceManufacturer.contains("honeywell")) {
            Toast.makeText(this, "Unsupported scanner: " + deviceManufacturer, Toast.LENGTH_SHORT).show();
        }

        // Honeywell AIDC initialization
        AidcManager.create(this, aidcManager -> {
            OrderListActivity.this.aidcManager = aidcManager;
            barcodeReader = aidcManager.createBarcodeReader();

            if (barcodeReader != null) {
                try {
                    // Claiming comes before setProperties and before the listener is added; if
                    // claim throws, the outer catch shows a toast and no listener is attached.
                    barcodeReader.claim();

                    // Enable check digit XMIT configuration
                    try {
                        // All settings are applied in one setProperties call; if it throws, the
                        // error is only logged and the listener is still added below.
                        Map<String, Object> properties = new HashMap<>();

                        // Enable Check Digit XMIT for all barcode types
                        properties.put("DEC_CODE39_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_UPCE_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_I25_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_CODABAR_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_MSI_CHECK_DIGIT_MODE", true);

                        barcodeReader.setProperties(properties);
                        Log.d("ScanActivity", "Check digit transmission enabled for all symbologies");
                    } catch (Exception e) {
                        Log.e("ScanActivity", "Error configuring check digit settings", e);
                    }

                    barcodeReader.addBarcodeListener(barcodeListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error initializing barcode reader", Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchEditText = findViewById(R.id.searchEditText);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinnerOrderStatus = findViewById(R.id.spinnerOrderStatus);

        // These labels are compared as literal strings in filterItemsByStatus, so they must stay
        // in step with the checks there.
        String[] orderStatusOptions = {"All", "Ordered", "Unordered"};
        ArrayAdapter<String> orderStatusAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                orderStatusOptions
        );
        orderStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrderStatus.setAdapter(orderStatusAdapter);

        // Both selecting and clearing a status refilter; before items load, allItems is empty and
        // the filter yields an empty list.
        spinnerOrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterItemsByStatus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                filterItemsByStatus();
            }
        });

        recyclerView = findViewById(R.id.orderItemsRecyclerView);
        tvItemCount = findViewById(R.id.tvItemCount);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to itemList rather than a copy, which is why fetchItems
        // can fill itemList and then call notifyDataSetChanged.
        adapter = new OrderItemAdapter(this, itemList);
        recyclerView.setAdapter(adapter);

        fetchItems();

        // The fetch above is asynchronous, so allItems is still empty here and the counter reads
        // "Ordered: 0 | Unordered: 0" at this point.
        updateItemCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            submitOrder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after each successful fetch: builds the category choices and only then wires the search
     * box and category spinner to filterItemsByStatus, so neither filters before items exist.
     */
    private void populateCategorySpinner(List<Item> items) {
        // Prepare metadata for dropdown
        List<String> categories = getUniqueCategories(items);
        // Categories come from a HashSet with duplicates removed and no fixed order; "All" is
        // inserted afterwards so it is always the first choice.
        categories.add(0, "All");
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapterSpinner);


        // Reactively filter items based on search text change
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for typed text and also when a scanned barcode is written into the box.
                filterItemsByStatus();
            }
        });

        // Reactively filter items based on Category
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterItemsByStatus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                filterItemsByStatus();
            }
        });
    }

    /**
     * On success both lists are replaced with the same response items before the adapter redraws;
     * on an unsuccessful response or network failure a toast is shown and the previous lists stay
     * as they were.
     */
    private void fetchItems() {
        showLoadingDialog("Fetching Items List!");
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        apiService.getAllItems().enqueue(new Callback<ItemsResponse>() {
            @Override
            public void onResponse(Call<ItemsResponse> call, Response<ItemsResponse> response) {
                hideLoadingDialog();
                if(response.isSuccessful() && response.body() != null) {
                    itemList.clear();
                    itemList.addAll(response.body().items);
                    allItems.clear();
                    allItems.addAll(response.body().items);
                    adapter.notifyDataSetChanged();
                    // Passes itemList, which at this moment still equals the full response because
                    // no filter has run yet.
                    populateCategorySpinner(itemList);
                } else {
                    Toast.makeText(OrderListActivity.this, "Failed to load items", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ItemsResponse> call, Throwable t) {
                hideLoadingDialog();
                Toast.makeText(OrderListActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the visible list from allItems using all three filters at once, then refreshes the
     * counter.
     */
    private void filterItemsByStatus() {
        // Lower-cased and trimmed, so for example " ABC " becomes "abc" and matches any name,
        // barcode or SAN code containing "abc" in any case.
        String query = searchEditText.getText().toString().trim().toLowerCase();
        String category = spinnerCategory.getSelectedItem() != null
                ? spinnerCategory.getSelectedItem().toString()
                : "All";
        String status = spinnerOrderStatus.getSelectedItem() != null
                ? spinnerOrderStatus.getSelectedItem().toString()
                : "All";

        List<Item> filteredList = new ArrayList<>();
        PrefsManager prefs = new PrefsManager(this);
        for (Item item : allItems) {
            // With a specific category chosen, an item with no model or no category is excluded.
            boolean matchesCategory = category.equals("All") ||
                    (item.getModel != null && item.getModel.category != null && item.getModel.category.name.equals(category));

            // name, sapCode and sanCode are dereferenced directly, so each must be non-null for
            // every item.
            boolean matchesSearch = query.isEmpty() ||
                    item.name.toLowerCase().contains(query) ||
                    item.sapCode.toLowerCase().contains(query) ||
                    item.sanCode.toLowerCase().contains(query);

            // Quantities are read fresh from prefs for every item, so the status filter reflects
            // edits made in the adapter.
            int qty = prefs.getQty(item.id);
            // A quantity of 3 counts as Ordered and 0 as Unordered; a negative value matches
            // neither and appears only under "All".
            boolean matchesStatus = status.equals("All") || 
                    (status.equals("Ordered") && qty > 0) || 
                    (status.equals("Unordered") && qty == 0);

            if (matchesCategory && matchesSearch && matchesStatus) {
                filteredList.add(item);
            }
        }
        adapter.updateList(filteredList);
        updateItemCount();
    }

    /**
     * Used by the barcode listener: narrows by search text and category only, ignoring order
     * status, and does not refresh the counter.
     */
    private void filterItemsBySearch(String query) {
        List<Item> filteredList = new ArrayList<>();
        for (Item item : allItems) {
            boolean matchesCategory = true;
            String selectedCategory = spinnerCategory.getSelectedItem() != null
                    ? spinnerCategory.getSelectedItem().toString()
                    : "All";
            // Items without a category are not excluded by the category filter
            if (!selectedCategory.equals("All") && item.getModel != null && item.getModel.category != null) {
                matchesCategory = item.getModel.category.name.equals(selectedCategory);
            }

            if (matchesCategory && (item.name.toLowerCase().contains(query.toLowerCase()) ||
                    item.sapCode.toLowerCase().contains(query.toLowerCase()) ||
                    item.sanCode.toLowerCase().contains(query.toLowerCase()))) {
                filteredList.add(item);
            }
        }
        adapter.updateList(filteredList);
    }

    /**
     * Items with no model or category contribute nothing; the result is a new mutable list so the
     * caller can insert "All".
     */
    private List<String> getUniqueCategories(List<Item> items) {
        Set<String> categorySet = new HashSet<>();
        for (Item item : items) {
            if (item.getModel != null && item.getModel.category != null) {
                categorySet.add(item.getModel.category.name);
            }
        }
        return new ArrayList<>(categorySet);
    }

    /**
     * Keeps only items whose category name equals categoryName exactly; items without a category
     * never match.
     */
    private void filterItemsByCategory(String categoryName) {
        List<Item> filteredList = new ArrayList<>();
        for (Item item : allItems) {
            if (item.getModel != null && item.getModel.category != null &&
                    item.getModel.category.name.equals(categoryName)) {
                filteredList.add(item);
            }
        }
        adapter.updateList(filteredList);
    }

    /**
     * Collects every item in allItems with a stored quantity above zero, regardless of what the
     * filters currently show, then asks for confirmation.
     */
    private void submitOrder() {
        List<ItemEntry> entries = new ArrayList<>();
        int totalItems = allItems.size();
        int itemsWithQty = 0;

        for (Item item : allItems) {
            PrefsManager prefs = new PrefsManager(this);
            int qty = prefs.getQty(item.id);
            if (qty > 0) {
                // Each entry carries the item's SAN code, its quantity and its name; itemsWithQty
                // always ends up equal to entries.size().
                entries.add(new ItemEntry(item.sanCode, qty, "", item.name));
                itemsWithQty++;
            }
        }

        if (entries.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("No Items")
                    .setMessage("There are no items in the list to submit.")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // Build summary message
        String summaryMessage = "You are about to submit " + itemsWithQty + " / " + totalItems + " items.\n\nDo you want to continue?";

        new AlertDialog.Builder(this)
                .setTitle("Submit Issuance")
                .setMessage(summaryMessage)
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Nothing is sent until "Yes" is pressed; Cancel leaves all stored quantities
                    // untouched.
                    sendOrderToBackend(entries);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void sendOrderToBackend(List<ItemEntry> entries) {
        SessionManager sessionManager = new SessionManager(this);
        int userId = sessionManager.getUserId();
        int companyId = sessionManager.getCompanyId();
        // The order number joins the company id and the current time in milliseconds, so company 7
        // gives something like "7-1234567890123".
        String orderNo = companyId + "-" + System.currentTimeMillis();

        IssuanceRequest request = new IssuanceRequest(orderNo, entries, userId);

        showLoadingDialog("Submitting Order...");

        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        apiService.createIssuance(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideLoadingDialog();

                // Success needs both a 2xx status and a non-null body; quantities are cleared only
                // when the user confirms the success dialog.
                if (response.isSuccessful() && response.body() != null) {
                    new AlertDialog.Builder(OrderListActivity.this)
                            .setTitle("Success")
                            .setMessage("Order submitted successfully!")
                            .setPositiveButton("OK", (dialog, which) -> {
                                // Clearing stored quantities before the list reset means every
                                // rebound row shows 0.
                                new PrefsManager(OrderListActivity.this).clearAll();
                                // Passes allItems, a separate list, so clearing the adapter's own
                                // list first does not lose the data.
                                adapter.updateList(allItems);

                                Intent intent = new Intent(OrderListActivity.this, MainActivity.class);
                                // CLEAR_TOP together with NEW_TASK brings MainActivity forward and
                                // drops activities above it, and finish() then closes this one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            })
                            .show();
                } else {
                    try {
                        String message = "Failed to submit order";
                        if (response.errorBody() != null) {
                            // The error body is read once and parsed as a JSON object; a body that
                            // is not JSON throws and falls through to the catch, which shows the
                            // exception message instead.
                            String errorString = response.errorBody().string();
                            JSONObject jsonError = new JSONObject(errorString);
                            // Uses the server's "message" field when present, otherwise keeps the
                            // generic failure text.
                            message = jsonError.has("message") ? jsonError.getString("message") : message;
                        }
                        new AlertDialog.Builder(OrderListActivity.this)
                                .setTitle("Error")
                                .setMessage(message)
                                .setPositiveButton("OK", null)
                                .show();
                    } catch (Exception e) {
                        new AlertDialog.Builder(OrderListActivity.this)
                                .setTitle("Error")
                                .setMessage("Error: " + e.getMessage())
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoadingDialog();
                new AlertDialog.Builder(OrderListActivity.this)
                        .setTitle("Error")
                        .setMessage("Error: " + t.getMessage())
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * Counts over allItems, not the filtered rows, so the totals stay the same whichever filters
     * are active; any quantity not above zero, including a negative one, counts as unordered.
     */
    private void updateItemCount() {
        int orderedCount = 0;
        int unorderedCount = 0;
        PrefsManager prefsManager = new PrefsManager(this);

        for (Item item : allItems) {
            int qty = prefsManager.getQty(item.id);
            if (qty > 0) {
                orderedCount++;
            } else {
                unorderedCount++;
            }
        }

        tvItemCount.setText("Ordered: " + orderedCount + " | Unordered: " + unorderedCount);
    }

    private void showLoadingDialog(String message) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        TextView tvMessage = dialogView.findViewById(R.id.tvLoadingMessage);
        tvMessage.setText(message);

        // Not cancelable, so it stays up until hideLoadingDialog runs from one of the request
        // callbacks.
        loadingDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // Safe to call when no dialog was ever shown or it is already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Handle back button press to return to MainActivity
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: MainActivity is started explicitly before this
        // screen finishes.
        Intent intent = new Intent(OrderListActivity.this, MainActivity.class);
        startActivity(intent);
        finish(); // close current activity
    }

    /**
     * Releases the scanner when the screen goes away, whichever way it is left: the listener is
     * removed before the reader is released, and the manager is closed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(barcodeListener);
            barcodeReader.release();
        }
        if (aidcManager != null) {
            aidcManager.close();
        }
    }

    // Inner adapter class
    static class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
        private final List<Item> items;
        private final PrefsManager prefs;

        OrderItemAdapter(Context context, List<Item> items) {
            this.items = items;
            // Quantities live in PrefsManager rather than on Item, so they survive refiltering and
            // row recycling.
            this.prefs = new PrefsManager(context);
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, code, san;
            TextView qty;
            ImageView btnPlus, btnMinus;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.itemName);
                code = view.findViewById(R.id.itemCode);
                san = view.findViewById(R.id.sanCode);
                qty = view.findViewById(R.id.itemQtyInput);
                btnPlus = view.findViewById(R.id.btnPlus);
                btnMinus = view.findViewById(R.id.btnMinus);
            }
        }

        @NonNull
        @Override
        public OrderItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            return new OrderItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderItemAdapter.ViewHolder holder, int position) {
            Item item = items.get(position);
            holder.name.setText(item.name);
            holder.code.setText("Barcode: " + item.sapCode);
            holder.san.setText("SAN: " + item.sanCode);

            int savedQty = prefs.getQty(item.id);
            // A recycled holder still carries the watcher of the item it showed before; it is
            // removed first so the setText below does not save this item's quantity under the old
            // item's id.
            if (holder.qty.getTag() instanceof TextWatcher) {
                holder.qty.removeTextChangedListener((TextWatcher) holder.qty.getTag());
            }
            // Set while no watcher is attached, so showing the stored value does not write it back
            // or refresh the counter.
            holder.qty.setText(String.valueOf(savedQty));

            // Create and store the TextWatcher
            TextWatcher watcher = new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    int qty;
                    try {
                        qty = Integer.parseInt(s.toString());
                        prefs.saveQty(item.id, qty);
                    } catch (NumberFormatException e) {
                        prefs.saveQty(item.id, 0);
                    }
                    ((OrderListActivity) holder.itemView.getContext()).updateItemCount();
                }
            };

            holder.qty.addTextChangedListener(watcher);
            // The tag lets the next bind of this holder find and detach this exact watcher.
            holder.qty.setTag(watcher);

            // Parses the current text, treating unparsable text as 0, so an empty field becomes 1
            // after one press.
            holder.btnPlus.setOnClickListener(v -> {
                int qty;
                try {
                    qty = Integer.parseInt(holder.qty.getText().toString());
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                qty++;
                // setText also fires the attached watcher, which saves the same value, so the
                // explicit save after it repeats that write.
                holder.qty.setText(String.valueOf(qty));
                prefs.saveQty(item.id, qty);
                ((OrderListActivity) v.getContext()).updateItemCount();
            });

            holder.btnMinus.setOnClickListener(v -> {
                int qty;
                try {
                    qty = Integer.parseInt(holder.qty.getText().toString());
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                // Decrements only above zero, so the minus button never takes a stored quantity
                // below 0.
                if (qty > 0) qty--;
                holder.qty.setText(String.valueOf(qty));
                prefs.saveQty(item.id, qty);
                ((OrderListActivity) v.getContext()).updateItemCount();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears the backing list before copying, so newList must not be that same list or the
         * result would be empty.
         */
        public void updateList(List<Item> newList) {
            items.clear();
            items.addAll(newList);
            notifyDataSetChanged();
        }
    }

    // Initialize BarcodeListener
    private final BarcodeReader.BarcodeListener barcodeListener = new BarcodeReader.BarcodeListener() {
        @Override
        public void onBarcodeEvent(BarcodeReadEvent event) {
            // Scan events are handled on the UI thread because they touch views and the adapter.
            runOnUiThread(() -> {
                String scannedData = event.getBarcodeData();
                // Writing the text fires the search watcher and filterItemsByStatus first;
                // filterItemsBySearch then replaces those results with ones that ignore order
                // status.
                searchEditText.setText(scannedData);
                // Puts the cursor at the end of the scanned text.
                searchEditText.setSelection(scannedData.length());
                filterItemsBySearch(scannedData);
            });
        }

        @Override
        public void onFailureEvent(BarcodeFailureEvent event) {
            runOnUiThread(() -> {
                Toast.makeText(OrderListActivity.this, "Scan failed", Toast.LENGTH_SHORT).show();
            });
        }
    };
}
