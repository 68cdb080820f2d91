/*
 * Base for fragments that show a single ListView of T items. Subclasses supply createItemView and
 * bindItemView, and may override the view-type hooks and setupListView; the inner ItemAdapter
 * forwards ListView's callbacks to them. onViewCreated puts a CommonEmptyView beside the list and
 * makes it both the list's empty view and the error-click target. It then attaches the adapter and
 * resets the empty view.
 */
package com.selronor.component.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selronor.component.R;
import com.selronor.component.ptr.adapter.BaseListAdapter;
import com.selronor.component.views.CommonEmptyView;
import com.selronor.component.views.WebErrorView;

public abstract class SimpleListFragment<T> extends BaseFragment
        implements WebErrorView.ErrorViewClickListener {

    /**
     * Called only when ListView has no recycled view to reuse; type is the value getItemViewType
     * gave for that position.
     */
    protected abstract View createItemView(int type, ViewGroup parent);

    protected abstract void bindItemView(View view, T item);

    protected void setupListView(ListView listView) {
    }

    protected int getItemViewType(int position) {
        return 0;
    }

    protected int getViewTypeCount() {
        return 1;
    }

    class ItemAdapter extends BaseListAdapter<T> {
        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = (T) getItem(position);
            if (convertView == null) {
                // A recycled convertView is bound again without being recreated, so bindItemView
                // must set every field it shows.
                convertView = createItemView(getItemViewType(position), parent);
            }
            bindItemView(convertView, item);
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // The ListView needs this to be at least 1 and above every getItemViewType value. If
            // getItemViewType returns 0 or 1, this must return 2.
            return SimpleListFragment.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return SimpleListFragment.this.getItemViewType(position);
        }

    }

    private ListView listView;
    private ItemAdapter adapter;
    private CommonEmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.common_listview, container, false);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = new CommonEmptyView(getContext());
        emptyView.getErrorView().setErrorViewClickListener(this);
        ((ViewGroup) view.getParent()).addView(emptyView, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);


        setupListView(listView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Runs the same reset that a click on the error view does, leaving the empty view with no
        // text.
        onErrorViewClick();
    }

    public CommonEmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    public void onErrorViewClick() {
        getEmptyView().reset();
        getEmptyView().setEmptyText(null);
    }

}
