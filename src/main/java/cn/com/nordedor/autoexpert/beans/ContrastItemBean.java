/*
 * Row model for a car comparison list, holding one model's display fields plus list state. The
 * _type value picks the row kind from the TYPE_ constants. _selected, _checked, _title and
 * hasDivider hold per-row state for display. Instances come either from the JSON lists in
 * ContrastModelBean and ContrastRecommendModelBean or from a CarModelsIntentBean through the
 * two-argument constructor.
 */
package cn.com.nordedor.autoexpert.beans;

public class ContrastItemBean {
    /**
     * Row kinds stored in _type: four element kinds, for primary, compared, series and recommended
     * models, and two section kinds, for series and recommend.
     */
    public static final int TYPE_ELEMENT_PRIMARY = 0;
    public static final int TYPE_ELEMENT_CONTRAST = 1;
    public static final int TYPE_ELEMENT_SERIES = 2;
    public static final int TYPE_ELEMENT_RECOMMEND = 3;
    public static final int TYPE_SECTION_SERIES = 4;
    public static final int TYPE_SECTION_RECOMMEND = 5;

    private String id;
    private String name;
    private String year;
    private String price;
    private String series_name;
    private String pic;
    private int _type;
    private boolean _selected;
    private boolean _checked;
    private String _title;

    public boolean isHasDivider() {
        return hasDivider;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    /**
     * Starts false whether the row is built by Gson through the no-argument constructor or by the
     * other constructor.
     */
    private boolean hasDivider = false;

    public ContrastItemBean() {
    }

    /**
     * Copies the model data and sets the row kind. The price is turned into text with
     * String.valueOf, so it shows whatever getPrice returns, printed as is. New rows start
     * selected and unchecked.
     */
    public ContrastItemBean(CarModelsIntentBean carModelsIntentBean, int type) {
        this.id = carModelsIntentBean.getModelsId();
        this.name = carModelsIntentBean.getModelsName();
        this.year = carModelsIntentBean.getYear();

        this.price = String.valueOf(carModelsIntentBean.getPrice());
        this.series_name = carModelsIntentBean.getSeriesName();
        this.pic = carModelsIntentBean.getLogo();

        this._type = type;

        this._selected = true;
        this._checked = false;
    }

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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public boolean is_selected() {
        return _selected;
    }

    public void set_selected(boolean _selected) {
        this._selected = _selected;
    }

    public boolean is_checked() {
        return _checked;
    }

    public void set_checked(boolean _checked) {
        this._checked = _checked;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }
}
