/*
 * Submits NewDriverActivity's form with one field fixed at a time, checking the validation text of
 * the field that fails, from name through contact, address, state and city. open() first runs
 * SplashActivity until it starts its next activity, so the state and city data the form checks
 * against is stored. It then opens the form for a registration number. fill and pickState are
 * static so other tests can drive the same form. pickState calls the states drop-down's item
 * listener directly and waits for the cities adapter.
 */
package in.alnovo.volvocustomer;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9's form checks: NewDriverActivity shows each failing field's txt_*_validation text, in order. */
public class NewDriverTest extends AppTestBase {

    private NewDriverActivity activity;

    @Test
    public void checksEachFieldInOrder() throws Exception {
        open();

        check(R.id.txt_name_validation, "Please enter name");
        // Every fill also sets an email, so email is not what fails while the earlier fields are
        // being fixed.
        fill(activity, "Ganesh Pawar", "", "");
        check(R.id.txt_contact_validation, "Please enter a contact number");
        fill(activity, "Ganesh Pawar", "98230", "");
        // A five-digit contact counts as entered but invalid; ten digits pass.
        check(R.id.txt_contact_validation, "Please enter a valid contact number");
        fill(activity, "Ganesh Pawar", "9823000099", "");
        check(R.id.txt_address_validation, "Please enter a address");
        fill(activity, "Ganesh Pawar", "9823000099", "Pun");
        check(R.id.txt_address_validation, "Please enter a valid address");
        fill(activity, "Ganesh Pawar", "9823000099", "Hadapsar, Pune");
        check(R.id.txt_state_validation, "Please select a state");
        ((TextView) activity.findViewById(R.id.autoStates)).setText("Maharastra");
        // A misspelled state gets a different message from an empty one, so typed text is matched
        // against the known states.
        check(R.id.txt_state_validation, "Please select a valid state");
        // State and city typed by hand: no city list was ever loaded.
        ((TextView) activity.findViewById(R.id.autoStates)).setText("Maharashtra");
        ((TextView) activity.findViewById(R.id.autoCities)).setText("Pune");
        check(R.id.txt_city_validation, "Please select a valid city");
        ((TextView) activity.findViewById(R.id.autoCities)).setText("");
        pickState(this, activity);
        // After a real pick the cities are loaded, so an empty city gets the empty message and
        // "Atlantis" the invalid one.
        check(R.id.txt_city_validation, "Please select a city");
        ((TextView) activity.findViewById(R.id.autoCities)).setText("Atlantis");
        check(R.id.txt_city_validation, "Please select a valid city");
        assertFalse(activity.isFinishing());
    }

    /** The cities of the CITY call are cached under the state they were asked for, though the state text changed meanwhile. */
    @Test
    public void citiesAreCachedUnderTheStateAskedFor() throws Exception {
        open();
        AutoCompleteTextView states = (AutoCompleteTextView) activity.findViewById(R.id.autoStates);
        states.setText("Maharashtra");
        // Calling the listener with position 0 acts as picking the first suggestion, without the
        // drop-down ever being shown.
        states.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Changing the text right after the pick shows the cities are stored under the state that
        // was asked for: 4 under "27", none under "29".
        states.setText("Karnataka");
        waitFor(() -> ((AutoCompleteTextView) activity.findViewById(R.id.autoCities)).getAdapter() != null);
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals(4, db.getCities("27").size());
        assertTrue(db.getCities("29").isEmpty());
    }

    /** The lookup tables synced, then the form for MH12AB1234. */
    private void open() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(NewDriverActivity.class, new Intent(app, NewDriverActivity.class)
                .putExtra("REGISTRATION_NUMBER", "MH12AB1234")).setup().get();
    }

    private void check(int id, String message) {
        // Each check submits the whole form, so the message seen belongs to the field that fails
        // under the current inputs.
        activity.findViewById(R.id.btnSubmit).performClick();
        TextView validation = (TextView) activity.findViewById(id);
        assertEquals(View.VISIBLE, validation.getVisibility());
        assertEquals(message, validation.getText().toString());
    }

    static void fill(NewDriverActivity activity, String name, String contact, String address) {
        ((TextView) activity.findViewById(R.id.editName)).setText(name);
        ((TextView) activity.findViewById(R.id.editContact)).setText(contact);
        ((TextView) activity.findViewById(R.id.editAddress)).setText(address);
        ((TextView) activity.findViewById(R.id.editEmail)).setText("ganesh@example.com");
    }

    /** Picks "Maharashtra" from the states drop-down, which fetches its cities (call 17). */
    static void pickState(AppTestBase test, NewDriverActivity activity) throws Exception {
        AutoCompleteTextView states = (AutoCompleteTextView) activity.findViewById(R.id.autoStates);
        AutoCompleteTextView cities = (AutoCompleteTextView) activity.findViewById(R.id.autoCities);
        states.setText("Maharashtra");
        states.getOnItemClickListener().onItemClick(null, null, 0, 0);
        test.waitFor(() -> cities.getAdapter() != null);
    }
}
