/*
 * Sets up what is needed to pull open and closed tickets from the server: preferences, a web
 * service handler, general utilities and the database handler. It registers itself as the
 * handler's listener so that results come back to onRequestCompleted and onRequestFailure with the
 * request code given when sending. callOpenAndCloseTicketApi sends both requests, and finalize
 * cancels pending work when the object is collected.
 */
package in.alnovo.volvocustomer.controller;

import android.content.Context;

import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.HashMap;

public class TicketListUpdater implements WebServiceListener{

    private Context context;
    private SharedPrefUtilities sharedPrefUtilities;
    private WebServiceHandler webServiceHandler;
    private GeneralUtilities generalUtilities;
    private DatabaseHandler databaseHandler;

    public TicketListUpdater(Context context){
        this.context=context;
        sharedPrefUtilities = new SharedPrefUtilities(context);
        webServiceHandler= new WebServiceHandler(context);
        generalUtilities = new GeneralUtilities(context);
        databaseHandler = new DatabaseHandler(context);
        // Without this assignment the handler would have no object to deliver responses to.
        webServiceHandler.webServiceListener=this;
    }

    /**
     * Both the open and close ticket requests share one parameter map, starting from the last sync
     * date; responses are told apart by OPEN_TICKETS and CLOSED_TICKETS.
     */
    private void callOpenAndCloseTicketApi(){
        // The window runs from the stored lastSyncOfTickets date to the current time, with offset
        // 0 and limit 100, so each call asks for the first page of up to 100 tickets.
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", "YOUR_API_TOKEN");
        params.put("KamUserId", sharedPrefUtilities.getString("userId"));
        params.put("UtcMinute", "330");
        params.put("Limit", "100");
        params.put("FromDate", sharedPrefUtilities.getDate("lastSyncOfTickets"));
        params.put("ToDate", generalUtilities.getCurrentTime());
        params.put("OffSet", "0");
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint()
                + "Api/Ticket?kam=1&TicketType=open", WebService.OPEN_TICKETS, params, false);
        webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint()
                + "Api/Ticket?kam=1&TicketType=close", WebService.CLOSED_TICKETS, params, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        this.webServiceHandler.cancelRequest();
    }

    /**
     * Replaces the literal text "null" with "Not Available". A real null argument throws
     * NullPointerException.
     */
    private String filterIfNull(String data) {
        if (data.equals("null"))
            data = "Not Available";

        return data;
    }

    @Override
    public void onRequestCompleted(final String response, final int requestCode) {

    }

    @Override
    public void onRequestFailure(IOException exception, int requestCode) {

    }
}
