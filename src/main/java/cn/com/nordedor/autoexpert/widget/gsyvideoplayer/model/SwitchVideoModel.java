package cn.com.nordedor.autoexpert.widget.gsyvideoplayer.model;

/** One selectable source of a video: a display name (e.g. the definition) and its url. */
public class SwitchVideoModel {

    private final String name;
    private final String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
