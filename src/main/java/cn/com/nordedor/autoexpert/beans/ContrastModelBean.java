/*
 * Gson model for the comparison screen data. It holds the models already being compared
 * (pk_models), a titled group of similar models and a list of recommendations. All of them use
 * ContrastItemBean, the same row type the comparison list is built from.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class ContrastModelBean extends BaseJsonBean {

    private ContrastModelDataBean data;

    public ContrastModelDataBean getData() {
        return data;
    }

    public void setData(ContrastModelDataBean data) {
        this.data = data;
    }

    public class ContrastModelDataBean {
        /**
         * A titled group, read from the similar_models key, made of a title and its models.
         */
        private ContrastSeriesBean similar_models;
        private List<ContrastItemBean> recommends;

        /**
         * Read from the pk_models key; the setters let callers replace any of the lists after
         * parsing.
         */
        private List<ContrastItemBean> pk_models;

        public List<ContrastItemBean> getPk_models() {
            return pk_models;
        }

        public void setPk_models(List<ContrastItemBean> pk_models) {
            this.pk_models = pk_models;
        }

        public ContrastSeriesBean getSimilar_models() {
            return similar_models;
        }

        public void setSimilar_models(ContrastSeriesBean similar_models) {
            this.similar_models = similar_models;
        }

        public List<ContrastItemBean> getRecommends() {
            return recommends;
        }

        public void setRecommends(List<ContrastItemBean> recommends) {
            this.recommends = recommends;
        }

    }

    public class ContrastSeriesBean {
        private String title;
        private List<ContrastItemBean> models;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ContrastItemBean> getModels() {
            return models;
        }

        public void setModels(List<ContrastItemBean> models) {
            this.models = models;
        }
    }
}
