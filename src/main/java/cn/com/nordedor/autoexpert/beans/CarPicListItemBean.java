/*
 * Describes one picture-list row by a category position and two arrays.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 图片列表的一行：所属分类下标、图片路径及其在分类中的下标
 */
public class CarPicListItemBean {

    private int category_index;
    /**
     * The setters keep the caller's array objects, so later writes to those arrays show through
     * here; nothing in this class checks that paths and indexs have matching lengths.
     */
    private String[] paths;
    private int[] indexs;

    public int getCategory_index() {
        return category_index;
    }

    public void setCategory_index(int category_index) {
        this.category_index = category_index;
    }

    public String[] getPaths() {
        return paths;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public int[] getIndexs() {
        return indexs;
    }

    public void setIndexs(int[] indexs) {
        this.indexs = indexs;
    }
}
