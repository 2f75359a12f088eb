/*
 * Draws routes and markers' info windows on a GoogleMap. The constructor installs an info window
 * adapter. drawByPolyline draws given options, and drawByGoogleApi fetches a route from the
 * Directions web API, decodes its overview polyline and draws it. Both draw the line twice: a wide
 * base-coloured line with a narrower coloured line on top, which gives an outlined look. The
 * context must be an Activity, because map work from network callbacks is sent through
 * runOnUiThread after a cast.
 */
package in.alnovo.volvocustomer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import in.alnovo.volvocustomer.R;
import in.alnovo.volvocustomer.util.GeneralUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDesigner {

    private Context context;
    private GoogleMap map;

    public RouteDesigner(Context context,GoogleMap map){
        this.context=context;
        this.map=map;
        // getInfoWindow returns null so the map keeps its default window frame and shows the view
        // from getInfoContents inside it: a bold centred title over a grey snippet.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                title.setTextSize(18);

                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                linearLayout.addView(title);
                linearLayout.addView(snippet);

                return linearLayout;
            }
        });
    }

    /**
     * The same options object is added twice: first at width 10 in baseColor, then recoloured to
     * width 6 in color and added again, so the coloured line lies on top. Colour strings must be
     * ones Color.parseColor accepts, such as "#1E88E5", or it throws IllegalArgumentException.
     */
    public void drawByPolyline(PolylineOptions polylineOptions, LatLngBounds.Builder builder, String color, String baseColor){
        polylineOptions.width(10);
        polylineOptions.color(Color.parseColor(baseColor));
        map.addPolyline(polylineOptions);
        polylineOptions.color(Color.parseColor(color));
        polylineOptions.width(6);
        map.addPolyline(polylineOptions);
        builder.build();
    }

    /**
     * points must not be empty, because getUrl reads points[0] before the request is sent. The
     * request runs asynchronously, and its callback runs off the UI thread.
     */
    public void drawByGoogleApi(boolean updateCamera, String color, String baseColor, LatLng... points) {
        final GeneralUtilities generalUtilities = new GeneralUtilities(context);
        generalUtilities.startProgressBar();
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);
        Request request = new Request.Builder().url(getUrl(points)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                generalUtilities.stopProgressBar();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A failure response is still read as JSON. A missing "routes" array ends in the
                // JSONException branch, and the finally block still runs.
                String body = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                    JSONArray array_of_routes = json.getJSONArray("routes");
                    // The URL asks for alternatives, but only the first route is drawn.
                    JSONObject jsonObject = array_of_routes.getJSONObject(0);
                    JSONObject poly = jsonObject.getJSONObject("overview_polyline");
                    String encodedString = poly.getString("points");
                    final List<LatLng> path = decodePoly(encodedString);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PolylineOptions options = new PolylineOptions().width(10)
                                    .color(Color.parseColor(baseColor))
                                    .geodesic(true);

                            PolylineOptions con = new PolylineOptions()
                                    .width(5)
                                    .color(Color.parseColor(color))
                                    .geodesic(true);

                            // A path of n points adds n-1 segments to each line. With fewer than
                            // two points, nothing is added.
                            for (int z = 0; z < path.size() - 1; z++) {

                                options.add(path.get(z), path.get(z + 1));
                                con.add(path.get(z), path.get(z + 1));

                            }
                            map.addPolyline(options);
                            map.addPolyline(con);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generalUtilities.stopProgressBar();
                            if (updateCamera) {
                                animateCameraToGroup(100, points);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Needs at least one point, because LatLngBounds.Builder.build throws on an empty builder. The
     * camera moves over 500 ms to bounds that include every point.
     */
    public void animateCameraToGroup(final int padding, final LatLng... points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                        padding), 500, null);
            }
        });

    }

    /**
     * Computes the same bounds but still calls animateCamera, with the default duration and no
     * callback.
     */
    public void moveCameraToGroup(final int padding, final LatLng... points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            }
        });

    }

    // android direction web services

    private String getUrl(LatLng... points) {
        // The first point becomes the origin, the last becomes the destination, and the points
        // between become "|"-separated waypoints. For A, B, C that gives origin=A, destination=C,
        // waypoints=B, after substring drops the trailing bar. With only two points, waypoints is
        // left out.
        String waypoints = "";
        String middle = "";

        for (int i=1;i<points.length-1;i++){
            middle+=String.valueOf(points[i].latitude)+","
                    +String.valueOf(points[i].longitude)+"|";
        }

        return "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                String.valueOf(points[0].latitude) + "," + String.valueOf(points[0].longitude)
                + "&destination=" + String.valueOf(points[points.length - 1].latitude) + ","
                + String.valueOf(points[points.length - 1].longitude)
                + (!middle.equals("") ? "&waypoints="+ middle.substring(0,middle.length()-1):waypoints)
                + "&sensor=" + "false" + "&mode=driving"
                + "&alternatives=true" + "&key=" + context.getResources()
                .getString(R.string.google_map_api_key);

    }

    /**
     * Decodes the encoded polyline format. Each character minus 63 gives a 6-bit value whose low 5
     * bits are data, and bit 0x20 means more chunks follow. The chunks are ORed together lowest
     * first into result. Latitude and longitude come as deltas that are added to running totals,
     * so every point depends on all the points before it.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= ((b & 0x1f) << shift);
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign. For example, result 3 has its low bit set, so the
            // delta is ~(3>>1) = -2, and result 4 gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= ((b & 0x1f) << shift);
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The totals are stored at a precision of 1e5, so a total of 1234567 becomes 12.34567
            // degrees.
            LatLng p = new LatLng((((double) lat / 100000)),
                    (((double) lng / 100000)));
            poly.add(p);
        }
        return poly;
    }

}
