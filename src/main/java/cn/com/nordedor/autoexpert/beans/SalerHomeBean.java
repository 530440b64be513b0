/*
 * Adds to BaseJsonBean a data object holding one SaleUserBean user and a List of BrandsBean.
 * Getters hand back the stored references without copying, and each field stays null until its
 * setter runs or it is otherwise assigned.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class SalerHomeBean extends BaseJsonBean {

    private SalerBean data;

    public SalerBean getData() {
        return data;
    }

    public void setData(SalerBean data) {
        this.data = data;
    }

    public class SalerBean {

        private SaleUserBean user;
        private List<BrandsBean> brands;

        public SaleUserBean getUser() {
            return user;
        }

        public void setUser(SaleUserBean user) {
            this.user = user;
        }

        public List<BrandsBean> getBrands() {
            return brands;
        }

        public void setBrands(List<BrandsBean> brands) {
            this.brands = brands;
        }
    }
}
