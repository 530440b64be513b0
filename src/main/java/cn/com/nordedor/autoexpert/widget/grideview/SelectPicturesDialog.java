/*
 * Bottom dialog offering camera or album as the image source. Each button checks its permissions
 * first, then starts an activity for result through the host activity. Results therefore arrive in
 * that activity's onActivityResult under the two public request codes. The camera writes to the
 * file path given at construction, and the album opens MultiImageSelectorActivity limited to the
 * given count. Any click closes the dialog.
 */
package cn.com.nordedor.autoexpert.widget.grideview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;

import java.io.File;

/**
 * 图片选择模式 选择相机 或相册
 * 
 * 
 */
public class SelectPicturesDialog extends Dialog implements
		View.OnClickListener {
	private Activity activity;
	private String filePath;
	private PermissionUtils.PermissionGrant mPermissionGrant;

    /**
     * ImageReceiveActivity.onActivityResult matches these codes, and SHEAR_DATA there must stay
     * distinct from them.
     */
    public final static int PHOTO_PICKED_WITH_DATA = 3021;// 相册
    public static final int CAMERA_WITH_DATA = 3023;// 拍照
    private int number = 1;

    /**
     * 初始化图片选择对话框
     *
     * @param activity
     * @param number   最大选择数量
     * @param filePath 路径
     */
    public SelectPicturesDialog(Activity activity, int number,
	                            String filePath) {
		super(activity, R.style.dialog_select_pictures_button);
		// Both callbacks are empty, so a grant that arrives later does not resume the action; the
		// user has to tap again.
		mPermissionGrant = new PermissionUtils.PermissionGrant() {
			@Override
			public void onPermissionGranted(int requestCode) {

			}

			@Override
			public void onUserRefUsed() {

			}
		};
		this.activity = activity;
		this.number = number;
		this.filePath = filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_pictures);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.dialog_select_pictures_back_button)
				.setOnClickListener(this);
		findViewById(R.id.dialog_select_pictures_from_album_selection_button)
				.setOnClickListener(this);
		findViewById(R.id.dialog_select_pictures_photograph_button)
				.setOnClickListener(this);

		// Fills the screen width, sizes to its content and sits at the bottom of the screen.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.dialog_select_pictures_photograph_button:// 相机
			// The camera path needs both permission checks, 4 and 7, to pass; if either fails, the
			// dialog closes without launching anything.
			if (!PermissionUtils.checkAndrequestPermission(activity,
					4,
					mPermissionGrant)) {
				dismiss();
				return;
			}
			if (!PermissionUtils.checkAndrequestPermission(activity,
					7, mPermissionGrant)) {
				dismiss();
				return;
			}
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				Toast.makeText(activity, "抱歉，你的手机上没有SD卡~~~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dialog_select_pictures_from_album_selection_button:// 相册

			// The album path needs only check 7.
			if (!PermissionUtils.checkAndrequestPermission(activity,
					7, mPermissionGrant)) {
				dismiss();
				return;
			}
			// If no activity handles the picker intent, a toast is shown and the dialog still
			// closes below.
			try {
				intent = getPhotoPickIntent();
				activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity,
						activity.getString(R.string.photoPickerNotFoundText1),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		// Reached by the back button, the default case and every non-returning path, so each click
		// ends with the dialog closed.
		dismiss();
	}

	/**
	 * 获取intent
	 * 
	 * @return
	 */
    public Intent getPhotoPickIntent() {
        // The picker hands back its choices as the "select_result" string list, which
        // ImageReceiveActivity reads; "max_select_count" caps that list at number.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false); // 是否显示调用相机拍照
        intent.putExtra("max_select_count", number); // 最大可选择图片数量
        intent.putExtra("select_count_mode", 1); // 选择模式

        return intent;
	}

    protected void doTakePhoto() {
        String cameraPath = Environment.getExternalStorageState();
		try {
            if (cameraPath.equals(Environment.MEDIA_MOUNTED)) {// 判断有没有sd
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The content URI lets the camera write the full image to filePath, so the result
                // intent needs no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getUriForFile(activity, new File(filePath)));

                activity.startActivityForResult(intent, CAMERA_WITH_DATA);

            } else {
                Toast.makeText(activity, "抱歉，您的手机没有SD卡~~~", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			// A failed launch is only logged, so the dialog closes without any message to the
			// user.
			Log.i("phoneError", e.getMessage());
		}
	}


}
