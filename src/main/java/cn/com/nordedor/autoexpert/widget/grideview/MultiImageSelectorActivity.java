/*
 * Lets the user tick images from the external media store and returns the chosen file paths to the
 * caller. onCreate loads the image paths once, newest first, into imagePaths, and the grid's
 * adapter shows them by position. A tap toggles a path in selected, up to maxCount. The done
 * button puts selected into the result intent and finishes the activity.
 */
package cn.com.nordedor.autoexpert.widget.grideview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "max_select_count" of the device's images, newest first, and returns their file
 * paths as "select_result".
 */
public class MultiImageSelectorActivity extends SubPageFragmentActivity {
    /**
     * Adapter position i is imagePaths index i, so the grid, the adapter and the click handler all
     * read the same order.
     */
    private final List<String> imagePaths = new ArrayList<String>();
    /**
     * Kept in tap order, which is the order of the returned paths; a path is added only if absent,
     * so it appears at most once.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private Button doneBtn = null;
    private ImageAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        getActionBar().setTitle("选择图片");
        // Defaults to 1 when the caller passes no limit.
        maxCount = getIntent().getIntExtra("max_select_count", 1);

        // Only the DATA column is requested, so column 0 below is the file path.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty instead of failing.
        if (c != null) {
            while (c.moveToNext()) {
                imagePaths.add(c.getString(0));
            }
            c.close();
        }

        doneBtn = (Button) findViewById(R.id.multi_image_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the live selection; the button is disabled while it is empty, so the
                // result holds at least one path.
                intent.putStringArrayListExtra("select_result", selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs before the adapter exists; it reads only selected and maxCount.
        updateDoneBtn();

        GridView gridView = (GridView) findViewById(R.id.multi_image_grid);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePaths.get(position);
                // Tapping a chosen image always unselects it, even at the limit; a new image is
                // added only below maxCount. With maxCount 3 and three chosen, a fourth image
                // shows the toast and nothing is redrawn.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Redraws every cell so each checkbox matches selected.
                adapter.notifyDataSetChanged();
                updateDoneBtn();
            }
        });
    }

    /**
     * Disabled while nothing is chosen: the receiver reads at least the first path.
     */
    private void updateDoneBtn() {
        // Shows count over limit, e.g. 2/9.
        doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneBtn.setEnabled(!selected.isEmpty());
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid reuses cells, so the image and the checkbox are set on every call and a
            // recycled cell never keeps another position's state.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.multi_image_selector_item, parent, false);
            }
            String path = imagePaths.get(position);
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.multi_image_iv));
            ((CheckBox) convertView.findViewById(R.id.multi_image_check)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
