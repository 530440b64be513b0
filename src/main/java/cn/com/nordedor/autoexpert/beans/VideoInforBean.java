/*
 * Parsed video info of an article: data gives the cover picture and a list of VideoBean entries,
 * one per quality, each with its quality name, a type string and the video address held in copies.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 资讯视频信息返回：封面及各清晰度的视频地址
 */
public class VideoInforBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {

        private String pic; // 封面
        private List<VideoBean> video;

        public String getPic() {
            return pic;
        }

        public List<VideoBean> getVideo() {
            return video;
        }
    }

    public class VideoBean {

        private String desc; // 清晰度名称
        private String type;
        private String copies; // 视频地址

        public String getDesc() {
            return desc;
        }

        public String getType() {
            return type;
        }

        public String getCopies() {
            return copies;
        }
    }
}
