/*
 * Callback contract through which WebServiceHandler reports each request's outcome.
 */
package in.alnovo.volvocustomer.controller;

import java.io.IOException;

public interface WebServiceListener {
    void onRequestCompleted(String result, int api);

    void onRequestFailure(IOException e, int api);
}
