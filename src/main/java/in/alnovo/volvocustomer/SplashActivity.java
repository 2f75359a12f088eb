/*
 * Decides on resume how the app starts. If routes are already stored, it waits two seconds and
 * opens LoginActivity. If not and the device is online, it runs six lookups; offline, it offers a
 * retry or a close. Each fetch method either sends a request tagged with a WebService id or, when
 * its table already holds rows, counts itself done at once. Replies come back to
 * onRequestCompleted, which parses the JSON array, stores the rows and advances the shared count
 * until login opens. isStarted keeps the sync and the timer from starting twice.
 */
package in.alnovo.volvocustomer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.model.Route;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends AppCompatActivity implements WebServiceListener {
    private DatabaseHandler databaseHandler;
    private WebServiceHandler webServiceHandler;
    private SharedPrefUtilities sharedPrefUtilities;
    private GeneralUtilities generalUtilities;

    /**
     * Counts finished or skipped lookups toward six. It is never reset; the sync runs at most once
     * per instance, so the count covers that one pass.
     */
    private int apiCounter = 0;

    /**
     * Set once the sync is sent or login is scheduled, so a later onResume starts neither again.
     */
    private boolean isStarted = false;

    /**
     * Set by the first failed lookup, so the startup error is shown once.
     */
    private boolean isSyncFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //Initializations
        sharedPrefUtilities = new SharedPrefUtilities(this);
        databaseHandler = new DatabaseHandler(this);
        generalUtilities = new GeneralUtilities(this);
        generalUtilities.setBold(findViewById(R.id.txtTitle));

        webServiceHandler = new WebServiceHandler(this);
        // The listener is set before any request is sent, so every reply and failure for this
        // screen reaches the two callbacks below.
        webServiceHandler.webServiceListener = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming after a dialog or from another app returns here, so a started sync or timer is
        // not repeated.
        if (isStarted)
            return;

        // Only the routes table decides this. If routes hold rows, login is scheduled without
        // checking the other five tables.
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_ROUTES) > 0)
            showNextScreen();
        else {
            // Offline, nothing is sent and isStarted stays false, so the whole decision can run
            // again later.
            if (generalUtilities.isConnected())
                startSyncing();
            else
                new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setTitle("Request Cancelled")
                        .setCancelable(false)
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // RETRY cancels any pending request and calls onResume directly.
                                // With isStarted still false, the checks repeat, and the same
                                // dialog returns while the device stays offline.
                                webServiceHandler.cancelRequest();
                                onResume();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // CANCEL gives up on startup and shows the startup error through
                                // the same close dialog that a failed lookup uses.
                                webServiceHandler.cancelRequest();
                                generalUtilities.showAlertDialogAndClose("Message", getResources().getString(R.string.startup_error));
                            }
                        })
                        .show();
        }
    }

    /**
     * Each fetch either sends a request or bumps apiCounter at once. For example, with languages
     * and states already stored, the counter is 2 after these calls, four requests go out, and
     * their four replies bring it to 6. This runs only while routes are empty, so at least the
     * route request is sent and login always waits for a reply.
     */
    private void startSyncing() {
        isStarted = true;
        fetchLanguages();
        fetchTollFreeSources();
        fetchJobTypes();
        fetchStatesList();
        fetchProductVariant();
        fetchRouteList();
    }

    private void showNextScreen() {
        isStarted = true;
        // A 2000 ms timer with an empty onTick is a fixed two-second delay. onFinish opens login
        // and finishes this activity, so back does not return to it.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        }.start();
    }

    private void fetchLanguages() {
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_LANGUAGES) <= 0) {
            // Every lookup URL is the endpoint stored in preferences plus a fixed path and query.
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Global?Language=dssd";
            // LANGUAGES is the id that onRequestCompleted switches on; the request ids in the
            // fetch methods and the switch cases must stay in step.
            webServiceHandler.requestToServer(postURL, WebService.LANGUAGES, new HashMap<String, String>(), false);
        } else
            apiCounter++;
    }

    private void fetchTollFreeSources() {
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_SOURCES) <= 0) {
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Global?Type=TollFree";
            webServiceHandler.requestToServer(postURL, WebService.TOLL_FREE_SOURCES, new HashMap<String, String>(), false);
        } else
            apiCounter++;
    }

    private void fetchStatesList() {
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_STATES) <= 0) {
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Global?state=ttpl";
            HashMap<String, String> postMap = new HashMap<>();
            // The states lookup is the only one that sends a form entry in its map.
            postMap.put("Token", "API_TOKEN_PLACEHOLDER");
            webServiceHandler.requestToServer(postURL, WebService.STATE, postMap, false);
        } else
            apiCounter++;
    }

    private void fetchRouteList() {
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_ROUTES) <= 0) {
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Route";
            // Routes and product variants use the overload without a parameter map.
            webServiceHandler.requestToServer(postURL, WebService.ROUTE, false);
        } else
            apiCounter++;
    }

    private void fetchProductVariant() {
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_PRODUCT_VARIANT) <= 0) {
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Global?Global=gl&VehicleType=vt";
            webServiceHandler.requestToServer(postURL, WebService.PRODUCT_VARIANT, false);
        } else
            apiCounter++;
    }

    private void fetchJobTypes() {
        // Job types are stored in TABLE_WARRANTY under the WARRANTY id. The table and id must
        // match the WARRANTY case below.
        if (databaseHandler.getRecordCount(DatabaseHandler.TABLE_WARRANTY) <= 0) {
            String postURL = sharedPrefUtilities.getApiEndPoint() + "Api/Global?Type=warranty";
            webServiceHandler.requestToServer(postURL, WebService.WARRANTY, new HashMap<String, String>(), false);
        } else
            apiCounter++;
    }

    // Each completed request counts towards the six startup lookups; once all are done the login screen opens
    @Override
    public synchronized void onRequestCompleted(String response, int api) {
        // Replies arrive on several network threads at once, so this method is synchronized and
        // no count is lost. Every case bumps the counter in finally, so a malformed response
        // still counts as done; the table stays empty and login opens anyway.
        switch (api) {
            case WebService.LANGUAGES:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<String> languageList = new ArrayList<>();

                    // Each object's LanguageName is collected first and inserted only after the
                    // loop. If any element lacks the field, a JSONException skips the insert and
                    // nothing from this reply is stored.
                    for (int i = 0; i < jsonArray.length(); i++)
                        languageList.add(jsonArray.getJSONObject(i).getString("LanguageName"));

                    databaseHandler.insertValues(languageList, DatabaseHandler.TABLE_LANGUAGES, DatabaseHandler.KEY_NAME);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            case WebService.TOLL_FREE_SOURCES:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<String> sourceList = new ArrayList<>();

                    // Toll-free sources and warranty types both read the ReasonName field, but
                    // they go to different tables.
                    for (int i = 0; i < jsonArray.length(); i++)
                        sourceList.add(jsonArray.getJSONObject(i).getString("ReasonName"));

                    databaseHandler.insertValues(sourceList, DatabaseHandler.TABLE_SOURCES, DatabaseHandler.KEY_NAME);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            case WebService.WARRANTY:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<String> warrantyList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++)
                        warrantyList.add(jsonArray.getJSONObject(i).getString("ReasonName"));

                    databaseHandler.insertValues(warrantyList, DatabaseHandler.TABLE_WARRANTY, DatabaseHandler.KEY_NAME);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            case WebService.STATE:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    HashMap<String, String> stateList = new HashMap<>();

                    // States go into a HashMap keyed by StateId, so a repeated id keeps only its
                    // last alias and the reply's order is not kept.
                    for (int i = 0; i < jsonArray.length(); i++)
                        stateList.put(jsonArray.getJSONObject(i).getString("StateId"), jsonArray.getJSONObject(i).getString("StateAlias"));

                    databaseHandler.insertValues(stateList, DatabaseHandler.TABLE_STATES, DatabaseHandler.KEY_ID, DatabaseHandler.KEY_NAME);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            case WebService.ROUTE:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<Route> routeList = new ArrayList<>();

                    // Each route is built from its Id, Name and SlaTime strings. The list is
                    // stored with insertRoutes, whose non-empty table is the one onResume checks
                    // on later starts.
                    for (int i = 0; i < jsonArray.length(); i++)
                        routeList.add(new Route(jsonArray.getJSONObject(i).getString("Id"), jsonArray.getJSONObject(i).getString("Name"), jsonArray.getJSONObject(i).getString("SlaTime")));

                    databaseHandler.insertRoutes(routeList);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            case WebService.PRODUCT_VARIANT:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    HashMap<String, String> variantMap = new HashMap<>();

                    // Variants are keyed by VehicleTypeId, so a repeated id keeps only the last
                    // VehicleTypeTagging.
                    for (int i = 0; i < jsonArray.length(); i++)
                        variantMap.put(jsonArray.getJSONObject(i).getString("VehicleTypeId"), jsonArray.getJSONObject(i).getString("VehicleTypeTagging"));

                    databaseHandler.insertValues(variantMap, DatabaseHandler.TABLE_PRODUCT_VARIANT, DatabaseHandler.KEY_VEHICLE_TYPE_ID, DatabaseHandler.KEY_VEHICLE_TYPE_TAGGING);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    apiCounter++;
                    if (apiCounter >= 6)
                        goToNextActivity();
                }
                break;
            // A reply with an id that has no case still counts, so it cannot hold the count below
            // six.
            default:
                apiCounter++;
                if (apiCounter >= 6)
                    goToNextActivity();
                break;
        }
    }

    /**
     * This opens the same screen as the timer path, but at once, and finishes the splash so back
     * does not return to it.
     */
    private void goToNextActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * A failed lookup leaves the count short of six, so the startup error is shown and closes the
     * app, as CANCEL does offline; the next start syncs again.
     */
    @Override
    public synchronized void onRequestFailure(IOException e, int api) {
        // Only the first failure shows the dialog. Later failures in the same pass change nothing,
        // and no failure advances apiCounter.
        if (!isSyncFailed) {
            isSyncFailed = true;
            generalUtilities.showAlertDialogAndClose("Message", getResources().getString(R.string.startup_error));
        }
    }
}
