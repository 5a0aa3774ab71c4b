/*
 * Shows one editable row per JSON item and keeps what the user types outside the views, in
 * per-position lists, so recycled rows can show it again. The constructor sizes the reason,
 * pieces, boxes and pallets lists to the item count. onBindViewHolder fills a row from those lists
 * and attaches TextWatchers and checkbox listeners that write back into the same slots.
 * setSelectedOption empties every row's reasons and switches every row between the free-text
 * reason field and a fixed checkbox set for "writeoff" or "incident", then rebinds all rows.
 * Callers read the results through the getters, which return the live lists.
 */
package com.selmeno.wmsstore.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmeno.wmsstore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public class MultiFormItemAdapter extends RecyclerView.Adapter<MultiFormItemAdapter.ViewHolder> {
    private final Context context;
    private final List<JSONObject> items;
    /**
     * One list of reason strings per item, indexed like items; the checkbox listeners add ticked
     * reasons, and the reason field's watcher makes what is typed the row's one reason.
     */
    private final List<List<String>> selectedReasons;
    /**
     * Entered counts by item position; 0 means empty or unparsable input, and a 0 is shown as a
     * blank field.
     */
    private final List<Integer> pcsList;
    private final List<Integer> boxList;
    private final List<Integer> palletList;
    /**
     * Stays empty until setSelectedOption is called, which leaves the free-text reason field
     * showing.
     */
    private String selectedOption = "";

    public MultiFormItemAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
        this.selectedReasons = new ArrayList<>();
        this.pcsList = new ArrayList<>();
        this.boxList = new ArrayList<>();
        this.palletList = new ArrayList<>();
        // Slots are created once, one per item present now, so every position bound later must
        // already exist here; items added to the list afterwards have no slot.
        for (int i = 0; i < items.size(); i++) {
            selectedReasons.add(new ArrayList<>());
            pcsList.add(0);
            boxList.add(0);
            palletList.add(0);
        }
    }

    public void setSelectedOption(String option) {
        selectedOption = option;
        // Reasons given under the option before are not shown under this one, so none is sent.
        for (List<String> reasons : selectedReasons) reasons.clear();
        // A full rebind is needed because every visible row must swap its reason widgets.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees every tick made up to the moment it reads.
     */
    public List<List<String>> getSelectedReasons() {
        return selectedReasons;
    }

    public List<Integer> getPcsList() {
        return pcsList;
    }

    public List<Integer> getBoxList() {
        return boxList;
    }

    public List<Integer> getPalletList() {
        return palletList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_multiform_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = items.get(position);

        holder.tvSan.setText("SAN: " + item.optString("san_code", ""));
        holder.tvDesc.setText(item.optString("description", ""));

        // Detach watchers left from an earlier binding of this recycled holder
        if (holder.pcsWatcher != null) holder.etPcs.removeTextChangedListener(holder.pcsWatcher);
        if (holder.boxWatcher != null) holder.etBox.removeTextChangedListener(holder.boxWatcher);
        if (holder.palletWatcher != null) holder.etPallet.removeTextChangedListener(holder.palletWatcher);
        if (holder.reasonWatcher != null) holder.etReason.removeTextChangedListener(holder.reasonWatcher);

        // Text is set only after the old watchers are gone; otherwise the previous row's watcher
        // would write this row's value into the previous position's slot.
        holder.etPcs.setText(pcsList.get(position) == 0 ? "" : String.valueOf(pcsList.get(position)));
        holder.etBox.setText(boxList.get(position) == 0 ? "" : String.valueOf(boxList.get(position)));
        holder.etPallet.setText(palletList.get(position) == 0 ? "" : String.valueOf(palletList.get(position)));
        holder.etReason.setText(String.join(", ", selectedReasons.get(position)));

        // Resets to the default layout first because a recycled holder may still hold checkboxes
        // from an earlier option.
        holder.etReason.setVisibility(View.VISIBLE);
        holder.layoutReasonOptions.setVisibility(View.GONE);
        holder.layoutReasonOptions.removeAllViews();

        // Each watcher captures this bind's position and parses on every edit, e.g. typing "12"
        // stores 12 and clearing the field stores 0.
        holder.pcsWatcher = new SimpleTextWatcher(s -> pcsList.set(position, parseIntOrZero(s)));
        holder.boxWatcher = new SimpleTextWatcher(s -> boxList.set(position, parseIntOrZero(s)));
        holder.palletWatcher = new SimpleTextWatcher(s -> palletList.set(position, parseIntOrZero(s)));
        holder.etPcs.addTextChangedListener(holder.pcsWatcher);
        holder.etBox.addTextChangedListener(holder.boxWatcher);
        holder.etPallet.addTextChangedListener(holder.palletWatcher);
        // The trimmed text replaces the row's reasons, and an empty field leaves it with none.
        holder.reasonWatcher = new SimpleTextWatcher(s -> {
            selectedReasons.get(position).clear();
            if (!s.trim().isEmpty()) selectedReasons.get(position).add(s.trim());
        });
        holder.etReason.addTextChangedListener(holder.reasonWatcher);

        if ("writeoff".equals(selectedOption)) {
            holder.etReason.setVisibility(View.GONE);
            holder.layoutReasonOptions.setVisibility(View.VISIBLE);

            String[] reasons = {"Expired", "Broken in Store", "Return by customer", "Broken on Delivery"};

            for (String reason : reasons) {
                CheckBox cb = new CheckBox(holder.itemView.getContext());
                cb.setText(reason);
                // The checked state is set before the listener is attached, so restoring it does
                // not fire add() and duplicate the reason.
                cb.setChecked(selectedReasons.get(position).contains(reason));

                // Unticking removes one matching string, so the row's list keeps ticked reasons in
                // the order they were ticked.
                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        selectedReasons.get(position).add(reason);
                    } else {
                        selectedReasons.get(position).remove(reason);
                    }
                });

                holder.layoutReasonOptions.addView(cb);
            }

        } else if ("incident".equals(selectedOption)) {
            // Uses the same checkbox scheme as writeoff with the two delivery incident reasons.
            holder.etReason.setVisibility(View.GONE);
            holder.layoutReasonOptions.setVisibility(View.VISIBLE);

            String[] reasons = {
                    "Missing Item (invoiced but not delivered)",
                    "Additional Item (not invoiced but delivered)"
            };

            for (String reason : reasons) {
                CheckBox cb = new CheckBox(holder.itemView.getContext());
                cb.setText(reason);
                cb.setChecked(selectedReasons.get(position).contains(reason));

                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        selectedReasons.get(position).add(reason);
                    } else {
                        selectedReasons.get(position).remove(reason);
                    }
                });

                holder.layoutReasonOptions.addView(cb);
            }
        }
    }

    /**
     * Falls back to 0 for empty text, non-digits and values beyond int range such as "3000000000",
     * so the lists never hold an error state.
     */
    private int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSan, tvDesc;
        EditText etPcs, etBox, etPallet, etReason;
        LinearLayout layoutReasonOptions;
        /**
         * Kept on the holder so the next bind can detach them before it reuses the EditTexts.
         */
        SimpleTextWatcher pcsWatcher, boxWatcher, palletWatcher, reasonWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSan = itemView.findViewById(R.id.tvSan);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            etPcs = itemView.findViewById(R.id.etPcs);
            etBox = itemView.findViewById(R.id.etBox);
            etPallet = itemView.findViewById(R.id.etPallet);
            etReason = itemView.findViewById(R.id.etReason);
            layoutReasonOptions = itemView.findViewById(R.id.layoutReasonOptions);
        }
    }

    public static class SimpleTextWatcher implements TextWatcher {
        private final Consumer<String> consumer;

        public SimpleTextWatcher(Consumer<String> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Fires once per edit with the whole current text, including programmatic setText
            // calls.
            consumer.accept(s.toString());
        }
    }
}
