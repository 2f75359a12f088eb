/*
 * Ticket status labels as exact strings. Several contain spaces, so a match must use the full
 * text, including spaces and capitals.
 */
package in.alnovo.volvocustomer.model;

public final class Status {
   public static final String NEW = "New";
   public static final String IN_PROGRESS = "In Progress";
   public static final String PRE_CLOSURE = "Pre Closure";
   public static final String ASSIGNED = "Assigned";
   public static final String CLOSED = "Closed";
   public static final String OPPORTUNITY_LOST = "Opportunity Lost";
   public static final String DECLINED = "Declined";
}
