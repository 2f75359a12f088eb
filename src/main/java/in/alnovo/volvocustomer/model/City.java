package in.alnovo.volvocustomer.model;

public class City {

    private String id;

    private String name;

    private String stateId;

    public City(String id, String name, String stateId) {
        this.id = id;
        this.name = name;
        this.stateId = stateId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStateId() {
        return stateId;
    }
}
