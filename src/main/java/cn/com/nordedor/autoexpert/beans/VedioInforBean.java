package cn.com.nordedor.autoexpert.beans;

/**
 * 与 VideoInforBean 相同的视频信息返回（HomeWebViewVedio 使用此名称）
 */
public class VedioInforBean extends VideoInforBean {
}
