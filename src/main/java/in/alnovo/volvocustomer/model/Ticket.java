package in.alnovo.volvocustomer.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One ticket as the list and detail replies give it; every value is kept as the text the server
 * sent. Passed between fragments in a Bundle, hence Serializable.
 */
public class Ticket implements Serializable, Comparable<Ticket> {

    private String kamId;
    private String ticketId;
    private String ticketIdAlias;
    private String ticketStatus;
    private String ticketStatusAlias;
    private String breakdownLatitude;
    private String breakdownLongitude;
    private String assignToUserLatitude;
    private String assignToUserLongitude;
    private String estimatedTimeForJobCompletion;
    private String repairCost;
    private String suggestionComment;
    private String totalTicketLifeCycleTimeSla;
    private String defaultSlaTime;
    private String lastModifiedBy;
    private String lastModifiedTime;
    private String customerContactNo;
    private String vehicleRegistrationNumber;
    private String vehicleTagging;
    private String isDeleted;
    private String creationTime;
    private String description;
    private String assignedTo;
    private String priority;
    private String createdBy;
    private String breakdownLocation;
    private String breakdownLocationLandmark;
    private String routeId;
    private String estimatedDistance;
    private String actualDistance;
    private String kmCovered;
    private String dealerOrVanId;
    private String dealerOrVanName;
    private String dealerOrVanLatitude;
    private String dealerOrVanLongitude;
    private String dealerName;
    private String dealerContactNumber1;
    private String dealerState;
    private String dealerId;
    private String deviceAlias;
    private String wmName;
    private String dealerOrServiceEngContactNumber;
    private String userName;
    private String defaultCol2;
    private String defaultCol3;
    private String driverName;
    private String ownerName;
    private String ownerContact;
    private String ownerLocation;
    private String historyJson;
    private String escalationLevelJson;
    private String vehicleJson;

    public String getKamId() {
        return kamId;
    }

