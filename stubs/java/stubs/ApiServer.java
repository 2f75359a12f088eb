// Stands in for the app's own ticketing API server (the "api" setting): serves every call the app makes, from stubs/api-seed.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small in-process HTTP server holding the seed data in memory; every call reads and changes
 * that state, so logins, PINs, new drivers and new tickets show in later answers.
 */
public class ApiServer {

    private static final String TIME = "dd-MMM-yyyy HH:mm:ss";
    private static final List<String> OPEN_STATUSES = Arrays.asList("New", "Assigned", "In Progress", "Pre Closure");

    /** Ticket list row: "answer field=stored field", or one name when both are the same. */
    private static final String[] LIST_FIELDS = {"KamId", "Id", "ticketid_alias=TicketIdAlias", "TicketStatus",
            "BreackDownLatitude=BreakdownLattitude", "BreackDownLongitude=BreakdownLongitude",
            "AssignedToUserLatitude=AssignedToUserLattitude", "AssignedToUserLongitude",
            "EstimatedTimeForJobComplitionSubmitTime=EstimatedTimeForJobCompletion", "RepairCost", "SuggestionComment",
            "TotalTicketLifeCycleTimeSlab", "DefaultSlaTime", "TicketStatusAlias", "LastModifiedBy", "LastModifiedTime",
            "CustomeContact_no=CustomerContactNo", "VehicleRegistrationNo=VehicleRegistrationNumber", "VehicleTagging",
            "IsDeleted", "CreationTime"};

