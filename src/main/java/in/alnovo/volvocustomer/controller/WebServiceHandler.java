/*
 * Sends HTTP requests asynchronously with OkHttp and hands each raw response body or failure to
 * the public WebServiceListener, tagged with the caller's api number. One overload posts a
 * form-encoded map and the other sends a plain GET. Both can show a GeneralUtilities progress bar
 * and hide it again on failure, on response or on a synchronous exception. The latest Call is kept
 * so cancelRequest can abort it.
 */
package in.alnovo.volvocustomer.controller;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.alnovo.volvocustomer.util.GeneralUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

public class WebServiceHandler {

    /**
     * Set by the caller; both callbacks use it without a null check, so it must be assigned before
     * any request finishes.
     */
    public WebServiceListener webServiceListener;
    private OkHttpClient client = new OkHttpClient();
    private GeneralUtilities generalUtilities;
    /**
     * Holds only the most recently enqueued call, so a second request replaces it and
     * cancelRequest stops just the newest one.
     */
    private Call call;

    /**
     * Seconds, applied to both the connect and read timeouts.
     */
    private final int REQUEST_TIMEOUT = 30;

    public WebServiceHandler(Context context) {
        generalUtilities = new GeneralUtilities(context);
        client.setConnectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * The api value is echoed back to the listener so that one listener can tell concurrent
     * responses apart.
     */
    public void requestToServer(final String url, final int api, final HashMap<String, String> params,
                                final boolean progress) {

        try {
            // Started before the request is built so the catch below can stop it if building or
            // enqueueing throws.
            if (progress) generalUtilities.startProgressBar();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Authorization", "")
                    .post(getRequestBody(params))
                    .build();
            printRequest(request);
            call = client.newCall(request);
            // enqueue returns at once; the outcome arrives later on an OkHttp thread through
            // exactly one of these callbacks.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (progress) generalUtilities.stopProgressBar();
                    e.printStackTrace();
                    webServiceListener.onRequestFailure(e, api);

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (progress) generalUtilities.stopProgressBar();
                    // Any HTTP status, including error codes, is reported as completed; if reading
                    // the body throws, the listener is not called.
                    String result = response.body().string();
                    Log.e("API_SUCCESS", api + "->" + result);
                    webServiceListener.onRequestCompleted(result, api);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (progress) generalUtilities.stopProgressBar();
        }
    }

    /**
     * Same flow as the form overload, but the request has no body, so OkHttp sends a GET.
     */
    public void requestToServer(final String url, final int api, final boolean progress) {

        try {
            if (progress) generalUtilities.startProgressBar();
            Request request = new Request.Builder().url(url).build();
            call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (progress) generalUtilities.stopProgressBar();
                    e.printStackTrace();
                    webServiceListener.onRequestFailure(e, api);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (progress) generalUtilities.stopProgressBar();
                    String result = response.body().string();
                    Log.e("API_SUCCESS", result);
                    webServiceListener.onRequestCompleted(result, api);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (progress) generalUtilities.stopProgressBar();
        }
    }

    /**
     * Entry order follows HashMap iteration, not insertion order; an empty map gives an empty form
     * body.
     */
    private RequestBody getRequestBody(HashMap<String, String> params) {

        Set<String> keys = params.keySet();
        ArrayList<String> keysArray = new ArrayList<>(keys);

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        for (String key : keysArray) {
            formEncodingBuilder.add(key, params.get(key));
        }
        return formEncodingBuilder.build();
    }



    /**
     * Stops the progress bar even when the pending request did not start one.
     */
    public void cancelRequest() {
        generalUtilities.stopProgressBar();
        if (call != null) call.cancel();
    }

    /**
     * Debug logging only; any exception inside is logged and swallowed so it cannot stop the
     * request.
     */
    private void printRequest(Request request) {
        String token = request.headers().get("Authorization");
        Log.e("-----------", "-------------------------------------------------------------------------");
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            // Undoes the encoding of colons, spaces and commas for readability only; the body that
            // is sent stays encoded.
            Log.e("WEB_SERVICE", "BODY \t-> " + buffer.readUtf8().replace("%3A", ":").replace("%20", " ").replace("%2C", ", "));
            Log.e("WEB_SERVICE", "URL\t\t-> " + request.httpUrl().toString());
            // Shows only the first 60 characters of the token, followed by an ellipsis.
            Log.e("WEB_SERVICE", "HEADER\t-> " + ((!token.equals("") && !token.equals("null")) ? token.substring(0, 60) + "..." : "null"));
            Log.e("-----------", "-------------------------------------------------------------------------");
        } catch (Exception e) {

            Log.e("WEB_SERVICE", e.getMessage());
        }
    }

}
