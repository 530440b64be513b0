/*
 * Serializable province row for the valuation city picker, holding its id, name, letter,
 * is_capital flag and cities. The cities are typed as the nested CityBean of
 * SecondHandCarCityBean, which is itself Serializable, so the row can carry them when it is passed
 * on whole.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 二手车估价城市列表行（省份）；有下级城市时整行传给城市选择页
 */
public class SecondCityBean implements Serializable {

    /**
     * Fixes the serialized form of this row; with a different value, Java serialization rejects
     * instances written under the old one with InvalidClassException.
     */
    private static final long serialVersionUID = 5526183907716341249L;

    private String id;
    private String name;
    private String letter;
    private int is_capital; // 1：直接可选，0：需再选下级城市
    private List<SecondHandCarCityBean.CityBean> cities;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getIs_capital() {
        return is_capital;
    }

    public void setIs_capital(int is_capital) {
        this.is_capital = is_capital;
    }

    public List<SecondHandCarCityBean.CityBean> getCities() {
        return cities;
    }

    public void setCities(List<SecondHandCarCityBean.CityBean> cities) {
        this.cities = cities;
    }
}
