package cn.com.nordedor.autoexpert.widget.radarview;

import java.util.List;

/**
 * One polygon of a RadarView: a value per vertex, in vertex order. A colour of 0 means unset,
 * and RadarView then picks one.
 */
public class RadarData {

    private List<Float> mValues;
    private int mColor;

    public RadarData(List<Float> values) {
        mValues = values;
    }

    public List<Float> getValues() {
        return mValues;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
