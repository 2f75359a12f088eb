/*
 * Shows one ticket across four tabs (route map, ticket activity, activity history, ticket details)
 * by filling the shared static Ticket from one combined web request or, for non-open tickets, from
 * the local database. onCreate reads the ticket and type from the arguments, onCreateView builds
 * the pager and its child fragments once, and onResume chooses between fetching and reusing stored
 * data. onRequestCompleted parses the reply into the ticket, stores non-open tickets, initializes
 * the map and then refreshes the visible tab through updateScreen. Per-tab loaded flags let each
 * tab's notifyUpdate run once until the refresh menu item clears them and fetches again.
 */
package in.alnovo.volvocustomer.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import in.alnovo.volvocustomer.KeyAccountManager;
import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.adapter.ViewPagerAdapter;
import in.alnovo.volvocustomer.controller.WebServiceHandler;
import in.alnovo.volvocustomer.controller.WebServiceListener;
import in.alnovo.volvocustomer.custom.CustomViewPager;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.model.WebService;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.GeneralUtilities;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ViewPagerFragment extends Fragment implements WebServiceListener, ViewPager.OnPageChangeListener {

	/**
	 * Static, so these are shared by every instance and replaced by whichever instance last ran
	 * onCreate; ticket is also the object that the reply parsing and the database reads write
	 * into.
	 */
	public static CustomViewPager viewPager;
	public static TabLayout tabLayout;
	public static Ticket ticket;
	public static String ticketType;

	private View rootView;
	private GeneralUtilities generalUtilities;
	private WebServiceHandler webServiceHandler;
	private MapFragment mapFragment;
	private TicketActivityFragment ticketActivityFragment;
	private ActivityHistoryFragment activityHistoryFragment;
	private TicketDetailsFragment ticketDetailsFragment;
	private DatabaseHandler databaseHandler;
	/**
	 * isMapLoaded keeps initializeMap to one call per fragment; the other three record whether
	 * tabs 1, 2 and 3 have had notifyUpdate since the last refresh.
	 */
	private boolean isMapLoaded = false;
	private boolean isActivityLoaded = false;
	private boolean isHistoryLoaded = false;
	private boolean isDetailLoaded = false;
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The arguments must carry "TICKET" and "TYPE"; a missing TYPE makes equals throw a
		// NullPointerException, and any value other than "open" becomes "close" (e.g. "cancelled"
		// becomes "close").
		ticket = (Ticket) getArguments().getSerializable("TICKET");
		ticketType = getArguments().getString("TYPE").equals("open") ? "open" : "close";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
			databaseHandler = new DatabaseHandler(getActivity());
			generalUtilities = new GeneralUtilities(getActivity());
			webServiceHandler = new WebServiceHandler(getActivity());
			// The handler reports back to onRequestCompleted and onRequestFailure here, so it must
			// be set before any call to fetchDetails.
			webServiceHandler.webServiceListener = this;
			initializeViewPager(rootView);
			// An alias stored as the literal text "null" gets the generic title instead.
			generalUtilities.setUpActionBar(ViewPagerFragment.this, ticket.getTicketIdAlias().equals("null") ? "Ticket Details" : ticket.getTicketIdAlias(), R.mipmap.ic_action_arrow_back);
			//Analytics
			KeyAccountManager application = (KeyAccountManager) getActivity().getApplication();
			mTracker = application.getDefaultTracker();
			if (mTracker != null) {
				mTracker.setScreenName("Route Map");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// This runs on every resume, so open tickets are fetched again each time. Offline, open
		// tickets get the internet error dialog; non-open tickets are reloaded from the database
		// and the dialog appears only when the stored user name is null, "Not Available", "" or
		// "null", which is treated as no stored details.
		super.onResume();
		//Check is Open Ticket or Closed Ticket
		if (generalUtilities.isConnected()) {
			if (ticketType.equals("open")) {

				//Start Progress bar and fetch details
				generalUtilities.startProgressBar();
				fetchDetails();

			} else {

				//Check if the data is already present locally. if Present then read from the Applications
				String vehicleJson = databaseHandler.getValue(DatabaseHandler.TABLE_CLOSED_TICKETS,
						DatabaseHandler.KEY_VEHICLE_JSON,
						DatabaseHandler.KEY_TICKET_ID,
						ticket.getTicketId());
				// For non-open tickets the stored vehicle JSON decides whether full details were
				// saved before; any of these four values forces a fresh request.
				if (vehicleJson == null || vehicleJson.equals("") || vehicleJson.equals("null") || vehicleJson.equals("Not Available")) {

					//Start Progress bar and fetch details
					generalUtilities.startProgressBar();
					fetchDetails();

				} else {

					//Read from DB
					if(ticketType.equals("close"))
						ticket = databaseHandler.getTicket(ticket.getTicketId(), "close");
					else {
						ticket = databaseHandler.getTicket(ticket.getKamId(), "cancelled");
					}

					//Load Map Only without data
					if (!isMapLoaded) {
						// onFinish fires once after 1000 ms and onTick does nothing. isMapLoaded
						// is set at once rather than in onFinish, so the map is not initialized a
						// second time before the timer ends.
						new CountDownTimer(1000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {

							}

							@Override
							public void onFinish() {
								mapFragment.initializeMap(getActivity());
							}
						}.start();
						isMapLoaded = true;
					}
				}
			}
		} else {

			if (ticketType.equals("open"))
				closeFragment(R.string.internet_error);
			else {
				if(ticketType.equals("close"))
					ticket = databaseHandler.getTicket(ticket.getTicketId(), "close");
				else {
					ticket = databaseHandler.getTicket(ticket.getKamId(), "cancelled");
				}
				if(ticket.getUserName() != null) {
					if(ticket.getUserName().equals("Not Available") || ticket.getUserName().equals("") || ticket.getUserName().equals("null")) {
						closeFragment(R.string.internet_error);
					}
				} else {
					closeFragment(R.string.internet_error);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webServiceHandler is only created in onCreateView, so it is null if the view was never
		// built.
		if (webServiceHandler != null)
			webServiceHandler.cancelRequest();
	}

	/**
	 * To initalize the ViewPager
	 */
	private void initializeViewPager(View rootView) {

		// The order of addFragment calls fixes the tab positions used by updateScreen and
		// onPageSelected: 0 map, 1 activity, 2 history, 3 details.
		mapFragment = new MapFragment();
		ticketActivityFragment = new TicketActivityFragment();
		activityHistoryFragment = new ActivityHistoryFragment();
		ticketDetailsFragment = new TicketDetailsFragment();

		viewPager = rootView.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
		adapter.addFragment(attachTicketObject(mapFragment), "Route\nMap");
		adapter.addFragment(attachTicketObject(ticketActivityFragment), "Ticket\nActivity");
		adapter.addFragment(attachTicketObject(activityHistoryFragment), "Activity\nHistory");
		adapter.addFragment(attachTicketObject(ticketDetailsFragment), "Ticket\nDetails");
		viewPager.setAdapter(adapter);
		// Page changes come back to onPageSelected, which refreshes the newly shown tab and logs a
		// screen view.
		viewPager.setOnPageChangeListener(this);
		tabLayout = rootView.findViewById(R.id.tabLayout);
		// The tab titles come from the adapter's page titles, with "\n" splitting each title over
		// two lines.
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Each child gets only the raw "TYPE" string, not the ticket, and unlike ticketType it is not
	 * reduced to "open" or "close".
	 */
	private Fragment attachTicketObject(Fragment fragment) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("TYPE", getArguments().getString("TYPE"));
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * To fetch the ticket details from the webservice
	 */
	private void fetchDetails() {

		// Builds the combined request. For a deleted ticket (isDeleted "true"), TicketId and
		// TicketNo carry the getKamId value instead of the ticket id.
		SharedPrefUtilities sharedPrefUtilities = new SharedPrefUtilities(getActivity());
		HashMap<String, String> param = new HashMap<>();
		param.put("Token", "YOUR_API_TOKEN");
		param.put("TicketId", ticket.getIsDeleted().equals("true") ? ticket.getKamId() : ticket.getTicketId());
		param.put("TicketNo", ticket.getIsDeleted().equals("true") ? ticket.getKamId() : ticket.getTicketId());
		param.put("RegistrationNo", ticket.getVehicleRegistrationNumber());
		param.put("VehicleRegistrationNumber", ticket.getVehicleRegistrationNumber());
		param.put("CustomerMobileNumber1", ticket.getCustomerContactNo());
		param.put("VehicleType", ticket.getVehicleTagging());
		param.put("CustomerId", sharedPrefUtilities.getString("userId"));
		// Example: a deleted open ticket sends "open_kam", a deleted closed one "close_kam", and a
		// non-deleted closed ticket sends "close".
		String openCloseStatus = ticket.getIsDeleted().equalsIgnoreCase("true") ? (ticketType.equals("open") ? "open_kam" : "close_kam") :
				ticketType.equals("open") ? "open" : "close";
		param.put("OpenCloseStatus", openCloseStatus);
		param.put("UtcMinute", "330");
		param.put("Id", "");

		// COMBINED is the action id passed back to onRequestCompleted and onRequestFailure.
		webServiceHandler.requestToServer(sharedPrefUtilities.getApiEndPoint() + "Api/Mobile", WebService.COMBINED, param, false);
	}

	@Override
	public void onRequestCompleted(String json, int actionId) {
		//Parse Json
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("Status").equals("1")) {

				//Get Ticket Activity
				JSONArray ticketJsonArray = jsonObject.getJSONArray(ticketType.equals("open") ?
						"list_OpenTicketActivity" : "list_CloseTicketActivity");
				Log.e("HISTORYJSON", ticketJsonArray.toString());
				// On an open ticket, an empty activity list shows the insufficient-data dialog,
				// but parsing continues and the finally block still runs. On a closed ticket it
				// only leaves historyJson unchanged.
				if (ticketJsonArray.length() > 0)
					ticket.setHistoryJson(ticketJsonArray.toString());
				else if (ticketType.equals("open")) {
					webServiceHandler.cancelRequest();
					generalUtilities.stopProgressBar();
					closeFragment(R.string.insufficient_data);
				}

				//Get Customer Data
				JSONArray customerArray = jsonObject.getJSONArray("list_CustomerDetails");
				Log.e("DRIVERJSON", customerArray.toString());
				// Only entries whose owner flag is false count as the driver, and the first one
				// whose trimmed mobile and registration both match the ticket wins. If none
				// matches, driverName keeps its earlier value.
				for (int i = 0; i < customerArray.length(); i++) {
					JSONObject driverObject = customerArray.getJSONObject(i);
					if (!driverObject.getBoolean("CustomerVehicleIsOwnwer")) {
						if (driverObject.getString("CustomerMobile1").trim().equals(ticket.getCustomerContactNo())
								&& driverObject.getString("VehicleRegistrationNumber").trim().equals(ticket.getVehicleRegistrationNumber())) {
							String driver = filterIfNull(driverObject.getString("CustomerName"));
							ticket.setDriverName(driver);
							break;
						}
					}
				}

				//Get Level Escalation Data
				JSONObject escalObject = jsonObject.getJSONObject("escalationLevelOutputModel");
				Log.e("ESCALJSON", escalObject.toString());
				ticket.setEscalationLevelJson(escalObject.toString());

				//Get Owner Details;
				JSONObject ownerObject = jsonObject.getJSONObject("customerModel");
				Log.e("OWNERJSON", ownerObject.toString());
				String owner = filterIfNull(ownerObject.getString("CustomerCustomerName"));
				String ownerContact = filterIfNull(ownerObject.getString("CustomerMobileNumber1"));
				String ownerLocation = filterIfNull(ownerObject.getString("CustomerState"));
				ticket.setOwnerName(owner);
				ticket.setOwnerContact(ownerContact);
				ticket.setOwnerLocation(ownerLocation);

				//Get Ticket information
				JSONArray ticketInfoArray = jsonObject.getJSONArray("list_CustomerOpenTicketFullDetails");
				Log.e("TICKETJSON", ticketInfoArray.toString());
				// Only the first entry is read, and an empty list leaves all these fields
				// unchanged. Fields set without filterIfNull (status, priority, coordinates,
				// route, distances, device alias) can hold the literal "null".
				if (ticketInfoArray.length() > 0) {
					JSONObject ticketObject = ticketInfoArray.getJSONObject(0);
					ticket.setDescription(filterIfNull(ticketObject.getString("Description")));
					ticket.setAssignedTo(filterIfNull(ticketObject.getString("AssignedTo")));
					ticket.setTicketStatus(ticketObject.getString("TicketStatus"));
					ticket.setTicketStatusAlias(ticketObject.getString("TicketStatusAlias"));
					ticket.setSuggestionComment(ticketObject.getString("SuggestionComment"));
					ticket.setPriority(ticketObject.getString("Priority"));
					ticket.setCreatedBy(filterIfNull(ticketObject.getString("CreatedBy")));
					ticket.setCreationTime(filterIfNull(ticketObject.getString("CreationTime")));
					ticket.setLastModifiedBy(filterIfNull(ticketObject.getString("LastModifiedBy")));
					ticket.setLastModifiedTime(filterIfNull(ticketObject.getString("LastModifiedTime")));
					ticket.setBreakdownLatitude(ticketObject.getString("BreakdownLattitude"));
					ticket.setBreakdownLongitude(ticketObject.getString("BreakdownLongitude"));
					ticket.setAssignToUserLatitude(ticketObject.getString("AssignedToUserLattitude"));
					ticket.setAssignToUserLongitude(ticketObject.getString("AssignedToUserLongitude"));
					ticket.setEstimatedTimeForJobCompletion(filterIfNull(ticketObject.getString("EstimatedTimeForJobCompletion")));
					ticket.setBreakdownLocation(filterIfNull(ticketObject.getString("BreakdownLocation")));
					ticket.setBreakdownLocationLandmark(filterIfNull(ticketObject.getString("BreakdownLocationLandmark")));
					ticket.setRouteId(ticketObject.getString("RouteId"));
					ticket.setEstimatedDistance(ticketObject.getString("EstimatedDistance"));
					ticket.setActualDistance(ticketObject.getString("ActualDistance"));
					ticket.setDealerOrVanId(filterIfNull(ticketObject.getString("DealerOrVanId")));
					ticket.setDealerOrVanName(filterIfNull(ticketObject.getString("DealerOrVanName")));
					ticket.setDealerOrVanLatitude(ticketObject.getString("DealerOrVanDefaultLongitude"));
					ticket.setDealerOrVanLongitude(ticketObject.getString("DealerOrVanDefaultLattitude"));
					ticket.setDealerName(filterIfNull(ticketObject.getString("Dealerdealer_name")));
					ticket.setDealerContactNumber1(filterIfNull(ticketObject.getString("DealerContactNumber1")));
					ticket.setDealerState(filterIfNull(ticketObject.getString("DealerState")));
					ticket.setDealerId(filterIfNull(ticketObject.getString("Dealer_Id")));
					ticket.setVehicleTagging(filterIfNull(ticketObject.getString("Vehicle_tagging")));
					ticket.setDeviceAlias(ticketObject.getString("Device_Alias"));
					ticket.setWmName(filterIfNull(ticketObject.getString("WM_Name")));
					ticket.setDealerOrServiceEngContactNumber(filterIfNull(ticketObject.getString("DealerOrServiceEnggContactNumber")));
					ticket.setUserName(filterIfNull(ticketObject.getString("UsersUserName")));
					ticket.setDefaultCol2(filterIfNull(ticketObject.getString("DefaultCol2")));
					ticket.setDefaultCol3(filterIfNull(ticketObject.getString("DefaultCol3")));
					ticket.setKmCovered(filterIfNull(ticketObject.getString("KmCovered")));
					ticket.setRepairCost(filterIfNull(ticketObject.getString("RepairCost")));
				}

				//Get Vehicle Details
				JSONObject vehicleObject = jsonObject.getJSONObject("vehicleModel");
				Log.e("VEHICLEJSON", vehicleObject.toString());
				// vehicleJson is set last, so it changes only when every earlier key parsed.
				// onResume checks this value to decide whether a non-open ticket must be fetched
				// again.
				ticket.setVehicleJson(vehicleObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						//Update Database
						if (!ticketType.equals("open"))
							databaseHandler.insertTicket(ticket);

						//Initialize Map Fragment
						if (!isMapLoaded) {
							mapFragment.initializeMap(getActivity());
							isMapLoaded = true;
						}

						//Update Current Screen (According the Tabs)
						updateScreen(tabLayout.getSelectedTabPosition());

						//stop Progress bar
						generalUtilities.stopProgressBar();
					}
				});
			}
		}
	}

	@Override
	public void onRequestFailure(IOException e, int actionId) {
		//Stop Progress bar
		generalUtilities.stopProgressBar();
	}

	@Override
	public void onPageSelected(int position) {
		// Analytics name by position: 1 "Ticket Activity", 2 "Activity History", 3 "Ticket
		// Details", and anything else, i.e. 0, "Route Map".
		updateScreen(position);

		if (mTracker != null) {
			mTracker.setScreenName(
					position == 1 ? "Ticket Activity" : position == 2 ? "Activity History" : position == 3 ? "Ticket Details" : "Route Map");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * To return "Not Available" if the value is "null"
	 */
	private String filterIfNull(String value) {
		// value must not be null, since equals is called on it. Examples: "null" gives "Not
		// Available", and "" stays "".
		return value.equals("null") ? "Not Available" : value;
	}

	/**
	 * To update current Visible screen
	 */
	private void updateScreen(final int position) {

		// Position 0 (map) has no branch, so the map tab is never notified here. A tab selected
		// before the reply arrives is marked loaded at that moment, so the call after the reply
		// skips it until refresh clears the flags. Once the fragment is detached, getActivity is
		// null and nothing runs.
		try {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						//Pass data to Current tab and update screen
						if (position == 1 && !isActivityLoaded) {
							ticketActivityFragment.notifyUpdate();
							isActivityLoaded = true;
						} else if (position == 2 && !isHistoryLoaded) {
							activityHistoryFragment.notifyUpdate();
							isHistoryLoaded = true;
						} else if (position == 3 && !isDetailLoaded) {
							ticketDetailsFragment.notifyUpdate();
							isDetailLoaded = true;
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To show an alert dialog with the given message
	 */
	private void closeFragment(int alert) {

		//To show Dialog
		if (generalUtilities != null)
			generalUtilities.showAlertDialog("Oops!", getActivity().getString(alert), R.drawable.ic_socket_timeout, true);
	}

	// Action Menu
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Refresh is shown only for open tickets; non-open tickets use the stored copy as
		// described in onResume. Search is hidden in every case.
		if (ticketType.equals("open")) {
			menu.findItem(R.id.action_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.action_refresh).setVisible(false);
		}
		menu.findItem(R.id.action_search).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_refresh: {

				// When offline the refresh does nothing: there is no dialog and no state change.
				if (generalUtilities.isConnected()) {

					generalUtilities.startProgressBar();
					// Clearing these flags lets the updateScreen call after the reply notify the
					// current tab again, and each other tab when it is next selected. isMapLoaded
					// is not cleared, so the map is not initialized again.
					isActivityLoaded = false;
					isHistoryLoaded = false;
					isDetailLoaded = false;
					fetchDetails();
				}
				break;
			}
		}
		// The super result is returned even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}
}
