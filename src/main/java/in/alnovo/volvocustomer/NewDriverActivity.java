/*
 * Collects a new customer's name, contact number, address, email, state and city for the
 * registration number passed in the launching intent, and posts them to the server. States come
 * from the local database. Picking one loads its cities from the local cache or, if none are
 * cached, from the server, and stores the reply in the cache. Both server replies arrive in
 * onRequestCompleted and are told apart by request code, while cityStateId links a city reply to
 * the state it was asked for. A successful save ends the screen with RESULT_OK and a RESULT extra
 * of true.
 */
package in.alnovo.volvocustomer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;

import in.alnovo.volvocustomer.adapter.RegNumAdapter;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.City;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDriverActivity extends AppCompatActivity implements WebServiceListener, View.OnFocusChangeListener {

    /**
     * Created in onCreate with this activity as its listener, so fetchCityList and the submit
     * button both depend on it existing before any dropdown pick or click.
     */
    private WebServiceHandler webServiceHandler;
    private AppCompatEditText editName;
    private AppCompatEditText editContact;
    private AppCompatEditText editEmail;
    private AppCompatEditText editAddress;
    private TextInputLayout tilName;
    private TextInputLayout tilContact;
    private TextInputLayout tilEmail;
    private TextInputLayout tilAddress;
    private AutoCompleteTextView autoStates;
    private AutoCompleteTextView autoCities;
    private TextInputLayout tilStates;
    private TextInputLayout tilCities;
    /**
     * Maps state name to state id, loaded once in fetchStatesList; its keys fill the state
     * dropdown and its values are looked up by the text in autoStates.
     */
    private HashMap<String, String> states;
    /**
     * The state id sent with the latest city request, under which its cities are cached.
     */
    private String cityStateId;

    /**
     * Sets up the toolbar and analytics, binds views and per-field listeners, then loads states
     * last so the handler and views it relies on already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_driver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add New Customer");
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);

        // The cast requires the Application class to be KeyAccountManager; the screen view is only
        // sent when a tracker is returned.
        Tracker tracker = ((KeyAccountManager) getApplication()).getDefaultTracker();
        if (tracker != null){
            tracker.setScreenName("Add New Customer");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        webServiceHandler = new WebServiceHandler(this);
        webServiceHandler.webServiceListener = this;
        editName = findViewById(R.id.editName);
        editContact = findViewById(R.id.editContact);
        editAddress = findViewById(R.id.editAddress);
        editEmail = findViewById(R.id.editEmail);
        autoCities = findViewById(R.id.autoCities);
        autoStates = findViewById(R.id.autoStates);
        tilName = findViewById(R.id.tilName);
        tilContact = findViewById(R.id.tilContact);
        tilEmail = findViewById(R.id.tilEmail);
        tilAddress = findViewById(R.id.tilAddress);
        tilStates = findViewById(R.id.tilStates);
        tilCities = findViewById(R.id.tilCities);

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only hides the name message, never shows it: text of 4 or more characters or an
                // empty field clears it, while "Ann" (3) leaves any shown message in place.
                if(!s.toString().isEmpty()){
                    if(s.toString().length() > 3){
                        findViewById(R.id.txt_name_validation).setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.txt_name_validation).setVisibility(View.GONE);
                }
            }
        });

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, a non-empty name of 3 characters or fewer shows the
                // message; submit rejects only names under 3 trimmed characters, so "Ann" is
                // flagged here but passes submit.
                if(!hasFocus){
                    if(!editName.getText().toString().isEmpty()){
                        if(editName.getText().toString().length() <= 3){
                            findViewById(R.id.txt_name_validation).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.txt_name_validation)).setText("Please enter a valid name");
                        }else{
                            findViewById(R.id.txt_name_validation).setVisibility(View.GONE);
                        }
                    }else{
                        findViewById(R.id.txt_name_validation).setVisibility(View.GONE);
                    }
                }
            }
        });

        editContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The contact message is cleared only at exactly 10 characters or when empty; 9 or
                // 11 characters leave it as it was.
                if(!s.toString().isEmpty()){
                    if(s.toString().length() == 10){
                        findViewById(R.id.txt_contact_validation).setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.txt_contact_validation).setVisibility(View.GONE);
                }
            }
        });

        editContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, 1 to 9 characters show the message and 10 or more hide it;
                // submit also requires at least 10 trimmed characters.
                if(!hasFocus){
                    if(!editContact.getText().toString().isEmpty()){
                        if(editContact.getText().toString().length() <= 9){
                            findViewById(R.id.txt_contact_validation).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.txt_contact_validation)).setText("Please enter a valid contact number");
                        }else{
                            findViewById(R.id.txt_contact_validation).setVisibility(View.GONE);
                        }
                    }else{
                        findViewById(R.id.txt_contact_validation).setVisibility(View.GONE);
                    }
                }
            }
        });

        editAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name field: more than 3 characters or an empty field hide the
                // address message.
                if(!s.toString().isEmpty()){
                    if(s.toString().length() > 3){
                        findViewById(R.id.txt_address_validation).setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.txt_address_validation).setVisibility(View.GONE);
                }
            }
        });

        editAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Non-empty addresses of 3 characters or fewer are flagged on leaving the field,
                // which matches the under-4 check at submit.
                if(!hasFocus){
                    if(!editAddress.getText().toString().isEmpty()){
                        if(editAddress.getText().toString().length() <= 3){
                            findViewById(R.id.txt_address_validation).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.txt_address_validation)).setText("Please enter a valid address");
                        }else{
                            findViewById(R.id.txt_address_validation).setVisibility(View.GONE);
                        }
                    }else{
                        findViewById(R.id.txt_address_validation).setVisibility(View.GONE);
                    }
                }
            }
        });

        autoStates.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the state text hides its message; whether the text is a valid state
                // is only checked at submit.
                findViewById(R.id.txt_state_validation).setVisibility(View.GONE);
            }
        });

        autoCities.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the city text hides its message; validity against the loaded cities
                // is checked at submit.
                findViewById(R.id.txt_city_validation).setVisibility(View.GONE);
            }
        });

        //attach all listeners
        btnSubmitListener();
        btnCancelListener();

        //get states and cities
        fetchStatesList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler reports back to this activity, so its request is cancelled when the screen
        // is destroyed.
        if(webServiceHandler != null)
            webServiceHandler.cancelRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onRequestCompleted(String response, int requestCode) {
        // Any parse or JSON error in either reply is caught here and reported with the generic
        // request-failure alert.
        try {
            // CITY is the city list fetched in fetchCityList, and NEW_DRIVER is the customer save
            // from the submit button.
            if (requestCode == WebService.CITY){
                // The state id is the one sent with the request, so a state changed while the
                // request was pending does not get these cities.
                final String stateId = cityStateId;
                JSONArray cityJSONArray = new JSONArray(response);
                final ArrayList<City> cities = new ArrayList<City>();
                for (int i = 0; i < cityJSONArray.length(); i++){
                    // getString turns a JSON null into the text "null", so such entries are
                    // skipped: for [{"CityId":"1","CityName":"A"},{"CityId":"2","CityName":null}]
                    // only city A is kept.
                    if (!cityJSONArray.getJSONObject(i).getString("CityName").equals("null")) {
                        City city = new City(cityJSONArray.getJSONObject(i)
                                .getString("CityId"),
                                cityJSONArray.getJSONObject(i)
                                        .getString("CityName"),
                                stateId);
                        cities.add(city);
                    }
                }
                // Caching the cities under stateId lets the next fetchCityList for the same state
                // find them locally and skip the server.
                DatabaseHandler handler = new DatabaseHandler(this);
                handler.insertCities(cities);

                // The adapter change is posted with runOnUiThread so it is applied on the main
                // thread whichever thread delivered this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> list = new ArrayList<String>();
                        for (City city : cities){
                            list.add(city.getName());
                        }
                        autoCities.setAdapter(new RegNumAdapter(NewDriverActivity.this,
                                android.R.layout.simple_dropdown_item_1line, list));
                    }
                });
            } else if (requestCode == WebService.NEW_DRIVER){
                JSONObject resultJsonObject = new JSONObject(response);
                // The save counts as done only when Status is "1" and CustomerId is neither empty
                // nor "null"; any other reply leaves the form open with no message.
                if (resultJsonObject.getString("Status").equals("1") &&
                        !resultJsonObject.getString("CustomerId").equals("") &&
                        !resultJsonObject.getString("CustomerId").equalsIgnoreCase("null")){
                    // The RESULT extra of true lets the launching screen tell a completed save
                    // from a plain back press.
                    Intent intent = new Intent();
                    intent.putExtra("RESULT", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            new GeneralUtilities(this).showAlertDialog("Error", getResources().getString(R.string.request_failure));
        }
    }

    @Override
    public void onRequestFailure(IOException e, int requestCode) {

    }

    private void btnSubmitListener(){
        // Checks connectivity first and validation second, so no request is built while offline or
        // while any field fails isAllValidated.
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtilities utilities = new GeneralUtilities(NewDriverActivity.this);
                if (utilities.isConnected()) {
                    if (isAllValidated()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The registration number from the launching intent is sent under three
                        // keys: for the customer, the vehicle and the owner records.
                        map.put("Token", "YOUR_API_TOKEN");
                        map.put("CustomerModel.VehicleRegistrationNumber",
                                getIntent().getStringExtra("REGISTRATION_NUMBER"));
                        map.put("VehicleModel.RegistrationNo",
                                getIntent().getStringExtra("REGISTRATION_NUMBER"));
                        map.put("CustomerModel.CustomerCustomerName", editName.getText().toString().trim());
                        map.put("CustomerModel.CustomerMobileNumber1", editContact.getText().toString().trim());
                        map.put("CustomerModel.CustomerAddress", editAddress.getText().toString().trim());
                        map.put("CustomerModel.CustomerEmailId", editEmail.getText().toString().trim());
                        map.put("CustomerModel.CustomerCity", autoCities.getText().toString().trim());
                        map.put("CustomerModel.CustomerState", autoStates.getText().toString().trim());
                        // The customer is sent as not the owner, while the owner record is marked
                        // as owner and carries the same registration number.
                        map.put("CustomerModel.InIsOwner", "false");
                        map.put("OwnerModel.InIsOwner", "true");
                        map.put("OwnerModel.VehicleRegistrationNumber",
                                getIntent().getStringExtra("REGISTRATION_NUMBER"));
                        // The endpoint is the API base stored in shared preferences plus
                        // "Api/Customer"; the reply comes back as WebService.NEW_DRIVER.
                        webServiceHandler.requestToServer(new SharedPrefUtilities(NewDriverActivity.this)
                                .getApiEndPoint()+ "Api/Customer", WebService.NEW_DRIVER, map, true);
                    }
                }else{
                    // Shown instead of submitting when isConnected reports no connection.
                    utilities.showAlertDialog("Oops!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
                }
            }
        });

    }

    private void btnCancelListener(){
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clears layout errors and vibrates for 100 ms on every call, then checks name, contact,
     * address, state and city in that order. The first failure shows its message, focuses that
     * field and returns false. Email is not checked. Example: contact "98765" has 5 trimmed
     * characters, fewer than 10, so "Please enter a valid contact number" is shown.
     */
    private boolean isAllValidated(){
        removeErrors();
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(100);

        if (editName.getText().toString().trim().equals("")){
            ((TextView)findViewById(R.id.txt_name_validation)).setText("Please enter name");
            findViewById(R.id.txt_name_validation).setVisibility(View.VISIBLE);
            editName.requestFocus();
            return false;
        } else if (editName.getText().toString().trim().length() < 3){
            ((TextView)findViewById(R.id.txt_name_validation)).setText("Please enter a valid name");
            findViewById(R.id.txt_name_validation).setVisibility(View.VISIBLE);
            editName.requestFocus();
            return false;
        } else if (editContact.getText().toString().trim().equals("")){
            ((TextView)findViewById(R.id.txt_contact_validation)).setText("Please enter a contact number");
            findViewById(R.id.txt_contact_validation).setVisibility(View.VISIBLE);
            editContact.requestFocus();
            return false;
        } else if (editContact.getText().toString().trim().length() < 10){
            ((TextView)findViewById(R.id.txt_contact_validation)).setText("Please enter a valid contact number");
            findViewById(R.id.txt_contact_validation).setVisibility(View.VISIBLE);
            editContact.requestFocus();
            return false;
        } else if(editAddress.getText().toString().trim().equals("")){
            ((TextView)findViewById(R.id.txt_address_validation)).setText("Please enter a address");
            findViewById(R.id.txt_address_validation).setVisibility(View.VISIBLE);
            editAddress.requestFocus();
            return false;
        } else if(editAddress.getText().toString().trim().length() < 4){
            ((TextView)findViewById(R.id.txt_address_validation)).setText("Please enter a valid address");
            findViewById(R.id.txt_address_validation).setVisibility(View.VISIBLE);
            editAddress.requestFocus();
            return false;
        } else if (autoStates.getText().toString().trim().equals("")){
            ((TextView)findViewById(R.id.txt_state_validation)).setText("Please select a state");
            findViewById(R.id.txt_state_validation).setVisibility(View.VISIBLE);
            autoStates.requestFocus();
            return false;
        } else if(!((RegNumAdapter)autoStates.getAdapter()).getList().contains(autoStates.getText().toString())){
            ((TextView)findViewById(R.id.txt_state_validation)).setText("Please select a valid state");
            findViewById(R.id.txt_state_validation).setVisibility(View.VISIBLE);
            autoStates.requestFocus();
            return false;
        }  else if (autoCities.getText().toString().trim().equals("")){
            ((TextView)findViewById(R.id.txt_city_validation)).setText("Please select a city");
            findViewById(R.id.txt_city_validation).setVisibility(View.VISIBLE);
            autoCities.requestFocus();
            return false;
        } else if(autoCities.getAdapter() == null || !((RegNumAdapter)autoCities.getAdapter()).getList().contains(autoCities.getText().toString())){
            ((TextView)findViewById(R.id.txt_city_validation)).setText("Please select a valid city");
            findViewById(R.id.txt_city_validation).setVisibility(View.VISIBLE);
            autoCities.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows an error on its TextInputLayout when an AppCompatEditText loses focus with trimmed
     * text shorter than minimum. The message is chosen by whether label contains "name", "contact"
     * or "address", and any other label sets an empty error text.
     */
    class FocusListener implements View.OnFocusChangeListener {

        String label = "";
        int minimum = 3;
        TextInputLayout inputLayout;

        public FocusListener(String label, int minimum, TextInputLayout inputLayout){
            this.label = label;
            this.minimum = minimum;
            this.inputLayout = inputLayout;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(!hasFocus){
                if(v instanceof AppCompatEditText) {
                    AppCompatEditText editText = (AppCompatEditText) v;
                    inputLayout.setErrorEnabled(true);
                    String errorMsg = "";
                    if (editText.getText().toString().trim().equals("") || editText.getText().toString().trim().length()< minimum) {
                        if(label.contains("name")){
                            errorMsg = "Please enter full name";
                        }else if(label.contains("contact")){
                            errorMsg = "Please enter 10 digit mobile number";
                        }else if(label.contains("address")){
                            errorMsg = "Please enter a valid address";
                        }

                        inputLayout.setError(errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Turns off error display on all six input layouts; the separate validation TextViews are
     * hidden by the field watchers instead.
     */
    private void removeErrors(){
        tilName.setErrorEnabled(false);
        tilContact.setErrorEnabled(false);
        tilEmail.setErrorEnabled(false);
        tilAddress.setErrorEnabled(false);
        tilStates.setErrorEnabled(false);
        tilCities.setErrorEnabled(false);
    }

    /**
     * Fills the state dropdown from the local states table. City loading starts only when an item
     * is picked from the dropdown, not when a name is typed out in full.
     */
    private void fetchStatesList(){

        DatabaseHandler handler = new DatabaseHandler(this);
        states = handler.getMap(DatabaseHandler.TABLE_STATES, DatabaseHandler.KEY_NAME, DatabaseHandler.KEY_ID);
        // Copying into a TreeMap sorts the state names alphabetically for the dropdown.
        autoStates.setAdapter(new RegNumAdapter(this, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>(new TreeMap<String, String>(states).keySet())));
        autoStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fetchCityList();
            }
        });
    }

    /**
     * Looks up the picked state's id by the exact dropdown text, shows cached cities if any exist,
     * and otherwise requests them from the server for onRequestCompleted to cache and show.
     */
    private void fetchCityList(){
        DatabaseHandler handler = new DatabaseHandler(this);
        ArrayList<City> cities = handler.getCities(states.get(autoStates.getText().toString()));
        if (cities.size() > 0){
            ArrayList<String> cityStrings = new ArrayList<String>();
            for (City city : cities){
                cityStrings.add(city.getName());
            }
            autoCities.setAdapter(new RegNumAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, cityStrings));
            // Keyboard hiding on city pick is attached only on this cached path; the adapter set
            // after a server reply has no such listener.
            autoCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    GeneralUtilities generalUtilities = new GeneralUtilities(NewDriverActivity.this);
                    generalUtilities.hideKeyboard();
                }
            });
        } else {
            // no cached cities for this state, fetch them from the server
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Token", "YOUR_API_TOKEN");
            // The name is trimmed here; the id sent is kept for onRequestCompleted.
            cityStateId = states.get(autoStates.getText().toString().trim());
            map.put("StateId", cityStateId);
            webServiceHandler.requestToServer(new SharedPrefUtilities(this).getApiEndPoint()+
                    "Api/global?state=ttpl&city=ttpl", WebService.CITY, map, true);
        }
    }
}
