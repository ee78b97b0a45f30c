/*
 * Part of the stand-in server (see StandInServer): one part of the app's server, the endpoints
 * under app/<name>/, kept in a class named <Name>Api beside this file, which AppApi finds by that
 * name. Each part keeps its own data in memory and answers in AppApi's envelope.
 */
package standin;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.json.JSONObject;

interface Area {

    /**
     * @param path   the request's path, such as app/home/header
     * @param params the query parameters, and the fields of a form or JSON body (nested JSON as text)
     * @param user   the account whose session token the request carries, or null
     * @param body   the request's body as sent (a multipart one byte for byte, as ISO-8859-1)
     */
    MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException;
}
