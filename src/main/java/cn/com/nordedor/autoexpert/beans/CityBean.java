/*
 * Serializable city or province record with a setter for every field, so it can be built from a
 * database row and returned through an Intent extra.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 城市/省份（本地数据库），选城市页以 Intent "result" 返回
 */
public class CityBean implements Serializable {

    /**
     * Fixed so serialized instances stay compatible across builds; changing it breaks reading of
     * objects serialized with the old value.
     */
    private static final long serialVersionUID = -1385262318729372934L;

    private int id;
    private String name;
    private String code;
    private String ancetry;
    /**
     * ancetry_depth and is_capital are ints and read 0 until set; ancetry itself is a string, so
     * its depth is stored as its own field rather than derived here.
     */
    private int ancetry_depth;
    private String letter;
    private int is_capital;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAncetry() {
        return ancetry;
    }

    public void setAncetry(String ancetry) {
        this.ancetry = ancetry;
    }

    public int getAncetry_depth() {
        return ancetry_depth;
    }

    public void setAncetry_depth(int ancetry_depth) {
        this.ancetry_depth = ancetry_depth;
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
}
