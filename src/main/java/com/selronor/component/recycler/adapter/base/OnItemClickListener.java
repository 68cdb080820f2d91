package com.selronor.component.recycler.adapter.base;

/**
 * A tap on a list item, by position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
