/*
 * Keeps a local SQLite store of lookup lists (languages, toll-free sources, warranty, states,
 * cities, product variants, routes) and of ticket records. All of these tables are created
 * together at schema version 1. Callers fill the tables through the insert methods and read them
 * back as lists, maps, single values, Route, City or Ticket objects. Ticket rows are keyed by
 * ticketId, and kamId serves as the match key when the ticket id is blank or a placeholder. Every
 * public data method is synchronized on the handler, opens the database itself and closes it
 * before returning, so no connection stays open between calls. A bulk ticket sync also records the
 * sync time in shared preferences.
 */
package in.alnovo.volvocustomer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.City;
import in.alnovo.volvocustomer.model.Route;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single helper that owns the schema. Because each method is synchronized on the instance, two
 * threads sharing one handler cannot interleave opens and closes. Separate handler instances are
 * not covered by that lock.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * The private column names from here down appear only in the closedTickets table. They are
     * read and written through insertTicket, insertTickets, getTicket, getTickets and the
     * isDeleted count.
     */
    private static String KEY_BREAKDOWN_LONGITUDE = "breakdownLongitude";
    private static String KEY_BREAKDOWN_LATITUDE = "breakdownLatitude";
    private static String KEY_ASSIGN_TO_USER_LONGITUDE = "assignToUserLongitude";
    private static String KEY_ASSIGN_TO_USER_LATITUDE = "assignToUserLatitude";
    private static String KEY_ACTUAL_DISTANCE = "actualDistance";
    private static String KEY_BREAKDOWN_LOCATION = "breakdownLocation";
    private static String KEY_BREAKDOWN_LANDMARK = "breakdownLocationLandmark";
    private static String KEY_ROUTE_ID = "routeId";
    private static String KEY_SUGGESTION_COMMENT = "suggestionComment";
    private static String KEY_ESTIMATED_DISTANCE = "estimatedDistance";
    private static String KEY_KM_COVERED = "kmCovered";
    private static String KEY_DEALER_CONTACT_NO = "dealerContactNumber1";
    private static String KEY_DEALER_STATE = "dealerState";
    private static String KEY_DEALER_ID = "dealerId";
    private static String KEY_DEALER_NAME = "dealerName";
    private static String KEY_REMARKS = "remarks";
    private static String KEY_VEHICLE_TAGGING = "vehicleTagging";
    private static String KEY_DEALER_SERVICE_ENG_CONTACT_NO = "dealerOrServiceEngContactNumber";
    private static String KEY_KAM_ID = "kamId";
    private static String KEY_ASSIGNED_TO = "assignedTo";
    private static String KEY_CREATED_BY = "createdBy";
    private static String KEY_CREATION_TIME = "creationTime";
    private static String KEY_PRIORITY = "priority";
    private static String KEY_TICKET_ALIAS = "ticketAlias";
    private static String KEY_WM_NAME = "wmName";
    private static String KEY_TICKET_STATUS_ALIAS = "ticketStatusAlias";
    private static String KEY_TICKET_STATUS = "ticketStatus";
    private static String KEY_TOTAL_TICKET_LIFECYCLE_SLA = "totalTicketLifeCycleTimeSla";
    private static String KEY_DEFAULT_SLA_TIME = "defaultSlaTime";
    private static String KEY_INSTALLATION_DATE = "installationDate";
    private static String KEY_LAST_MODIFIED_BY = "lastModifiedBy";
    private static String KEY_LAST_MODIFIED_TIME = "lastModifiedTime";
    private static String KEY_CUSTOMER_CONTACT_NO = "customerContactNo";
    private static String KEY_CHASSIS_NO = "chassis";
    private static String KEY_MODEL_NO = "model";
    private static String KEY_REPAIR_COST = "repairCost";
    /**
     * Stores a text flag rather than a boolean. insertTickets compares it with the literal
     * "false", and getTickets and getRecordCount filter on exact text, so "False" or "0" would
     * match neither rule.
     */
    private static String KEY_IS_DELETED = "isDeleted";
    private static String KEY_DESCRIPTION = "description";
    private static String KEY_VEHICLE_REG_NO = "vehicleRegistrationNumber";
    private static String KEY_DEALER_VAN_NAME = "dealerOrVanName";
    private static String KEY_DEALER_VAN_ID = "dealerOrVanId";
    private static String KEY_EST_TIME_FOR_JOB_COMPLETION = "estTimeForJobCompletion";
    private static String KEY_VEHICLE_TYPE = "vehicleType";
    private static String KEY_LEVEL = "level";
    private static String KEY_USER_NAME = "userName";
    private static String KEY_DEFAULT_COL2 = "defaultCol2";
    private static String KEY_DEFAULT_COL3 = "defaultCol3";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
     * drops every table, so all stored tickets and lookup rows are lost on a version change.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Public table names that callers pass as tableName to the generic methods, such as getList,
     * getMap, getValue, insertValues and getRecordCount.
     */
    public static String TABLE_LANGUAGES = "languages";
    public static String TABLE_SOURCES = "tollFreeNoSources";
    public static String TABLE_WARRANTY = "warranty";
    public static String TABLE_PRODUCT_VARIANT = "productVariant";
    public static String TABLE_STATES = "states";
    public static String TABLE_CITIES = "cities";
    public static String TABLE_ROUTES = "routes";
    public static String TABLE_CLOSED_TICKETS = "closedTickets";


    /**
     * In languages, sources and warranty this is an auto-incremented integer key. In states,
     * cities and routes it is a caller-supplied text key. In closedTickets it is a plain column
     * that neither ticket insert method writes, so it stays NULL there.
     */
    public static String KEY_ID = "id";
    public static String KEY_NAME = "name";
    public static String KEY_ALIAS = "alias";
    /**
     * Primary key of closedTickets, which makes a repeated insert with the same ticketId fail with
     * a constraint error. Both ticket insert methods rely on that failure to switch to an update.
     */
    public static String KEY_TICKET_ID = "ticketId";
    public static String KEY_STATUS = "status";
    public static String KEY_CONTACT = "contact";
    public static String KEY_LOCATION = "location";
    public static String KEY_STATE_ID = "stateId";


    public static String KEY_VEHICLE_TYPE_TAGGING = "vehicleTypeTagging";
    public static String KEY_VEHICLE_TYPE_ID = "vehicleTypeId";
    public static String KEY_DRIVER_NAME = "driverName";
    public static String KEY_OWNER_NAME = "ownerName";
    public static String KEY_OWNER_CONTACT = "ownerContact";
    public static String KEY_OWNER_LOCATION = "ownerLocation";

    /**
     * These three columns hold JSON as raw text. insertTicket writes them and getTicket reads them
     * back; nothing here parses them.
     */
    public static String KEY_HISTORY_JSON = "activityHistory";
    public static String KEY_ESCALATION_JSON = "escalationLevel";
    public static String KEY_VEHICLE_JSON = "vehicle";
    public static String KEY_DEFAULT_SLA = "defaultSla";
    /**
     * Kept only so that insertTickets can build SharedPrefUtilities and GeneralUtilities after a
     * sync.
     */
    private Context context;

    public DatabaseHandler(Context context) {
        // The database file is named after the app_name string resource. Changing that string, for
        // example through a localized value, would make the helper open or create a different,
        // empty file.
        super(context, context.getResources().getString(R.string.app_name), null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet. Every column is TEXT, so numbers such
     * as distances, costs and coordinates are stored and returned as strings. The lookup tables
     * with a UNIQUE name column drop duplicate names at insert time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /*Language Table*/
        db.execSQL("CREATE TABLE " + TABLE_LANGUAGES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_NAME + " TEXT UNIQUE) ");

         /*Toll Free No Sources Table*/
        db.execSQL("CREATE TABLE " + TABLE_SOURCES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_NAME + " TEXT UNIQUE) ");

         /*Warranty Table*/
        db.execSQL("CREATE TABLE " + TABLE_WARRANTY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_NAME + " TEXT UNIQUE) ");

         /*States Table*/
        db.execSQL("CREATE TABLE " + TABLE_STATES + "(" + KEY_ID + " TEXT PRIMARY KEY , " + KEY_NAME + " TEXT ) ");

         /*Cities Table*/
        db.execSQL("CREATE TABLE " + TABLE_CITIES + "(" + KEY_ID + " TEXT PRIMARY KEY , " + KEY_NAME + " TEXT ," + KEY_STATE_ID + " TEXT ) ");

         /*Products Table*/
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT_VARIANT + "(" + KEY_VEHICLE_TYPE_ID + " TEXT PRIMARY KEY, " + KEY_VEHICLE_TYPE_TAGGING + " TEXT ) ");

         /*Routes Table*/
        db.execSQL("CREATE TABLE " + TABLE_ROUTES + "(" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT ," + KEY_DEFAULT_SLA + " TEXT ) ");

        /*Closed Ticket details Table*/
        db.execSQL("CREATE TABLE " + TABLE_CLOSED_TICKETS +
                "(" + KEY_ID + " TEXT , " +
                KEY_KAM_ID + " TEXT, " +
                KEY_TICKET_ID + " TEXT PRIMARY KEY ," +
                KEY_TICKET_ALIAS + " TEXT, " +
                KEY_TICKET_STATUS + " TEXT, " +
                KEY_TICKET_STATUS_ALIAS + " TEXT, " +
                KEY_BREAKDOWN_LATITUDE + " TEXT, " +
                KEY_BREAKDOWN_LONGITUDE + " TEXT, " +
                KEY_ASSIGN_TO_USER_LATITUDE + " TEXT, " +
                KEY_ASSIGN_TO_USER_LONGITUDE + " TEXT, " +
                KEY_TOTAL_TICKET_LIFECYCLE_SLA + " TEXT, " +
                KEY_DEFAULT_SLA_TIME + " TEXT, " +
                KEY_LAST_MODIFIED_BY + " TEXT, " +
                KEY_LAST_MODIFIED_TIME + " TEXT, " +
                KEY_CUSTOMER_CONTACT_NO + " TEXT, " +
                KEY_REPAIR_COST + " TEXT, " +
                KEY_SUGGESTION_COMMENT + " TEXT, " +
                KEY_VEHICLE_REG_NO + " TEXT, " +
                KEY_IS_DELETED + " TEXT, " +
                KEY_DESCRIPTION + " TEXT, " +
                KEY_ASSIGNED_TO + " TEXT, " +
                KEY_PRIORITY + " TEXT, " +
                KEY_CREATED_BY + " TEXT, " +
                KEY_CREATION_TIME + " TEXT, " +
                KEY_BREAKDOWN_LOCATION + " TEXT, " +
                KEY_BREAKDOWN_LANDMARK + " TEXT, " +
                KEY_ROUTE_ID + " TEXT, " +
                KEY_EST_TIME_FOR_JOB_COMPLETION + " TEXT, " +
                KEY_ESTIMATED_DISTANCE + " TEXT, " +
                KEY_ACTUAL_DISTANCE + " TEXT, " +
                KEY_KM_COVERED + " TEXT, " +
                KEY_DEALER_VAN_ID + " TEXT, " +
                KEY_DEALER_VAN_NAME + " TEXT, " +
                KEY_DEALER_NAME + " TEXT, " +
                KEY_DEALER_CONTACT_NO + " TEXT, " +
                KEY_DEALER_STATE + " TEXT, " +
                KEY_DEALER_ID + " TEXT, " +
                KEY_VEHICLE_TAGGING + " TEXT, " +
                KEY_WM_NAME + " TEXT, " +
                KEY_DEALER_SERVICE_ENG_CONTACT_NO + " TEXT, " +
                KEY_USER_NAME + " TEXT, " +
                KEY_DEFAULT_COL2 + " TEXT, " +
                KEY_DEFAULT_COL3 + " TEXT, " +
                KEY_DRIVER_NAME + " TEXT, " +
                KEY_OWNER_NAME + " TEXT, " +
                KEY_OWNER_CONTACT + " TEXT, " +
                KEY_OWNER_LOCATION + " TEXT, " +
                KEY_HISTORY_JSON + " TEXT, " +
                KEY_ESCALATION_JSON + " TEXT, " +
                KEY_VEHICLE_JSON + " TEXT ) ");
    }

    /**
     * Drops all eight tables and rebuilds them through onCreate, whatever oldVersion and
     * newVersion are. No table references another, so the order of the drops does not matter.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*Drop older tables if existed*/
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOURCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WARRANTY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_VARIANT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
        // closedTickets is dropped as well, so ticket data is not carried across an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLOSED_TICKETS);


        /*Create tables again*/
        onCreate(db);
    }

    /**
     * Empties only the ticket table; the lookup tables keep their rows.
     */
    public synchronized void clearDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row but keeps the table and its schema.
        db.delete(TABLE_CLOSED_TICKETS, null, null);
        db.close();
    }

    /**
     * Counts every row of the given table. queryNumEntries returns a long, which is narrowed to
     * int here.
     */
    public synchronized int getRecordCount(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return count;
    }

    /**
     * Counts rows whose isDeleted text equals the argument, for example
     * getRecordCount(TABLE_CLOSED_TICKETS, "false"). Among the shown tables, only closedTickets
     * has an isDeleted column.
     */
    public synchronized int getRecordCount(String tableName, String isDeleted) {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, tableName, KEY_IS_DELETED + "=?", new String[]{isDeleted});
        db.close();
        return count;
    }

    /**
     * Inserts each string as one row, filling only columnName. For the tables whose name is
     * UNIQUE, a duplicate makes insert return -1 instead of throwing, so that value is skipped and
     * the loop goes on.
     */
    public synchronized void insertValues(ArrayList<String> values, String tableName, String columnName) {
        SQLiteDatabase db = this.getReadableDatabase();
        for (String value : values) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnName, value);
            try {
                db.insert(tableName, null, contentValues);
            }//to handle IllegalStateException // no database is open.
            catch (IllegalStateException e) {
                // If the handle has been closed, for example by another method between calls, the
                // database is reopened and this one value is inserted again. A second failure is
                // not caught and propagates to the caller.
                db = this.getReadableDatabase();
                db.insert(tableName, null, contentValues);
            }
        }
        db.close();
    }

    /**
     * Writes one row per map entry, with the key in keyColumnName and the value in
     * valueColumnName. For example, states could be filled with id to name. The row order follows
     * HashMap iteration, and a key that already exists as a primary key makes insert return -1, so
     * the old row is kept.
     */
    public synchronized void insertValues(HashMap<String, String> values, String tableName, String keyColumnName, String valueColumnName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> keys = new ArrayList<>(values.keySet());
        for (String key : keys) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(keyColumnName, key);
            contentValues.put(valueColumnName, values.get(key));
            db.insert(tableName, null, contentValues);
        }
        db.close();
    }

    /**
     * Returns the second column of every row, in whatever order SQLite yields it without an ORDER
     * BY. For the tables created with id first, that column is name; for productVariant it is
     * vehicleTypeTagging. An empty table gives an empty list.
     */
    public synchronized ArrayList<String> getList(String tableName) {

        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + tableName;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Read by position, so the result depends on the column order in the CREATE TABLE
                // statements in onCreate.
                list.add(cursor.getString(1));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Builds a map from one column to another over the whole table. For example,
     * getMap(TABLE_STATES, KEY_ID, KEY_NAME) gives id to name. If two rows share a key, the later
     * row read overwrites the earlier one.
     */
    public synchronized HashMap<String, String> getMap(String tableName, String keyColumnName, String valueColumnName) {

        HashMap<String, String> map = new HashMap<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + tableName;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                map.put(cursor.getString(cursor.getColumnIndex(keyColumnName)), cursor.getString(cursor.getColumnIndex(valueColumnName)));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return map;
    }

    /**
     * Looks up one column of the first row whose search column equals the value. The two column
     * names and the table name are joined into the SQL text, so they must be real column names;
     * only the search value is bound as a parameter.
     */
    public synchronized String getValue(String tableName, String coloumnNeeded, String coloumnToSearchBy, String valueToSearchBy) {

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + tableName + " WHERE " + coloumnToSearchBy + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(valueToSearchBy)});
        // Returned unchanged when no row matches, so callers receive this text rather than null
        // for a missing record.
        String value = "Not Available";
        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex(coloumnNeeded));
        }

        cursor.close();
        db.close();

        return value;
    }


    /**
     * Plain insert per route. A route whose id already exists makes insert return -1, so the
     * stored row keeps its old name and SLA.
     */
    public synchronized void insertRoutes(ArrayList<Route> routes) {

        SQLiteDatabase db = this.getWritableDatabase();
        for (Route route : routes) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, route.getId());
            contentValues.put(KEY_NAME, route.getName());
            contentValues.put(KEY_DEFAULT_SLA, route.getSla());
            db.insert(TABLE_ROUTES, null, contentValues);
        }
        db.close();
    }

    public synchronized ArrayList<Route> getRoutes() {

        ArrayList<Route> routes = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_ROUTES;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Positions 0, 1 and 2 are id, name and defaultSla, in the order they appear in
                // the routes CREATE TABLE statement.
                routes.add(new Route(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return routes;
    }

    /**
     * Same insert-only behaviour as insertRoutes: a city id that is already stored keeps its
     * existing name and stateId.
     */
    public synchronized void insertCities(ArrayList<City> cities) {

        SQLiteDatabase db = this.getWritableDatabase();
        for (City city : cities) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, city.getId());
            contentValues.put(KEY_NAME, city.getName());
            contentValues.put(KEY_STATE_ID, city.getStateId());
            db.insert(TABLE_CITIES, null, contentValues);
        }
        db.close();
    }

    /**
     * Returns the cities whose stateId equals the argument, or an empty list when there are none.
     * The state id is bound as a parameter.
     */
    public synchronized ArrayList<City> getCities(String stateId) {

        ArrayList<City> cities = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_CITIES + " WHERE " + KEY_STATE_ID + " = ? ORDER BY " + KEY_STATE_ID;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(stateId)});
        if (cursor.moveToFirst()) {
            do {
                // Positional read that maps id, name and stateId in their creation order.
                cities.add(new City(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return cities;
    }


    /**
     * Saves one full ticket with every closedTickets column except id. It inserts when the
     * ticketId is new, and otherwise overwrites the existing row with the same values.
     */
    public synchronized void insertTicket(Ticket ticket) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TICKET_ID, ticket.getTicketId());
        contentValues.put(KEY_KAM_ID, ticket.getKamId());
        contentValues.put(KEY_TICKET_ALIAS, ticket.getTicketIdAlias());
        contentValues.put(KEY_TICKET_STATUS, ticket.getTicketStatus());
        contentValues.put(KEY_TICKET_STATUS_ALIAS, ticket.getTicketStatusAlias());
        contentValues.put(KEY_BREAKDOWN_LATITUDE, ticket.getBreakdownLatitude());
        contentValues.put(KEY_BREAKDOWN_LONGITUDE, ticket.getBreakdownLongitude());
        contentValues.put(KEY_ASSIGN_TO_USER_LATITUDE, ticket.getAssignToUserLatitude());
        contentValues.put(KEY_ASSIGN_TO_USER_LONGITUDE, ticket.getAssignToUserLongitude());
        contentValues.put(KEY_TOTAL_TICKET_LIFECYCLE_SLA, ticket.getTotalTicketLifeCycleTimeSla());
        contentValues.put(KEY_DEFAULT_SLA_TIME, ticket.getDefaultSlaTime());
        contentValues.put(KEY_LAST_MODIFIED_BY, ticket.getLastModifiedBy());
        contentValues.put(KEY_LAST_MODIFIED_TIME, ticket.getLastModifiedTime());
        contentValues.put(KEY_CUSTOMER_CONTACT_NO, ticket.getCustomerContactNo());
        contentValues.put(KEY_REPAIR_COST, ticket.getRepairCost());
        contentValues.put(KEY_SUGGESTION_COMMENT, ticket.getSuggestionComment());
        contentValues.put(KEY_VEHICLE_REG_NO, ticket.getVehicleRegistrationNumber());
        contentValues.put(KEY_IS_DELETED, ticket.getIsDeleted());
        contentValues.put(KEY_DESCRIPTION, ticket.getDescription());
        contentValues.put(KEY_ASSIGNED_TO, ticket.getAssignedTo());
        contentValues.put(KEY_PRIORITY, ticket.getPriority());
        contentValues.put(KEY_CREATED_BY, ticket.getCreatedBy());
        contentValues.put(KEY_CREATION_TIME, ticket.getCreationTime());
        contentValues.put(KEY_BREAKDOWN_LOCATION, ticket.getBreakdownLocation());
        contentValues.put(KEY_BREAKDOWN_LANDMARK, ticket.getBreakdownLocationLandmark());
        contentValues.put(KEY_ROUTE_ID, ticket.getRouteId());
        contentValues.put(KEY_EST_TIME_FOR_JOB_COMPLETION, ticket.getEstimatedTimeForJobCompletion());
        contentValues.put(KEY_ESTIMATED_DISTANCE, ticket.getEstimatedDistance());
        contentValues.put(KEY_ACTUAL_DISTANCE, ticket.getActualDistance());
        contentValues.put(KEY_KM_COVERED, ticket.getKmCovered());
        contentValues.put(KEY_DEALER_VAN_ID, ticket.getDealerOrVanId());
        contentValues.put(KEY_DEALER_VAN_NAME, ticket.getDealerOrVanName());
        contentValues.put(KEY_DEALER_NAME, ticket.getDealerName());
        contentValues.put(KEY_DEALER_CONTACT_NO, ticket.getDealerContactNumber1());
        contentValues.put(KEY_DEALER_STATE, ticket.getDealerState());
        contentValues.put(KEY_DEALER_ID, ticket.getDealerId());
        contentValues.put(KEY_VEHICLE_TAGGING, ticket.getVehicleTagging());
        contentValues.put(KEY_WM_NAME, ticket.getWmName());
        contentValues.put(KEY_DEALER_SERVICE_ENG_CONTACT_NO, ticket.getDealerOrServiceEngContactNumber());
        contentValues.put(KEY_USER_NAME, ticket.getUserName());
        contentValues.put(KEY_DEFAULT_COL2, ticket.getDefaultCol2());
        contentValues.put(KEY_DEFAULT_COL3, ticket.getDefaultCol3());
        contentValues.put(KEY_DRIVER_NAME, ticket.getDriverName());
        contentValues.put(KEY_OWNER_NAME, ticket.getOwnerName());
        contentValues.put(KEY_OWNER_CONTACT, ticket.getOwnerContact());
        contentValues.put(KEY_OWNER_LOCATION, ticket.getOwnerLocation());
        contentValues.put(KEY_HISTORY_JSON, ticket.getHistoryJson());
        contentValues.put(KEY_ESCALATION_JSON, ticket.getEscalationLevelJson());
        contentValues.put(KEY_VEHICLE_JSON, ticket.getVehicleJson());
        try {
            // insertOrThrow is used instead of insert so that a duplicate ticketId raises
            // SQLiteConstraintException, which drives the update below. Plain insert would return
            // -1 and leave the old row.
            db.insertOrThrow(TABLE_CLOSED_TICKETS, null, contentValues);
        } catch (SQLiteConstraintException e) {
            // A ticketId of "", "null" or "N/A" counts as having no real id, so the row is matched
            // by kamId instead. For example, ticketId "N/A" with kamId "K1" updates WHERE kamId =
            // "K1".
            if (ticket.getTicketId().equals("") || ticket.getTicketId().equals("null") || ticket.getTicketId().equals("N/A"))
                db.update(TABLE_CLOSED_TICKETS, contentValues, KEY_KAM_ID + " = ?", new String[]{ticket.getKamId()});
            else
                db.update(TABLE_CLOSED_TICKETS, contentValues, KEY_TICKET_ID + " = ?", new String[]{ticket.getTicketId()});
        }


        db.close();
    }

    /**
     * Syncs a list of tickets but writes only a summary subset of columns. On update, the columns
     * not listed (description, dealer fields, owner fields, JSON) keep what insertTicket stored
     * earlier. On a fresh insert, those columns are NULL.
     */
    public synchronized void insertTickets(ArrayList<Ticket> tickets) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (Ticket ticket : tickets) {
            ContentValues contentValues = new ContentValues();
            // A row is keyed by its ticketId only when isDeleted is exactly "false"; otherwise
            // kamId is stored in the ticketId column. For example, isDeleted "true" with kamId
            // "K9" and ticketId "T5" stores "K9" as the ticketId.
            contentValues.put(KEY_TICKET_ID, ticket.getIsDeleted().equals("false") ? ticket.getTicketId() : ticket.getKamId());
            contentValues.put(KEY_KAM_ID, ticket.getKamId());
            contentValues.put(KEY_TICKET_ALIAS, ticket.getTicketIdAlias());
            contentValues.put(KEY_TICKET_STATUS, ticket.getTicketStatus());
            contentValues.put(KEY_TICKET_STATUS_ALIAS, ticket.getTicketStatusAlias());
            contentValues.put(KEY_BREAKDOWN_LATITUDE, ticket.getBreakdownLatitude());
            contentValues.put(KEY_BREAKDOWN_LONGITUDE, ticket.getBreakdownLongitude());
            contentValues.put(KEY_ASSIGN_TO_USER_LATITUDE, ticket.getAssignToUserLatitude());
            contentValues.put(KEY_ASSIGN_TO_USER_LONGITUDE, ticket.getAssignToUserLongitude());
            contentValues.put(KEY_TOTAL_TICKET_LIFECYCLE_SLA, ticket.getTotalTicketLifeCycleTimeSla());
            contentValues.put(KEY_DEFAULT_SLA_TIME, ticket.getDefaultSlaTime());
            contentValues.put(KEY_CREATION_TIME, ticket.getCreationTime());
            contentValues.put(KEY_LAST_MODIFIED_BY, ticket.getLastModifiedBy());
            contentValues.put(KEY_LAST_MODIFIED_TIME, ticket.getLastModifiedTime());
            contentValues.put(KEY_CUSTOMER_CONTACT_NO, ticket.getCustomerContactNo());
            contentValues.put(KEY_REPAIR_COST, ticket.getRepairCost());
            contentValues.put(KEY_SUGGESTION_COMMENT, ticket.getSuggestionComment());
            contentValues.put(KEY_VEHICLE_REG_NO, ticket.getVehicleRegistrationNumber());
            contentValues.put(KEY_VEHICLE_TAGGING, ticket.getVehicleTagging());
            contentValues.put(KEY_IS_DELETED, ticket.getIsDeleted());
            try {
                db.insertOrThrow(TABLE_CLOSED_TICKETS, null, contentValues);
            } catch (SQLiteConstraintException e) {
                // Same placeholder rule as insertTicket: a blank, "null" or "N/A" ticketId falls
                // back to matching by kamId.
                if (ticket.getTicketId().equals("") || ticket.getTicketId().equals("null") || ticket.getTicketId().equals("N/A"))
                    db.update(TABLE_CLOSED_TICKETS, contentValues, KEY_KAM_ID + " = ?", new String[]{ticket.getKamId()});
                else
                    // Matched by the ticketId column as stored above, which holds kamId for
                    // rows whose isDeleted is not "false".
                    db.update(TABLE_CLOSED_TICKETS, contentValues, KEY_TICKET_ID + " = ?", new String[]{contentValues.getAsString(KEY_TICKET_ID)});
            }
            catch (Exception exception){
                // Any other failure for one ticket is printed and skipped, so the remaining
                // tickets in the list are still written.
                exception.printStackTrace();
            }

        }
        // The sync time is stored after the loop, even if some tickets were skipped above. The
        // argument 331 is passed through to getCurrentTime unchanged.
        new SharedPrefUtilities(context).setValue("lastSyncOfTickets",new GeneralUtilities(context).getCurrentTime(331));
        db.close();
    }

    /**
     * Fetches the first matching ticket with every column filled in. When nothing matches, it
     * returns a new, unfilled Ticket rather than null, so callers need to check a field to tell
     * the two cases apart.
     */
    public synchronized Ticket getTicket(String id, String key) {

        Ticket ticket = new Ticket();

        SQLiteDatabase db = this.getReadableDatabase();

        // Any key other than exactly "close" selects by kamId; id is the value matched
        // against whichever column is chosen.
        String query = "SELECT * FROM " + TABLE_CLOSED_TICKETS + " WHERE " + (key.equals("close") ? KEY_TICKET_ID : KEY_KAM_ID) + " = ?";
        // For example, getTicket("T5", "close") searches WHERE ticketId = "T5", while
        // getTicket("K9", "open") searches WHERE kamId = "K9".
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        // Only the first row is read; any further matches, such as several rows with the same
        // kamId, are ignored.
        if (cursor.moveToFirst()) {
            ticket.setTicketId(cursor.getString(cursor.getColumnIndex(KEY_TICKET_ID)));
            ticket.setKamId(cursor.getString(cursor.getColumnIndex(KEY_KAM_ID)));
            ticket.setTicketIdAlias(cursor.getString(cursor.getColumnIndex(KEY_TICKET_ALIAS)));
            ticket.setTicketStatus(cursor.getString(cursor.getColumnIndex(KEY_TICKET_STATUS)));
            ticket.setTicketStatusAlias(cursor.getString(cursor.getColumnIndex(KEY_TICKET_STATUS_ALIAS)));
            ticket.setBreakdownLatitude(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LATITUDE)));
            ticket.setBreakdownLongitude(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LONGITUDE)));
            ticket.setAssignToUserLatitude(cursor.getString(cursor.getColumnIndex(KEY_ASSIGN_TO_USER_LATITUDE)));
            ticket.setAssignToUserLongitude(cursor.getString(cursor.getColumnIndex(KEY_ASSIGN_TO_USER_LONGITUDE)));
            ticket.setTotalTicketLifeCycleTimeSla(cursor.getString(cursor.getColumnIndex(KEY_TOTAL_TICKET_LIFECYCLE_SLA)));
            ticket.setDefaultSlaTime(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_SLA_TIME)));
            ticket.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(KEY_LAST_MODIFIED_BY)));
            ticket.setLastModifiedTime(cursor.getString(cursor.getColumnIndex(KEY_LAST_MODIFIED_TIME)));
            ticket.setCustomerContactNo(cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_CONTACT_NO)));
            ticket.setRepairCost(cursor.getString(cursor.getColumnIndex(KEY_REPAIR_COST)));
            ticket.setSuggestionComment(cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_COMMENT)));
            ticket.setVehicleRegistrationNumber(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_REG_NO)));
            ticket.setIsDeleted(cursor.getString(cursor.getColumnIndex(KEY_IS_DELETED)));
            ticket.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            ticket.setAssignedTo(cursor.getString(cursor.getColumnIndex(KEY_ASSIGNED_TO)));
            ticket.setPriority(cursor.getString(cursor.getColumnIndex(KEY_PRIORITY)));
            ticket.setCreatedBy(cursor.getString(cursor.getColumnIndex(KEY_CREATED_BY)));
            ticket.setCreationTime(cursor.getString(cursor.getColumnIndex(KEY_CREATION_TIME)));
            ticket.setBreakdownLocation(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LOCATION)));
            ticket.setBreakdownLocationLandmark(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LANDMARK)));
            ticket.setRouteId(cursor.getString(cursor.getColumnIndex(KEY_ROUTE_ID)));
            ticket.setEstimatedTimeForJobCompletion(cursor.getString(cursor.getColumnIndex(KEY_EST_TIME_FOR_JOB_COMPLETION)));
            ticket.setEstimatedDistance(cursor.getString(cursor.getColumnIndex(KEY_ESTIMATED_DISTANCE)));
            ticket.setActualDistance(cursor.getString(cursor.getColumnIndex(KEY_ACTUAL_DISTANCE)));
            ticket.setKmCovered(cursor.getString(cursor.getColumnIndex(KEY_KM_COVERED)));
            ticket.setDealerOrVanId(cursor.getString(cursor.getColumnIndex(KEY_DEALER_VAN_ID)));
            ticket.setDealerOrVanName(cursor.getString(cursor.getColumnIndex(KEY_DEALER_VAN_NAME)));
            ticket.setDealerName(cursor.getString(cursor.getColumnIndex(KEY_DEALER_NAME)));
            ticket.setDealerContactNumber1(cursor.getString(cursor.getColumnIndex(KEY_DEALER_CONTACT_NO)));
            ticket.setDealerState(cursor.getString(cursor.getColumnIndex(KEY_DEALER_STATE)));
            ticket.setDealerId(cursor.getString(cursor.getColumnIndex(KEY_DEALER_ID)));
            ticket.setVehicleTagging(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TAGGING)));
            ticket.setWmName(cursor.getString(cursor.getColumnIndex(KEY_WM_NAME)));
            ticket.setDealerOrServiceEngContactNumber(cursor.getString(cursor.getColumnIndex(KEY_DEALER_SERVICE_ENG_CONTACT_NO)));
            ticket.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
            ticket.setDefaultCol2(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_COL2)));
            ticket.setDefaultCol3(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_COL3)));
            ticket.setDriverName(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_NAME)));
            ticket.setOwnerName(cursor.getString(cursor.getColumnIndex(KEY_OWNER_NAME)));
            ticket.setOwnerContact(cursor.getString(cursor.getColumnIndex(KEY_OWNER_CONTACT)));
            ticket.setOwnerLocation(cursor.getString(cursor.getColumnIndex(KEY_OWNER_LOCATION)));
            ticket.setHistoryJson(cursor.getString(cursor.getColumnIndex(KEY_HISTORY_JSON)));
            ticket.setEscalationLevelJson(cursor.getString(cursor.getColumnIndex(KEY_ESCALATION_JSON)));
            ticket.setVehicleJson(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_JSON)));
        }

        cursor.close();
        db.close();

        return ticket;
    }

    /**
     * Returns every ticket whose isDeleted text equals key, for example "false". Only the summary
     * fields written by insertTickets are copied, so the other Ticket fields keep whatever the
     * Ticket constructor sets.
     */
    public synchronized ArrayList<Ticket> getTickets( String key) {

        ArrayList<Ticket> tickets = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_CLOSED_TICKETS + " WHERE " + KEY_IS_DELETED + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
        if (cursor.moveToFirst()) {
            do {
                Ticket ticket = new Ticket();
                ticket.setTicketId(cursor.getString(cursor.getColumnIndex(KEY_TICKET_ID)));
                ticket.setKamId(cursor.getString(cursor.getColumnIndex(KEY_KAM_ID)));
                ticket.setTicketIdAlias(cursor.getString(cursor.getColumnIndex(KEY_TICKET_ALIAS)));
                ticket.setTicketStatus(cursor.getString(cursor.getColumnIndex(KEY_TICKET_STATUS)));
                ticket.setTicketStatusAlias(cursor.getString(cursor.getColumnIndex(KEY_TICKET_STATUS_ALIAS)));
                ticket.setBreakdownLatitude(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LATITUDE)));
                ticket.setBreakdownLongitude(cursor.getString(cursor.getColumnIndex(KEY_BREAKDOWN_LONGITUDE)));
                ticket.setAssignToUserLatitude(cursor.getString(cursor.getColumnIndex(KEY_ASSIGN_TO_USER_LATITUDE)));
                ticket.setAssignToUserLongitude(cursor.getString(cursor.getColumnIndex(KEY_ASSIGN_TO_USER_LONGITUDE)));
                ticket.setTotalTicketLifeCycleTimeSla(cursor.getString(cursor.getColumnIndex(KEY_TOTAL_TICKET_LIFECYCLE_SLA)));
                ticket.setDefaultSlaTime(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_SLA_TIME)));
                ticket.setLastModifiedBy(cursor.getString(cursor.getColumnIndex(KEY_LAST_MODIFIED_BY)));
                ticket.setLastModifiedTime(cursor.getString(cursor.getColumnIndex(KEY_LAST_MODIFIED_TIME)));
                ticket.setCustomerContactNo(cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_CONTACT_NO)));
                ticket.setRepairCost(cursor.getString(cursor.getColumnIndex(KEY_REPAIR_COST)));
                ticket.setSuggestionComment(cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_COMMENT)));
                ticket.setVehicleRegistrationNumber(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_REG_NO)));
                ticket.setVehicleTagging(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TAGGING)));
                ticket.setIsDeleted(cursor.getString(cursor.getColumnIndex(KEY_IS_DELETED)));
                ticket.setCreationTime(cursor.getString(cursor.getColumnIndex(KEY_CREATION_TIME)));
                tickets.add(ticket);
            }
            while (cursor.moveToNext());
        }
        // An empty result still closes the cursor and database and returns an empty list.
        cursor.close();
        db.close();

        return tickets;
    }

    /**
     * Updates the three owner columns of the row with this ticketId as three separate statements
     * with no transaction around them, so each one is committed on its own. String.valueOf turns a
     * null argument into the four-letter text "null", which is then stored.
     */
    public synchronized void setOwnerDetails(String ticketId, String ownerName, String ownerContact, String ownerLocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_CLOSED_TICKETS + " SET  " + KEY_OWNER_NAME + "=? WHERE " + KEY_TICKET_ID + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(ownerName), String.valueOf(ticketId)});
        updateQuery = "UPDATE " + TABLE_CLOSED_TICKETS + " SET  " + KEY_OWNER_CONTACT + "=? WHERE " + KEY_TICKET_ID + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(ownerContact), String.valueOf(ticketId)});
        updateQuery = "UPDATE " + TABLE_CLOSED_TICKETS + " SET  " + KEY_OWNER_LOCATION + "=? WHERE " + KEY_TICKET_ID + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(ownerLocation), String.valueOf(ticketId)});

        db.close();
    }

    /**
     * Sets one column of the row or rows whose ticketId matches. Among the shown tables, only
     * closedTickets has a ticketId column, so other table names find no matching row.
     */
    public synchronized void setValue(String tableName, String ticketId, String coloumnName, String newValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table and column names are joined into the SQL text, while the new value and
        // ticketId are bound. As in setOwnerDetails, a null newValue is stored as the text "null".
        String updateQuery = "UPDATE " + tableName + " SET  " + coloumnName + "=? WHERE " + KEY_TICKET_ID + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(newValue), String.valueOf(ticketId)});
        db.close();
    }

}
