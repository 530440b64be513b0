/*
 * Supplies one emoticon page per packet to a ViewPager, creating each page's fragment from its
 * packet through the pack fragment factory. The adapter keeps its own list. setData replaces its
 * contents and addData appends, so the caller's list object is not kept.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.nordedor.autoexpert.data.EmoticonPacketData;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = BargainChatEmoticonAdapter.class.getSimpleName();

    private List<EmoticonPacketData> data = new ArrayList<>();

    public BargainChatEmoticonAdapter(FragmentManager fm, List<EmoticonPacketData> data) {
        super(fm);

        setData(data);
    }

    public void setData(List<EmoticonPacketData> data) {
        clearData();
        addData(data);
    }

    public List<EmoticonPacketData> getData() {
        return this.data;
    }

    public void addData(List<EmoticonPacketData> data) {
        // A null list adds nothing, so constructing with null gives an adapter with zero pages.
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        this.data.clear();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Page index equals list index; the state adapter may call this again for pages it has
        // destroyed.
        EmoticonPacketData packetData = this.data.get(i);
        Fragment fragment = BargainChatEmoticonPackFragment.newInstance(packetData);

        return fragment;
    }
}
