package com.selronor.component.citypicker.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Readings of first characters of city names whose general reading is wrong for the city, e.g.
 * 重庆 is chongqing, not zhongqing.
 */
public class PinyinTable {
    public static final Map<Character, String> charMap = new HashMap<>();

    static {
        charMap.put('重', "chong");
        charMap.put('长', "chang");
        charMap.put('厦', "xia");
    }
}
