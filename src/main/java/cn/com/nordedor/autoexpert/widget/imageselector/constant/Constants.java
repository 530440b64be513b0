/*
 * Extra keys for passing image selection options, plus a result code.
 */
package cn.com.nordedor.autoexpert.widget.imageselector.constant;

/**
 * 类名称：Constants<br>
 * 类描述：常用常量<br>
 *
 */
public interface Constants {
    String POSITION = "position";

    String IS_SINGLE = "is_single";// 单选

    String IS_CONFIRM = "is_confirm";// 是否确定

    String MAX_SELECT_COUNT = "max_select_count";// 最多选择多少图片

    int RESULT_CODE = 18;// 返回的Code值
}
