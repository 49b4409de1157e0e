/*
 * Stand-in for the charging-point API (not served here): GET method=getpoints with lat, lng and
 * radius (km) answers the points of stubs/standin/points.json within that great-circle distance as
 * {"status":0,"data":[...]}, or {"status":1} when none are.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class PointsApiServer {
    private static final String PATH = "/electriccar/api.aspx/";
    private static HttpServer server;

    /** (Re)starts the server; returns the URL to use instead of the charging-point API's. */
    public static synchronized String start() {
        final JSONArray points = JsonHttp.read("stubs/standin/points.json");
        server = JsonHttp.serve(server, PATH, new JsonHttp.Answer() {
            @Override
            public JSONObject answer(Map<String, String> query) throws Exception {
                if (!"getpoints".equals(query.get("method"))) {
                    throw new IllegalArgumentException("unknown method " + query.get("method"));
                }
                double lat = Double.parseDouble(query.get("lat"));
                double lng = Double.parseDouble(query.get("lng"));
                double radius = Double.parseDouble(query.get("radius"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < points.length(); i++) {
                    JSONObject point = points.getJSONObject(i);
                    if (distanceKm(lat, lng, point.getDouble("Lat"), point.getDouble("Lng")) <= radius) {
                        data.put(point);
                    }
                }
                return data.length() == 0 ? new JSONObject().put("status", 1)
                        : new JSONObject().put("status", 0).put("data", data);
            }
        });
        return JsonHttp.url(server, PATH);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }
}
