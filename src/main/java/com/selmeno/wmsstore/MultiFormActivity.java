/*
 * Shows order lines passed in as a JSON array string and lets the user pick exactly one handling
 * option. It then turns every line with a non-zero quantity into a ReturnRequest and sends it to
 * the backend. onCreate reads the "moNumber" and "orders" extras, hands the parsed orders to
 * MultiFormItemAdapter, and wires the option checkboxes and submit button. The adapter holds the
 * per-row quantities and reasons, indexed by the same position as orders, and is told the chosen
 * option code whenever a checkbox changes. On submit, one asynchronous API call is queued per
 * non-empty row, and each reports its own result with a toast.
 */
package com.selmeno.wmsstore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selmeno.wmsstore.Adapter.MultiFormItemAdapter;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.ReturnRequest;
import com.selmeno.wmsstore.model.SessionManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultiFormActivity extends AppCompatActivity {

    private RecyclerView rvMultiFormItems;
    private MultiFormItemAdapter adapter;
    /**
     * Parsed order objects in the same order as the JSON array; position i here must match
     * position i in each adapter list, because submit reads them by that shared index. Never null
     * after onCreate, but empty when the extra is missing or cannot be parsed.
     */
    private List<JSONObject> orders;

    /**
     * Copied into the header and into every request; when the extra is absent it is null and the
     * header reads "Ref# null".
     */
    private String moNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_form);

        // Init RecyclerView
        rvMultiFormItems = findViewById(R.id.rvMultiFormItems);
        rvMultiFormItems.setLayoutManager(new LinearLayoutManager(this));

        Button btnSubmitMultiForm = findViewById(R.id.btnSubmitMultiForm);

        // Get intent data
        moNumber = getIntent().getStringExtra("moNumber");
        String ordersJson = null;

        orders = new ArrayList<>();

        // A parse error ends the loop, so orders keeps any objects added before the failing
        // element, and the screen still opens with what was read.
        try {
            ordersJson = getIntent().getStringExtra("orders");
            if (ordersJson != null) {
                JSONArray ordersArray = new JSONArray(ordersJson);
                for (int i = 0; i < ordersArray.length(); i++) {
                    orders.add(ordersArray.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adapter
        adapter = new MultiFormItemAdapter(this, orders);
        rvMultiFormItems.setAdapter(adapter);

        // Dynamic Header with MO Number
        TextView header = new TextView(this);
        header.setText("MultiForm - Ref# " + moNumber);
        // The appearance goes first, as it sets a text size of its own.
        header.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        header.setTextSize(32);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setPadding(8, 8, 8, 16);

        // Insert header at top of root LinearLayout
        LinearLayout rootLayout = findViewById(R.id.rootLayout);
        // Index 0 places the header above every child declared in the layout.
        rootLayout.addView(header, 0);

        // Toggle Options visibility
        TextView tvOptionsHeader = findViewById(R.id.tvOptionsHeader);
        LinearLayout layoutOptions = findViewById(R.id.layoutOptions);

        tvOptionsHeader.setOnClickListener(v -> {
            if (layoutOptions.getVisibility() == View.GONE) {
                layoutOptions.setVisibility(View.VISIBLE);
                tvOptionsHeader.setText("Options ▲");
            } else {
                layoutOptions.setVisibility(View.GONE);
                tvOptionsHeader.setText("Options ▼");
            }
        });

        // ================== Checkbox Options ==================
        CheckBox cbWriteOff = findViewById(R.id.cbWriteOff);
        CheckBox cbReturnDC = findViewById(R.id.cbReturnDC);
        CheckBox cbTransferStore = findViewById(R.id.cbTransferStore);
        CheckBox cbDeliveryIncident = findViewById(R.id.cbDeliveryIncident);
        CheckBox cbPriceLabelSmall = findViewById(R.id.cbPriceLabelSmall);
        CheckBox cbPriceLabelBig = findViewById(R.id.cbPriceLabelBig);

        CheckBox[] allOptions = {
                cbWriteOff, cbReturnDC, cbTransferStore,
                cbDeliveryIncident, cbPriceLabelSmall, cbPriceLabelBig
        };

        // One-of logic with update
        for (CheckBox cb : allOptions) {
            cb.setOnClickListener(v -> {
                // Uncheck others
                for (CheckBox other : allOptions) {
                    // The clicked box keeps whatever state the click just gave it, which the
                    // isChecked test below relies on.
                    if (other != cb) other.setChecked(false);
                }

                if (cb.isChecked()) {
                    String selectedLabel = cb.getText().toString();

                    // Map to backend-friendly values
                    switch (cb.getId()) {
                        case R.id.cbWriteOff: adapter.setSelectedOption("writeoff"); break;
                        case R.id.cbReturnDC: adapter.setSelectedOption("returndc"); break;
                        case R.id.cbTransferStore: adapter.setSelectedOption("transferstore"); break;
                        case R.id.cbDeliveryIncident: adapter.setSelectedOption("incident"); break;
                        case R.id.cbPriceLabelSmall: adapter.setSelectedOption("label_small"); break;
                        case R.id.cbPriceLabelBig: adapter.setSelectedOption("label_big"); break;
                    }

                    // Collapse & change header
                    layoutOptions.setVisibility(View.GONE);
                    tvOptionsHeader.setText(selectedLabel + " ▼");
                } else {
                    adapter.setSelectedOption("");
                    tvOptionsHeader.setText("Options ▼");
                }
            });
        }

        // ================== Delivery Incident Special Case ==================
        cbDeliveryIncident.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.setSelectedOption("incident");
                cbWriteOff.setChecked(false);
            } else {
                if (!cbWriteOff.isChecked()) {
                    adapter.setSelectedOption("");
                }
            }
        });

        // ================== Submit Button ==================
        btnSubmitMultiForm.setOnClickListener(v -> {

            // Submit requires a checked box, so a cleared selection blocks sending.
            boolean isAnyOptionChecked =
                    cbWriteOff.isChecked() ||
                            cbReturnDC.isChecked() ||
                            cbTransferStore.isChecked() ||
                            cbDeliveryIncident.isChecked() ||
                            cbPriceLabelSmall.isChecked() ||
                            cbPriceLabelBig.isChecked();

            if (!isAnyOptionChecked) {
                Toast.makeText(this, "Please select at least one option", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Each later test overrides the earlier ones, but the single-choice listeners
                // leave at most one box checked. So optionType is that box's code; for example,
                // only Transfer Store checked gives "transferstore".
                String optionType = "";
                if (cbWriteOff.isChecked()) optionType = "writeoff";
                if (cbReturnDC.isChecked()) optionType = "returndc";
                if (cbTransferStore.isChecked()) optionType = "transferstore";
                if (cbDeliveryIncident.isChecked()) optionType = "incident";
                if (cbPriceLabelSmall.isChecked()) optionType = "label_small";
                if (cbPriceLabelBig.isChecked()) optionType = "label_big";

                if (!orders.isEmpty()) {
                    SessionManager sessionManager = new SessionManager(this);
                    int companyId = sessionManager.getCompanyId();
                    int userId = sessionManager.getUserId();

                    List<ReturnRequest> requests = new ArrayList<>();

                    for (int i = 0; i < orders.size(); i++) {
                        // Quantities come from the adapter lists by row index; each list needs an
                        // entry for every order, or get(i) throws.
                        int pcs = adapter.getPcsList().get(i);
                        int box = adapter.getBoxList().get(i);
                        int pallet = adapter.getPalletList().get(i);

                        // Rows with nothing entered are not sent: pcs 0, box 0, pallet 0 is
                        // skipped, while pcs 2, box 0, pallet 0 produces a request.
                        if (pcs == 0 && box == 0 && pallet == 0) continue;

                        JSONObject order = orders.get(i);
                        List<String> reasons = adapter.getSelectedReasons().get(i);
                        // With no reason ticked or typed the join yields an empty string, and the
                        // request below falls back to "Damaged item".
                        String combinedReasons = String.join(", ", reasons);

                        ReturnRequest request = null;
                        try {
                            // item_code is required, because getString throws when it is missing.
                            // The exception is rethrown unchecked, which ends the click handler
                            // before any request is sent. san_code and description default to
                            // empty strings.
                            request = new ReturnRequest(
                                    null,
                                    companyId,
                                    moNumber,
                                    order.getString("item_code"),
                                    order.optString("san_code", ""),
                                    order.optString("description", ""),
                                    pcs,
                                    box,
                                    pallet,
                                    optionType,
                                    combinedReasons.isEmpty() ? "Damaged item" : combinedReasons,
                                    userId,
                                    null
                            );
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        Log.d("MultiFormActivity", "ReturnRequest JSON: " + new Gson().toJson(request));
                        requests.add(request);
                    }

                    // Send requests to API
                    for (ReturnRequest req : requests) {
                        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
                        Call<ResponseBody> call = apiService.createReturn(req);

                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Retrofit delivers these callbacks on the Android main thread, so
                                // showing a toast here is allowed; isSuccessful means an HTTP 2xx
                                // status.
                                if (response.isSuccessful()) {
                                    Toast.makeText(MultiFormActivity.this, "Return submitted successfully", Toast.LENGTH_SHORT).show();
                                    Log.d("MultiFormActivity", "Response success: " + response.message());
                                } else {
                                    try {
                                        // string() reads the error body and can throw IOException,
                                        // hence the catch; a missing body is logged as the text
                                        // "null".
                                        String errorMessage = response.errorBody() != null ? response.errorBody().string() : "null";
                                        Log.e("MultiFormActivity", "Response failed: Code=" + response.code() + " Body=" + errorMessage);
                                    } catch (Exception e) {
                                        Log.e("MultiFormActivity", "Error reading errorBody", e);
                                    }
                                    Toast.makeText(MultiFormActivity.this, "Failed to submit return", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.e("MultiFormActivity", "API Failure", t);
                                Toast.makeText(MultiFormActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // Reached when the orders extra was absent, empty or unparsable, even though
                    // an option was chosen.
                    Toast.makeText(this, "No orders available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
