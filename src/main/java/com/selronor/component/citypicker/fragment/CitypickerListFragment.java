/*
 * Lets the user pick a city from a list sorted by the first pinyin letter of each name, and
 * returns the pick to the caller. start launches it inside CommonFragmentActivity for a result and
 * passes the current city name, which arrives as a fragment argument. onViewCreated finds the
 * views and builds the list, adapter and comparator. It then loads cities from CityListLoader and
 * turns them into sorted SortModel items. Typing filters those items, the side bar jumps to a
 * letter, and tapping an item sets RESULT_OK with the matching CityInfoBean and finishes.
 */
package com.selronor.component.citypicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lljjcoder.style.citylist.bean.CityInfoBean;
import com.github.promeg.pinyinhelper.Pinyin;
import com.lljjcoder.style.citylist.sortlistview.CharacterParser;
import com.lljjcoder.style.citylist.sortlistview.PinyinComparator;
import com.lljjcoder.style.citylist.sortlistview.SideBar;
import com.lljjcoder.style.citylist.sortlistview.SortModel;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.selronor.baselib.log.Logger;
import com.selronor.component.R;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.citypicker.adapter.CityListAdapter;
import com.selronor.component.citypicker.util.PinyinTable;
import com.selronor.component.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitypickerListFragment extends BaseFragment {

    /**
     * Full source list from CityListLoader; selectCity looks chosen names up here, so it must hold
     * every city shown.
     */
    private List<CityInfoBean> cityList = new ArrayList<>();
    private TextView currentCityView;
    private TextView addressCityView;
    private String cityName;
    private TextView dialogText;
    private SideBar sideBar;
    private RecyclerView recyclerView;
    private ClearableEditText searchEditText;
    private CharacterParser characterParser;
    /**
     * Sorted display items built from cityList; filtering reads this list and never removes from
     * it.
     */
    private List<SortModel> cityItems;
    private PinyinComparator pinyinComparator;
    public CityListAdapter cityAdapter;
    private CityInfoBean selectedCity = new CityInfoBean();

    public static void start(Fragment fragment, String cityName, int requestCode) {
        Bundle bundle = new Bundle();
        // CommonFragmentActivity copies the Intent extras into the fragment's arguments, which is
        // where onViewCreated reads city_name back.
        bundle.putString("city_name", cityName);
        Intent intent = CommonFragmentActivity.createIntent(fragment.getContext(), bundle, CitypickerListFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_citypicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN keeps the layout from resizing when the keyboard opens, and ALWAYS_HIDDEN
        // keeps the keyboard closed when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            cityName = getArguments().getString("city_name");
        }
        // Order matters. initCityList needs the views found by initViews, and setCities needs
        // the cityItems, adapter and comparator that initCityList creates.
        initViews(view);
        initCityList();
        setCities(CityListLoader.getInstance().getCityListData());
    }

    private void initViews(View view) {
        addressCityView = (TextView) view.findViewById(R.id.address_city);
        // Both text views show the name passed to start, which is null when no arguments were
        // given.
        addressCityView.setText(cityName);
        currentCityView = (TextView) view.findViewById(R.id.currentCity);
        currentCityView.setText(cityName);
        recyclerView = (RecyclerView) view.findViewById(R.id.city_recycler);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialogText = (TextView) view.findViewById(R.id.dialog);
        searchEditText = (ClearableEditText) view.findViewById(R.id.search_city);
        view.findViewById(R.id.address_clean).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        // No result is set here, so the caller receives RESULT_CANCELED.
        getActivity().finish();
    }

    private void setCities(List<CityInfoBean> list) {
        cityList = list;
        // A null list leaves cityList null and the items empty.
        if (cityList == null) {
            return;
        }
        String[] data = new String[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i).getName();
        }
        List<SortModel> sortModelList = toSortModels(list);
        // Appends rather than replaces, so calling this twice would list each city twice. The list
        // is then sorted and the adapter told to redraw.
        cityItems.addAll(sortModelList);
        Collections.sort(cityItems, pinyinComparator);
        cityAdapter.notifyDataSetChanged();
    }

    private List<SortModel> toSortModels(List<CityInfoBean> list) {
        List<SortModel> sortModelList = new ArrayList<SortModel>();
        for (int i = 0; i < list.size(); i++) {
            CityInfoBean cityInfoBean = list.get(i);
            // Null beans and empty names are dropped without logging.
            if (cityInfoBean != null) {
                SortModel sortModel = new SortModel();
                String cityName = cityInfoBean.getName();
                if (!TextUtils.isEmpty(cityName) && cityName.length() > 0) {
                    // The PinyinTable entry for the first character wins when it is non-empty;
                    // Pinyin.toPinyin is used otherwise.
                    String pinyin = TextUtils.isEmpty(PinyinTable.charMap.get(cityName.charAt(0))) ?
                            Pinyin.toPinyin(cityName.charAt(0)) : PinyinTable.charMap.get(cityName.charAt(0));
                    if (!TextUtils.isEmpty(pinyin)) {
                        sortModel.setName(cityName);

                        // first pinyin letter as sort key, "#" for anything else
                        String sortStr = pinyin.substring(0, 1).toUpperCase();
                        // Example: pinyin "beijing" gives "B", while a pinyin starting with "1"
                        // fails the [A-Z] test and falls into the "#" group.
                        if (sortStr.matches("[A-Z]")) {
                            sortModel.setSortLetters(sortStr.toUpperCase());
                        } else {
                            sortModel.setSortLetters("#");
                        }
                        sortModelList.add(sortModel);
                    } else {
                        // Cities whose first character yields no pinyin are left out of the list
                        // and only logged.
                        Logger.log("CitypickerListFragment", "null,cityName:-> "
                                + cityName + "       pinyin:-> " + pinyin);
                    }
                }
            }
        }
        return sortModelList;
    }

    private void initCityList() {
        cityItems = new ArrayList<>();
        // The adapter receives cityItems itself, which setCities later fills in place before
        // calling notifyDataSetChanged.
        cityAdapter = new CityListAdapter(getContext(), cityItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cityAdapter);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialogText);
        // Touching a letter on the side bar calls scrollToLetter with that letter.
        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        cityAdapter.setOnItemClickListener(this::selectCity);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, scanning all cityItems each time.
                filterCities(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void scrollToLetter(String s) {
        // getPositionForSection returns -1 when no item has that letter, and the list then stays
        // where it is.
        int position = cityAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
    }

    private void selectCity(int position) {
        // The position refers to the adapter's current, possibly filtered list, so the city is
        // matched back into cityList by name rather than by index.
        String name = cityAdapter.getItem(position).getName();
        selectedCity = CityInfoBean.findCity(cityList, name);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the choice back as a Parcelable under the key cityinfo.
        bundle.putParcelable("cityinfo", selectedCity);
        data.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void filterCities(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text shows every item again by reusing cityItems itself rather than a copy.
            filterDateList = cityItems;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : cityItems) {
                String name = sortModel.getName();
                // Case-sensitive match. A city matches when its name contains the text or when
                // characterParser.getSelling(name) starts with it.
                if (name.contains(filterStr) ||
                        characterParser.getSelling(name)
                                .startsWith(filterStr)
                        ) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Matches keep cityItems order; the sort restores letter order for the adapter in either
        // branch.
        Collections.sort(filterDateList, pinyinComparator);
        cityAdapter.updateList(filterDateList);
    }
}
