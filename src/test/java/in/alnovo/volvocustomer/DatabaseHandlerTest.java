/*
 * Exercises DatabaseHandler's ticket cache with the test application context. Batches and single
 * tickets are written twice with the same keys, and the row counts and lookups show whether the
 * second write updated rows or added them. The ticket helper builds a Ticket whose alias is
 * derived from its kam id.
 */
package in.alnovo.volvocustomer;

import org.junit.Test;

import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The ticket cache rules: insert or update on a clash, and the lookups by id, kam id and flag. */
public class DatabaseHandlerTest extends AppTestBase {

    @Test
    public void insertTicketsUpdatesOnClashAndCountsByDeletedFlag() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Three tickets are written, then the same three again with new status aliases. The table
        // still holds 3 rows, 1 with isDeleted "false" and 2 with "true", so the second batch
        // updated rather than added.
        db.insertTickets(new ArrayList<>(Arrays.asList(ticket("7001", "9001", "false", "Closed"),
                ticket("null", "9004", "true", "Declined"), ticket("7005", "9005", "true", "Declined"))));
        db.insertTickets(new ArrayList<>(Arrays.asList(ticket("7001", "9001", "false", "Reopened"),
                ticket("null", "9004", "true", "Withdrawn"), ticket("7005", "9005", "true", "Withdrawn"))));

        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS));
        assertEquals(1, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS, "false"));
        assertEquals(2, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS, "true"));
        assertEquals("Reopened", db.getTickets("false").get(0).getTicketStatusAlias());
        assertEquals("Withdrawn", db.getTicket("9004", "cancelled").getTicketStatusAlias());
        // A cancelled ticket with a real id is updated too: it is kept under its kam id.
        assertEquals("Withdrawn", db.getTicket("9005", "cancelled").getTicketStatusAlias());
        assertEquals("9005", db.getTicket("9005", "cancelled").getTicketId());
    }

    @Test
    public void insertTicketUpdatesByTicketIdOrByKamIdAndGetTicketLooksUpByKey() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Each of four ids is written twice, and 4 rows afterwards shows each second insert
        // replaced the first. The ids "", "null" and "N/A" are then looked up by kam id under
        // "cancelled", and "7001" by ticket id under "close".
        for (String id : new String[]{"7001", "", "null", "N/A"}) {
            Ticket first = ticket(id, "K" + id, "false", "Closed");
            first.setDescription("first");
            db.insertTicket(first);
            Ticket second = ticket(id, "K" + id, "false", "Closed");
            second.setDescription("second " + id);
            db.insertTicket(second);
        }
        assertEquals(4, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS));
        for (String id : new String[]{"", "null", "N/A"})
            assertEquals("second " + id, db.getTicket("K" + id, "cancelled").getDescription());

        assertEquals("second 7001", db.getTicket("7001", "close").getDescription());
        assertEquals("7001", db.getTicket("K7001", "cancelled").getTicketId());
        // A kam id looked up under "close" gives a Ticket with a null ticket id, not a null
        // Ticket, so a miss shows in getTicketId.
        assertNull(db.getTicket("K7001", "close").getTicketId());
    }

    private static Ticket ticket(String id, String kamId, String isDeleted, String statusAlias) {
        Ticket ticket = new Ticket();
        ticket.setTicketId(id);
        ticket.setKamId(kamId);
        ticket.setIsDeleted(isDeleted);
        // The alias is "TKT" plus the kam id; for example, kam id 9001 gives TKT9001.
        ticket.setTicketIdAlias("TKT" + kamId);
        ticket.setTicketStatusAlias(statusAlias);
        return ticket;
    }
}
