package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment: access to the host activity.
 */
public class BaseFragment extends Fragment {

    protected Activity getBaseActivity() {
        return getActivity();
    }

    protected Context getBaseContext() {
        return getActivity();
    }
}
