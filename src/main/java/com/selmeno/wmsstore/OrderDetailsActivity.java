/*
 * Shows the item lines of one move order, received as a JSON array under the "orders" extra, and
 * lets the user change them according to the order's final status. onCreate parses that array into
 * orderList. The list adapter, the duplicate checks, the receive dialog and the multi-form
 * hand-off all read orderList, and fetchIssuances, the edit callback and the delete callback
 * update it in place. onCreate also starts a Honeywell barcode reader, whose scans fill the code
 * field of the add-item dialog, and loads the item codes that may still be added, for
 * autocomplete. Every server action goes through ApiService with Retrofit callbacks, and the
 * actions that change the order's status return to MainActivity on success.
 */
package com.selmeno.wmsstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.selmeno.wmsstore.Adapter.OrderItemAdapter;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsActivity extends AppCompatActivity {

    private TextView tvMoNumber, tvDateCreated;
    private RecyclerView rvOrderItems;
    private Button btnCancelIssuance, btnMarkDelivered, btnMultiForm, btnAddItem;
    /**
     * These point at the fields of the most recently opened add-item dialog and are reassigned on
     * every open. They stay null until the first open, which is why the barcode listener checks
     * etCode before using them.
     */
    private EditText etCode, etDesc, etQty;

    /**
     * Both come from the launching intent. finalStatus decides whether the adapter allows edits
     * and which action buttons setupUI shows.
     */
    private String moNumber, finalStatus; // Store MO Number
    /**
     * Holds one JSONObject per order line. The same list object is passed to OrderItemAdapter, so
     * every later change clears, adds to or removes from it in place and then calls a notify
     * method on the adapter.
     */
    private List<JSONObject> orderList = new ArrayList<>();
    /**
     * Holds the SAP codes from getAllReceived that are not already on this order. It is refilled
     * only when that response succeeds.
     */
    List<String> allItemCodes = new ArrayList<>();
    /**
     * Maps each candidate SAP code to its SAN code, or to itself when the SAN array has no entry
     * at that index. The add dialog reads it to choose the SAN code sent with a new item.
     */
    Map<String, String> itemCodeToSanCode = new HashMap<>();
    /**
     * Stays null until getAllReceived succeeds. An add dialog opened before then gets no
     * suggestions.
     */
    private ArrayAdapter<String> itemCodeAdapter; // Declare at class level

    private AidcManager aidcManager;
    private BarcodeReader barcodeReader;
    /**
     * Registered on the reader only after a successful claim in onCreate. Both callbacks move to
     * the UI thread with runOnUiThread before they touch any view.
     */
    private final BarcodeReader.BarcodeListener barcodeListener = new BarcodeReader.BarcodeListener() {
        @Override
        public void onBarcodeEvent(BarcodeReadEvent event) {
            runOnUiThread(() -> {
                // No add-item dialog has been opened yet
                if (etCode == null) {
                    return;
                }
                String scannedData = event.getBarcodeData();
                // Setting the text also fires the dialog's TextWatcher. The direct call below
                // checks the scanned code at once instead of waiting for the typing delay.
                etCode.setText(scannedData); // Set the scanned value to input
                fetchItemDescription(etCode.getText().toString(), etDesc, etQty);
            });
        }

        @Override
        public void onFailureEvent(BarcodeFailureEvent event) {
            // A failed read only shows a toast, and the code field keeps its current text.
            runOnUiThread(() -> Toast.makeText(OrderDetailsActivity.this, "Scan failed", Toast.LENGTH_SHORT).show());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Initialize UI components
        tvMoNumber = findViewById(R.id.tvMoNumber);
        tvDateCreated = findViewById(R.id.tvDateCreated);
        rvOrderItems = findViewById(R.id.rvOrderItems);
        btnCancelIssuance = findViewById(R.id.btnCancelIssuance);
        btnMarkDelivered = findViewById(R.id.btnMarkDelivered);
        btnMultiForm = findViewById(R.id.btnMultiForm);
        btnAddItem = findViewById(R.id.btnAddItem); // New button for adding items

        // Get data from intent
        moNumber = getIntent().getStringExtra("moNumber");
        finalStatus = getIntent().getStringExtra("finalStatus");
        String ordersJson = getIntent().getStringExtra("orders");
        // Initialize Honeywell AIDC
        AidcManager.create(this, aidcManager -> {
            this.aidcManager = aidcManager;
            barcodeReader = aidcManager.createBarcodeReader();
            if (barcodeReader != null) {
                try {
                    barcodeReader.claim();

                    // The check-digit setup has its own try, so a failure here is only logged and
                    // the listener below is still registered.
                    try {
                        // Property keys and values for check digit configuration
                        Map<String, Object> properties = new HashMap<>();

                        // Enable check digit transmission for all symbologies
                        properties.put("DEC_CODE39_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_UPCE_CHECK_DIGIT_TRANSMIT", true);
                        properties.put("DEC_I25_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_CODABAR_CHECK_DIGIT_MODE", true);
                        properties.put("DEC_MSI_CHECK_DIGIT_MODE", true);

                        // Set the properties
                        barcodeReader.setProperties(properties);

                        Log.d("ScanActivity", "Check digit transmission enabled for all symbologies");
                    } catch (Exception configEx) {
                        Log.e("ScanActivity", "Error configuring check digit settings", configEx);
                    }

                    barcodeReader.addBarcodeListener(barcodeListener); // Register the listener
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when claiming the reader or registering the listener throws. In that
                    // case scanning stays off for this screen.
                    Toast.makeText(OrderDetailsActivity.this, "Error initializing barcode reader", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Parse Orders JSON
        try {
            // The orders are parsed before setupUI because setupUI reads the creation date from
            // the first entry and hands this list to the adapter. If a JSONException occurs, any
            // entries added before the bad one stay in the list.
            JSONArray jsonArray = new JSONArray(ordersJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                orderList.add(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Setup UI
        setupUI();
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);

        // The response is expected to hold two arrays, sap_codes and san_codes, that line up by
        // index: the SAN code at index i belongs to the SAP code at index i.
        Call<ResponseBody> call = apiService.getAllReceived();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        JSONArray sapArray = json.getJSONArray("sap_codes");
                        JSONArray sanArray = json.getJSONArray("san_codes");

                        allItemCodes.clear();
                        itemCodeToSanCode.clear();
                        List<String> autoCompleteCodes = new ArrayList<>();

                        // orderList is your existing order items list
                        List<String> orderedCodes = new ArrayList<>();
                        // Both codes of every existing line are collected, so a candidate is
                        // dropped if either its SAP code or its SAN code is already on the order.
                        // These contains checks are case-sensitive.
                        for (JSONObject item : orderList) {
                            orderedCodes.add(item.optString("item_code", ""));
                            orderedCodes.add(item.optString("san_code", ""));
                        }

                        for (int i = 0; i < sapArray.length(); i++) {
                            String sapCode = sapArray.getString(i);
                            String sanCode = sanArray.optString(i, sapCode); // fallback to SAP if SAN missing

                            // Only add if not empty and not already ordered
                            if (!sapCode.isEmpty() && !orderedCodes.contains(sapCode) && !orderedCodes.contains(sanCode)) {
                                allItemCodes.add(sapCode);
                                itemCodeToSanCode.put(sapCode, sanCode);
                            }
                        }

                        // Populate autocomplete list
                        for (String sap : allItemCodes) {
                            autoCompleteCodes.add(sap);
                            String san = itemCodeToSanCode.get(sap);
                            if (san != null && !san.isEmpty()) {
                                autoCompleteCodes.add(san);
                            }
                        }

                        // Build adapter once, after data is ready
                        itemCodeAdapter = new ArrayAdapter<>(
                                OrderDetailsActivity.this,
                                android.R.layout.simple_dropdown_item_1line,
                                autoCompleteCodes
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
        btnAddItem.setOnClickListener(v -> {
            // Each tap inflates a new dialog and repoints the etCode, etDesc and etQty fields at
            // it, so scans always go to the newest dialog.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_item, null);
            AutoCompleteTextView etCode = dialogView.findViewById(R.id.etCode);
            // The local AutoCompleteTextView hides the field of the same name. Copying it into the
            // field is what lets the barcode listener write into this dialog.
            this.etCode = etCode;
            etDesc = dialogView.findViewById(R.id.etDesc);
            etQty = dialogView.findViewById(R.id.etQty);
            etQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The description is made read-only because it only shows the server's text. Both the
            // description and the quantity stay hidden until fetchItemDescription finds a
            // description for the code.
            etDesc.setFocusable(false);
            etDesc.setClickable(false);
            etDesc.setLongClickable(false);
            etDesc.setCursorVisible(false);
            etDesc.setKeyListener(null);
            etQty.setVisibility(View.GONE);
            etDesc.setVisibility(View.GONE);
            if (itemCodeAdapter != null) {
                etCode.setAdapter(itemCodeAdapter);
                // A threshold of 1 shows matching codes as soon as one character is typed.
                etCode.setThreshold(1); // Show suggestions after typing at least 1 char
            }

            // When a suggestion is selected, fetch description automatically
            etCode.setOnItemClickListener((parent, view, position, id) -> {
                String selectedCode = (String) parent.getItemAtPosition(position);
                fetchItemDescription(selectedCode, etDesc, etQty);
            });

            // OnFocusChangeListener for manual typing without suggestion select
            etCode.setOnFocusChangeListener((v1, hasFocus) -> {
                if (!hasFocus) {
                    String inputCode = etCode.getText().toString().trim();
                    if (!inputCode.isEmpty()) {
                        fetchItemDescription(inputCode, etDesc, etQty);
                    }
                }
            });

            etCode.addTextChangedListener(new TextWatcher() {
                // This Handler is created inside the click listener on the UI thread, so the
                // delayed fetch also runs there and can update the dialog's views.
                private Handler handler = new Handler();
                private Runnable fetchRunnable;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String inputCode = s.toString().trim();

                    // Cancelling the pending fetch on every change means only the last text is
                    // looked up. For example, typing "A" and then "A1" within 500 ms sends one
                    // request, for "A1".
                    if (fetchRunnable != null) {
                        handler.removeCallbacks(fetchRunnable);
                    }

                    // Clearing the field hides and empties the description and quantity, so no
                    // stale description can satisfy the Add checks.
                    if (inputCode.isEmpty()) {
                        clearDescription(etDesc, etQty);
                        return;
                    }

                    // Create a new runnable with delay
                    fetchRunnable = () -> fetchItemDescription(inputCode, etDesc, etQty);

                    // Delay fetch by 500 ms after last keystroke
                    handler.postDelayed(fetchRunnable, 500);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            // The Add button is created with a null listener, and its real listener is set in the
            // show listener below. The default button handler would close the dialog even when
            // validation fails; this way a failed check keeps the dialog open.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Add New Item")
                    .setView(dialogView)
                    .setPositiveButton("Add", null)
                    .setNegativeButton("Cancel", null)
                    .create();

            dialog.setOnShowListener(dlg -> {
                // getButton returns the button only after the dialog has been shown, which is why
                // this is done in the show listener.
                Button btnAdd = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnAdd.setOnClickListener(v1 -> {
                    String code = etCode.getText().toString().trim();
                    String desc = etDesc.getText().toString().trim();
                    String qtyStr = etQty.getText().toString().trim();

                    if (code.isEmpty()) {
                        Toast.makeText(this, "Please enter item code", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A non-empty description means fetchItemDescription accepted the code: it was
                    // not already on the order and the server returned a description for it.
                    if (desc.isEmpty()) {
                        Toast.makeText(this, "Invalid item code or description not found", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (qtyStr.isEmpty()) {
                        Toast.makeText(this, "Please enter quantity", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The quantity field takes digits only, so this check rejects zero, for
                    // example "0" or "00".
                    if (Double.parseDouble(qtyStr) <= 0) {
                        Toast.makeText(this, "Quantity must be greater than zero", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A SAN code picked or typed is sent under its SAP code; a code in neither
                    // column is sent as it is, for both.
                    String itemCode = itemCodeToSanCode.containsKey(code) ? code : itemCodeToSanCode.entrySet().stream()
                            .filter(e -> e.getValue().equals(code)).map(Map.Entry::getKey).findFirst().orElse(code);
                    // Get the corresponding San Code if available
                    String sanCode = itemCodeToSanCode.containsKey(itemCode) ? itemCodeToSanCode.get(itemCode) : itemCode;

                    // Show confirmation dialog
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm Add")
                            .setMessage("Are you sure you want to add this item?")
                            .setPositiveButton("Yes", (confirmDialog, which) -> {
                                ApiService service = ApiClient.getClient(this).create(ApiService.class);
                                // The SAP and SAN codes found above and the quantity as entered
                                // are sent, together with this screen's moNumber.
                                Call<ResponseBody> insertCall = service.insertNewItem(moNumber, itemCode, sanCode, qtyStr);

                                insertCall.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.isSuccessful()) {
                                            Toast.makeText(OrderDetailsActivity.this, "Item added successfully!", Toast.LENGTH_SHORT).show();
                                            // Both dialogs are closed only on success. The list is
                                            // then reloaded from the server instead of having the
                                            // new line added locally.
                                            dialog.dismiss();
                                            confirmDialog.dismiss();
                                            fetchIssuances();
                                        } else {
                                            Toast.makeText(OrderDetailsActivity.this, "Failed to add item.", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            })
                            .setNegativeButton("No", null)
                            .show();
                });
            });

            dialog.show();
        });
    }
    /**
     * Reloads this order's lines from the full issuance list and replaces orderList's contents
     * with them.
     */
    private void fetchIssuances() {
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        apiService.getAllIssuances().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray rowsArray = jsonObject.getJSONArray("rows");

                        SessionManager sessionManager = new SessionManager(OrderDetailsActivity.this);
                        int companyId = sessionManager.getCompanyId();

                        // Create a list to store filtered items
                        List<JSONObject> updatedOrderList = new ArrayList<>();
                        for (int i = 0; i < rowsArray.length(); i++) {
                            JSONObject order = rowsArray.getJSONObject(i);
                            // A row is kept only when both its company_id equals the session's
                            // company and its move_order_number equals moNumber. A row without
                            // company_id reads as -1, so it matches only if the session company id
                            // is also -1.
                            if (order.optInt("company_id", -1) == companyId &&
                                    moNumber.equals(order.optString("move_order_number", ""))) {
                                updatedOrderList.add(order);
                            }
                        }

                        // Update UI on main thread
                        runOnUiThread(() -> {
                            // The same list object is cleared and refilled, so the adapter holding
                            // it shows the new rows after the notify call.
                            orderList.clear();
                            orderList.addAll(updatedOrderList);
                            rvOrderItems.getAdapter().notifyDataSetChanged();
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(OrderDetailsActivity.this, "Error parsing data.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, "Failed to fetch data.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Checks a typed, picked or scanned code before it can be added. A code already on the order
     * is rejected locally. Otherwise the server is asked for its description, and the description
     * and quantity fields are shown only when a non-empty description comes back.
     */
    private void fetchItemDescription(String itemCode, EditText etDesc, EditText etQty) {
        // Check if itemCode exists in orderList
        for (JSONObject item : orderList) {
            String existingItemCode = item.optString("item_code", "");
            String existingSanCode = item.optString("san_code", "");

            // This match ignores case and checks both codes of each line. For example, typing "a1"
            // matches a line whose item_code is "A1".
            if (itemCode.equalsIgnoreCase(existingItemCode) || itemCode.equalsIgnoreCase(existingSanCode)) {
                Toast.makeText(this, "This item is already ordered.", Toast.LENGTH_SHORT).show();
                clearDescription(etDesc, etQty);
                return;
            }
        }

        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        Call<ResponseBody> call = apiService.getDescriptionByItemCode(itemCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String description = jsonObject.optString("description", "").trim();

                        // A blank or missing description is treated as an unknown code. The fields
                        // are hidden and cleared so the Add check for an empty description fails.
                        if (!description.isEmpty()) {
                            etDesc.setText(description);
                            etDesc.setVisibility(View.VISIBLE);
                            etQty.setVisibility(View.VISIBLE);
                        } else {
                            clearDescription(etDesc, etQty);
                            Toast.makeText(OrderDetailsActivity.this, "No description found for this item.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearDescription(etDesc, etQty);
                        Toast.makeText(OrderDetailsActivity.this, "Failed to parse description.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-success response hides and empties both fields without a toast, so an
                    // earlier code's description cannot satisfy the Add checks.
                    clearDescription(etDesc, etQty);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                clearDescription(etDesc, etQty);
                Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Empties and hides the add dialog's description and quantity, so Add refuses the code until
     * a description is found for it.
     */
    private void clearDescription(EditText etDesc, EditText etQty) {
        etDesc.setText("");
        etQty.setText("");
        etDesc.setVisibility(View.GONE);
        etQty.setVisibility(View.GONE);
    }

    /**
     * Fills the header, sets up the list adapter with edit and delete actions, and shows the
     * action buttons that fit finalStatus. It must run after orderList is parsed.
     */
    private void setupUI() {
        tvMoNumber.setText("INVT#: " + moNumber);

        if (!orderList.isEmpty()) {
            // The creation date is taken from the first line's order_date.formatted value, on the
            // assumption that every line of one move order shares it; a line without one shows none.
            JSONObject orderDate = orderList.get(0).optJSONObject("order_date");
            String dateCreated = orderDate != null ? orderDate.optString("formatted", "") : "";
            tvDateCreated.setText("Date Created: " + dateCreated);
        }

        rvOrderItems.setLayoutManager(new LinearLayoutManager(this));
        // The third argument is true only when finalStatus is Pending, ignoring case.
        rvOrderItems.setAdapter(new OrderItemAdapter(
                OrderDetailsActivity.this,
                orderList,
                "Pending".equalsIgnoreCase(finalStatus),
                new OrderItemAdapter.OnOrderActionListener() {
                    @Override
                    public void onEdit(JSONObject item, int position) {
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
                        EditText etQty = dialogView.findViewById(R.id.etQty);
                        etQty.setInputType(InputType.TYPE_CLASS_NUMBER);

                        etQty.setText(item.optString("requested_qty", ""));

                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setTitle("Edit Item Quantity")
                                .setView(dialogView)
                                .setPositiveButton("Save", (dialog, which) -> {
                                    String newQty = etQty.getText().toString().trim();
                                    // The \d+ pattern accepts only plain digits. For example, "12"
                                    // and "0" pass, while "1.5", "-3" and "" are rejected with a
                                    // toast.
                                    if (!newQty.isEmpty() && newQty.matches("\\d+")) {
                                        ApiService apiService = ApiClient.getClient(OrderDetailsActivity.this).create(ApiService.class);
                                        Call<ResponseBody> call = apiService.updateItem(moNumber, item.optString("item_code"), item.optString("san_code"), newQty);

                                        call.enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                if (response.isSuccessful()) {
                                                    try {
                                                        // item is the same object that is held in orderList,
                                                        // so changing it here updates the row that
                                                        // notifyItemChanged redraws.
                                                        item.put("requested_qty", newQty);
                                                        rvOrderItems.getAdapter().notifyItemChanged(position);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Toast.makeText(OrderDetailsActivity.this, "Item updated successfully!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(OrderDetailsActivity.this, "Failed to update item.", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(OrderDetailsActivity.this, "Please enter a valid whole number quantity", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .show();
                    }

                    @Override
                    public void onDelete(JSONObject item, int position) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setTitle("Delete Item")
                                .setMessage("Are you sure you want to delete this item?")
                                .setPositiveButton("Yes", (dialog, which) -> {
                                    ApiService apiService = ApiClient.getClient(OrderDetailsActivity.this).create(ApiService.class);
                                    Call<ResponseBody> call = apiService.deleteItem(moNumber, item.optString("item_code"), item.optString("san_code", ""));

                                    call.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if (response.isSuccessful()) {
                                                // The line is removed locally only after the server
                                                // confirms the delete. position is the index the
                                                // adapter passed when the delete was requested.
                                                orderList.remove(position);
                                                rvOrderItems.getAdapter().notifyItemRemoved(position);
                                                Toast.makeText(OrderDetailsActivity.this, "Item deleted successfully!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(OrderDetailsActivity.this, "Failed to delete item.", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                })
                                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                                .show();
                    }
                }
        ));

        // Show buttons based on status
        if ("Pending".equalsIgnoreCase(finalStatus)) {
            btnAddItem.setVisibility(View.VISIBLE);
            btnCancelIssuance.setVisibility(View.VISIBLE);
        } else if ("For Delivery".equalsIgnoreCase(finalStatus)) {
            btnMarkDelivered.setVisibility(View.VISIBLE);
        } else if ("Delivered".equalsIgnoreCase(finalStatus) || "Closed".equalsIgnoreCase(finalStatus)) {
            btnMultiForm.setVisibility(View.VISIBLE);
        }

        // Button actions
        btnCancelIssuance.setOnClickListener(v -> showCancelConfirmationDialog(moNumber));
        btnMarkDelivered.setOnClickListener(v -> markAsReceived(moNumber));
        btnMultiForm.setOnClickListener(v -> openMultiForm(moNumber, orderList));


    }
    /**
     * Passes moNumber and only the lines whose own task_status is Delivered or Closed, ignoring
     * case, to MultiFormActivity. The lines are sent as a JSON array string under "orders", the
     * same format this screen reads.
     */
    private void openMultiForm( String moNumber, List<JSONObject> orders) {
        Intent intent = new Intent(OrderDetailsActivity.this, MultiFormActivity.class);

        // Move order number
        intent.putExtra("moNumber", moNumber);

        // Filter only "Delivered" or "Closed" orders
        JSONArray ordersArray = new JSONArray();
        for (JSONObject o : orders) {
            String status = o.optString("task_status", "");
            if ("Delivered".equalsIgnoreCase(status) || "Closed".equalsIgnoreCase(status)) {
                ordersArray.put(o);
            }
        }

        // Pass orders as JSON string
        intent.putExtra("orders", ordersArray.toString());

        // Start MultiFormActivity
        startActivity(intent);
    }

    /**
     * Builds a dialog with one row per line to be received. Each row shows the codes, the
     * description and the requested quantity, plus an input for the received quantity, and Submit
     * sends them all together.
     */
    private void markAsReceived(String moNumber) {

        // Inflate dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_receive_items, null);
        LinearLayout container = dialogView.findViewById(R.id.containerItems);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmitReceived);

        // Collect "For Delivery" items
        List<JSONObject> forDeliveryItems = new ArrayList<>();
        for (JSONObject item : orderList) {
            String status = item.optString("task_status", "");
            // A line is included if its own task_status or the order's finalStatus is For
            // Delivery. When finalStatus is For Delivery, the case in which setupUI shows this
            // button, every line in orderList qualifies.
            if ("For Delivery".equalsIgnoreCase(status) ||  "For Delivery".equalsIgnoreCase(finalStatus)) {
                forDeliveryItems.add(item);
            }
        }

        // Keep track of all received inputs
        List<EditText> receivedInputs = new ArrayList<>();

        for (JSONObject item : forDeliveryItems) {

            // Container for each item
            LinearLayout itemRow = new LinearLayout(this);
            itemRow.setOrientation(LinearLayout.VERTICAL);
            itemRow.setPadding(0, 10, 0, 10);

            TextView tvCode = new TextView(this);
            TextView tvSanCode = new TextView(this);
            TextView tvDesc = new TextView(this);
            TextView tvRequested = new TextView(this);
            EditText etReceived = new EditText(this);
            String code = item.optString("item_code", "");
            String sanCode = item.optString("san_code", "N/A");
            String desc = item.optString("item_desc", "");
            String requestedQty = item.optString("requested_qty", "");

            // Convert "1.00" -> "1"
            try {
                // The requested quantity is shown without trailing zeros when it is whole. For
                // example, "1.00" becomes "1", "2.5" stays "2.5", and a value that cannot be
                // parsed is shown as it is.
                double qty = Double.parseDouble(requestedQty);
                if (qty == Math.floor(qty)) {
                    // whole number -> remove .00
                    requestedQty = String.valueOf((int) qty);
                } else {
                    // keep decimals if it's not whole
                    requestedQty = String.valueOf(qty);
                }
            } catch (NumberFormatException e) {
                // if parsing fails, fallback to original string
            }

            // Show Item Code + SAN Code + Requested Qty
            tvCode.setText("Barcode: " + code);
            tvSanCode.setText("SAN Code: " + sanCode);
            tvRequested.setText("Requested Qty: " + requestedQty);

            // If desc missing, show loading placeholder
            tvDesc.setText("Description: " + (desc.isEmpty() ? "Loading..." : desc));

            // If desc is empty, fetch from API
            if (desc.isEmpty()) {
                // The fetched description is also written into item, so a submit made after the
                // response arrives sends it in item_desc.
                fetchDescriptionByItemCode(code, tvDesc, item);
            }

            // Input for received qty
            etReceived.setHint("Enter received qty");
            etReceived.setInputType(InputType.TYPE_CLASS_NUMBER); // Only whole numbers
            // The tag stores the item code for this input.
            etReceived.setTag(code);
            etReceived.setBackgroundResource(android.R.drawable.edit_text);
            etReceived.setPadding(16, 8, 16, 8);

            // Validation for whole numbers
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                if (source != null && source.toString().contains(".")) {
                    Toast.makeText(OrderDetailsActivity.this, "Only whole numbers are allowed", Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            };
            etReceived.setFilters(new InputFilter[]{filter});

            // Add to layout
            itemRow.addView(tvCode);
            itemRow.addView(tvSanCode);
            itemRow.addView(tvDesc);
            itemRow.addView(tvRequested);
            itemRow.addView(etReceived);

            // Add separator (divider line)
            View divider = new View(this);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 2); // height 2px
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

            // Add to container
            container.addView(itemRow);
            container.addView(divider);

            receivedInputs.add(etReceived);
        }


        AlertDialog dialog = new AlertDialog.Builder(OrderDetailsActivity.this)
                .setTitle("Receive Items")
                .setView(dialogView)
                .setNegativeButton("Cancel", null)
                .create();

        // Submit is a button inside the dialog layout rather than a dialog button, so this handler
        // decides when the dialog closes.
        btnSubmit.setOnClickListener(v -> {
            JSONArray receivedArray = new JSONArray();
            // forDeliveryItems and receivedInputs were filled in the same loop, so index i pairs
            // each line with its own input.
            for (int i = 0; i < forDeliveryItems.size(); i++) {
                JSONObject item = forDeliveryItems.get(i);
                EditText etReceived = receivedInputs.get(i);
                String receivedQty = etReceived.getText().toString().trim();

                // One empty input stops the whole submit before any request is sent, and the
                // dialog stays open.
                if (receivedQty.isEmpty()) {
                    Toast.makeText(OrderDetailsActivity.this, "Please enter received qty for " + item.optString("item_code"), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject obj = new JSONObject();
                    // The request quantity is sent as it is stored in item, not in the trimmed
                    // display form. item_desc holds whatever description is present at submit
                    // time.
                    obj.put("item_code", item.optString("item_code"));
                    obj.put("san_code", item.optString("san_code"));
                    obj.put("item_desc", item.optString("item_desc"));
                    obj.put("requested_qty", item.optString("requested_qty"));
                    obj.put("received_qty", receivedQty);
                    receivedArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            SessionManager sessionManager = new SessionManager(OrderDetailsActivity.this);

            // The session's user id is sent as returnee_id. The dialog closes right away, while
            // the request's result is reported later by toast.
            submitReceivedItems(moNumber, receivedArray, sessionManager.getUserId());
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Fills a receive-row description from the server and stores it in item. When the request
     * fails or the response cannot be parsed, the row shows N/A.
     */
    private void fetchDescriptionByItemCode(String itemCode, TextView tvDesc, JSONObject item) {
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        apiService.getDescriptionByItemCode(itemCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        JSONObject json = new JSONObject(res);
                        // A response without a description key shows "No description found", and
                        // that text is also stored in item.
                        String desc = json.optString("description", "No description found");
                        tvDesc.setText("Description: " + desc);
                        item.put("item_desc", desc); // store in item for later submit
                    } catch (Exception e) {
                        tvDesc.setText("Description: N/A");
                        e.printStackTrace();
                    }
                } else {
                    tvDesc.setText("Description: N/A");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                tvDesc.setText("Description: N/A");
            }
        });
    }

    /**
     * Posts one JSON body holding move_order_number, returnee_id and the items array. On success
     * it returns to MainActivity and closes this screen.
     */
    private void submitReceivedItems(String moNumber, JSONArray receivedArray,Integer returneeId) {
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);

        try {
            JSONObject requestBodyJson = new JSONObject();
            requestBodyJson.put("move_order_number", moNumber);
            requestBodyJson.put("returnee_id", returneeId);
            requestBodyJson.put("items", receivedArray);

            // The JSON is sent as a UTF-8 application/json request body.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    requestBodyJson.toString()
            );

            Call<ResponseBody> call = apiService.updateReceivedQty(body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(OrderDetailsActivity.this, "All items updated successfully!", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(OrderDetailsActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, "Failed to update items.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitMarkAsReceived(String moNumber, String reference) {
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        Call<ResponseBody> call = apiService.markDelivered(moNumber, reference);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(OrderDetailsActivity.this, "Marked as received successfully!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(OrderDetailsActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(OrderDetailsActivity.this, "Failed to mark as received!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void showCancelConfirmationDialog(String moNumber) {
        // Asks for confirmation first, so that a single tap cannot cancel the whole issuance.
        new AlertDialog.Builder(this)
                .setTitle("Cancel Issuance")
                .setMessage("Are you sure you want to cancel this issuance?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    cancelIssuance(moNumber);
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Sends the cancel request for moNumber. On success it opens MainActivity and finishes this
     * screen; on failure it stays here and shows a toast.
     */
    private void cancelIssuance(String moNumber) {
        // API call to cancel issuance
        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        Call<ResponseBody> call = apiService.cancelIssuance(moNumber);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(OrderDetailsActivity.this, "Issuance cancelled successfully!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(OrderDetailsActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(OrderDetailsActivity.this, "Failed to cancel issuance!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(OrderDetailsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Releases the scanner when the screen goes away: the listener is removed before the reader is
     * released, and the manager is closed last.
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
}
