/*
 * Models a series' reputation scores: data holds the level name, an overall score and rank, and a
 * list of per-aspect scores. Each PropertyBean pairs an aspect name with a float score and an int
 * rank, while OverallRankBean has only the score and rank. All three nested classes are inner
 * classes owned by a PublicPraiseBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 车系口碑评分及排行返回
 */
public class PublicPraiseBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {

        private String level_name; // 级别，如“紧凑型车”
        private OverallRankBean overall_rank;
        private List<PropertyBean> property; // 空间、性能、外观、内饰、舒适、油耗

        public String getLevel_name() {
            return level_name;
        }

        public OverallRankBean getOverall_rank() {
            return overall_rank;
        }

        public List<PropertyBean> getProperty() {
            return property;
        }
    }

    public class OverallRankBean {

        private float score;
        private int rank;

        public float getScore() {
            return score;
        }

        public int getRank() {
            return rank;
        }
    }

    public class PropertyBean {

        private String name;
        private float score;
        private int rank;

        public String getName() {
            return name;
        }

        public float getScore() {
            return score;
        }

        public int getRank() {
            return rank;
        }
    }
}
