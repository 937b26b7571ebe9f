/*
 * Runs the keyword search and the route query against the map web services, each on a new thread.
 * The URL is built from getServer and the arguments, request fetches the body and parses it as
 * JSON, and the result becomes Item objects. The listener gets exactly one call per search: onFail
 * on any exception (network, a status outside 2xx, a missing field) or onSuccess with the list.
 * Both calls come on the worker thread, so a listener that touches views must post back to the UI
 * thread. No state is shared between calls.
 */
package com.lanrolix.Daum.Search;

import android.content.Context;

import com.lanrolix.cust.Order.ROUTEDATA;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the map web services on a worker thread and reports to the listener on that thread.
 * The services' base address is the system property "map.server".
 *
 * GET {base}search/keyword?query=&lat=&lon=&radius=&page= ->
 *   {"meta":{"total_count","is_end"},"documents":[{"title","address","lat","lon","distance","is_address","is_location"}]}
 *   (is_location: the query was itself an address, and the document is where it lies)
 * GET {base}route?start_lat=&start_lon=&end_lat=&end_lon= -> {"distance": metres,"duration": seconds}
 */
public class Searcher {

    /**
     * Read on every call, so a changed property applies to the next search; the default ends in a
     * slash because the paths are appended without one.
     */
    static String getServer() {
        return System.getProperty("map.server", "https://map.example/v1/");
    }

    /**
     * Places that match the words of query (all places when it is null or empty), nearest to
     * lat/lon first, within radius metres of it, one page (from 1) at a time.
     */
    public void searchKeyword(Context context, final String query, final double lat, final double lon, final int radius,
                              final int page, final String apikey, final OnFinishSearchListener listener) {
        // A fresh thread per call, so concurrent searches don't queue, and nothing here cancels
        // one once it has started.
        new Thread() {
            public void run() {
                List<Item> itemList = new ArrayList<Item>();
                try {
                    // A null query is sent as an empty one, which the service treats as all
                    // places; lat and lon are appended through Double.toString.
                    JSONObject result = request(getServer() + "search/keyword?query=" + URLEncoder.encode(query == null ? "" : query, "UTF-8")
                            + "&lat=" + lat + "&lon=" + lon + "&radius=" + radius + "&page=" + page, apikey);
                    // getJSONArray throws when documents is absent, which ends in onFail; an empty
                    // array gives onSuccess with an empty list.
                    JSONArray documents = result.getJSONArray("documents");
                    for (int i = 0; i < documents.length(); i++) {
                        JSONObject doc = documents.getJSONObject(i);
                        Item item = new Item();
                        item.title = doc.optString("title");
                        item.address = doc.optString("address");
                        // Coordinates are required: getDouble throws on a missing one and the
                        // whole page fails. Title, address, distance and the flags fall back to
                        // empty, 0 or false.
                        item.latitude = doc.getDouble("lat");
                        item.longitude = doc.getDouble("lon");
                        item.distance = doc.optDouble("distance", 0);
                        item.isAddress = doc.optBoolean("is_address");
                        item.isLocSearch = doc.optBoolean("is_location");
                        itemList.add(item);
                    }
                } catch (Exception e) {
                    // Items already parsed are discarded, so the listener never sees a partial
                    // page.
                    e.printStackTrace();
                    listener.onFail();
                    return;
                }
                listener.onSuccess(itemList);
            }
        }.start();
    }

    /**
     * The route between two points (dTmx latitude, dTmy longitude, as the callers fill them):
     * one Item with sDistance in metres and sDuration in seconds.
     */
    public void searchKeyword(final ROUTEDATA start, final ROUTEDATA end, final OnFinishSearchListener listener) {
        new Thread() {
            public void run() {
                List<Item> itemList = new ArrayList<Item>();
                try {
                    // No API key is sent for routes; dTmx goes out as latitude and dTmy as
                    // longitude.
                    JSONObject result = request(getServer() + "route?start_lat=" + start.getdTmx() + "&start_lon=" + start.getdTmy()
                            + "&end_lat=" + end.getdTmx() + "&end_lon=" + end.getdTmy(), null);
                    Item item = new Item();
                    // Title and position come from the end point, not from the response.
                    item.title = end.getsName();
                    item.latitude = end.getdTmx();
                    item.longitude = end.getdTmy();
                    // distance is read twice, as a double and as a long: a response of 1234.7
                    // gives distance 1234.7 and sDistance "1234", because getLong truncates.
                    item.distance = result.getDouble("distance");
                    item.sDistance = String.valueOf(result.getLong("distance"));
                    item.sDuration = String.valueOf(result.getLong("duration"));
                    itemList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail();
                    return;
                }
                listener.onSuccess(itemList);
            }
        }.start();
    }

    /**
     * Opens one connection, sends apikey as the Authorization header when it is given, and parses
     * the whole body as one JSON object. Connecting and each read time out after 10 seconds.
     */
    private static JSONObject request(String url, String apikey) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (apikey != null) conn.setRequestProperty("Authorization", apikey);
            // Integer division groups statuses by hundreds: 204/100 = 2 passes, 404/100 = 4 throws
            // before the body is read.
            if (conn.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1, so the body is complete before it is decoded as UTF-8;
            // decoding chunk by chunk could split a multi-byte character.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs even when the status check or parsing throws, so the connection is released on
            // every path.
            conn.disconnect();
        }
    }
}
