/*
 * A bottom-anchored picker that gets an avatar image from the camera or from a content picker,
 * sends it through a 200x200 crop, and returns the crop's output Uri to its caller. The request
 * codes CAMERA_PHOTO, SDC_PHOTO and CROP route onActivityResult, and both image sources feed
 * startPhotoCrop. Only a successful crop that has non-null data sets RESULT_OK. resUri is where
 * the crop writes and what gets returned; outUri holds the camera's output target between the
 * capture call and its result.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;

import java.io.File;

/** 弹出相机或是相册选择框 */
public class ModifyAvatarPopActivity extends Activity implements View.OnClickListener {
	private TextView takePhotoBtn = null;
	private TextView lookPhotoBtn = null;
	private Button dialog_select_pictures_back_button;
	private final int CAMERA_PHOTO = 2;
	private final int SDC_PHOTO = 3; // 从sd卡获取图像
	private final int CROP = 4;
	private Uri outUri = null;
	private Uri resUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_avatar_popwindow);
		// Full width, wrapped height and bottom gravity make the activity sit at the bottom of the
		// screen like a sheet.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		takePhotoBtn = (TextView) findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (TextView) findViewById(R.id.lookPhotoBtn);
		dialog_select_pictures_back_button=(Button)findViewById(R.id.dialog_select_pictures_back_button);
		takePhotoBtn.setOnClickListener(ModifyAvatarPopActivity.this);
		lookPhotoBtn.setOnClickListener(ModifyAvatarPopActivity.this);
		dialog_select_pictures_back_button.setOnClickListener(ModifyAvatarPopActivity.this);
		// resUri is only set when external storage is mounted; otherwise it stays null for every
		// later crop.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(((SosocarApplication) getApplication()).getAppDefaultCacheImagePath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filename = ((SosocarApplication) getApplication()).getAppDefaultCacheImagePath() + "buycar_person_avatar_temp.jpg";
			File file = new File(filename);
			resUri = Uri.fromFile(file);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_select_pictures_back_button:
			finish();
			break;
		case R.id.takePhotoBtn:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				initTakePhoto();
			}else{
				Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lookPhotoBtn:
			// Both permission checks must return true before the picker opens. The grant callbacks
			// in mPermissionGrant are empty and do not reopen the picker, so after a false check
			// the user has to tap again.
			if (PermissionUtils.checkAndrequestPermission(ModifyAvatarPopActivity.this,
							7, mPermissionGrant) &&
					PermissionUtils.checkAndrequestPermission(ModifyAvatarPopActivity.this,
							8, mPermissionGrant)) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, SDC_PHOTO);
			}
			break;
		default:
			break;
		}
	}

	public void initTakePhoto() {
		// All three checks must return true. && short-circuits, so once one check fails the later
		// ones are not called.
		if (PermissionUtils.checkAndrequestPermission(ModifyAvatarPopActivity.this,
						4, mPermissionGrant) &&
				PermissionUtils.checkAndrequestPermission(ModifyAvatarPopActivity.this,
						7, mPermissionGrant) &&
				PermissionUtils.checkAndrequestPermission(ModifyAvatarPopActivity.this,
						8, mPermissionGrant)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File fileDir = ((SosocarApplication) getApplication())
					.getImgCacheDir();// 检查是否存在，没有就建立
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			String path = ((SosocarApplication) getApplication())
					.getAppDefaultCacheImagePath()
					+ "person_avatar.jpg";
			File file = new File(path);
			// The capture target is kept in outUri because the camera result intent is never read;
			// the CAMERA_PHOTO branch crops from outUri directly.
			outUri = Util.getUriForFile(ModifyAvatarPopActivity.this, file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			startActivityForResult(intent, CAMERA_PHOTO);
		}
	}
	
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {

		}

		@Override
		public void onUserRefUsed() {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CAMERA_PHOTO == requestCode && resultCode==RESULT_OK) { // 拍照
			startPhotoCrop(outUri, resUri);
		} else if (SDC_PHOTO == requestCode && resultCode == RESULT_OK) { // 从sd卡获取图像
			if (data != null) {
				Uri originalUri = data.getData();
				Uri uri;
				// From Android N on, the picked image is copied to avatar_temp.jpg in the cache
				// path and wrapped by Util.getUriForFile. Older versions use a plain file Uri of
				// the resolved path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					String pathTmp = ((SosocarApplication) getApplication()).getAppDefaultCacheImagePath() + "avatar_temp.jpg";
					Util.copyFile(Util.getPhotoPath(this, originalUri), pathTmp);
					uri = Util.getUriForFile(this, new File(pathTmp));
				}else{
					uri = Uri.fromFile(new File(Util.getPhotoPath(this, originalUri)));
				}
				startPhotoCrop(uri, resUri);
			}
		} else if (CROP == requestCode && resultCode==RESULT_OK) { // 裁剪图片
			// A successful crop with null data returns nothing and leaves this screen open.
			if(data!=null){
				Intent it = new Intent();
				it.setData(resUri);
				setResult(RESULT_OK, it);
				finish();
			}
		} 
	}

	/** 裁剪头像 */
	private void startPhotoCrop(Uri uri, Uri resultUri) {
		// Crop size is fixed at 200x200, and the output is written to resultUri, which is the same
		// Uri handed back in the CROP branch.
		Intent intent = Util.getCropImageIntent(uri, 200, 200, resultUri);
		startActivityForResult(intent, CROP);
	}
}
