package com.lljjcoder.style.citylist.sortlistview;

/**
 * Stand-in for the city list library's {@code SortModel} (com.lljjcoder citypicker, not served):
 * a name and the letter it is sorted under.
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
