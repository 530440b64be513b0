/*
 * Vote-car part of a discussion detail. It carries the same six keys as the matching fields of
 * NewDiscussDetailBean, so a fresh response can refresh those fields through their setters.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

public class NewDiscussDetailVoteCarBean implements Serializable {


    private static final long serialVersionUID = -6455533788631353545L;
    /**
     * Primitive flags and counts read as false and 0 when their keys are absent.
     */
    private boolean add_car_button;

    private boolean link_more_car;

    private int in_user_cnt;

    private int total_vote_cnt;

    /**
     * The lists hold instances of the inner class NewDiscussDetailBean.DetailVoteCar, so Java
     * serialization of this bean also writes each car's hidden reference to its enclosing
     * NewDiscussDetailBean. Either list is null when its key is missing.
     */
    private List<NewDiscussDetailBean.DetailVoteCar> own_cars;

    private List<NewDiscussDetailBean.DetailVoteCar> other_cars;

    public boolean isAdd_car_button() {
        return add_car_button;
    }

    public void setAdd_car_button(boolean add_car_button) {
        this.add_car_button = add_car_button;
    }

    public boolean isLink_more_car() {
        return link_more_car;
    }

    public void setLink_more_car(boolean link_more_car) {
        this.link_more_car = link_more_car;
    }

    public int getIn_user_cnt() {
        return in_user_cnt;
    }

    public void setIn_user_cnt(int in_user_cnt) {
        this.in_user_cnt = in_user_cnt;
    }

    public int getTotal_vote_cnt() {
        return total_vote_cnt;
    }

    public void setTotal_vote_cnt(int total_vote_cnt) {
        this.total_vote_cnt = total_vote_cnt;
    }

    public List<NewDiscussDetailBean.DetailVoteCar> getOwn_cars() {
        return own_cars;
    }

    public void setOwn_cars(List<NewDiscussDetailBean.DetailVoteCar> own_cars) {
        this.own_cars = own_cars;
    }

    public List<NewDiscussDetailBean.DetailVoteCar> getOther_cars() {
        return other_cars;
    }

    public void setOther_cars(List<NewDiscussDetailBean.DetailVoteCar> other_cars) {
        this.other_cars = other_cars;
    }
}
