/*
 * Vote total plus the list of other cars from an all-advice response; both can be set after
 * parsing.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class NewDiscussDetailAllAdviseBean {
    private int total_vote_cnt;

    /**
     * Reuses the inner class NewDiscussDetailBean.DetailVoteCar, so creating one in code needs an
     * enclosing NewDiscussDetailBean.
     */
    private List<NewDiscussDetailBean.DetailVoteCar> other_car;

    public int getTotal_vote_cnt() {
        return total_vote_cnt;
    }

    public void setTotal_vote_cnt(int total_vote_cnt) {
        this.total_vote_cnt = total_vote_cnt;
    }

    public List<NewDiscussDetailBean.DetailVoteCar> getOther_car() {
        return other_car;
    }

    public void setOther_car(List<NewDiscussDetailBean.DetailVoteCar> other_car) {
        this.other_car = other_car;
    }
}
