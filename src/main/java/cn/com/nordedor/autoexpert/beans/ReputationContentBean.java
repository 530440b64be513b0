/*
 * One row of reputation detail: type 0 is a score line built from name, score and desc, and type 1
 * is a picture built from smallpic and bigpic. Only type and the two picture URLs have setters, so
 * a picture row can be built in code by setting those three fields.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 口碑详情内容行：type 0 为评分文字，1 为图片
 */
public class ReputationContentBean {

    private int type;
    private String name;
    private float score;
    private String desc;
    private String smallpic;
    private String bigpic;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public String getDesc() {
        return desc;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }
}
