/*
 * Immutable holder for a route's id, name and sla strings. All three are set once in the
 * constructor and read through getters, and toString renders them in a Route{id='…', name='…',
 * sla='…'} form.
 */
package in.alnovo.volvocustomer.model;

public class Route {

    private String id;

    private String name;

    private String sla;

    public Route(String id, String name, String sla) {
        this.id = id;
        this.name = name;
        this.sla = sla;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSla() {
        return sla;
    }

    @Override
    public String toString() {
        return "Route{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sla='" + sla + '\'' +
                '}';
    }
}
