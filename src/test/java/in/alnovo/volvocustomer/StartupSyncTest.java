package in.alnovo.volvocustomer;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: SplashActivity fetches the six lookup tables into SQLite, then opens LoginActivity. */
public class StartupSyncTest extends AppTestBase {

    @Test
    public void syncsLookupTablesThenOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        started(LoginActivity.class);
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals(4, db.getRecordCount(DatabaseHandler.TABLE_LANGUAGES));
        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_WARRANTY));
        assertEquals(2, db.getRecordCount(DatabaseHandler.TABLE_STATES));
        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_ROUTES));
        assertEquals(4, db.getRecordCount(DatabaseHandler.TABLE_PRODUCT_VARIANT));
    }
}
