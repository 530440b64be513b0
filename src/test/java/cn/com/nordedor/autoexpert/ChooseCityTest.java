/*
 * Checks three ways a city is chosen: a province and then its city from the home title, a hot city
 * from the Me tab as a member, and the located city in the picker's header. Results are not passed
 * between activities by themselves here, so each test feeds a picker's result code and intent to
 * its caller's receiveResult by hand, in the order the screens close. A reload of the feed is seen
 * through bannerTitles, which reads the titles from the BannerFragment arguments under home's
 * fragments.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.HotBrowserCityBean;
import cn.com.nordedor.autoexpert.choosecar.BannerFragment;
import cn.com.nordedor.autoexpert.choosecar.ChooseCityAty;
import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;

public class ChooseCityTest extends HomeJobsTest {

    @Test
    public void aCityOfAProvinceChosenFromTheHomeTitleBecomesTheAppCityAndReloadsTheFeed() {
        HomeActivity home = homeWithFeed();
        home.findViewById(R.id.change_city_main).performClick();
        IntentForResult toPicker = shadowOf(home).getNextStartedActivityForResult();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, toPicker.intent).setup().get();

        // a province that is not a municipality opens its cities
        ListView provinces = (ListView) picker.findViewById(R.id.citys_list);
        // row matches the adapter's CityBean items by name and skips other items, so the index it
        // returns is an adapter position.
        int row = row(provinces, "浙江");
        provinces.performItemClick(null, row, provinces.getAdapter().getItemId(row));
        IntentForResult toCities = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ChooseCityAty.class.getName(), toCities.intent.getComponent().getClassName());
        ChooseCityAty cities = Robolectric.buildActivity(ChooseCityAty.class, toCities.intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.choose_city_list);
        // Here the visible text's index is used as the position, which holds while each row shows
        // one text.
        int hangzhou = visibleTexts(list).indexOf("杭州");
        list.performItemClick(null, hangzhou, hangzhou);
        assertTrue(cities.isFinishing());

        // Order matters: the picker finishes only once it has the city screen's result, and only
        // then has a result of its own for home.
        shadowOf(picker).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("杭州", ((TextView) home.findViewById(R.id.city_tv_main)).getText().toString());
        assertEquals("杭州", ((GlobalVariable) home.getApplication()).getCity());
        // the change broadcast reloads the feed: the banners of Zhejiang
        waitUntil(() -> bannerTitles(home).contains("杭州比亚迪品牌日"));
        assertFalse(bannerTitles(home).contains("北京车展团购会"));
    }

    @Test
    public void aMembersHotCityFromTheMeTabIsKeptByTheServerAsBrowsed() {
        HomeActivity home = homeWithFeed();
        loginWithSms(home, "17713000001");
        home.findViewById(R.id.rb_mine).performClick();
        // The starting city's banner is present before the change, so its absence later shows the
        // feed was reloaded.
        assertTrue(bannerTitles(home).contains("北京车展团购会"));
        home.findViewById(R.id.change_city).performClick();
        IntentForResult toPicker = shadowOf(home).getNextStartedActivityForResult();
        SelectCityActivity picker = openPicker(toPicker);
        GridView hot = (GridView) picker.findViewById(R.id.hot_city).findViewById(R.id.city_gride);
        // names reads the adapter's HotBrowserCityBean items, so the index is an adapter position.
        int chengdu = names(hot).indexOf("成都");
        hot.performItemClick(null, chengdu, chengdu);
        shadowOf(home).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("成都", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("成都", ((GlobalVariable) home.getApplication()).getCity());
        // the change broadcast reloads the home feed: no more Beijing banners
        waitUntil(() -> !bannerTitles(home).contains("北京车展团购会"));
        // MODIFY_CITY_URL: the next picker lists it first among the cities the member browsed
        waitUntil(() -> names((GridView) openPicker(toPicker).findViewById(R.id.browser_city)
                .findViewById(R.id.city_gride)).indexOf("成都") == 0);
    }

    @Test
    public void theLocatedCityIsPickedFromTheHeaderAndNothingHappensWithoutAFix() {
        HomeActivity home = homeWithFeed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.findViewById(R.id.change_city_main).performClick();
        IntentForResult toPicker = shadowOf(home).getNextStartedActivityForResult();
        SelectCityActivity picker = openPicker(toPicker);

        // no fix yet: the header has no city, and tapping it leaves the page open
        picker.findViewById(R.id.ll_location).performClick();
        assertFalse(picker.isFinishing());

        AMapLocation fix = new AMapLocation("lbs");
        fix.setCity("苏州市");
        try {
            // LocationManagerProxy holds the location statically, and static fields survive
            // between tests, so finally clears it whatever happens.
            LocationManagerProxy.setLocation(fix);
            // startsWith lets the header drop trailing characters of the located city's name.
            waitUntil(() -> ((TextView) picker.findViewById(R.id.currentCity)).getText().toString().startsWith("苏州"));
        } finally {
            LocationManagerProxy.setLocation(null);
        }
        picker.findViewById(R.id.ll_location).performClick();
        // With a location, tapping the header now sets RESULT_OK and a CityBean under result.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(13, ((CityBean) shadowOf(picker).getResultIntent().getSerializableExtra("result")).getId());
    }

    private static SelectCityActivity openPicker(IntentForResult toPicker) {
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, toPicker.intent).setup().get();
        // The hot cities come from the backend, so the picker is returned only once that section
        // is shown.
        waitUntil(() -> picker.findViewById(R.id.hot_city).isShown());
        return picker;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CityBean && name.equals(((CityBean) item).getName())) {
                return i;
            }
        }
        // A missing name fails with that name as the message.
        throw new AssertionError(name);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((HotBrowserCityBean) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Walks one level of child fragments under each top-level fragment and returns an empty list
     * when no banner is attached.
     */
    static List<String> bannerTitles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof BannerFragment) {
                    titles.add(f.getArguments().getString("title"));
                }
            }
        }
        return titles;
    }
}
