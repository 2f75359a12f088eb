package in.alnovo.volvocustomer.model;

/**
 * Address parts read from a reverse geocode; a part that was not found stays null.
 */
public class Address {

    private String addressOne;
    private String addressTwo;
    private String city;
    private String district;
    private String state;
    private String country;
    private String pin;

    public String getAddressOne() {
        return addressOne;
    }

    public void setAddressOne(String addressOne) {
        this.addressOne = addressOne;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * The parts that are set, joined with ", ", always starting with addressOne. A missing
     * addressOne shows as "null" with the next part written straight after it, so ReverseGeocoder
     * can show its error for "null" and strip a leading "null": only city and state give
     * "nullPune, Maharashtra", nothing at all gives "null".
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(addressOne));
        String separator = addressOne == null ? "" : ", ";
        for (String part : new String[]{addressTwo, city, district, state, country, pin}) {
            if (part != null) {
                text.append(separator).append(part);
                separator = ", ";
            }
        }
        return text.toString();
    }
}
