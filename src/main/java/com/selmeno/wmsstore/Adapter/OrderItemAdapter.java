/*
 * Lists order lines from JSON objects and, for pending orders, shows edit and delete buttons that
 * report back to a listener. onBindViewHolder hands each object to ViewHolder.bind, which formats
 * the fields and wires both buttons for that row. isPending decides, for the whole adapter,
 * whether the action buttons show.
 */
package com.selmeno.wmsstore.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmeno.wmsstore.R;

import java.util.List;

import org.json.JSONObject;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {

    private final List<JSONObject> orderList;
    /**
     * Chosen at construction for the whole list; it controls only the visibility of layoutActions
     * in each row.
     */
    private final boolean isPending;
    private final Context context;
    private final OnOrderActionListener listener;

    /**
     * Implemented by the host; it receives the JSON object of the tapped row and the position that
     * row has in the adapter when tapped.
     */
    public interface OnOrderActionListener {
        void onEdit(JSONObject item, int position);
        void onDelete(JSONObject item, int position);
    }

    public OrderItemAdapter(Context context, List<JSONObject> orderList, boolean isPending, OnOrderActionListener listener) {
        this.context = context;
        this.orderList = orderList;
        this.isPending = isPending;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject order = orderList.get(position);
        holder.bind(order, isPending, listener);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemCode, tvSanCode, tvDescription, tvQty, tvStatus;
        View btnEdit, btnDelete, layoutActions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemCode = itemView.findViewById(R.id.tvItemCode);
            tvSanCode = itemView.findViewById(R.id.tvSanCode);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            layoutActions = itemView.findViewById(R.id.layoutActions);
        }

        public void bind(JSONObject order, boolean isPending, OnOrderActionListener listener) {
            tvItemCode.setText("Barcode: " + order.optString("item_code", ""));
            tvSanCode.setText("SAN: " + order.optString("san_code", ""));
            tvDescription.setText(order.optString("description", ""));

            // A missing requested_qty becomes "0", which prints as "Qty: 0" followed by the unit.
            String qtyStr = order.optString("requested_qty", "0");
            String uom = order.optString("uom", "");

            try {
                double qty = Double.parseDouble(qtyStr);
                // Whole numbers drop their fraction: "5.0" with uom "PCS" shows "Qty: 5 PCS",
                // while "2.5" keeps "2.5".
                if (qty == Math.floor(qty)) {
                    tvQty.setText("Qty: " + ((int) qty) + " " + uom);
                } else {
                    tvQty.setText("Qty: " + qty + " " + uom);
                }
            } catch (NumberFormatException e) {
                // Text that does not parse as a number is shown unchanged.
                tvQty.setText("Qty: " + qtyStr + " " + uom);
            }

            tvStatus.setText(order.optString("task_status", ""));
            layoutActions.setVisibility(isPending ? View.VISIBLE : View.GONE);

            // Listeners are set on every bind and replace those from the holder's previous row, so
            // a tap reports the object bound most recently, with the row's position at the tap
            // (rows below a removed one are not bound again).
            btnEdit.setOnClickListener(v -> listener.onEdit(order, getAdapterPosition()));
            btnDelete.setOnClickListener(v -> listener.onDelete(order, getAdapterPosition()));
        }
    }
}
