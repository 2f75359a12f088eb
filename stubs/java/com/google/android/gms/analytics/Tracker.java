// Stand-in for Google Analytics (play-services-analytics) Tracker: keeps the values set on it;
// sent hits are dropped, as there is no analytics service.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("screenName", screenName);
    }

    /**
     * Drops hits, unlike the library.
     */
    public void send(Map<String, String> hit) {
    }
}
