/*
 * send gathers the parameters, then a new thread POSTs them and parses the reply. A Handler on the
 * main looper then delivers either onRequest or onRequestError. Parameters live in a TreeMap, so
 * the body lists them in key order. A non-200 status, a network failure or a reply that is no JSON
 * object all end in onRequestError with the exception message. Each call opens its own connection
 * and thread, so calls share no state.
 */
package bom.game.tools.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import bom.game.tools.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the app's backend. The caller's parameters are POSTed form-encoded to the address in
 * the manifest meta-data "web_api" followed by the action; the JSON answer, or the error, comes
 * back on the main thread.
 */
public class WebApi {

    public interface onWebApiListener {
        void onSetParameter(TreeMap<String, String> parameter);

        void onRequest(JSONObject json) throws JSONException;

        void onRequestError(String error);
    }

    public static void send(String action, onWebApiListener listener) {
        // Parameters are filled here on the calling thread, because callers read their views.
        TreeMap<String, String> parameter = new TreeMap<>();
        listener.onSetParameter(parameter);
        String address = getAddress() + action;
        // Created before the thread starts and bound to the main looper, so callbacks run on the
        // UI thread whichever thread called send.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject json = new JSONObject(post(address, parameter));
                handler.post(() -> {
                    try {
                        listener.onRequest(json);
                    } catch (JSONException e) {
                        listener.onRequestError(e.getMessage());
                    }
                });
            } catch (IOException | JSONException e) {
                // A reply that is not a JSON object also lands here, as a JSONException.
                handler.post(() -> listener.onRequestError(e.getMessage()));
            }
        }).start();
    }

    private static String getAddress() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("web_api");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String post(String address, TreeMap<String, String> parameter) throws IOException {
        StringBuilder body = new StringBuilder();
        // e.g. {b=2, a=x y} becomes "a=x+y&b=2": keys come sorted and URLEncoder turns a space
        // into "+"; a null value sends the key with an empty value.
        for (Map.Entry<String, String> entry : parameter.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Ten seconds each for connecting and for reading; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx, becomes "HTTP
            // <code>".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                stream.write(buffer, 0, len);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the response declares.
            return stream.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including the HTTP error throw.
            connection.disconnect();
        }
    }
}
