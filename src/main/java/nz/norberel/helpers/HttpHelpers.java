/*
 * Same GET, JSON and network helpers as Http, with an array parser in place of the multi-URL and
 * date methods. Query-building overloads feed HttpGet(String), which returns the response body as
 * text. HttpGetJSON and HttpGetJSONArray parse that text, and Success, Result and Token inspect
 * the parsed object. Every request uses a fresh client that is shut down before the method
 * returns.
 */
package nz.norberel.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HttpHelpers {

    private static final String TAG = "HttpHelpers";

    /**
     * Only the active network is checked; no active network means false.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * '?' starts the query only for the first pair of a URL without one, and every other pair gets
     * '&'. Keys and values are inserted unescaped, so encode them first, for example with Encode.
     */
    public static String HttpGet(String url, Dictionary<String, String> parameters) {
        StringBuilder get = new StringBuilder();
        Enumeration<String> keys = parameters.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (get.length() == 0 && (!url.contains("?"))) {
                get.append('?');
            } else {
                get.append('&');
            }
            get.append(key);
            get.append('=');
            get.append(parameters.get(key));
        }

        return HttpGet(url + get.toString());
    }

    /**
     * Map version; pairs follow the key set's iteration order.
     */
    public static String HttpGet(String url, Map<String, String> parameters) {
        StringBuilder get = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (get.length() == 0 && (!url.contains("?"))) {
                get.append('?');
            } else {
                get.append('&');
            }
            get.append(key);
            get.append('=');
            get.append(parameters.get(key));
        }

        return HttpGet(url + get.toString());
    }

    /**
     * HashMap arguments resolve here, and the behaviour matches the Map overload.
     */
    public static String HttpGet(String url, HashMap<String, String> parameters) {
        StringBuilder get = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (get.length() == 0 && (!url.contains("?"))) {
                get.append('?');
            } else {
                get.append('&');
            }
            get.append(key);
            get.append('=');
            get.append(parameters.get(key));
        }

        return HttpGet(url + get.toString());
    }

    /**
     * Parse errors are logged and yield an empty array, never null.
     */
    public static JSONArray HttpGetJSONArray(String url){
        try{
            return(JSONArray) new JSONParser().parse(HttpGet(url));
        }catch (ParseException e){
            if(e.getMessage() != null)Log.e(TAG,e.getMessage());
            return new JSONArray();
        }
    }

    public static JSONObject HttpGetJSON(String url){
        try{
            return(JSONObject) new JSONParser().parse(HttpGet(url));
        }catch (ParseException e){
            if(e.getMessage() != null)Log.e(TAG,e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Joins lines without their breaks. Any failure is printed and the partial or empty body is
     * returned, and the client is shut down either way.
     */
    public static String HttpGet(String url)
    {
        InputStream inputStream = null;
        String result = "";
        DefaultHttpClient httpclient = new DefaultHttpClient();

        // make GET request to the given URL
        HttpGet httpGet = new HttpGet(url);

        try {

            HttpResponse httpResponse = httpclient.execute(httpGet);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String line = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // closes the response stream and the client's connections
        httpclient.getConnectionManager().shutdown();

        // return result
        return result;
    }

    public static boolean Success(JSONObject json){
        // The cast unboxes, so a non-Boolean or null success value throws instead of yielding
        // false.
        return json != null && json.containsKey("success") && (boolean)json.get("success");
    }
    /**
     * Logs each key, then returns the value of result, or null; json must not be null.
     */
    public static Object Result(JSONObject json){
        // log all keys
        for(Object k : json.keySet()){
            String key = String.valueOf(k); // set the key object to a string
            Log.d("Helper - Key", key);
        }
        // if JSON contains key result
        if(json.containsKey("result")){
            return json.get("result"); // return result
        }else{
            Log.d("Helper - Result", "No key result");
        }
        return null;
    }

    /**
     * Returns null when there is no result; otherwise the result must be a JSON object with a
     * string token.
     */
    public static String Token(JSONObject json){
        JSONObject token = (JSONObject) Result(json);
        if(token == null)return null;
        return (String) token.get("token");
    }

    /**
     * Percent-encodes with the default charset; null becomes empty, and an unsupported charset
     * leaves s as is.
     */
    public static String Encode(String s){
        if(s==null)return "";
        try{
            return URLEncoder.encode(s,Charset.defaultCharset().displayName());
        }catch(UnsupportedEncodingException e){
            return s;
        }
    }

    /**
     * Each constant carries an int code that equals(NetworkType) compares.
     */
    public enum NetworkType{
        Unknown(-1),
        WiFi(0),
        Mobile(1);

        private int mType = 0;

        NetworkType(int i){
            mType = i;
        }

        /**
         * As an overload of Object.equals, it is not used by collections or by calls typed as
         * Object.
         */
        public boolean equals(NetworkType o){
            return o.mType == mType;
        }

        /**
         * Throws unless context is an Activity. WiFi takes precedence over mobile, and Unknown
         * means neither is connected.
         */
        public static NetworkType getCurrentNetworkType(Context context){
            Activity a = (Activity) context;
            ConnectivityManager cm = (ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo =  cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
            if(wifiInfo.isConnected()){
                return WiFi;
            }else if(mobileInfo != null && mobileInfo.isConnected()){
                return Mobile;
            }else{
                return Unknown;
            }
        }
    }

}
