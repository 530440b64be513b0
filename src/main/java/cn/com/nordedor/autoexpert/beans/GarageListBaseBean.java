/*
 * Maps the garage response: data is a list of saved cars, each with an id and its series and model
 * names as strings, read through getters only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 我的车库
 */
public class GarageListBaseBean extends BaseJsonBean {
    private List<GarageCar> data;

    public List<GarageCar> getData() {
        return data;
    }

    public class GarageCar {
        private String id;
        private String series_name;
        private String model_name;

        public String getId() {
            return id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getModel_name() {
            return model_name;
        }
    }
}
