package cn.com.nordedor.autoexpert.widget.grideview;

/**
 * 当  删除图片时    用户文件置空
 * 
 */
public interface RefurbishmentFile {
	/**
	 * 删除文件
	 * @param position 指定文件
	 */
	public void removeFile(int position);
}
