/*
 * Static helpers for HTTP GET calls and their JSON replies, plus network checks and date
 * formatting. The map and dictionary HttpGet overloads build a query string and pass the full URL
 * to HttpGet(String), which performs the request and returns the body. The JSON methods parse that
 * body, and Success, Result and Token read the parsed reply. Each request creates and shuts down
 * its own client, so calls share no connection state.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nz.norberel.DatabaseHelper.DataHelpers;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Http {

    private static final String TAG = "HttpHelpers";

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
     * Appends key=value pairs after '?' when url has none yet, else after '&'. For example, url /p
     * with a=1 and b=2 gives /p?a=1&b=2, while url /p?x=0 gives /p?x=0&a=1&b=2. Pairs go in
     * unescaped and in enumeration order.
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
     * Same query building for a Map; pair order follows its key set.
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
     * Picked over the Map overload when the argument's static type is HashMap; the output is
     * identical.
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
     * Joins the bodies of all URLs and parses them as one JSON object; a parse error is logged and
     * an empty object is returned instead of null.
     */
    public static JSONObject HttpGetJSON(String[] url){
        try{
            return(JSONObject) new JSONParser().parse(HttpGet(url));
        }catch (ParseException e){
            if(e.getMessage() != null)Log.e(TAG,e.getMessage());
            return new JSONObject();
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
     * Requests each URL in turn and concatenates the bodies with no separator; an empty array
     * returns an empty string without any request.
     */
    public static String HttpGet(String[] url){
        StringBuilder sb = new StringBuilder();
        for(String s : url){
            sb.append(HttpGet(s));
        }
        return sb.toString();
    }

    /**
     * Line breaks are dropped because readLine strips them and the lines are joined directly. Any
     * exception is printed and the text read so far, often the empty string, is returned, so
     * callers see neither exceptions nor status codes.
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

    /**
     * The success value must be a Boolean: another type fails the cast, and a null value fails on
     * unboxing.
     */
    public static boolean Success(JSONObject json){
        return json != null && json.containsKey("success") && (Boolean)json.get("success");
    }
    /**
     * Returns the result value, or null when that key is absent, after logging every key at debug
     * level; a null json throws.
     */
    public static Object Result(JSONObject json){
        // log all keys
        for(Object k : json.keySet()){
            String key = String.valueOf(k); // set the key object to a string
            android.util.Log.d("Helper - Key", key);
        }
        // if JSON contains key result
        if(json.containsKey("result")){
            return json.get("result"); // return result
        }else{
            android.util.Log.d("Helper - Result", "No key result");
        }
        return null;
    }

    /**
     * Needs the result to be a JSON object, and its token value must be a string.
     */
    public static String Token(JSONObject json){
        JSONObject token = (JSONObject) Result(json);
        if(token == null)return null;
        return (String) token.get("token");
    }

    /**
     * Uses the platform default charset; null gives an empty string, and an unsupported charset
     * returns s unencoded.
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
     * Converts through DataHelpers.convertDate and formats via whichever SQLDate overload matches
     * its return type; null gives an empty string.
     */
    public static String SQLDate(String date){
        if(date==null)return "";
        return SQLDate(DataHelpers.convertDate(date));
    }

    public static String SQLDate(Calendar calendar){
        if(calendar==null)return "";
        return SQLDate(DataHelpers.convertDate(calendar));
    }

    public static String SQLDate(Date date){
        if(date==null)return "";
        // Local time with no zone or milliseconds, and a literal T between the date and the time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }


    public enum NetworkType{
        Unknown(-1),
        WiFi(0),
        Mobile(1);

        private int mType = 0;

        NetworkType(int i){
            mType = i;
        }

        /**
         * Overloads rather than overrides Object.equals, so it applies only to an argument typed
         * as NetworkType; a null argument throws.
         */
        public boolean equals(NetworkType o){
            return o.mType == mType;
        }

        /**
         * context must be an Activity or the cast throws. WiFi is tested first, so it wins when
         * both networks are connected.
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
