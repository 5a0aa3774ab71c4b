/*
 * Displays a read-only card for each ItemEntry, turning missing fields into placeholder text
 * before it fills the five labels.
 */
package com.selmeno.wmsstore.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmeno.wmsstore.R;
import com.selmeno.wmsstore.model.ItemEntry;

import java.util.List;

public class ReviewItemAdapter extends RecyclerView.Adapter<ReviewItemAdapter.ViewHolder> {

    private final List<ItemEntry> itemList;

    public ReviewItemAdapter(List<ItemEntry> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemEntry item = itemList.get(position);

        // A null name shows "Unnamed Item", and null remarks or code show "-"; the item code fills
        // both the SAN and barcode labels.
        String itemName = item.itemName != null ? item.itemName : "Unnamed Item";
        String itemRemarks = item.remarks != null ? item.remarks : "-";
        String sanCode = item.itemCode != null ? item.itemCode : "-";
        String barcode = item.itemCode != null ? item.itemCode : "-";
        String qty = String.valueOf(item.quantity);

        holder.tvItemName.setText(itemName);
        holder.tvRemarks.setText("Remarks: " + itemRemarks);
        holder.tvSan.setText("San: " + sanCode);
        holder.tvBarcode.setText("Barcode: " + barcode);
        // The unit is always printed as boxes, whatever the entry holds.
        holder.tvQty.setText("Qty: " + qty + " boxes");

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return itemList != null ? itemList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvItemName, tvRemarks, tvSan, tvBarcode, tvQty;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvRemarks = itemView.findViewById(R.id.tvRemarks);
            tvSan = itemView.findViewById(R.id.tvSan);
            tvBarcode = itemView.findViewById(R.id.tvBarcode);
            tvQty = itemView.findViewById(R.id.tvQty);
        }
    }
}
