/*
 * Holds one reputation-detail result: a count, a list of ReputationListBean entries, the current
 * ModelBean, three filter groups (years, models, review types) and two rule strings. The years,
 * models and types groups each pair a select_list with a selected value. The class and its four
 * nested beans only store and return references; no getter copies or checks, so callers share the
 * same lists and objects. The nested classes are inner, not static, so each instance is tied to an
 * enclosing ReputationDetailBean, and Java serialization of one also writes that enclosing object.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ReputationDetailBean implements Serializable {
    /**
     * Fixed stream id: while it stays the same, ObjectInputStream accepts older streams; changing
     * it makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5916460589439599104L;

    /**
     * Nothing ties cnt to list.size(); each is set on its own, so they can disagree.
     */
    private int cnt;//返回信息条数
    /**
     * Null until setList runs; getList hands back the same instance, so changes a caller makes to
     * it show up here.
     */
    private ArrayList<ReputationListBean> list;
    private ModelBean model;
    private Years years;
    private Models models;//车型
    private Types types;//口碑分类
    /**
     * Both rule fields are plain text stored as given, with no parsing or validation.
     */
    private String market_price_rule;
    private String score_rule;

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public ArrayList<ReputationListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ReputationListBean> list) {
        this.list = list;
    }

    public ModelBean getModel() {
        return model;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public Years getYears() {
        return years;
    }

    public void setYears(Years years) {
        this.years = years;
    }

    public Models getModels() {
        return models;
    }

    public void setModels(Models models) {
        this.models = models;
    }

    public Types getTypes() {
        return types;
    }

    public void setTypes(Types types) {
        this.types = types;
    }

    public String getMarket_price_rule() {
        return market_price_rule;
    }

    public void setMarket_price_rule(String market_price_rule) {
        this.market_price_rule = market_price_rule;
    }

    public String getScore_rule() {
        return score_rule;
    }

    public void setScore_rule(String score_rule) {
        this.score_rule = score_rule;
    }

    /**
     * Every value here, including price, market_price and score, is a String, so arithmetic or
     * sorting needs parsing first and must handle null or non-numeric text. No serialVersionUID is
     * declared, so Java serialization derives one from the class shape, and any field change
     * alters it.
     */
    public class ModelBean implements Serializable {
        private String id;
        private String name;
        private String price;
        private String market_price;
        private String score;
        private String advantage;//优势
        private String shortcoming;//劣势
        private String year;
        /**
         * Reads false when never assigned; isIs_follow is the getter name for a boolean field
         * called is_follow.
         */
        private boolean is_follow;//是否关注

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public void setMarket_price(String market_price) {
            this.market_price = market_price;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getAdvantage() {
            return advantage;
        }

        public void setAdvantage(String advantage) {
            this.advantage = advantage;
        }

        public String getShortcoming() {
            return shortcoming;
        }

        public void setShortcoming(String shortcoming) {
            this.shortcoming = shortcoming;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public boolean isIs_follow() {
            return is_follow;
        }

        public void setIs_follow(boolean is_follow) {
            this.is_follow = is_follow;
        }
    }

    /**
     * selected is a separate String, not an index into select_list, so nothing guarantees it
     * appears in the list; callers must match it themselves.
     */
    public class Years implements Serializable {
        private ArrayList<String> select_list;
        private String selected;

        public ArrayList<String> getSelect_list() {
            return select_list;
        }

        public void setSelect_list(ArrayList<String> select_list) {
            this.select_list = select_list;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }
    }

    /**
     * Same select_list and selected pairing as Years, but the entries are full ModelBean objects
     * while selected stays a String, so finding the chosen model is left to the caller.
     */
    public class Models implements Serializable {
        private ArrayList<ModelBean> select_list;
        private String selected;

        public ArrayList<ModelBean> getSelect_list() {
            return select_list;
        }

        public void setSelect_list(ArrayList<ModelBean> select_list) {
            this.select_list = select_list;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }
    }

    /**
     * Pairs TypeBean entries with a selected String in the same way as Years and Models.
     */
    public class Types implements Serializable {
        private ArrayList<TypeBean> select_list;
        private String selected;

        public ArrayList<TypeBean> getSelect_list() {
            return select_list;
        }

        public void setSelect_list(ArrayList<TypeBean> select_list) {
            this.select_list = select_list;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }
    }

    /**
     * A type key and a name, both Strings stored as given.
     */
    public class TypeBean implements Serializable {
        private String type;
        private String name;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
