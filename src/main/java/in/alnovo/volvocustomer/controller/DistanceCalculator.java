/*
 * Asks the Distance Matrix web API for driving distances from one origin to several destinations
 * in a single blocking request. getUrl builds the query from the encoded places and the key from
 * resources. getDistances turns each element of the first result row into a Distance, with
 * kilometres and hours converted by the two helper methods. Because the call runs synchronously on
 * the calling thread, it has to be made off the main thread.
 */
package in.alnovo.volvocustomer.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.model.Distance;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistanceCalculator {

    private Context context;
    private String cryptoKey;
    private String clientKey;

    public DistanceCalculator(Context context,String clientKey,String cryptoKey){
        this.context = context;
        this.clientKey=clientKey;
        this.cryptoKey = cryptoKey;
    }

    /**
     * Returns an empty list on a non-success response or on any exception. If parsing fails
     * partway through the elements, it returns the Distances built before that point. Each element
     * is paired with destination[i] by position, so the order of the response must match the order
     * of the arguments.
     */
    public ArrayList<Distance> getDistances(String origin,String... destination){
        ArrayList<Distance> distances = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        // A request gives up after 15 seconds of connecting or 15 seconds of waiting for data.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        try {
            // validates the url before the request is made
            new URL(getUrl(origin,destination));
            String url = getUrl(origin,destination);
            // the api key is left out of the log
            Log.e("DISTANCE",url.substring(0, url.lastIndexOf("&key=")));
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()){
                JSONObject jsonObject = new JSONObject(response.body().string());
                // A single origin produces one row, so only row 0 is read.
                JSONArray jsonArray = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject element = jsonArray.getJSONObject(i);
                    // The duration value is in seconds and the distance value in metres. For
                    // example, 5400 and 12500 become 1.5 hours and 12.5 km. The last argument is
                    // the service's readable duration text.
                    Distance distance = new Distance(origin,destination[i],
                            getPreciseDuration(Integer.parseInt(element.getJSONObject("duration").getString("value"))),
                            getPreciseDistance(Integer.parseInt(element.getJSONObject("distance").getString("value"))),
                            element.getJSONObject("duration").getString("text"));
                    distances.add(distance);
                }
            } else {
                // An unread body is closed so the connection is released.
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distances;
    }

    /**
     * Destinations are trimmed, URL-encoded and joined with "|"; the leading bar is cut off by
     * substring(1). An empty destination array makes substring(1) throw, which getDistances
     * catches.
     */
    private String getUrl(String origin, String... destination) {
        String destinations = "";
        for (String d : destination) {
            destinations += "|" + Uri.encode(d.trim());
        }
        return "https://maps.googleapis.com/maps/api/distancematrix" + "/json?origins=" +
                Uri.encode(origin) + "&destinations=" + destinations.substring(1, destinations.length()) +
                "&mode=driving&language=en" + "&key="+context.getResources().getString(R.string.google_map_api_key);

    }

    /**
     * Converts metres to kilometres as a float, for example 850 gives 0.85.
     */
    private float getPreciseDistance(int meter){
        return ((float) meter/1000);
    }

    /**
     * Converts seconds to hours as a float, for example 900 gives 0.25.
     */
    private float getPreciseDuration(int sec){
        return ((float) sec/3600);
    }

}
