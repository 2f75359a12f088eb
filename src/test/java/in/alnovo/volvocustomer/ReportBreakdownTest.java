/*
 * Drives a breakdown report from the dashboard through the vehicle details and breakdown details
 * fragments, plus the new driver round trip, for a logged-in user. Before each test SplashActivity
 * runs so the lookup tables are synced, and the activity start it queues is cleared before
 * MainActivity is built. The helpers share the one MainActivity field: vehicleDetails types a
 * known number and waits for the owner and caller data, breakdownForm continues from there, and
 * current returns the fragment in the main container. Spinner selections and dialog clicks are
 * waited on because their effects land after the call that makes them.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import fr.ganfra.materialspinner.MaterialSpinner;
import in.alnovo.volvocustomer.fragment.BreakdownDetailsFragment;
import in.alnovo.volvocustomer.fragment.TicketListFragment;
import in.alnovo.volvocustomer.fragment.VehicleDetailsFragment;
import in.alnovo.volvocustomer.model.AppConstants;
import in.alnovo.volvocustomer.model.Ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 9: report a breakdown from the dashboard, add a driver; the forms' checks. */
public class ReportBreakdownTest extends AppTestBase {

    /**
     * Built fresh in each setup and read by current and the navigation helpers.
     */
    private MainActivity main;

    @Before
    public void syncAndOpenDashboard() throws Exception {
        loggedIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The sync is treated as done once the splash screen starts its next activity; that intent
        // is then dropped so later peeks only see what the test itself starts.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void reportsBreakdownToCallCentre() throws Exception {
        View form = breakdownForm();
        // The form is prefilled from the chosen vehicle, and the number appears without the dashes
        // typed on the first step.
        assertEquals("MH12AB1234", text(form, R.id.editRegNumber));
        assertEquals("TP440", text(form, R.id.editModel));
        assertEquals("Tipper 440 6x4", text(form, R.id.editProductVariant));
        pickStateAndCity(form);
        choose(form, R.id.spnrRoutes, 1);

        form.findViewById(R.id.editBreakdownLocation).performClick();
        // Tapping the location field starts LocationPickerActivity for a result, passing the city
        // and state picked above as its ADDRESS extra.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("Pune, Maharashtra", picker.intent.getStringExtra("ADDRESS"));
        // Feeding back the picked place fills the location field with its address.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked());
        assertEquals("Swargate, Pune", text(form, R.id.editBreakdownLocation));

        choose(form, R.id.spnrJobType, 1);
        ((TextView) form.findViewById(R.id.editNature)).setText("Engine overheating");
        ((TextView) form.findViewById(R.id.editTravelled)).setText("120500");
        form.findViewById(R.id.btnCallCenter).performClick();
        // The first positive click confirms the submission; the assigned-ticket message then needs
        // a second click, after which the back stack empties and the dashboard shows again.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().equals(app.getString(R.string.assigned_ticket)));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDashboard).getVisibility());

        // The open list now holds the new ticket beside TKT1003.
        main.findViewById(R.id.cardOpenTickets).performClick();
        waitFor(() -> current() instanceof TicketListFragment);
        ArrayList<?> open = (ArrayList<?>) current().getArguments().getSerializable("LIST");
        // Two open tickets: the one present before and the one just submitted, recognised by its
        // registration number.
        assertEquals(2, open.size());
        boolean found = false;
        for (Object ticket : open) found |= "MH12AB1234".equals(((Ticket) ticket).getVehicleRegistrationNumber());
        assertTrue(found);
    }

    @Test
    public void newDriverJoinsTheDriversList() throws Exception {
        View details = vehicleDetails();
        MaterialSpinner drivers = (MaterialSpinner) details.findViewById(R.id.spnrCallerNames);
        // Position 2 is the second driver, since position 0 is the spinner's hint.
        choose(drivers, 2);
        assertEquals("9823000002", text(details, R.id.editDriverContact)); // Vijay Shinde's
        // The last item, "Add New Driver"; getAdapter() is the list behind the hint.
        choose(drivers, drivers.getAdapter().getCount());
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1245, started.requestCode);
        // The started intent is replayed into a real NewDriverActivity so its own submit path
        // runs.
        NewDriverActivity newDriver = Robolectric.buildActivity(NewDriverActivity.class, started.intent).setup().get();

