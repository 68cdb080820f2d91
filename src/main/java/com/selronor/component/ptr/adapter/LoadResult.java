package com.selronor.component.ptr.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list as the server sends it: the items, the tag of the next page, whether more
 * pages follow, and for the wallet list the balance in {@code amount}.
 */
public class LoadResult<D> {
    public List<D> items = new ArrayList<>();
    public String pageTag;
    public boolean hasMore;
    public double amount;

    public List<D> getItems() {
        return items;
    }

    public String getPageTag() {
        return pageTag;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
