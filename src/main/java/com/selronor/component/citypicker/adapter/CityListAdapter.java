/*
 * Binds a list of sorted city entries to recycler rows and reports clicks by adapter position.
 * Each row shows the entry's name, and a row also shows its letter header when it is the first
 * entry with that sort letter, found by a linear scan through getPositionForSection. updateList
 * swaps the list and redraws every row, and getItem reads from whichever list is current, so
 * positions from the listener refer to that list.
 */
package com.selronor.component.citypicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lljjcoder.style.citylist.sortlistview.SortModel;
import com.selronor.component.R;

import java.util.List;

/**
 * Rows of cities sorted by letter; the first row of each letter shows the letter above it.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    /**
     * Not final because updateList replaces it; the adapter keeps the caller's list reference
     * itself rather than a copy.
     */
    private List<SortModel> list;
    private OnItemClickListener onItemClickListener;

    public CityListAdapter(Context context, List<SortModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows another list, e.g. the cities that match a search.
     */
    public void updateList(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SortModel getItem(int position) {
        return list.get(position);
    }

    /**
     * The first row under the letter, or -1 if no city is sorted under it.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < list.size(); i++) {
            // Only the first character of each sort string is compared, so every entry needs a
            // non-empty sort string.
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        // Reached when no entry's sort string starts with the letter.
        return -1;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_city_list, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time rather than at creation because the holder is
                // reused for other rows; it is NO_POSITION (-1) while a data change is still
                // pending.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SortModel model = list.get(position);
        char section = model.getSortLetters().charAt(0);
        // For sort letters A, A, B, rows 0 and 2 are first of their letter and show a header,
        // while row 1 hides its header with GONE so it takes no space.
        if (position == getPositionForSection(section)) {
            holder.letterView.setVisibility(View.VISIBLE);
            // Shows the whole sort string, not just the compared first character.
            holder.letterView.setText(model.getSortLetters());
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(model.getName());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView letterView;
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.city_letter);
            nameView = (TextView) itemView.findViewById(R.id.city_name);
        }
    }
}
