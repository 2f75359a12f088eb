package in.alnovo.volvocustomer.model;

/**
 * One row of the Ticket Activity tab: an icon, a title and the ticket's value for it.
 */
public class TicketActivity {

    private int icon;

    private String title;

    private String subtitle;

    /**
     * Fields are set only here and have no setters, so a row never changes after it is built.
     */
    public TicketActivity(int icon, String title, String subtitle) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
