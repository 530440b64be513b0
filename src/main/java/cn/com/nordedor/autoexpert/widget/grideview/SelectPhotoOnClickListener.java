/*
 * Click handler that opens image selection on an ImageReceiveActivity with a maximum count. The
 * count comes either from the constructor or, when left at -1, from the clicked view's tag.
 */
package cn.com.nordedor.autoexpert.widget.grideview;

import android.view.View;

/**
 * 通过 点击图片进行获取图片
 * 
 *
 */
public class SelectPhotoOnClickListener implements View.OnClickListener {
	private ImageReceiveActivity imageReceiveActivity;
    private int number = -1;

    /**
     * 通过tag获取最大数量选择
     * @param imageReceiveActivity
     */
	public SelectPhotoOnClickListener(ImageReceiveActivity imageReceiveActivity) {
		super();
		this.imageReceiveActivity = imageReceiveActivity;
    }

    /**
     * 构造函数
     * @param imageReceiveActivity
     * @param number 选择的最大数量
     */
    public SelectPhotoOnClickListener(ImageReceiveActivity imageReceiveActivity, int number) {
        super();
        this.imageReceiveActivity = imageReceiveActivity;
        this.number = number;
    }

	public void onClick(View v) {
        if (-1 != number) {
            imageReceiveActivity.getPhoto(number);
        } else {
            // The tag must hold an integer string here, or parseInt throws.
            imageReceiveActivity.getPhoto(Integer.parseInt(v.getTag().toString()));
        }
	}

}