    public void setKamId(String kamId) {
        this.kamId = kamId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketIdAlias() {
        return ticketIdAlias;
    }

    public void setTicketIdAlias(String ticketIdAlias) {
        this.ticketIdAlias = ticketIdAlias;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTicketStatusAlias() {
        return ticketStatusAlias;
    }

    public void setTicketStatusAlias(String ticketStatusAlias) {
        this.ticketStatusAlias = ticketStatusAlias;
    }

    public String getBreakdownLatitude() {
        return breakdownLatitude;
    }

    public void setBreakdownLatitude(String breakdownLatitude) {
        this.breakdownLatitude = breakdownLatitude;
    }

    public String getBreakdownLongitude() {
        return breakdownLongitude;
    }

    public void setBreakdownLongitude(String breakdownLongitude) {
        this.breakdownLongitude = breakdownLongitude;
    }

    public String getAssignToUserLatitude() {
        return assignToUserLatitude;
    }

    public void setAssignToUserLatitude(String assignToUserLatitude) {
        this.assignToUserLatitude = assignToUserLatitude;
    }

    public String getAssignToUserLongitude() {
        return assignToUserLongitude;
    }

    public void setAssignToUserLongitude(String assignToUserLongitude) {
        this.assignToUserLongitude = assignToUserLongitude;
    }

    public String getEstimatedTimeForJobCompletion() {
        return estimatedTimeForJobCompletion;
    }

    public void setEstimatedTimeForJobCompletion(String estimatedTimeForJobCompletion) {
        this.estimatedTimeForJobCompletion = estimatedTimeForJobCompletion;
    }

    public String getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(String repairCost) {
        this.repairCost = repairCost;
    }

    public String getSuggestionComment() {
        return suggestionComment;
    }

    public void setSuggestionComment(String suggestionComment) {
        this.suggestionComment = suggestionComment;
    }

    public String getTotalTicketLifeCycleTimeSla() {
        return totalTicketLifeCycleTimeSla;
    }

    public void setTotalTicketLifeCycleTimeSla(String totalTicketLifeCycleTimeSla) {
        this.totalTicketLifeCycleTimeSla = totalTicketLifeCycleTimeSla;
    }

    public String getDefaultSlaTime() {
        return defaultSlaTime;
    }

    public void setDefaultSlaTime(String defaultSlaTime) {
        this.defaultSlaTime = defaultSlaTime;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getCustomerContactNo() {
        return customerContactNo;
    }

    public void setCustomerContactNo(String customerContactNo) {
        this.customerContactNo = customerContactNo;
    }

    public String getVehicleRegistrationNumber() {
        return vehicleRegistrationNumber;
    }

    public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
    }

    public String getVehicleTagging() {
        return vehicleTagging;
    }

    public void setVehicleTagging(String vehicleTagging) {
        this.vehicleTagging = vehicleTagging;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getBreakdownLocation() {
        return breakdownLocation;
    }

    public void setBreakdownLocation(String breakdownLocation) {
        this.breakdownLocation = breakdownLocation;
    }

    public String getBreakdownLocationLandmark() {
        return breakdownLocationLandmark;
    }

    public void setBreakdownLocationLandmark(String breakdownLocationLandmark) {
        this.breakdownLocationLandmark = breakdownLocationLandmark;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(String estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public String getActualDistance() {
        return actualDistance;
    }

    public void setActualDistance(String actualDistance) {
        this.actualDistance = actualDistance;
    }

    public String getKmCovered() {
        return kmCovered;
    }

    public void setKmCovered(String kmCovered) {
        this.kmCovered = kmCovered;
    }

    public String getDealerOrVanId() {
        return dealerOrVanId;
    }

    public void setDealerOrVanId(String dealerOrVanId) {
        this.dealerOrVanId = dealerOrVanId;
    }

    public String getDealerOrVanName() {
        return dealerOrVanName;
    }

    public void setDealerOrVanName(String dealerOrVanName) {
        this.dealerOrVanName = dealerOrVanName;
    }

    public String getDealerOrVanLatitude() {
        return dealerOrVanLatitude;
    }

    public void setDealerOrVanLatitude(String dealerOrVanLatitude) {
        this.dealerOrVanLatitude = dealerOrVanLatitude;
    }

    public String getDealerOrVanLongitude() {
        return dealerOrVanLongitude;
    }

    public void setDealerOrVanLongitude(String dealerOrVanLongitude) {
        this.dealerOrVanLongitude = dealerOrVanLongitude;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerContactNumber1() {
        return dealerContactNumber1;
    }

    public void setDealerContactNumber1(String dealerContactNumber1) {
        this.dealerContactNumber1 = dealerContactNumber1;
    }

    public String getDealerState() {
        return dealerState;
    }

    public void setDealerState(String dealerState) {
        this.dealerState = dealerState;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getWmName() {
        return wmName;
    }

    public void setWmName(String wmName) {
        this.wmName = wmName;
    }

    public String getDealerOrServiceEngContactNumber() {
        return dealerOrServiceEngContactNumber;
    }

    public void setDealerOrServiceEngContactNumber(String dealerOrServiceEngContactNumber) {
        this.dealerOrServiceEngContactNumber = dealerOrServiceEngContactNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDefaultCol2() {
        return defaultCol2;
    }

    public void setDefaultCol2(String defaultCol2) {
        this.defaultCol2 = defaultCol2;
    }

    public String getDefaultCol3() {
        return defaultCol3;
    }

    public void setDefaultCol3(String defaultCol3) {
        this.defaultCol3 = defaultCol3;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerContact() {
        return ownerContact;
    }

    public void setOwnerContact(String ownerContact) {
        this.ownerContact = ownerContact;
    }

    public String getOwnerLocation() {
        return ownerLocation;
    }

    public void setOwnerLocation(String ownerLocation) {
        this.ownerLocation = ownerLocation;
    }

    public String getHistoryJson() {
        return historyJson;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }

    public String getEscalationLevelJson() {
        return escalationLevelJson;
    }

    public void setEscalationLevelJson(String escalationLevelJson) {
        this.escalationLevelJson = escalationLevelJson;
    }

    public String getVehicleJson() {
        return vehicleJson;
    }

    public void setVehicleJson(String vehicleJson) {
        this.vehicleJson = vehicleJson;
    }

    /**
     * Most recently modified first; a lastModifiedTime that is not "dd-MMM-yyyy HH:mm:ss" (such as
     * "Not Available") sorts last.
     */
    @Override
    public int compareTo(Ticket other) {
        Date time = parseTime(lastModifiedTime);
        Date otherTime = parseTime(other.lastModifiedTime);
        if (time == null || otherTime == null)
            return time == otherTime ? 0 : time == null ? 1 : -1;
        return otherTime.compareTo(time);
    }

    private static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time);
        } catch (Exception e) {
            return null;
        }
    }
}
