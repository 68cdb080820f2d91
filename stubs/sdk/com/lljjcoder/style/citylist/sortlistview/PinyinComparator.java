package com.lljjcoder.style.citylist.sortlistview;

import java.util.Comparator;

/**
 * Stand-in for the city list library's {@code PinyinComparator} (com.lljjcoder citypicker, not
 * served): orders by sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 || other2) {
            return Boolean.compare(other1, other2);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
