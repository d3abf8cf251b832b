/*
 * Describes one login option as a primary and secondary key pair, plus either resource ids or a
 * text name and icon URL. Two sources are equal only when they have the same class and both keys
 * match, so instances compare by value. getName resolves the display text from the plugin
 * resources when a name resource is set. Subclasses override getType to give the key that
 * OAuthSources.fromKey maps back.
 */
package im.yixin.gamesdk.authorization.source;

import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 描述登陆的方式
 */
public class OAuthSource {
    private final String primary;
    private final String secondary;
    private int nameRes;
    private int iconRes;

    private String nameText;
    private String iconUrl;

    private final boolean visible;

    OAuthSource(String primary) {
        this(primary, "");
    }

    OAuthSource(String primary, String secondary) {
        this(primary, secondary, 0, 0, true);
    }

    /**
     * Unlike the two-string form, this resource-id form sets visible to false.
     */
    OAuthSource(String primary, String secondary, int nameRes, int iconRes) {
        this(primary, secondary, nameRes, iconRes, false);
    }

    OAuthSource(String primary, String secondary, int nameRes, int iconRes, boolean visible) {
        this.primary = primary;
        this.secondary = secondary;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.visible = visible;
    }

    OAuthSource(String primary, String secondary, String nameText, String iconUrl) {
        this.primary = primary;
        this.secondary = secondary;
        this.nameText = nameText;
        this.iconUrl = iconUrl;
        this.visible = true;
    }

    public String getType() {
        return "";
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getName() {
        // A zero nameRes means no name resource was given, so nameText is returned instead; it
        // stays null unless the text constructor set it.
        return nameRes == 0 ? nameText : PluginHost.getPluginResources().getString(nameRes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OAuthSource oAuthSource = (OAuthSource) o;
        return primary.equals(oAuthSource.primary) && secondary.equals(oAuthSource.secondary);
    }

    public int getOrder() {
        // Returns iconRes, which is 0 for sources built by the string-only constructors.
        return iconRes;
    }

    public String getExtra() {
        return iconUrl;
    }

    @Override
    public int hashCode() {
        // Uses the same two keys as equals. For primary "yixin" and an empty secondary the result
        // is "yixin".hashCode() * 31, since the empty string hashes to 0.
        return primary.hashCode() * 31 + secondary.hashCode();
    }

    @Override
    public String toString() {
        return "OAuthSource{" +
                "primary='" + primary + '\'' +
                ", secondary='" + secondary + '\'' +
                "} " + super.toString();
    }
}
