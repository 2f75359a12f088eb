/*
 * Reverse-geocodes a LatLng in an AsyncTask. doInBackground calls the Geocoding web API and fills
 * an Address model from the address components of the first result. onPostExecute, on the UI
 * thread, writes the address text into an optional EditText and a label into an optional TextView.
 * The progress bar starts in the constructor, before execute, and stops in onPostExecute.
 */
package in.alnovo.volvocustomer.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.Address;
import in.alnovo.volvocustomer.util.GeneralUtilities;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder extends AsyncTask<String, Void, Address> {

    private Context context;
    private LatLng location;
    /**
     * Each task owns its own HTTP client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private EditText editText;
    private Address address;
    private String error,label;
    private TextView txtDoneOrSearch;
    private Boolean is_place_selected;
    private GeneralUtilities generalUtilities;

    /**
     * This constructor leaves editText and txtDoneOrSearch null, so onPostExecute writes no view.
     */
    public ReverseGeocoder(Context ctx, LatLng latLng) {
        this.context = ctx;
        this.location = latLng;
        address = new Address();
        generalUtilities= new GeneralUtilities(context);
        generalUtilities.startProgressBar();
    }

    /**
     * This constructor takes the views as well. error is shown instead of an address when no
     * usable text comes back, and label is written into txtDoneOrSearch afterwards.
     */
    public ReverseGeocoder(Context ctx, LatLng latLng, EditText editText, TextView txtDoneOrSearch,
                           String label, String error, Boolean is_place_selected) {
        this.context = ctx;
        this.location = latLng;
        this.editText = editText;
        this.label=label;
        this.error=error;
        this.txtDoneOrSearch = txtDoneOrSearch;
        this.address = new Address();
        this.is_place_selected=is_place_selected;
        generalUtilities= new GeneralUtilities(ctx);
        generalUtilities.startProgressBar();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Address doInBackground(String... strings) {
        try {
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + location.latitude + "," + location.longitude + "&sensor=true" + "&key="
                    + context.getString(R.string.google_map_api_key);

            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                final JSONObject json = new JSONObject(response.body().string());
                // Any status other than OK leaves the address unfilled.
                if (json.getString("status").equalsIgnoreCase("OK")) {

                    JSONArray array = json.getJSONArray("results").getJSONObject(0)
                            .getJSONArray("address_components");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        String name = child.getString("long_name");
                        // Only the first entry of each component's types array decides which field
                        // the component fills.
                        String types = child.getJSONArray("types").getString(0);

                        if (TextUtils.isEmpty(name) && name.equals(null) && name.length() <= 0 && name == "") {
                            continue;
                        }

                        // A street number is stored with a trailing space so the route can be
                        // appended after it. For example, "12 " plus "MG Road" gives "12 MG Road".
                        if (types.equalsIgnoreCase("street_number")) {
                            address.setAddressOne(name+" ");
                        } else if (types.equalsIgnoreCase("route")) {
                            // If no street number came first and getAddressOne returns null,
                            // string concatenation produces text that begins with "null".
                            // onPostExecute removes that prefix.
                            address.setAddressOne(address.getAddressOne()+name);
                        } else if (types.equalsIgnoreCase("sublocality")) {
                            address.setAddressTwo(name);
                        } else if (types.equalsIgnoreCase("locality")) {
                            address.setCity(name);
                        } else if (types.equalsIgnoreCase("administrative_area_level_2")) {
                            address.setDistrict(name);
                        } else if (types.equalsIgnoreCase("administrative_area_level_1")) {
                            address.setState(name);
                        } else if (types.equalsIgnoreCase("country")) {
                            address.setCountry(name);
                        } else if (types.equalsIgnoreCase("postal_code")) {
                            address.setPin(name);
                        }
                    }
                }
            } else {
                response.body().close();
            }
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
            // The bar is stopped here and again in onPostExecute, which still runs after a caught
            // exception.
            generalUtilities.stopProgressBar();
        }
        return address;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Address address) {
        generalUtilities.stopProgressBar();
        is_place_selected = true;
        // Reads the field rather than the parameter; both refer to the same object returned by
        // doInBackground.
        String addr = this.address.toString();
        CharSequence display = addr;
        // The exact text "null" is treated as no address and replaced by error. A leading "null"
        // is cut off, for example "nullMG Road, Pune" becomes "MG Road, Pune".
        if (addr.equals("null"))
            display = error;
        else if (addr.substring(0, 4).equals("null")) {
            display = addr.subSequence(4 , addr.length());
        }

        if (editText != null)
            editText.setText(display);
        if (txtDoneOrSearch != null)
            txtDoneOrSearch.setText(label);
    }
}
