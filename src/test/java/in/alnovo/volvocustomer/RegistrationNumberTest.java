/*
 * Exercises the first step of reporting a breakdown: the Next button's checks on the typed
 * registration number, the private formatter reached through reflection, and RegNumAdapter's
 * filter. The UI test opens MainActivity for a logged-in user, taps the breakdown card and waits
 * for the number field's suggestions before typing. Filtering runs asynchronously, so the filter
 * helper waits for the filter's completion callback before the list is read.
 */
package in.alnovo.volvocustomer;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import in.alnovo.volvocustomer.adapter.RegNumAdapter;
import in.alnovo.volvocustomer.fragment.RegistrationNumberFragment;

import static org.junit.Assert.assertEquals;

/** Job 7's first step: the registration number checks, its formatting and the suggestions' filter. */
public class RegistrationNumberTest extends AppTestBase {

    @Test
    public void nextChecksTheNumber() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cardReportBreakdown).performClick();
        AutoCompleteTextView number = waitForSuggestions(main);
        TextView error = (TextView) main.findViewById(R.id.txtError);

        // Each number is paired by index with the error string its Next click must show: the empty
        // text first, then three numbers that each lead to a different message.
        String[] numbers = {"", "MH-99-ZZ-0000", "MH-04-EF-9012", "MH-43-GH-3456"};
        int[] errors = {R.string.vehicle_not_exists, R.string.contact_to_cce, R.string.open_ticket_warning,
                R.string.saved_ticket_warning};
        for (int i = 0; i < numbers.length; i++) {
            number.setText(numbers[i]);
            Thread.sleep(100); // the suggestions' filter narrows the known numbers as one types
            // Clearing the error first means the wait below only passes once this click has
            // written its own message, not the one left by the previous number.
            error.setText("");
            main.findViewById(R.id.btnNext).performClick();
            String expected = app.getString(errors[i]);
            waitFor(() -> error.getText().toString().equals(expected));
        }
    }

    @Test
    public void formatsRegistrationNumbers() throws Exception {
        Method format = RegistrationNumberFragment.class.getDeclaredMethod("formatRegistrationNumber", String.class);
        format.setAccessible(true);
        RegistrationNumberFragment fragment = new RegistrationNumberFragment();
        // Dashes go after the two-letter state, the two-digit district and the series letters;
        // shorter input gets only the dashes its length reaches, e.g. "MH12A" becomes "MH-12-A"
        // and "MH" stays as it is.
        assertEquals("MH-12-AB-1234", format.invoke(fragment, "MH12AB1234"));
        assertEquals("MH-12-AB-1", format.invoke(fragment, "MH12AB1"));
        assertEquals("MH-12-AB", format.invoke(fragment, "MH12AB"));
        assertEquals("MH-12-A", format.invoke(fragment, "MH12A"));
        assertEquals("MH-12", format.invoke(fragment, "MH12"));
        assertEquals("MH-1", format.invoke(fragment, "MH1"));
        assertEquals("MH", format.invoke(fragment, "MH"));
    }

    @Test
    public void suggestionsFilterIgnoresCase() throws Exception {
        RegNumAdapter adapter = new RegNumAdapter(app, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(Arrays.asList("MH-12-AB-1234", "MH-14-CD-5678", "KA-01-JK-7890")));
        // "mh-1" matches the two MH-1x numbers despite the case difference; the KA number drops
        // out.
        filter(adapter, "mh-1");
        assertEquals(Arrays.asList("MH-12-AB-1234", "MH-14-CD-5678"), adapter.getList());
        // Searched over the items given at construction, not over the shown ones.
        filter(adapter, "jk");
        assertEquals(Arrays.asList("KA-01-JK-7890"), adapter.getList());
        // No match keeps the shown items.
        filter(adapter, "zz");
        assertEquals(Arrays.asList("KA-01-JK-7890"), adapter.getList());
    }

    private void filter(RegNumAdapter adapter, String text) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The count passed to the callback is ignored; only the callback's arrival matters.
        adapter.getFilter().filter(text, count -> done.set(true));
        waitFor(done::get);
    }

    private AutoCompleteTextView waitForSuggestions(MainActivity main) throws Exception {
        waitFor(() -> main.findViewById(R.id.autoRegNumber) != null
                && ((AutoCompleteTextView) main.findViewById(R.id.autoRegNumber)).getAdapter() != null);
        AutoCompleteTextView number = (AutoCompleteTextView) main.findViewById(R.id.autoRegNumber);
        // Four suggestions are expected for the logged-in user before any text is typed.
        assertEquals(4, number.getAdapter().getCount());
        return number;
    }
}
