package im.yixin.gamesdk.floater.model;

/**
 * 浮窗模块 (read by Gson: the field names are the JSON keys). Modules without a reactTypeUrl are
 * not shown.
 */
public class ModuleInfo {

    private int seq;
    private String code;
    private String name;
    private String icon;
    private String selectedIcon;
    private String url;
    private String reactTypeUrl;
    private int count;

    public int getSeq() {
        return seq;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getReactTypeUrl() {
        return reactTypeUrl;
    }

    /**
     * The module's badge number (e.g. new gifts).
     */
    public int getCount() {
        return count;
    }
}
