/*
 * Shows cancel reasons in a RecyclerView. Each bound row gets the reason text, a check box that
 * mirrors the item's isCheck flag, and a click handler that passes the row's position to the
 * listener. The adapter keeps the caller's list itself, so the caller changes isCheck and notifies
 * the adapter to redraw the marks.
 */
package com.selronor.passenger.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selronor.component.recycler.adapter.base.OnItemClickListener;
import com.selronor.passenger.R;
import com.selronor.passenger.order.bean.CleanBean;

import java.util.List;

/**
 * The cancel reasons, each with a check mark for the chosen one; a tap goes to the listener.
 */
public class CleanReasonAdapter extends RecyclerView.Adapter<CleanReasonAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list as given; the item count and each bound row read it live.
     */
    private final List<CleanBean> reasons;
    private OnItemClickListener listener;

    public CleanReasonAdapter(Context context, List<CleanBean> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clean_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CleanBean reason = reasons.get(position);
        holder.reason.setText(reason.cancelReason);
        // The check box only reflects isCheck; nothing here changes the flag.
        holder.check.setChecked(reason.isCheck);
        // Reads the position at tap time rather than capturing position, so a row that has moved
        // since binding still reports its current index.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView reason;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.clean_reason);
            check = itemView.findViewById(R.id.clean_check);
        }
    }
}
