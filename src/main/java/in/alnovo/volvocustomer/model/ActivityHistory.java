package in.alnovo.volvocustomer.model;

/**
 * One entry of a ticket's activity history: who made it, its remarks, the ticket status it set
 * and when.
 */
public class ActivityHistory {

    private int icon;

    private String assignedBy;

    private String desc;

    private String status;

    private String date;

    public ActivityHistory(int icon, String assignedBy, String desc, String status, String date) {
        this.icon = icon;
        this.assignedBy = assignedBy;
        this.desc = desc;
        this.status = status;
        this.date = date;
    }

    public int getIcon() {
        return icon;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
