package in.alnovo.volvocustomer.model;

/**
 * One row of the profile screen: an icon, a title and the stored value.
 */
public class ProfileInfo {

    private int icon;

    private String title;

    private String value;

    public ProfileInfo(int icon, String title, String value) {
        this.icon = icon;
        this.title = title;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
