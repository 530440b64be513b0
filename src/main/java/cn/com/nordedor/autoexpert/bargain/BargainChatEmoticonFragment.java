/*
 * Hosts the emoticon picker: a ViewPager of packets above a bottom row of packet logos, where logo
 * index and page index always match. initData runs in onCreate and builds both lists once. The
 * bundled default packet from assets goes first, then each packet from the application's emoticon
 * data whose logo is in the host activity's disk cache. onCreateView creates the adapter and
 * attaches the logo views. Tapping a logo selects its page, and selecting a page moves the gray
 * highlight to the matching logo.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.nordedor.autoexpert.BaseFragment;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.data.EmoticonData;
import cn.com.nordedor.autoexpert.data.EmoticonItemData;
import cn.com.nordedor.autoexpert.data.EmoticonPacketData;
import cn.com.nordedor.autoexpert.util.DiskLruCacheHelper;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonFragment extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = BargainChatEmoticonFragment.class.getSimpleName();

    public static final String DEFAULT_PACKET_NAME = "default_emoticon_packet";
    public static final String DEFAULT_SUFFIX = ".png";
    public static final String DEFAULT_LOGO_NAME = "_logo.png";

    /**
     * 每页可见的item数量
     */
    private static final int DEFAULT_ITEM_VISIBLE_COUNT = 6;

    private ViewPager viewPager;
    private BargainChatEmoticonAdapter adapter;

    /**
     * Logo views for the bottom row, built once in onCreate and reattached whenever the view is
     * recreated.
     */
    private List<View> itemViewList = new ArrayList<>();
    /**
     * Packets in page order; index i here matches logo index i.
     */
    private List<EmoticonPacketData> data = new ArrayList<>();
    private LinearLayout indicator;

    public static BargainChatEmoticonFragment newInstance() {
        BargainChatEmoticonFragment foo = new BargainChatEmoticonFragment();

        // A freshly constructed fragment normally has no arguments, so an empty bundle is
        // attached.
        Bundle bundle = foo.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        foo.setArguments(bundle);

        return foo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bargain_chat_emoticon_fragment_layout,
                container, false);

        // The adapter copies the data list, so packets must already be loaded by onCreate.
        adapter = new BargainChatEmoticonAdapter(getChildFragmentManager(), data);

        viewPager = (ViewPager) view.findViewById(R.id.emoticon_viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        indicator = (LinearLayout) view.findViewById(R.id.emoticon_indicator);
        // The logo views outlive a destroyed fragment view, so each is detached from its old
        // parent first, since a view can have only one parent.
        for (View itemView : itemViewList) {
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            indicator.addView(itemView);
        }

        // Index 0 always exists because the default packet logo is added unconditionally, so the
        // first page starts highlighted.
        changeItemHighLight(0);

        return view;
    }

    /**
     * 获取表情包的缓存帮助类
     */
    private DiskLruCacheHelper getEmoticonCacheHelper() {
        // Assumes the host is the bargaining chat room activity, which owns the emoticon disk
        // cache.
        BargainOrderChatRoomActivity activity = (BargainOrderChatRoomActivity) getBaseActivity();
        return activity.getEmoticonCacheHelper();
    }

    /**
     * 构建表情包的项视图
     * @param bitmap 项图片bitmap
     * @param itemWidth 项宽度
     * @param index 项索引/下标
     */
    private View buildItemView(Bitmap bitmap, int itemWidth, int index) {
        int padding = ScreenExtUtils.dpToPxInt(getBaseContext(), 2.0f);

        ImageView imageView = new ImageView(getBaseContext());
        imageView.setPadding(0, padding, 0, padding);
        imageView.setImageBitmap(bitmap);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        // The tag stores the page index that onClick passes to the pager.
        imageView.setTag(index);

        return imageView;
    }

    /**
     * 重置项的背景颜色
     */
    private void resetItemColor() {
        int count = indicator.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = indicator.getChildAt(i);
            itemView.setBackgroundColor(
                    getBaseContext().getResources().getColor(R.color.transparent)
            );
        }
    }

    /**
     * 改变项背景颜色
     * @param position 项位置
     */
    private void changeItemHighLight(int position) {
        // Clears nothing itself; onPageSelected calls resetItemColor first so only one logo stays
        // gray.
        View itemView = indicator.getChildAt(position);
        itemView.setBackgroundColor(
                getBaseContext().getResources().getColor(R.color.gray_color4)
        );
    }

    /**
     * 获取默认表情包的表情列表
     */
    private List<EmoticonItemData> getDefaultItemList() {
        List<EmoticonItemData> itemList = new ArrayList<>();

        try {
            String logoName = DEFAULT_LOGO_NAME;

            // Every asset file except the logo becomes an emoticon whose id is its name without
            // the suffix, e.g. "a1.png" gives id "a1". On an IOException the list returned so far
            // is used, possibly empty.
            String[] itemNames = getBaseContext().getResources().getAssets().list(DEFAULT_PACKET_NAME);
            for (String itemName : itemNames) {
                if (!logoName.equals(itemName)) {
                    String id = itemName.replace(DEFAULT_SUFFIX, "");

                    EmoticonItemData itemData = new EmoticonItemData();
                    itemData.setId(id);

                    itemList.add(itemData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return itemList;
    }

    /**
     * 获取默认的表情包数据
     */
    private EmoticonPacketData getDefaultPacketData() {
        EmoticonPacketData packetData = new EmoticonPacketData();
        packetData.setId(DEFAULT_PACKET_NAME);

        List<EmoticonItemData> itemList = getDefaultItemList();
        packetData.setItemList(itemList);

        return packetData;
    }

    /**
     * 获取默认的表情logo
     */
    private Bitmap getDefaultPacketLogo() {
        Bitmap bitmap = null;

        try {
            String logoPath = DEFAULT_PACKET_NAME + File.separator + DEFAULT_LOGO_NAME;
            // The stream is closed in the inner finally even if decoding throws. Any IOException
            // yields a null bitmap, and the logo view is still built.
            InputStream stream = getBaseContext().getResources().getAssets().open(logoPath);

            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        int width = ScreenExtUtils.getScreenWidthPx(getBaseActivity());
        // Integer division, so a width not divisible by 6 leaves a few pixels unused.
        int itemWidth = width/DEFAULT_ITEM_VISIBLE_COUNT;

        GlobalVariable globalApp = (GlobalVariable) getBaseContext().getApplicationContext();
        EmoticonData emoticonData = globalApp.getEmoticonData();

        List<EmoticonPacketData> packetList = emoticonData.getPacketList();

        // 添加默认分组表情显示
        // 添加底部默认表情logo display
        {
            Bitmap bitmap = getDefaultPacketLogo();

            // 项索引与ViewPager页码一致
            int index = 0;
            View itemView = buildItemView(bitmap, itemWidth, index);
            itemViewList.add(itemView);

            // 添加默认包表情数据
            EmoticonPacketData packetData = getDefaultPacketData();
            data.add(packetData);
        }

        // Without downloaded packets only the default packet page and logo are shown.
        if (packetList == null || packetList.isEmpty()) {
            return;
        }

        DiskLruCacheHelper helper = getEmoticonCacheHelper();

        for (EmoticonPacketData packetData : packetList) {
            String packetId = packetData.getId();

            // Packets whose logo bitmap is not cached are skipped entirely, keeping logos and
            // pages aligned.
            if (helper.hasCache(packetId)) {
                Bitmap bitmap = helper.loadBitmap(packetId);

                // Taking the current list size as the index keeps it equal to the packet's
                // position in data.
                int index = itemViewList.size();

                View itemView = buildItemView(bitmap, itemWidth, index);
                itemViewList.add(itemView);

                data.add(packetData);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag set in buildItemView is the page index; before onCreateView the pager is null
        // and the tap is ignored.
        int index = (Integer)view.getTag();

        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // Clears every logo before highlighting the selected one, so exactly one logo is gray.
        resetItemColor();
        changeItemHighLight(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //nothing to do
    }
}
