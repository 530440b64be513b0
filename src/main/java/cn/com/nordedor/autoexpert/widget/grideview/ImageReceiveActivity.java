/*
 * Lets a subclass ask for photos from the camera or from a multi-select gallery, with optional
 * cropping, and receive the resulting file paths through returnImageList. getPhoto builds a
 * time-named JPEG path under the external storage DCIM/Camera folder and shows
 * SelectPicturesDialog, which starts the camera or the picker for a result on this activity.
 * onActivityResult then chooses a branch by request code. When cropping was requested, the picked
 * or captured image first goes to the system crop action, which writes into filePath, and only the
 * crop result returns that path. filePath and the crop settings are fields because they must
 * survive until the later result arrives.
 */
package cn.com.nordedor.autoexpert.widget.grideview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片获取类，继承SubPageFragmentActivity，在这里获取图片
 */
public abstract class ImageReceiveActivity extends SubPageFragmentActivity {

	/**
	 * JPEG path that the camera writes to and the crop writes over; it is set on each getPhoto
	 * call and read back in onActivityResult.
	 */
	private String filePath;
	private int aspectX;
	private int aspectY;
	private int outputX;
	/**
	 * Request code for the crop activity; it must differ from the dialog's two codes so
	 * onActivityResult can tell the three results apart.
	 */
	private final int SHEAR_DATA = 6320;
	/** 判断是否进行剪切 */
	private Boolean whetherShear = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // Cancelled or failed results fall through, so returnImageList is not called at all.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectPicturesDialog.PHOTO_PICKED_WITH_DATA:
                    // 调用相册设置图像
                    if (whetherShear) {
                        // Only the first selected path is cropped, which fits because the cropping
                        // variant of getPhoto asks for one image.
                        cutPicture(data.getStringArrayListExtra("select_result").get(0));
                    } else {
                        List<String> strings = data.getStringArrayListExtra("select_result");
                        returnImageList(strings);
                    }
                    break;
                case SelectPicturesDialog.CAMERA_WITH_DATA:
                    if (whetherShear) {
                        // The camera result carries no path, so the stored filePath is used; the
                        // camera intent was told to write there.
                        cutPicture(filePath);
                    } else {
                        List<String> strings = new ArrayList<>();
                        strings.add(filePath);
                        returnImageList(strings);
                    }
                    break;
                // The crop output was written to filePath, so that path is returned rather than
                // the source image.
                case SHEAR_DATA:
                    List<String> strings = new ArrayList<>();
                    strings.add(filePath);
                    returnImageList(strings);
                    break;
            }

        }
	}

	public abstract void returnImageList(List<String> imageList);

    /**
     *
     * @param number 最大数量
     */
	public void getPhoto(int number) {
		whetherShear = false;

		// 判断文件是否存在，并创建文件命令
		if (!FileUtil.isFileExist(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera/", FileUtil.getTimeFileName()
				+ ".jpg")) {
			try {
				FileUtil.createFile(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), "/DCIM/Camera/");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The dialog passes this path to the camera intent as its output target.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DCIM/Camera/" + FileUtil.getTimeFileName() + ".jpg";

		SelectPicturesDialog selectDialog = new SelectPicturesDialog(this,
				number, filePath);
		selectDialog.show();
	}

	public void getVideo() {
	}

	public void returnVideo(String videoPath) {

	}

	/**
	 * 裁剪图片
	 * 
	 * @param x
	 *            X轴比列
	 * @param y
	 *            Y轴比列
	 * @param imageX
	 *            裁剪后X轴大小
	 */
	public void getPhoto(int x, int y, int imageX) {
		// These three values feed the crop extras; aspectX must not be zero, since outputY is
		// divided by it.
		aspectX = x;
		aspectY = y;
		outputX = imageX;
		getPhoto(1);
		// This must come after getPhoto(1), because that call resets whetherShear to false;
		// swapping the order would turn cropping off.
		whetherShear = true;// 确定需要裁剪
	}

	// 创建照片目录
	private String createPhotoPath() {

		String DirectoryPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera/";
		File path = new File(DirectoryPath);
		if (!path.exists())
			path.mkdirs();
		return DirectoryPath;
	}
	
	private void cutPicture(String fileName) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			createPhotoPath();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Util.getUriForFile(this, new File(fileName)),
					"image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);

			// outputX outputY 是裁剪图片宽
			intent.putExtra("outputX", outputX);
			// outputY keeps the aspect ratio with integer division: outputX 600 with aspect 4:3
			// gives 600 * 3 / 4 = 450.
			int i = (outputX * aspectY) / aspectX;
			intent.putExtra("outputY", i);
			// Writing the crop result to filePath is what lets the SHEAR_DATA branch return that
			// same path.
			intent.putExtra("output",
					Uri.fromFile(new File(filePath)));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", "JPEG");
			startActivityForResult(intent, SHEAR_DATA);
		} else {
			Toast.makeText(this, "抱歉，您的手机没有SD卡~~~",
					Toast.LENGTH_LONG).show();
		}
	}

}
