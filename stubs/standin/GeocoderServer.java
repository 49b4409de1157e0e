/*
 * Stand-in for the geocoder (not served here): GET address=... answers the coordinates of that place
 * in stubs/standin/places.json (name matched trimmed, ignoring case) as {"status":"OK","results":
 * [{"geometry":{"location":{"lat":..,"lng":..}}}]}, and {"status":"ZERO_RESULTS","results":[]} otherwise.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class GeocoderServer {
    private static final String PATH = "/maps/api/geocode/json";
    private static HttpServer server;

    /** (Re)starts the server; returns the URL to use instead of the geocoder's. */
    public static synchronized String start() {
        final JSONArray places = JsonHttp.read("stubs/standin/places.json");
        server = JsonHttp.serve(server, PATH, new JsonHttp.Answer() {
            @Override
            public JSONObject answer(Map<String, String> query) throws Exception {
                String address = String.valueOf(query.get("address")).trim();
                JSONArray results = new JSONArray();
                // Unlike a real geocoder, which can match partial or loosely written addresses and
                // return several results, this stub answers only a place whose name equals the
                // address apart from case and outer spaces, and at most one.
                for (int i = 0; i < places.length() && results.length() == 0; i++) {
                    JSONObject place = places.getJSONObject(i);
                    if (place.getString("name").equalsIgnoreCase(address)) {
                        JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
                        results.put(new JSONObject().put("geometry", new JSONObject().put("location", location)));
                    }
                }
                return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
            }
        });
        return JsonHttp.url(server, PATH);
    }
}
