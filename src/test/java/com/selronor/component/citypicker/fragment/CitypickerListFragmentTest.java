/*
 * Drives the city picker fragment inside a CommonFragmentActivity after loading the city data with
 * CityListLoader, and checks in one pass the adapter's order by sort letter, live filtering from
 * the search field and the result a row click returns. The city_name bundle value reaches the
 * fragment as its argument.
 */
package com.selronor.component.citypicker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lljjcoder.style.citylist.bean.CityInfoBean;
import com.lljjcoder.style.citylist.sortlistview.SortModel;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.selronor.component.R;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.citypicker.adapter.CityListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitypickerListFragmentTest {

    @Test
    public void listsCitiesByFirstPinyinLetterFiltersAsYouTypeAndReturnsTheTappedCity() {
        // Loads the shared city data before the screen is built, so the adapter the test reads has
        // content.
        CityListLoader.getInstance().loadCityData(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putString("city_name", "北京");
        CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), bundle, CitypickerListFragment.class))
                .setup().get();
        CityListAdapter adapter = ((CitypickerListFragment) activity.getFragment()).cityAdapter;

        // previous starts at "A"; each city's letter must be greater than or equal to the one
        // before, so A, A, B, C passes while C, B fails.
        String previous = "A";
        int chongqing = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SortModel city = adapter.getItem(i);
            // The city name is the assertion message, naming the first city out of order.
            assertTrue(city.getName(), city.getSortLetters().compareTo(previous) >= 0);
            previous = city.getSortLetters();
            if (city.getName().equals("重庆")) {
                chongqing = i;
            }
        }
        // the general reading of 重 is zhong; the table gives chong
        assertEquals("C", adapter.getItem(chongqing).getSortLetters());

        ((EditText) activity.findViewById(R.id.search_city)).setText("guang");
        // Typing "guang" narrows the adapter to the single city 广州 without idling the looper, so
        // the filter runs as the text changes.
        assertEquals(1, adapter.getItemCount());
        assertEquals("广州", adapter.getItem(0).getName());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.city_recycler);
        // RecyclerView creates view holders during layout, so the looper is idled before asking
        // for the holder at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        // Tapping the filtered row ends the picker with RESULT_OK and a CityInfoBean extra
        // "cityinfo" naming the tapped city.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("广州", ((CityInfoBean) result.getParcelableExtra("cityinfo")).getName());
    }
}
