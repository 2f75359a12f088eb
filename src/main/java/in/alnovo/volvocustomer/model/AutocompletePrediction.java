package in.alnovo.volvocustomer.model;

/**
 * One place suggestion: its main text (the place) and secondary text (the area it is in).
 */
public class AutocompletePrediction {

    private String main_text;

    private String secondary_text;

    public String getMain_text() {
        return main_text;
    }

    public void setMain_text(String main_text) {
        this.main_text = main_text;
    }

    public String getSecondary_text() {
        return secondary_text;
    }

    public void setSecondary_text(String secondary_text) {
        this.secondary_text = secondary_text;
    }

    /**
     * The text to geocode, e.g. "MG Road, Pune, Maharashtra, India".
     */
    public String getFull_text() {
        return main_text + ", " + secondary_text;
    }
}
