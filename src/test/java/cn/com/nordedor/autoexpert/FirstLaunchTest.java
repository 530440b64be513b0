/*
 * Robolectric tests for a fresh start, from AppTest.launchToHome through to the home screen. The
 * tests check the anonymous token and the stored version code, the catalogue database patch that
 * runs on MainActivity's start, and the city name taken from a location fix. They also check that
 * accepting the agreement dialog records it and that declining it finishes HomeActivity.
 */
package cn.com.nordedor.autoexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

public class FirstLaunchTest extends AppTest {

    @Test
    public void firstLaunchGoesThroughTheGuideToHomeWithAnAnonymousToken() {
        HomeActivity home = launchToHome();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        assertTrue(prefs.isAnony(home));
        assertTrue(StringUtils.isNotBlank(prefs.getToken(home)));
        // The home pager is expected to hold exactly four pages.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.ptr_viewpager)).getAdapter().getCount());
        // the guide stores the running version, so the next start goes straight home
        assertEquals(((GlobalVariable) home.getApplication()).getVersionCode(), prefs.getShareVersionCode(home));
    }

    @Test
    public void anAppAtTheBundledCatalogueIsPatchedToTheNewerOneOnItsStart() {
        GlobalVariable app = (GlobalVariable) org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        String bundled = DBHelper.getInstance(app).getDbVersion();
        // Storing the bundled version as the app's own version makes the app look as if it has not
        // been patched yet, so MainActivity's start must update it.
        prefs.setDb_version(app, bundled);
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // the version answer gave the newer db_version and the patch; the downloaded patch is gone once applied
        File download = new File(DBHelper.getDBDir(app) + DBHelper.DBUpFileName);
        // Both conditions are awaited: a changed version alone could pass before the downloaded
        // patch file has been applied and removed.
        waitUntil(() -> !bundled.equals(prefs.getDb_version(app)) && !download.exists());
        // Drops the cached helper, so getInstance opens the file again and reads the version
        // actually stored in the database.
        DBHelper.closeDBHelper();
        assertEquals(prefs.getDb_version(app), DBHelper.getInstance(app).getDbVersion());
    }

    @Test
    public void guideAfterAnUpgradeKeepsTheLocatedCityWithoutItsSuffix() {
        GlobalVariable app = (GlobalVariable) org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance().setHomeAgreementDialogShowed(app);
        app.startRequestLocation();
        // A fix for "上海市" is expected to give the city "上海", that is, the name without its
        // trailing suffix character.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setCity("上海市");
        LocationManagerProxy.setLocation(fix);
        try {
            // Runs the location callback posted to the main looper before home is launched.
            shadowOf(Looper.getMainLooper()).idle();
            launchToHome();
            assertEquals("上海", app.getCity());
        } finally {
            // The fake location is cleared in finally, so later tests don't receive it even when
            // an assertion fails.
            LocationManagerProxy.setLocation(null);
        }
    }

    @Test
    public void acceptingTheAgreementKeepsItAccepted() {
        HomeActivity home = launchToHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirmTV).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        HomeActivity home = launchToHome();
        // Declining must finish home and leave the agreement flag unset.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancelTV).performClick();
        assertTrue(home.isFinishing());
        assertFalse(SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(home));
    }
}