        NewDriverTest.fill(newDriver, "Ganesh Pawar", "9823000099", "Hadapsar, Pune");
        // Form filling and state picking are shared with NewDriverTest; the city is typed straight
        // into its field.
        NewDriverTest.pickState(this, newDriver);
        ((TextView) newDriver.findViewById(R.id.autoCities)).setText("Pune");
        newDriver.findViewById(R.id.btnSubmit).performClick();
        waitFor(newDriver::isFinishing);
        Intent result = shadowOf(newDriver).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(newDriver).getResultCode());
        assertTrue(result.getBooleanExtra("RESULT", false));

        // The new driver's result intent is handed back to MainActivity as the answer to the
        // original request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The new driver joins the spinner while the earlier drivers stay listed.
        waitFor(() -> items(drivers).contains("Ganesh Pawar"));
        assertTrue(items(drivers).contains("Ramesh Patil"));
    }

    @Test
    public void vehicleDetailsNeedLanguageAndCaller() throws Exception {
        View details = vehicleDetails();
        assertEquals("Anil Kulkarni", text(details, R.id.editOwnerName));
        assertEquals("9822012345", text(details, R.id.editOwnerContact));
        MaterialSpinner languages = (MaterialSpinner) details.findViewById(R.id.spnrLanguages);
        MaterialSpinner callers = (MaterialSpinner) details.findViewById(R.id.spnrCallerNames);
        // Four languages, as many as the language rows the startup sync stores.
        assertEquals(4, items(languages).size());

        // Next with nothing chosen flags the language first; only once a language is set does the
        // caller check fire, and the step stays on VehicleDetailsFragment.
        details.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select a language.", String.valueOf(languages.getError()));
        choose(languages, 2);
        details.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select Caller/Driver name.", String.valueOf(callers.getError()));
        assertTrue(current() instanceof VehicleDetailsFragment);
    }

    @Test
    public void breakdownFormChecksEachFieldInOrder() throws Exception {
        // Each click reports only the first failing field, so the fields are filled one at a time
        // and each new error shows the previous field was accepted.
        View form = breakdownForm();
        AutoCompleteTextView states = (AutoCompleteTextView) form.findViewById(R.id.autoStates);
        AutoCompleteTextView cities = (AutoCompleteTextView) form.findViewById(R.id.autoCities);
        check(form, R.id.tilStates, "Please select state");
        // A misspelt state gets the not-valid message, distinct from the empty-state one.
        states.setText("Maharastra");
        check(form, R.id.tilStates, "Please select a valid state");
        // State and city typed by hand before any city list has loaded.
        states.setText("Maharashtra");
        cities.setText("Pune");
        check(form, R.id.tilCities, "Please select a valid city");
        // Focus moves back to the state field so the city field's focus in pickStateAndCity is a
        // fresh focus change and loads the city list.
        states.requestFocus();
        pickStateAndCity(form);
        cities.setText("");
        check(form, R.id.tilCities, "Please select city");
        cities.setText("Atlantis");
        check(form, R.id.tilCities, "Please select a valid city");
        cities.setText("Pune");
        MaterialSpinner routes = (MaterialSpinner) form.findViewById(R.id.spnrRoutes);
        // Spinner errors sit on the MaterialSpinner itself, not on a TextInputLayout, so check
        // cannot be used for them.
        form.findViewById(R.id.btnCallCenter).performClick();
        assertEquals("Please select a route", String.valueOf(routes.getError()));
        choose(routes, 1);
        check(form, R.id.tilBreakdown, "Please pick up the location of breakdown");
        // Text in the field without a picked place has no coordinates to send.
        ((TextView) form.findViewById(R.id.editBreakdownLocation)).setText("Swargate, Pune");
        check(form, R.id.tilBreakdown, "Please pick up the location of breakdown");
        // The picked place is handed to the fragment directly with the location picker request
        // code, skipping the picker activity.
        current().onActivityResult(AppConstants.REQUEST_LOCATION_PICKER, Activity.RESULT_OK, picked());
        MaterialSpinner jobs = (MaterialSpinner) form.findViewById(R.id.spnrJobType);
        form.findViewById(R.id.btnCallCenter).performClick();
        assertEquals("Please select job type", String.valueOf(jobs.getError()));
        choose(jobs, 1);
        check(form, R.id.tilNature, "Please specify the nature of problem");
        ((TextView) form.findViewById(R.id.editNature)).setText("Engine overheating");
        check(form, R.id.kmsReading, "Please enter kms reading");
        // The whole walk ends on the kms reading error without any confirmation dialog appearing
        // at any step.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Clicks "assign to call centre" and expects the first failing check's error on til. */
    private void check(View form, int til, String error) {
        form.findViewById(R.id.btnCallCenter).performClick();
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // comparison instead of throwing.
        assertEquals(error, String.valueOf(((TextInputLayout) form.findViewById(til)).getError()));
    }

    private View vehicleDetails() throws Exception {
        main.findViewById(R.id.cardReportBreakdown).performClick();
        // The number field must be shown and have its suggestions adapter set before a number can
        // be typed and matched.
        waitFor(() -> main.findViewById(R.id.autoRegNumber) != null
                && ((AutoCompleteTextView) main.findViewById(R.id.autoRegNumber)).getAdapter() != null);
        ((TextView) main.findViewById(R.id.autoRegNumber)).setText("MH-12-AB-1234");
        main.findViewById(R.id.btnNext).performClick();
        waitFor(() -> current() instanceof VehicleDetailsFragment);
        View details = current().getView();
        // The owner name text and the caller spinner's adapter both load after the fragment
        // appears, so both are awaited before tests read them.
        waitFor(() -> text(details, R.id.editOwnerName).length() > 0
                && ((MaterialSpinner) details.findViewById(R.id.spnrCallerNames)).getAdapter() != null);
        return details;
    }

    private View breakdownForm() throws Exception {
        View details = vehicleDetails();
        // Language 2 and caller 1 pass the vehicle step's two checks.
        choose(details, R.id.spnrLanguages, 2);
        choose(details, R.id.spnrCallerNames, 1);
        details.findViewById(R.id.btnNext).performClick();
        waitFor(() -> current() instanceof BreakdownDetailsFragment);
        View form = current().getView();
        // Waiting for the product variant gives the vehicle data time to fill the form before it
        // is used.
        waitFor(() -> text(form, R.id.editProductVariant).length() > 0);
        return form;
    }

    /** State from the list, then the city field's focus fetches the state's cities (call 17). */
    private void pickStateAndCity(View form) throws Exception {
        AutoCompleteTextView cities = (AutoCompleteTextView) form.findViewById(R.id.autoCities);
        ((TextView) form.findViewById(R.id.autoStates)).setText("Maharashtra");
        cities.requestFocus();
        // The city list arrives only after the focus change, and a city typed before it loads is
        // rejected as not valid.
        waitFor(() -> cities.getAdapter() != null);
        cities.setText("Pune");
    }

    /** What LocationPickerActivity hands back on DONE. */
    private static Intent picked() {
        // The coordinates matter: the form rejects a typed location that comes without a picked
        // place.
        return new Intent().putExtra(BreakdownDetailsFragment.BREAKDOWN_ADDRESS, "Swargate, Pune")
                .putExtra(BreakdownDetailsFragment.BREAKDOWN_LATITUDE, 18.5018)
                .putExtra(BreakdownDetailsFragment.BREAKDOWN_LONGITUDE, 73.8636);
    }

    /** MaterialSpinner posts its selection; position 0 is the hint. */
    private void choose(View root, int spinner, int position) throws Exception {
        choose((MaterialSpinner) root.findViewById(spinner), position);
    }

    private void choose(MaterialSpinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        // Waiting on the position keeps the next step from reading a stale selection.
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> items(MaterialSpinner spinner) {
        ArrayList<String> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No dialog yields an empty string, so the message can be polled before the dialog opens.
        return dialog == null ? "" : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private void clickLatestDialog(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }
}
