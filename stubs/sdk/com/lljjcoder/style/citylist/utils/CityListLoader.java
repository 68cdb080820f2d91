package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.lljjcoder.style.citylist.bean.CityInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the city list library's {@code CityListLoader} (com.lljjcoder citypicker, not
 * served): loads the provinces and cities of China from the small list
 * {@code china_city_data.txt} beside it (one province a line: {@code province:city,city,...}).
 */
public class CityListLoader {
    private static final String DATA = "com/lljjcoder/style/citylist/utils/china_city_data.txt";
    private static final CityListLoader INSTANCE = new CityListLoader();
    private List<CityInfoBean> cityListData = new ArrayList<>();
    private List<CityInfoBean> proListData = new ArrayList<>();

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads every city of the list.
     */
    public void loadCityData(Context context) {
        List<CityInfoBean> cities = new ArrayList<>();
        for (String line : readLines(context)) {
            for (String city : line.substring(line.indexOf(':') + 1).split(",")) {
                cities.add(bean(city));
            }
        }
        cityListData = cities;
    }

    /**
     * Loads every province of the list.
     */
    public void loadProData(Context context) {
        List<CityInfoBean> provinces = new ArrayList<>();
        for (String line : readLines(context)) {
            provinces.add(bean(line.substring(0, line.indexOf(':'))));
        }
        proListData = provinces;
    }

    /**
     * The cities loaded by {@link #loadCityData}.
     */
    public List<CityInfoBean> getCityListData() {
        return cityListData;
    }

    private static CityInfoBean bean(String name) {
        CityInfoBean bean = new CityInfoBean();
        bean.setName(name.trim());
        return bean;
    }

    private static List<String> readLines(Context context) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getClassLoader().getResourceAsStream(DATA), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(':') > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        return lines;
    }
}
