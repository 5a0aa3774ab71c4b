/*
 * Runs a store issuance screen where item codes arrive by typing or from a Honeywell hardware
 * scanner, get a quantity and reference, and are kept in a local list that is posted as one
 * issuance request. On create it fetches every valid SAP and SAN code. These fill the
 * autocomplete, the two code maps and the ordered/unordered counter. A submitted code goes through
 * findItemByCode: an existing entry opens the quantity editor, while a new one opens an entry
 * dialog that also loads the item description and the incoming move-order status cards.
 * currentItems, the row views in dummyItemsContainer and the stored JSON must change together, and
 * every change rewrites the whole saved list. Submitting shows a review dialog first, then posts
 * the list and clears everything on success.
 */
package com.selmeno.wmsstore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.selmeno.wmsstore.Adapter.ReviewItemAdapter;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.IssuanceRequest;
import com.selmeno.wmsstore.model.ItemEntry;
import com.selmeno.wmsstore.model.MoveOrder;
import com.selmeno.wmsstore.model.SessionManager;
import com.selmeno.wmsstore.model.TaskStatusCount;
import com.thecode.aestheticdialogs.AestheticDialog;
import com.thecode.aestheticdialogs.DialogStyle;
import com.thecode.aestheticdialogs.DialogType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanActivity extends AppCompatActivity {
  /**
   * SharedPreferences file and key that hold currentItems as one Gson JSON array; saveItemsToPrefs
   * and loadItemsFromPrefs must use the same pair or restored lists come back empty.
   */
  private static final String PREF_NAME = "stored_items";
  private static final String KEY_ITEMS = "items_json";

  private LinearLayout llUpcomingContainer;

  /**
   * Pairs one status count with the move order it came from, so updateUpcomingUI can sort counts
   * from every move order in one flat list and still label each card with its order number.
   */
  private static class TaskStatusWithOrder {
    String moveOrderNumber;
    TaskStatusCount statusCount;

    TaskStatusWithOrder(String moveOrderNumber, TaskStatusCount statusCount) {
      this.moveOrderNumber = moveOrderNumber;
      this.statusCount = statusCount;
    }
  }

  private AutoCompleteTextView editTextCode;
  private TextInputLayout codeInputLayout;
  private Button btnShowBottomSheet, btnSubmitOrder;
  private LinearLayout dummyItemsContainer;
  private ProgressDialog progressDialog;
  /**
   * Entries picked in this screen, replaced by the restored list in onCreate. Entries made in the
   * entry dialog carry the SAN code in itemCode when one is mapped, otherwise the code as entered.
   */
  private List<ItemEntry> currentItems = new ArrayList<>();

  // Honeywell Scanner
  private BarcodeReader barcodeReader;
  /**
   * Kept so onDestroy can close the manager; it stays null until the AidcManager.create callback
   * runs.
   */
  private AidcManager aidcManager;
  /**
   * Non-empty SAP codes from getAllReceived. They serve as the set a scan must match, the total
   * for the counters and the source of the unordered list in the review dialog. The list is empty
   * until that response arrives.
   */
  private List<String> allItemCodes = new ArrayList<>();
  /**
   * SAP code to SAN code, taken by array index; a SAP code with no SAN at its index maps to
   * itself.
   */
  private final HashMap<String, String> itemCodeToSanCode = new HashMap<>();
  /**
   * Reverse map, filled only for SAN codes that are non-empty and differ from their SAP code, so a
   * hit here means the entered code was a SAN code.
   */
  private final HashMap<String, String> sanCodeToItemCode = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_scan);

    MaterialToolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(
        v -> {
          // Toolbar back starts MainActivity and finishes this screen, the same as onBackPressed;
          // the item list survives in SharedPreferences.
          Intent intent = new Intent(this, MainActivity.class);
          startActivity(intent);
          finish();
        });

    editTextCode = findViewById(R.id.editTextCode);
    codeInputLayout = findViewById(R.id.codeInputLayout);

    btnShowBottomSheet = findViewById(R.id.btnShowBottomSheet);
    dummyItemsContainer = findViewById(R.id.dummyItemsContainer);
    btnSubmitOrder = findViewById(R.id.btnSubmitOrder);

    // Built once here and captured by the submit-button lambda below for the per-item description
    // lookups.
    ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
    // Only created here; it is enqueued after scanner setup has been started, and both finish in
    // whatever order their callbacks arrive.
    Call<ResponseBody> call = apiService.getAllReceived();
    String manufacturer = Build.MANUFACTURER.toLowerCase();
    // On other makers the screen only shows a toast; AidcManager.create is still attempted, and
    // typed entry keeps working either way.
    if (!manufacturer.contains("honeywell")) {
      Toast.makeText(this, "Unsupported scanner: " + manufacturer, Toast.LENGTH_SHORT).show();
    }

    // The manager is handed over asynchronously, so barcodeReader and aidcManager stay null until
    // this callback runs; onDestroy checks both for null.
    AidcManager.create(
        this,
        aidcManager -> {
          this.aidcManager = aidcManager;
          barcodeReader = aidcManager.createBarcodeReader();

          if (barcodeReader != null) {
            try {
              // claim BEFORE setProperties()
              barcodeReader.claim();

              // Property errors are caught on their own so that a rejected setting still leaves
              // the listener registered below.
              try {
                Map<String, Object> properties = new HashMap<>();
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
              } catch (Exception configEx) {
                Log.e(
                    "ScanActivity", "Error configuring check digit settings", configEx);
              }

              // Without this registration the claimed reader decodes barcodes but no events reach
              // barcodeListener.
              barcodeReader.addBarcodeListener(barcodeListener);

            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(this, "Error initializing barcode reader", Toast.LENGTH_SHORT).show();
            }
          }
        });

    call.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful() && response.body() != null) {
              try {
                JSONObject json = new JSONObject(response.body().string());
                // Both arrays are required; a missing key throws before the lists are cleared, so
                // the catch below leaves the previous codes and maps as they were.
                JSONArray sapArray = json.getJSONArray("sap_codes");
                JSONArray sanArray = json.getJSONArray("san_codes");

                // Cleared first so a repeated response replaces the codes rather than appending
                // duplicates.
                allItemCodes.clear();
                itemCodeToSanCode.clear();
                sanCodeToItemCode.clear();

                List<String> autoCompleteCodes = new ArrayList<>();

                for (int i = 0; i < sapArray.length(); i++) {
                  String sapCode = sapArray.getString(i);
                  // The SAN code is matched by position; past the end of sanArray optString falls
                  // back to the SAP code. Example: sap ["A","B"] and san ["X"] give A→X and B→B
                  // forward, and only X→A in reverse.
                  String sanCode = sanArray.optString(i, sapCode);

                  // Empty SAP codes are skipped entirely: they are not counted, not suggested and
                  // not mapped.
                  if (!sapCode.isEmpty()) {
                    allItemCodes.add(sapCode);
                    autoCompleteCodes.add(sapCode);

                    // Store bidirectional mapping
                    itemCodeToSanCode.put(sapCode, sanCode);
                    if (!sanCode.isEmpty() && !sanCode.equals(sapCode)) {
                      sanCodeToItemCode.put(sanCode, sapCode);
                    }
                  }
                }

                // Every non-empty SAN code is added to the suggestions only, not to allItemCodes,
                // so handleCodeSubmissionFromScan rejects a scanned SAN code unless that same
                // string is also a SAP code.
                for (int i = 0; i < sanArray.length(); i++) {
                  String code = sanArray.getString(i);
                  if (!code.isEmpty()) {
                    autoCompleteCodes.add(code);
                  }
                }

                // The counter is refreshed now that the total of valid codes is known.
                updateItemCount();

                ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(
                        ScanActivity.this,
                        android.R.layout.simple_dropdown_item_1line,
                        autoCompleteCodes);
                editTextCode.setAdapter(adapter);
                // Suggestions start after the first typed character.
                editTextCode.setThreshold(1);

              } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ScanActivity.this, "Error parsing item codes.", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(ScanActivity.this, "Failed to fetch item codes.", Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            t.printStackTrace();
            Toast.makeText(ScanActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });

    btnShowBottomSheet.setOnClickListener(v -> handleCodeSubmission());
    editTextCode.requestFocus();

    // Restores the list saved by an earlier session and renders each entry through addItemToList;
    // the entries are already in currentItems, so that call only adds the row, saves and recounts.
    currentItems = loadItemsFromPrefs();
    for (ItemEntry item : currentItems) {
      Log.d(
          "ScanActivity",
          "Loaded item: code="
              + item.itemCode
              + ", name="
              + item.itemName
              + ", qty="
              + item.quantity);
      addItemToList(item);
    }

    btnSubmitOrder.setOnClickListener(
        v -> {
          // Ordered counts distinct entries, not boxes; totalAvailable is the number of valid SAP
          // codes.
          int orderedCount = currentItems.size();
          int totalAvailable = allItemCodes != null ? allItemCodes.size() : 0;

          View dialogView =
              LayoutInflater.from(this).inflate(R.layout.dialog_review_issuance, null);
          TextView txtTotalPallets = dialogView.findViewById(R.id.txtTotalPallets);
          TextView txtTotalItems = dialogView.findViewById(R.id.txtTotalItems);
          TextView txtOrderedUnordered = dialogView.findViewById(R.id.txtOrderedUnordered);
          RecyclerView recycler = dialogView.findViewById(R.id.recyclerItems);
          TabLayout tabLayout = dialogView.findViewById(R.id.tabLayout);

          int totalBoxes = 0;
          for (ItemEntry item : currentItems) {
            totalBoxes += item.quantity;
          }
          // Counts 10 boxes per pallet, rounded up: 23 boxes give ceil(2.3) = 3 pallets, and 0
          // boxes give 0.
          int totalPallets = (int) Math.ceil(totalBoxes / 10.0);

          txtOrderedUnordered.setText("Ordered: " + orderedCount + "/" + totalAvailable);
          txtTotalPallets.setText("Total Pallets: " + totalPallets);
          txtTotalItems.setText("Total Items: " + totalBoxes + " Boxes");

          // A copy, so the adapter's list does not follow later changes to currentItems while the
          // dialog is open.
          List<ItemEntry> orderedItems = new ArrayList<>(currentItems);
          List<ItemEntry> unorderedItems = new ArrayList<>();
          // Unordered means a valid code with no entry, checked through findItemByCode so that an
          // entry stored under the mapped SAN code still counts. The placeholder name is replaced
          // by the description calls below.
          for (String code : allItemCodes) {
            if (findItemByCode(code) == null) {
              unorderedItems.add(new ItemEntry(code, 0, "", "Loading..."));
            }
          }

          recycler.setLayoutManager(new LinearLayoutManager(this));
          ReviewItemAdapter adapter = new ReviewItemAdapter(orderedItems);
          recycler.setAdapter(adapter);

          tabLayout.removeAllTabs();
          tabLayout.addTab(tabLayout.newTab().setText("Ordered"));
          tabLayout.addTab(tabLayout.newTab().setText("Unordered"));

          // Each tab switch builds a new adapter over the same two lists, so names filled in by
          // the description callbacks appear on whichever tab is shown.
          tabLayout.addOnTabSelectedListener(
              new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                  if (tab.getPosition() == 0) {
                    recycler.setAdapter(new ReviewItemAdapter(orderedItems));
                  } else {
                    recycler.setAdapter(new ReviewItemAdapter(unorderedItems));
                  }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
              });

          // Sends one description request per unordered item, all at once. Each callback sets the
          // name on the shared ItemEntry and refreshes whatever adapter is attached at that
          // moment. A non-success response leaves "Loading...".
          for (ItemEntry item : unorderedItems) {
            apiService.getDescriptionByItemCode(item.itemCode)
                .enqueue(
                    new Callback<ResponseBody>() {
                      @Override
                      public void onResponse(
                          Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                          try {
                            JSONObject obj = new JSONObject(response.body().string());
                            String desc = obj.optString("description", "Unknown Item");
                            item.itemName = desc;
                            recycler.post(() -> recycler.getAdapter().notifyDataSetChanged());
                          } catch (Exception e) {
                            item.itemName = "Unknown Item";
                            recycler.post(() -> recycler.getAdapter().notifyDataSetChanged());
                          }
                        }
                      }

                      @Override
                      public void onFailure(Call<ResponseBody> call, Throwable t) {
                        item.itemName = "Unknown Item";
                        recycler.post(() -> recycler.getAdapter().notifyDataSetChanged());
                      }
                    });
          }

          // Submit posts the live currentItems, not the orderedItems copy shown in the dialog.
          new AlertDialog.Builder(this, R.style.Theme_WMS_FullScreenDialog)
              .setView(dialogView)
              .setPositiveButton("Submit", (d, w) -> submitIssuanceItems())
              .setNegativeButton("Cancel", null)
              .show();
        });
  }

  /**
   * Reader events can arrive off the UI thread, so both handlers hop to it with runOnUiThread
   * before touching views.
   */
  private final BarcodeReader.BarcodeListener barcodeListener =
      new BarcodeReader.BarcodeListener() {
        @Override
        public void onBarcodeEvent(BarcodeReadEvent event) {
          runOnUiThread(
              () -> {
                String scannedData = event.getBarcodeData();
                // The scanned text is shown in the field before validation; an invalid scan clears
                // it again.
                editTextCode.setText(scannedData);
                handleCodeSubmissionFromScan(scannedData);
              });
        }

        @Override
        public void onFailureEvent(BarcodeFailureEvent event) {
          runOnUiThread(
              () ->
                  Toast.makeText(ScanActivity.this, "Scan failed", Toast.LENGTH_SHORT)
                      .show());
        }
      };

  /**
   * Scan path. Unlike the typed path, it rejects any code not in allItemCodes, so every scan is
   * reported as invalid until the codes response has arrived. Otherwise it branches the same way
   * between editing and adding.
   */
  private void handleCodeSubmissionFromScan(String scannedCode) {
    if (scannedCode == null || scannedCode.isEmpty()) {
      return; // do nothing
    }

    if (!allItemCodes.contains(scannedCode)) {
      showAestheticError("Invalid barcode.");
      editTextCode.setText("");
      return;
    }

    ItemEntry existingItem = findItemByCode(scannedCode);

    if (existingItem != null) {
      View existingView = findItemView(existingItem);
      showQuantityDialog(existingItem, existingView);
    } else {
      showQuantityAndRemarksDialog(scannedCode);
    }
  }

  /**
   * The listener is removed before the reader is released, and the manager is closed last, after
   * its reader.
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

  /**
   * Typed path: only empty input is rejected, so any other text, known or not, reaches the entry
   * dialog.
   */
  private void handleCodeSubmission() {
    String itemCode = editTextCode.getText().toString().trim();
    if (itemCode.isEmpty()) {
      codeInputLayout.setError("Barcode is required");
      return;
    } else codeInputLayout.setError(null);

    ItemEntry existingItem = findItemByCode(itemCode);

    if (existingItem != null) {
      View existingView = findItemView(existingItem);
      showQuantityDialog(existingItem, existingView);
    } else {
      showQuantityAndRemarksDialog(itemCode);
    }
  }

  /**
   * Edits an existing entry's quantity in place through a picker from 1 to 1000, or to the entry's
   * quantity when that is higher, so it cannot be set to zero nor cut down by the picker alone.
   */
  private void showQuantityDialog(ItemEntry item, View itemView) {
    NumberPicker numberPicker = new NumberPicker(this);
    numberPicker.setMinValue(1);
    numberPicker.setMaxValue(Math.max(1000, item.quantity));
    numberPicker.setValue(item.quantity);

    AlertDialog dialog =
        new AlertDialog.Builder(this)
            .setTitle("Edit Quantity for " + item.itemName)
            .setView(numberPicker)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancel", null)
            .create();

    // The OK handler is attached after show because the button exists only then; replacing it lets
    // the handler decide when the dialog closes.
    dialog.setOnShowListener(
        d -> {
          Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          okButton.setOnClickListener(
              v -> {
                int newQty = numberPicker.getValue();
                // An unchanged value closes the dialog without saving.
                if (newQty == item.quantity) {
                  dialog.dismiss();
                  return;
                }
                item.quantity = newQty;
                // Only the passed-in row view is updated. The list is saved because the entry was
                // changed in place and the stored JSON would otherwise still hold the old
                // quantity.
                TextView quantityView = itemView.findViewById(R.id.textItemQuantity);
                quantityView.setText("Quantity: " + newQty);
                saveItemsToPrefs(currentItems);
                Toast.makeText(this, "Quantity Updated", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
              });
        });
    dialog.show();
  }

  /**
   * Adds a code that has no entry yet. It starts two independent requests, description and
   * incoming orders, builds the non-cancelable dialog and shows it, and the requests fill the
   * dialog whenever they return.
   */
  private void showQuantityAndRemarksDialog(String itemCode) {
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_quantity_entry, null);
    EditText quantityInput = dialogView.findViewById(R.id.inputQuantity);
    EditText remarksInput = dialogView.findViewById(R.id.inputRemarks);
    TextView tvProductName = dialogView.findViewById(R.id.tvProductName);
    TextView tvSan = dialogView.findViewById(R.id.tvSan);
    TextView tvBarcode = dialogView.findViewById(R.id.tvBarcode);

    // The dialog's own container; the move-order cards for this code are placed here.
    LinearLayout llUpcomingContainer = dialogView.findViewById(R.id.llUpcomingContainer);

    tvBarcode.setText("Fetching Barcode...");
    tvSan.setText("Fetching SAN Code...");
    tvProductName.setText("Fetching description...");

    ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
    // Retrofit on Android delivers these callbacks on the main thread, so the dialog's views are
    // set directly.
    Call<ResponseBody> descCall = apiService.getDescriptionByItemCode(itemCode);
    descCall.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful() && response.body() != null) {
              try {
                JSONObject obj = new JSONObject(response.body().string());
                String description = obj.optString("description", "Unknown Item");
                String barcode = obj.optString("sap_code", "");
                String sanCode = obj.optString("san_code", "");

                tvProductName.setText(description);
                tvBarcode.setText(barcode);
                tvSan.setText(sanCode);

              } catch (Exception e) {
                tvProductName.setText("Unknown Item");
                tvBarcode.setText(""); // clear the text if fetch fails
                tvSan.setText("");
              }
            } else {
              tvProductName.setText("Unknown Item");
              tvBarcode.setText("");
              tvSan.setText("");
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            // On network failure only the name is reset; the barcode and SAN labels keep their
            // fetching text.
            tvProductName.setText("Unknown Item");
          }
        });

    // Not cancelable, so only Submit or Cancel close it; Cancel also clears the code field.
    AlertDialog dialog =
        new AlertDialog.Builder(this, R.style.Theme_WMS_FullScreenDialog)
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton("Submit", null)
            .setNegativeButton("Cancel", (d, which) -> editTextCode.setText(""))
            .create();

    dialog.setOnShowListener(
        d -> {
          Button submitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          submitButton.setOnClickListener(
              v -> {
                String qtyText = quantityInput.getText().toString().trim();
                String remarks = remarksInput.getText().toString().trim();

                // Each check sets an error and returns, leaving the dialog open: "" fails here,
                // "abc" fails parsing, "0" or "-2" fail the range check.
                if (qtyText.isEmpty()) {
                  quantityInput.setError("Quantity is required");
                  return;
                }

                int quantity;
                try {
                  quantity = Integer.parseInt(qtyText);
                } catch (NumberFormatException e) {
                  quantityInput.setError("Enter a valid number");
                  return;
                }

                if (quantity <= 0) {
                  quantityInput.setError("Must be greater than 0");
                  return;
                }

                // The description is read from the label at submit time; while its fetch is still
                // pending the dialog stays open, so the placeholder is never stored as the name.
                String description = tvProductName.getText().toString();
                if (description.equals("Fetching description...")) {
                  Toast.makeText(this, "Please wait for the item description", Toast.LENGTH_SHORT).show();
                  return;
                }
                // The entry is keyed by the mapped SAN code when one exists, otherwise by the code
                // as entered.
                String sanCode = itemCodeToSanCode.getOrDefault(itemCode, itemCode);

                // Merges with an entry for the same code or its SAN: an existing 5 plus an entered
                // 3 gives 8. The remarks and description are replaced by the new values.
                ItemEntry existing = findItemByCode(itemCode);
                int newQty = (existing != null ? existing.quantity : 0) + quantity;
                ItemEntry entry = new ItemEntry(sanCode, newQty, remarks, description);

                if (existing != null) {
                  // The old entry is removed from the list so addItemToList appends the merged one
                  // in its place.
                  currentItems.remove(existing);
                }
                addItemToList(entry);
                saveItemsToPrefs(currentItems);
                updateItemCount();

                Toast.makeText(this, "Item added successfully", Toast.LENGTH_SHORT).show();
                editTextCode.setText("");
                dialog.dismiss();
              });
        });

    // Company id from the session is sent with the incoming-orders query below.
    SessionManager sessionManager = new SessionManager(ScanActivity.this);
    Integer companyId = sessionManager.getCompanyId();

    // Determine which code is item code and which is SAN code
    String actualItemCode;
    String actualSanCode;
    
    // The reverse map decides the direction. With X→A mapped, entering X gives item A and SAN X,
    // and entering A gives item A and SAN X. An unmapped Z gives Z for both.
    if (sanCodeToItemCode.containsKey(itemCode)) {
      // Entered code is a SAN code
      actualItemCode = sanCodeToItemCode.get(itemCode);
      actualSanCode = itemCode;
    } else {
      // Entered code is likely an item code
      actualItemCode = itemCode;
      actualSanCode = itemCodeToSanCode.getOrDefault(itemCode, itemCode);
    }

    Log.d("ScanActivity", "Entered code: " + itemCode + ", Item code: " + actualItemCode + ", SAN code: " + actualSanCode);

    // Incoming orders are parsed into a Gson JsonObject rather than a raw body.
    Call<JsonObject> call = apiService.getIncomingOrders(companyId, actualItemCode, actualSanCode);
    call.enqueue(
        new Callback<JsonObject>() {
          @Override
          public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.isSuccessful() && response.body() != null) {
              try {
                JsonObject body = response.body();
                Log.d("ScanActivity", "Incoming Orders Response: " + body.toString());
                
                List<MoveOrder> moveOrders = new ArrayList<>();
                
                // Extract counts_by_move_order object
                if (body.has("counts_by_move_order")) {
                  JsonElement countsByMoveOrderElement = body.get("counts_by_move_order");
                  Log.d("ScanActivity", "counts_by_move_order element: " + countsByMoveOrderElement.toString());
                  
                  if (countsByMoveOrderElement.isJsonObject()) {
                    JsonObject countsByMoveOrder = countsByMoveOrderElement.getAsJsonObject();
                    Log.d("ScanActivity", "Processing as JsonObject, size: " + countsByMoveOrder.size());
                    
                    // Iterate through each move order
                    for (Map.Entry<String, JsonElement> entry : countsByMoveOrder.entrySet()) {
                      String moveOrderNumber = entry.getKey();
                      Log.d("ScanActivity", "Move Order Number: " + moveOrderNumber);
                      
                      // getAsJsonArray throws if a value is not an array; the catch below then
                      // shows no cards at all.
                      JsonArray taskStatusesArray = entry.getValue().getAsJsonArray();
                      List<TaskStatusCount> taskStatusCounts = new ArrayList<>();
                      
                      for (JsonElement e : taskStatusesArray) {
                        TaskStatusCount t = new Gson().fromJson(e, TaskStatusCount.class);
                        taskStatusCounts.add(t);
                        Log.d("ScanActivity", "Task Status: " + t.taskStatus + ", Qty: " + t.totalQty);
                      }
                      
                      MoveOrder moveOrder = new MoveOrder(moveOrderNumber, taskStatusCounts);
                      moveOrders.add(moveOrder);
                    }
                  } else if (countsByMoveOrderElement.isJsonArray()) {
                    Log.w("ScanActivity", "counts_by_move_order is an array, not an object");
                    Log.w("ScanActivity", "Array content: " + countsByMoveOrderElement.toString());
                  }
                } else {
                  Log.w("ScanActivity", "Response doesn't have counts_by_move_order field");
                  Log.w("ScanActivity", "Available fields: " + body.keySet().toString());
                }
                
                Log.d("ScanActivity", "Total move orders parsed: " + moveOrders.size());
                // Cards are rebuilt from the parsed list, which may be empty.
                runOnUiThread(() -> updateUpcomingUI(moveOrders, llUpcomingContainer));
              } catch (Exception e) {
                Log.e("ScanActivity", "Error parsing incoming orders", e);
                runOnUiThread(() -> updateUpcomingUI(new ArrayList<>(), llUpcomingContainer));
              }
            } else {
              // A non-success response leaves the container as it was.
              Log.w("ScanActivity", "Response not successful or body is null. Code: " + response.code());
            }
          }

          @Override
          public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e("ScanActivity", "Failed to fetch incoming orders", t);
            runOnUiThread(() -> updateUpcomingUI(new ArrayList<>(), llUpcomingContainer));
          }
        });

    dialog.show();
  }

  /**
   * Flattens every move order's status counts, sorts them by status priority and inflates one
   * colored card per count into the given container, after removing the old cards.
   */
  private void updateUpcomingUI(List<MoveOrder> moveOrders, LinearLayout llUpcomingContainer) {
    llUpcomingContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);

    // Create a list of all task status counts with their move order numbers
    List<TaskStatusWithOrder> allStatusCounts = new ArrayList<>();
    for (MoveOrder mo : moveOrders) {
      for (TaskStatusCount count : mo.taskStatusCounts) {
        allStatusCounts.add(new TaskStatusWithOrder(mo.moveOrderNumber, count));
      }
    }

    // Sort by priority: For Delivery, Picked, For Picking, Pending
    allStatusCounts.sort((a, b) -> {
      // Lower priority numbers come first; List.sort is stable, so counts with equal priority keep
      // their move-order iteration order.
      int priorityA = getStatusPriority(a.statusCount.taskStatus);
      int priorityB = getStatusPriority(b.statusCount.taskStatus);
      return Integer.compare(priorityA, priorityB);
    });

    for (TaskStatusWithOrder item : allStatusCounts) {
      View cardView = inflater.inflate(R.layout.layout_card_dynamic, llUpcomingContainer, false);

      TextView tvMoveOrderNumber = cardView.findViewById(R.id.tvMoveOrderNumber);
      TextView tvTaskStatus = cardView.findViewById(R.id.tvTaskStatus);
      TextView tvTotalQty = cardView.findViewById(R.id.tvTotalQty);

      tvMoveOrderNumber.setText(item.moveOrderNumber);
      tvTaskStatus.setText(item.statusCount.taskStatus);
      
      // Format qty as integer (remove .00)
      String formattedQty = item.statusCount.totalQty;
      // Whole-number text is shown without decimals: "12.00" becomes 12, and "12.75" is truncated
      // to 12. Text that does not parse is shown as received.
      try {
        double qty = Double.parseDouble(item.statusCount.totalQty);
        formattedQty = String.valueOf((int) qty);
      } catch (NumberFormatException e) {
        // If parsing fails, use original value
      }
      tvTotalQty.setText(formattedQty + " Boxes");

      // Set card background color based on task status
      int backgroundColor = getColorForTaskStatus(item.statusCount.taskStatus);
      // The color follows the same normalized status text as the sort order.
      cardView.setBackgroundColor(backgroundColor);

      llUpcomingContainer.addView(cardView);
    }
  }

  /**
   * Case and surrounding spaces are ignored; null or unrecognized statuses get 999 and sort after
   * all known ones.
   */
  private int getStatusPriority(String taskStatus) {
    if (taskStatus == null) return 999;
    String status = taskStatus.toLowerCase().trim();
    switch (status) {
      case "for delivery":
        return 1;
      case "picked":
        return 2;
      case "for picking":
        return 3;
      case "pending":
        return 4;
      default:
        return 999;
    }
  }

  /**
   * Only "for delivery" gets a distinct color; the three other known statuses share one, and null
   * or unknown statuses fall back to gray.
   */
  private int getColorForTaskStatus(String taskStatus) {
    if (taskStatus == null) {
      return 0xFFE0E0E0; // Default gray
    }
    
    String status = taskStatus.toLowerCase().trim();
    switch (status) {
      case "pending":
        return 0xFFFFF9C4; // Light yellow
      case "for picking":
        return 0xFFFFF9C4; // Light yellow
      case "picked":
        return 0xFFFFF9C4; // Light yellow
      case "for delivery":
        return 0xFFC8E6C9; // Light green
      default:
        return 0xFFE0E0E0; // Default gray
    }
  }

  private void showError(String message) {
    new AlertDialog.Builder(this).setTitle("Error").setMessage(message).setPositiveButton("OK", null).show();
  }

  /**
   * Appends the entry to currentItems unless contains reports it already there, then saves and
   * inflates a row wired for edit and delete. It adds the row and refreshes the counter.
   */
  private void addItemToList(ItemEntry item) {
    if (!currentItems.contains(item)) {
      currentItems.add(item);
    }
    saveItemsToPrefs(currentItems);

    View itemView =
        getLayoutInflater().inflate(R.layout.item_store_item, dummyItemsContainer, false);
    TextView title = itemView.findViewById(R.id.textItemName);
    TextView quantityView = itemView.findViewById(R.id.textItemQuantity);
    TextView remarksView = itemView.findViewById(R.id.textRemarks);
    ImageButton btnEdit = itemView.findViewById(R.id.btnEdit);
    ImageButton btnDelete = itemView.findViewById(R.id.btnDelete);

    title.setText(item.itemName);
    quantityView.setText("Quantity: " + item.quantity);
    // Remarks are labelled as a reference and hidden when null or empty, which TextUtils.isEmpty
    // both covers.
    if (!TextUtils.isEmpty(item.remarks)) {
      remarksView.setText("Reference: " + item.remarks);
      remarksView.setVisibility(View.VISIBLE);
    } else remarksView.setVisibility(View.GONE);

    // The edit button captures this exact row view, so quantity changes update this row without
    // looking it up; the tag lets findItemView find the row of this entry.
    itemView.setTag(item);
    btnEdit.setOnClickListener(v -> showQuantityDialog(item, itemView));
    btnDelete.setOnClickListener(
        v -> {
          new AlertDialog.Builder(this)
              .setTitle("Delete Item")
              .setMessage(
                  "Are you sure you want to delete "
                      + item.itemName
                      + " ("
                      + item.itemCode
                      + ")?")
              .setPositiveButton(
                  "Yes",
                  (dialog, which) -> {
                    // Delete removes the view, the entry and the saved copy together, then
                    // recounts, keeping all three in step.
                    dummyItemsContainer.removeView(itemView);
                    currentItems.remove(item);
                    saveItemsToPrefs(currentItems);
                    Toast.makeText(this, item.itemName + " deleted", Toast.LENGTH_SHORT).show();
                    updateItemCount();
                  })
              .setNegativeButton("No", null)
              .show();
        });
    dummyItemsContainer.addView(itemView);
    updateItemCount();
  }

  /**
   * Invalid scans are reported with this third-party flat error dialog rather than the platform
   * one.
   */
  private void showAestheticError(String message) {
    new AestheticDialog.Builder(
            this,
            DialogStyle.FLAT,
            DialogType.ERROR)
        .setTitle("Error")
        .setMessage(message)
        .setCancelable(true)
        .setOnClickListener(dialog -> dialog.dismiss())
        .show();
  }

  /**
   * Rewrites the whole list on every call; apply() commits to disk asynchronously.
   */
  private void saveItemsToPrefs(List<ItemEntry> itemList) {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    Gson gson = new Gson();
    String json = gson.toJson(itemList);
    Log.d("ScanActivity", "Saving items JSON: " + json);
    editor.putString(KEY_ITEMS, json);
    editor.apply();
  }

  /**
   * Returns a new empty list when nothing has been stored, so onCreate can iterate it without a
   * null check.
   */
  private List<ItemEntry> loadItemsFromPrefs() {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    String json = prefs.getString(KEY_ITEMS, null);
    if (json != null) {
      Gson gson = new Gson();
      Type type = new TypeToken<List<ItemEntry>>() {}.getType();
      return gson.fromJson(json, type);
    }
    return new ArrayList<>();
  }

  /**
   * Clears storage and the in-memory list; the caller removes the row views.
   */
  private void clearSavedItems() {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    prefs.edit().remove(KEY_ITEMS).apply();
    currentItems.clear();
  }

  /**
   * Entries may be stored under the mapped SAN code, so both forms are checked. With A→X mapped
   * and an entry stored as "X", both find("A") and find("X") return it. The first match in list
   * order wins.
   */
  private ItemEntry findItemByCode(String code) {
    // Check both original code and mapped SAN code
    String mappedCode = itemCodeToSanCode.getOrDefault(code, code);

    for (ItemEntry item : currentItems) {
      if (item.itemCode.equals(code) || item.itemCode.equals(mappedCode)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Builds the move-order number from company id and the current milliseconds, for example company
   * 7 gives "7-" followed by the timestamp. A non-cancelable progress dialog stays up until the
   * request completes.
   */
  private void submitIssuanceItems() {

    SessionManager sessionManager = new SessionManager(ScanActivity.this);
    int userId = sessionManager.getUserId();
    int companyId = sessionManager.getCompanyId();
    String mo = companyId + "-" + System.currentTimeMillis();

    ApiService apiService = ApiClient.getClient(ScanActivity.this).create(ApiService.class);
    progressDialog = new ProgressDialog(ScanActivity.this);
    progressDialog.setMessage("Uploading Orders...");
    progressDialog.setCancelable(false);
    progressDialog.show();
    // The request carries the live currentItems list and the session user id.
    IssuanceRequest request = new IssuanceRequest(mo, currentItems, userId);
    Call<ResponseBody> call = apiService.createIssuance(request);

    call.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            progressDialog.dismiss();
            if (response.isSuccessful()) {
              // On successful submission, clear local storage and UI
              clearSavedItems();
              // After the list and storage are cleared and the rows removed, a success dialog
              // shows and the screen returns to MainActivity.
              dummyItemsContainer.removeAllViews();

              new AestheticDialog.Builder(
                      ScanActivity.this,
                      DialogStyle.TOASTER,
                      DialogType.SUCCESS)
                  .setTitle("Success")
                  .setMessage("Items submitted successfully.")
                  .show();
              Intent intent = new Intent(ScanActivity.this, MainActivity.class);
              startActivity(intent);
              finish();
            } else {
              // Parse error message from response body JSON
              try {
                // The server's JSON "message" field is shown; any failure reading or parsing the
                // error body falls back to a generic message.
                String errorBody = response.errorBody().string();
                JSONObject errorJson = new JSONObject(errorBody);
                String errorMessage = errorJson.optString("message", "Unknown error");
                new AlertDialog.Builder(ScanActivity.this)
                    .setTitle("Submission Failed")
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", null)
                    .show();
              } catch (Exception e) {
                new AlertDialog.Builder(ScanActivity.this)
                    .setTitle("Submission Failed")
                    .setMessage("Unknown error occurred")
                    .setPositiveButton("OK", null)
                    .show();
              }
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            // On network failure the list and storage are left untouched, so the same items can be
            // submitted again.
            progressDialog.dismiss();
            new AlertDialog.Builder(ScanActivity.this)
                .setTitle("Error")
                .setMessage("Failed: " + t.getMessage())
                .setPositiveButton("OK", null)
                .show();
          }
        });
  }

  /**
   * Unordered is the number of valid codes minus the number of entries: 40 codes and 3 entries
   * show "Ordered: 3 | Unordered: 37".
   */
  private void updateItemCount() {
    int totalItems = allItemCodes != null ? allItemCodes.size() : 0;
    int orderedCount = currentItems.size();
    int unorderedCount = totalItems - orderedCount;
    TextView tvItemCount = findViewById(R.id.tvItemCount);
    tvItemCount.setText("Ordered: " + orderedCount + " | Unordered: " + unorderedCount);
  }

  /**
   * Finds the row tagged with this entry, so entries that share a name each keep their own row;
   * returns null when no row matches.
   */
  private View findItemView(ItemEntry item) {
    for (int i = 0; i < dummyItemsContainer.getChildCount(); i++) {
      View child = dummyItemsContainer.getChildAt(i);
      if (child.getTag() == item) {
        return child;
      }
    }
    return null;
  }

  /**
   * Back starts MainActivity and finishes this screen instead of popping the stack; the item list
   * stays saved in SharedPreferences.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }
}