    /** The stored fields of the ticket details row (list_CustomerOpenTicketFullDetails). */
    private static final String[] DETAIL_FIELDS = {"Description", "AssignedTo", "TicketStatus", "TicketStatusAlias",
            "SuggestionComment", "Priority", "CreatedBy", "CreationTime", "LastModifiedBy", "LastModifiedTime",
            "BreakdownLattitude", "BreakdownLongitude", "AssignedToUserLattitude", "AssignedToUserLongitude",
            "EstimatedTimeForJobCompletion", "BreakdownLocation", "BreakdownLocationLandmark", "RouteId",
            "EstimatedDistance", "ActualDistance", "Vehicle_tagging=VehicleTagging", "DefaultCol2", "DefaultCol3",
            "KmCovered", "RepairCost"};

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private int deviceCount = 0;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/api-seed.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ApiServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A new server on 127.0.0.1 at a free port, with fresh state from the seed. */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** The base URL the app's "api" setting takes, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ENGLISH);
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery(), true);
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false);
            synchronized (data) {
                answer = route(path, query, form);
            }
            if (answer == null) {
                code = 404;
                answer = status("0").put("Massage", "Unknown call").toString();
            }
        } catch (Exception e) {
            code = 500;
            answer = "{\"Status\":\"0\",\"Massage\":\"Server error\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Picks the call by path and the names of its query parameters; null for an unknown call. */
    private String route(String path, Map<String, String> query, Map<String, String> form) throws JSONException {
        switch (path) {
            case "api/global":
                if (query.containsKey("language")) return data.getJSONArray("Languages").toString();
                if ("tollfree".equalsIgnoreCase(query.get("type"))) return data.getJSONArray("TollFreeSources").toString();
                if ("warranty".equalsIgnoreCase(query.get("type"))) return data.getJSONArray("JobTypes").toString();
                if (query.containsKey("city")) return cities(form);
                if (query.containsKey("state")) return data.getJSONArray("States").toString();
                if (query.containsKey("vehicletype")) return data.getJSONArray("ProductVariants").toString();
                return null;
            case "api/route":
                return data.getJSONArray("Routes").toString();
            case "api/serviceenginner":
                return query.containsKey("pin") ? pin(form) : login(form);
            case "api/ticket":
                if (query.containsKey("tickettype")) return tickets(form, "open".equalsIgnoreCase(query.get("tickettype")));
                if (query.containsKey("ticket")) return vansAndDealers(form);
                return people(form, false).toString();
            case "api/openticket":
                if (query.containsKey("openticket")) return openTicketCheck(form);
                if (query.containsKey("opendummyticket")) return savedTickets(form);
                if (query.containsKey("ticket")) return createTicket(form, query.containsKey("kamrealticket"));
                return null;
            case "api/customer":
                if (query.containsKey("regnos")) return vehicleNumbers(form);
                if (query.containsKey("customer")) return owner(vehicle(form.get("VehicleRegistrationNumber"))).toString();
                return addDriver(form);
            case "api/vehicle":
                JSONObject vehicle = vehicle(form.get("RegistrationNo"));
                return vehicle == null ? status("0").put("Massage", "Unknown vehicle").toString() : vehicleModel(vehicle).toString();
            case "api/mobile":
                return ticketDetails(form);
            default:
                return null;
        }
    }

    // region lookups and people
    private String cities(Map<String, String> form) throws JSONException {
        JSONArray all = data.getJSONArray("Cities");
        JSONArray cities = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.getJSONObject(i);
            if (city.getString("StateId").equals(value(form, "StateId")))
                cities.put(new JSONObject().put("CityId", city.getString("CityId")).put("CityName", city.getString("CityName")));
        }
        return cities.toString();
    }

    private String login(Map<String, String> form) throws JSONException {
        JSONObject customer = find("Customers", "Licence", value(form, "RegistrationNo"));
        if (customer == null)
            return status("0").put("Massage", "No customer is registered with this licence number").toString();
        // One device alias per phone (IMEI) and customer, kept across logins.
        JSONArray devices = customer.getJSONArray("Devices");
        JSONObject device = null;
        for (int i = 0; i < devices.length(); i++)
            if (devices.getJSONObject(i).getString("Imei").equals(value(form, "Imei"))) device = devices.getJSONObject(i);
        if (device == null) {
            device = new JSONObject().put("Imei", value(form, "Imei")).put("DeviceAlias", String.format("DEV%03d", ++deviceCount));
            devices.put(device);
        }
        device.put("DeviceGcmId", value(form, "DeviceGcmId")).put("Token", UUID.randomUUID().toString());
        JSONObject answer = status("1").put("Token", device.getString("Token")).put("DeviceAlias", device.getString("DeviceAlias"));
        for (String key : new String[]{"UserName", "UserType", "UserId", "Contact1", "Contact2", "City", "State", "Email", "Address"})
            answer.put(key, customer.getString(key));
        return answer.put("IsPasswordExist", customer.getString("Pin").isEmpty() ? "0" : "1").toString();
    }

    private String pin(Map<String, String> form) throws JSONException {
        JSONArray customers = data.getJSONArray("Customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            JSONArray devices = customer.getJSONArray("Devices");
            for (int j = 0; j < devices.length(); j++) {
                if (!devices.getJSONObject(j).getString("DeviceAlias").equals(value(form, "DeviceAlias"))) continue;
                String pin = value(form, "DevicePin").trim();
                if (customer.getString("Pin").isEmpty() && pin.length() >= 4) {
                    customer.put("Pin", pin);
                    return status("1").put("Massage", "PIN set").toString();
                }
                if (!pin.isEmpty() && customer.getString("Pin").equals(pin))
                    return status("1").put("Massage", "PIN verified").toString();
                return status("0").put("Massage", "Invalid PIN").toString();
            }
        }
        return status("0").put("Massage", "Device is not registered, please log in again").toString();
    }

    private String vehicleNumbers(Map<String, String> form) throws JSONException {
        JSONArray vehicles = data.getJSONArray("Vehicles");
        JSONArray numbers = new JSONArray();
        for (int i = 0; i < vehicles.length(); i++)
            if (vehicles.getJSONObject(i).getString("CustomerId").equals(value(form, "CustomerId")))
                numbers.put(new JSONObject().put("VehicleRegNo", vehicles.getJSONObject(i).getString("RegistrationNo")));
        return numbers.toString();
    }

    private JSONObject vehicleModel(JSONObject vehicle) throws JSONException {
        JSONObject model = new JSONObject();
        for (String key : new String[]{"RegistrationNo", "VehicleNumberPlate", "ModelNumber", "VehicleType", "VehicleInstallationDate"})
            model.put(key, vehicle.getString(key));
        return model;
    }

    /** The vehicle's owner as customerModel; an unknown vehicle gives "null" values. */
    private JSONObject owner(JSONObject vehicle) throws JSONException {
        JSONObject customer = vehicle == null ? null : find("Customers", "UserId", vehicle.getString("CustomerId"));
        return new JSONObject().put("CustomerCustomerName", customer == null ? "null" : customer.getString("UserName"))
                .put("CustomerMobileNumber1", customer == null ? "null" : customer.getString("Contact1"))
                .put("CustomerState", customer == null ? "null" : customer.getString("State"));
    }

    /** Owner and drivers of a vehicle; the owner flag as a JSON boolean or as "true"/"false" text. */
    private JSONArray people(Map<String, String> form, boolean flagAsBoolean) throws JSONException {
        JSONObject vehicle = vehicle(form.get("VehicleRegistrationNumber"));
        JSONArray people = new JSONArray();
        if (vehicle == null) return people;
        JSONObject owner = owner(vehicle);
        people.put(person(vehicle, true, owner.getString("CustomerCustomerName"), owner.getString("CustomerMobileNumber1"), flagAsBoolean));
        JSONArray drivers = vehicle.getJSONArray("Drivers");
        for (int i = 0; i < drivers.length(); i++)
            people.put(person(vehicle, false, drivers.getJSONObject(i).getString("CustomerName"),
                    drivers.getJSONObject(i).getString("CustomerMobile1"), flagAsBoolean));
        return people;
    }

    private JSONObject person(JSONObject vehicle, boolean isOwner, String name, String mobile, boolean flagAsBoolean) throws JSONException {
        return new JSONObject().put("CustomerVehicleIsOwnwer", flagAsBoolean ? (Object) isOwner : String.valueOf(isOwner))
                .put("CustomerName", name).put("CustomerMobile1", mobile)
                .put("VehicleRegistrationNumber", vehicle.getString("RegistrationNo"));
    }

    private String addDriver(Map<String, String> form) throws JSONException {
        JSONObject vehicle = vehicle(form.containsKey("VehicleModel.RegistrationNo") ? form.get("VehicleModel.RegistrationNo")
                : form.get("CustomerModel.VehicleRegistrationNumber"));
        String name = value(form, "CustomerModel.CustomerCustomerName").trim();
        if (vehicle == null || name.isEmpty())
            return status("0").put("CustomerId", "").toString();
        // Person ids are shared by customers and drivers.
        int id = next("Customers", "UserId");
        JSONArray vehicles = data.getJSONArray("Vehicles");
        for (int i = 0; i < vehicles.length(); i++)
            id = Math.max(id, next(vehicles.getJSONObject(i).getJSONArray("Drivers"), "CustomerId"));
        JSONObject driver = new JSONObject().put("CustomerId", String.valueOf(id)).put("CustomerName", name);
        for (String key : new String[]{"CustomerMobileNumber1=CustomerMobile1", "CustomerAddress", "CustomerEmailId", "CustomerCity", "CustomerState"}) {
            String[] names = key.split("=");
            driver.put(names[names.length - 1], value(form, "CustomerModel." + names[0]).trim());
        }
        vehicle.getJSONArray("Drivers").put(driver);
        return status("1").put("CustomerId", String.valueOf(id)).toString();
    }
    // endregion

    // region tickets
    private boolean isOpen(JSONObject ticket) throws JSONException {
        return !ticket.getString("IsDeleted").equals("true") && OPEN_STATUSES.contains(ticket.getString("TicketStatusAlias"));
    }

    /**
     * A customer's open tickets, or closed (IsDeleted "false") and cancelled ("true") ones, cut to
     * FromDate..ToDate on LastModifiedTime.
     */
    private String tickets(Map<String, String> form, boolean open) throws JSONException {
        Date from = date(form.get("FromDate"));
        Date to = date(form.get("ToDate"));
        int offset = number(form.get("OffSet"), 0);
        int limit = number(form.get("Limit"), Integer.MAX_VALUE);
        JSONArray all = data.getJSONArray("Tickets");
        JSONArray list = new JSONArray();
        int matched = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject ticket = all.getJSONObject(i);
            if (!ticket.getString("CustomerId").equals(value(form, "KamUserId")) || isOpen(ticket) != open) continue;
            Date modified = date(ticket.getString("LastModifiedTime"));
            if (modified != null && (from != null && modified.before(from) || to != null && modified.after(to))) continue;
            if (matched++ < offset || list.length() >= limit) continue;
            JSONObject row = new JSONObject();
            for (String field : LIST_FIELDS) {
                String[] names = field.split("=");
                row.put(names[0], ticket.optString(names[names.length - 1], "null"));
            }
            list.put(row);
        }
        return status("1").put("TicketList", list).toString();
    }

    private String ticketDetails(Map<String, String> form) throws JSONException {
        String openClose = value(form, "OpenCloseStatus").toLowerCase(Locale.ENGLISH);
        // Cancelled tickets come by their KamId, the others by their Id.
        JSONObject ticket = find("Tickets", openClose.endsWith("_kam") ? "KamId" : "Id", value(form, "TicketId"));
        if (ticket == null) return status("0").put("Massage", "Ticket not found").toString();
        String kind = openClose.startsWith("open") ? "Open" : "Close";
        JSONObject vehicle = vehicle(ticket.getString("VehicleRegistrationNumber"));

        JSONArray activities = new JSONArray();
        JSONArray stored = ticket.getJSONArray("Activities");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject activity = stored.getJSONObject(i);
            activities.put(new JSONObject().put("ActivityTickets" + kind + "CreatedBy", activity.getString("CreatedBy"))
                    .put("Remarks", activity.getString("Remarks")).put("TicketStatusAlias", activity.getString("TicketStatusAlias"))
                    .put("ActivityTickets" + kind + "CreationTime", activity.getString("CreationTime")));
        }

        JSONObject details = new JSONObject();
        for (String field : DETAIL_FIELDS) {
            String[] names = field.split("=");
            details.put(names[0], ticket.optString(names[names.length - 1], "null"));
        }
        // The van or dealer it is assigned to, and the dealer behind a van; "null" when with the call centre.
        JSONObject assignee = find("VansAndDealers", "DealerVanId", ticket.optString("AssignedToUserId", "null"));
        JSONObject dealer = assignee == null ? null : assignee.has("DealerId") ? find("VansAndDealers", "DealerVanId", assignee.getString("DealerId")) : assignee;
        JSONArray levels = dealer == null ? new JSONArray() : dealer.getJSONArray("EscalationLevelList");
        String workshopManager = "null";
        for (int i = 0; i < levels.length(); i++)
            if (levels.getJSONObject(i).getString("ManagerLevel").equals("WM")) workshopManager = levels.getJSONObject(i).getString("ManagerName");
        details.put("DealerOrVanId", assignee == null ? "null" : assignee.getString("DealerVanId"))
                .put("DealerOrVanName", assignee == null ? "null" : assignee.getString("DealerVanName"))
                // The app reads these two crossed: the "Longitude" field carries the latitude.
                .put("DealerOrVanDefaultLongitude", assignee == null ? "null" : assignee.getString("DealerVanLattitude"))
                .put("DealerOrVanDefaultLattitude", assignee == null ? "null" : assignee.getString("DealerVanLongitude"))
                .put("Dealerdealer_name", dealer == null ? "null" : dealer.getString("DealerVanName"))
                .put("DealerContactNumber1", dealer == null ? "null" : dealer.getString("Contact"))
                .put("DealerState", dealer == null ? "null" : dealer.getString("DealerVanState"))
                .put("Dealer_Id", dealer == null ? "null" : dealer.getString("DealerVanId"))
                .put("Device_Alias", assignee == null ? "null" : assignee.optString("DeviceAlias", "null"))
                .put("WM_Name", workshopManager)
                .put("DealerOrServiceEnggContactNumber", assignee == null ? "null" : assignee.getString("Contact"));
        JSONObject creator = find("Customers", "UserId", ticket.optString("CreatedBy", ""));
        details.put("UsersUserName", creator == null ? ticket.optString("LastModifiedBy", "null") : creator.getString("UserName"));

        JSONObject escalation = status(dealer == null ? "0" : "1").put("EscalationLevelList", levels);
        return status("1").put("list_" + kind + "TicketActivity", activities)
                .put("list_CustomerDetails", people(singleton("VehicleRegistrationNumber", ticket.getString("VehicleRegistrationNumber")), true))
                .put("escalationLevelOutputModel", escalation)
                .put("customerModel", owner(vehicle))
                .put("list_CustomerOpenTicketFullDetails", new JSONArray().put(details))
                .put("vehicleModel", vehicle == null ? new JSONObject() : vehicleModel(vehicle)).toString();
    }

    private String openTicketCheck(Map<String, String> form) throws JSONException {
        JSONArray all = data.getJSONArray("Tickets");
        String number = regNo(form.get("VehicleRegisterNumber"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("VehicleRegistrationNumber").equals(number) && isOpen(all.getJSONObject(i)))
                return status("1").put("Massage", "An open ticket exists for this vehicle").toString();
        return status("0").put("Massage", "No open ticket").toString();
    }

    private String savedTickets(Map<String, String> form) throws JSONException {
        JSONArray all = data.getJSONArray("SavedTickets");
        JSONArray saved = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("VehicleRegistrationNumber").equals(regNo(form.get("VehicleRegisterNumber"))))
                saved.put(all.getJSONObject(i));
        return saved.toString();
    }

    private String vansAndDealers(Map<String, String> form) throws JSONException {
        JSONArray all = data.getJSONArray("VansAndDealers");
        JSONArray tickets = data.getJSONArray("Tickets");
        int limit = number(form.get("Limit"), Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length() && list.length() < limit; i++) {
            JSONObject entry = all.getJSONObject(i);
            if (!entry.getString("DealerVanState").equalsIgnoreCase(value(form, "StateName").trim())) continue;
            int assigned = 0;
            for (int j = 0; j < tickets.length(); j++)
                if (isOpen(tickets.getJSONObject(j)) && tickets.getJSONObject(j).optString("AssignedToUserId").equals(entry.getString("DealerVanId")))
                    assigned++;
            JSONObject row = new JSONObject().put("NoOfAssignedTicket", String.valueOf(assigned));
            for (String key : new String[]{"DealerVanId", "DealerVanName", "DealerVanLattitude", "DealerVanLongitude",
                    "DealerVanCity", "DealerVanState", "Type", "DeviceStatus"})
                row.put(key, entry.getString(key));
            list.put(row);
        }
        return list.toString();
    }

    /** Code 19 (to the call centre, status New) and 21 (to a van or dealer, status Assigned). */
    private String createTicket(Map<String, String> form, boolean toVanOrDealer) throws JSONException {
        JSONObject vehicle = vehicle(form.get("VehicleRegistrationNumber"));
        JSONObject assignee = toVanOrDealer ? find("VansAndDealers", "DealerVanId", value(form, "AssignedToUserId")) : null;
        if (vehicle == null || (toVanOrDealer && assignee == null)
                || Double.isNaN(decimal(form.get("BreakdownLattitude"))) || Double.isNaN(decimal(form.get("BreakdownLongitude"))))
            return status("0").put("TicketIdAlias", "null").toString();

        JSONObject ticket = new JSONObject();
        for (Map.Entry<String, String> field : form.entrySet())
            if (!field.getKey().equals("Token")) ticket.put(field.getKey(), field.getValue());
        String now = new SimpleDateFormat(TIME, Locale.ENGLISH).format(new Date());
        String created = date(form.get("CreationTime")) == null ? now : new SimpleDateFormat(TIME, Locale.ENGLISH).format(date(form.get("CreationTime")));
        String modified = date(form.get("LastModifiedTime")) == null ? now : new SimpleDateFormat(TIME, Locale.ENGLISH).format(date(form.get("LastModifiedTime")));
        String id = String.valueOf(next("Tickets", "Id"));
        ticket.put("Id", id).put("KamId", String.valueOf(next("Tickets", "KamId")))
                .put("TicketIdAlias", "TKT" + next("Tickets", "TicketIdAlias"))
                .put("CustomerId", vehicle.getString("CustomerId")).put("VehicleRegistrationNumber", vehicle.getString("RegistrationNo"))
                .put("IsDeleted", "false").put("CreationTime", created).put("LastModifiedTime", modified)
                .put("TicketStatus", !toVanOrDealer ? "0" : assignee.getString("Type").equals("van") ? "1" : "2")
                .put("TicketStatusAlias", toVanOrDealer ? "Assigned" : "New");
        JSONObject creator = find("Customers", "UserId", value(form, "CreatedBy"));
        String by = creator == null ? value(form, "LastModifiedBy") : creator.getString("UserName");
        JSONArray activities = new JSONArray().put(activity(by, "Breakdown reported: " + value(form, "Description"), "New", created));
        if (toVanOrDealer) {
            ticket.put("AssignedTo", assignee.getString("Type")).put("AssignedToUserId", assignee.getString("DealerVanId"));
            if (Double.isNaN(decimal(form.get("AssignedToUserLattitude"))) || Double.isNaN(decimal(form.get("AssignedToUserLongitude"))))
                ticket.put("AssignedToUserLattitude", assignee.getString("DealerVanLattitude"))
                        .put("AssignedToUserLongitude", assignee.getString("DealerVanLongitude"));
            double distance = decimal(form.get("EstimateDistance"));
            ticket.put("EstimatedDistance", Double.isNaN(distance) ? "null" : String.valueOf(Math.round(distance)));
            activities.put(activity(by, "Assigned to " + assignee.getString("DealerVanName"), "Assigned", modified));
        }
        ticket.put("Activities", activities);
        data.getJSONArray("Tickets").put(ticket);
        // A van whose device is offline still gets the ticket, but the app is told so.
        boolean offline = toVanOrDealer && !assignee.getString("DeviceStatus").equals("true");
        return status(offline ? "6" : "1").put("TicketIdAlias", ticket.getString("TicketIdAlias")).toString();
    }

    private JSONObject activity(String by, String remarks, String status, String time) throws JSONException {
        return new JSONObject().put("CreatedBy", by).put("Remarks", remarks).put("TicketStatusAlias", status).put("CreationTime", time);
    }
    // endregion

    // region helpers
    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }

    private JSONObject vehicle(String registrationNumber) throws JSONException {
        return find("Vehicles", "RegistrationNo", regNo(registrationNumber));
    }

    /** The first entry of a seed array whose field equals value, ignoring case; null if none. */
    private JSONObject find(String array, String field, String value) throws JSONException {
        JSONArray all = data.getJSONArray(array);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString(field, "").equalsIgnoreCase(value == null ? "" : value.trim()))
                return all.getJSONObject(i);
        return null;
    }

    /** One more than the highest number in the field (digits only, so "TKT1004" counts as 1004). */
    private int next(String array, String field) throws JSONException {
        return next(data.getJSONArray(array), field);
    }

    private static int next(JSONArray all, String field) throws JSONException {
        int max = 0;
        for (int i = 0; i < all.length(); i++)
            max = Math.max(max, number(all.getJSONObject(i).optString(field, "").replaceAll("\\D", ""), 0));
        return max + 1;
    }

    /** Registration numbers are kept without dashes or spaces, in upper case. */
    private static String regNo(String number) {
        return number == null ? "" : number.replace("-", "").replace(" ", "").trim().toUpperCase(Locale.ENGLISH);
    }

    private static String value(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Parses both forms the app sends ("02-Dec-2026 14:05:00", "1 Jan 2015 00:00:00"); null if neither fits. */
    private static Date date(String text) {
        for (String pattern : new String[]{TIME, "d MMM yyyy HH:mm:ss"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException | RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    /** Form or query fields, decoded as UTF-8; query names in lower case so they match in any case. */
    static Map<String, String> decode(String text, boolean lowerCaseNames) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            fields.put(lowerCaseNames ? name.toLowerCase(Locale.ENGLISH) : name, value);
        }
        return fields;
    }
    // endregion
}
