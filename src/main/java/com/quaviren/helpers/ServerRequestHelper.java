/*
 * Sends game data to a single server endpoint and hands replies back through VCompletionHandler
 * callbacks. The two bulk sync methods loop over MemberStats and LevelStat, open one database
 * transaction, and post one request per class through postObjectToServer. That method queues a
 * Volley StringJSONBodyReqest whose form parameters come from a copy of the given map.
 * postDataWithServices is the general asynchronous variant with a selectable host and tag,
 * postDataWithServicesNA does the same POST synchronously over HttpURLConnection, and
 * myTickleRequest is a blocking GET. Requests carrying the default tag can be cancelled together
 * through stopAll.
 */
package com.quaviren.helpers;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.BaseEntity;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.syncengine.SDSyncEngine;
import com.quaviren.utility.JsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;

public class ServerRequestHelper {

    public static void downloadAllObjectFromServer(boolean useUpdatedAtDate) {
        // An id of 0 means no member is in the session or its uid is not a plain integer, so
        // nothing is synced unless a member with a numeric uid is signed in.
        if (SessionHelper.getMyNumberId() == 0){
            return ;
        }
        final Class[] classes = new Class[] {MemberStats.class, LevelStat.class};
        final DaoSession session = MyApplication.getInstance().getDaoSession();
        final Database db = session.getDatabase();
        // The transaction stays open across the asynchronous replies and is closed only by
        // whichever callback arrives last.
        db.beginTransaction();
        // A one-element array lets the anonymous handlers increment a counter captured from this
        // method. Success and error both count, so with two classes the transaction ends on the
        // second reply of either kind.
        final int[] numupdated = {0};

        for (final Class<?> clazz : classes) {
            HashMap parameters = new HashMap();
            Date updatedAfter = null;
            // With a date, only records updated after it are requested; when the flag is off or
            // the engine returns null, the request omits after and asks for the whole class.
            if (useUpdatedAtDate) {
                updatedAfter = SDSyncEngine.getInstance().mostRecentUpdatedAtDateForEntityWithName(session, clazz);
            }
            if (updatedAfter != null) {
                // The date is sent in Date.toString's default text form, not as a numeric
                // timestamp.
                parameters.put("after", String.valueOf(updatedAfter));
            }
            parameters.put(Constants.MYACTION, "classes");
            parameters.put("class", clazz.getSimpleName());
            postObjectToServer(clazz.getSimpleName(), parameters, new VCompletionHandler() {
                @Override
                public void success(Object response) {
                    SDSyncEngine.getInstance().processIntoSQLite(session, clazz.getSimpleName(), (Map) response);
                    numupdated[0]++;
                    if (numupdated[0] == classes.length) {
                        // Only the last reply decides the outcome: if it is a success, the
                        // transaction is committed together with whatever earlier successes wrote.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // Completion is flagged and broadcast only after the commit, so listeners
                        // see the stored data.
                        SDSyncEngine.getInstance().setInitialSyncCompleted();
                        MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
                    }
                }

                @Override
                public void error(Error error) {
                    Log.d("downloadFromServer", error.getMessage());
                    numupdated[0]++;
                    if (numupdated[0] == classes.length) {
                        // Ending without setTransactionSuccessful rolls back every class imported
                        // in this run, even ones that succeeded earlier; the broadcast still fires
                        // so listeners stop waiting.
                        db.endTransaction();
                        MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
                    }
                }
            });
        }
    }
    public static void postAllObjectToServer() {
        if (SessionHelper.getMyNumberId() == 0){
            return ;
        }
        final Class[] classes = new Class[] {MemberStats.class, LevelStat.class};
        final DaoSession session = MyApplication.getInstance().getDaoSession();
        final Database db = session.getDatabase();
        db.beginTransaction();
        final int[] numupdated = {0};
        for (final Class<?> clazz : classes) {
            List<BaseEntity> objectsToCreate = SDSyncEngine.getInstance().managedObjectsForClass(session,clazz,1);
            if (objectsToCreate.size() > 0) {
                // Only the first object returned for each class is posted in this call.
                final BaseEntity objectToCreate = objectsToCreate.get(0);
                // The entity builds its own create payload; class and action are then added so the
                // server handles it as a create for that class.
                HashMap objectDict  = objectToCreate.JSONToCreateObjectOnServer();
                objectDict.put("class",clazz.getSimpleName());
                objectDict.put(Constants.MYACTION,"create");
                postObjectToServer(clazz.getSimpleName(), objectDict, new VCompletionHandler() {
                    @Override
                    public void success(Object response) {
                        // The reply is written back onto the same local object that was sent,
                        // tying the server's result to that row.
                        SDSyncEngine.getInstance().updateObjectFromServer(session, (Map) response, clazz.getSimpleName(), objectToCreate);
                        numupdated[0]++;
                        if (numupdated[0] == classes.length) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                    }
                    @Override
                    public void error(Error error) {
                        Log.d("postAllObjectToServer", error.getMessage());
                        numupdated[0]++;
                        if (numupdated[0] == classes.length) {
                            // Reaching the count on an error ends the transaction without marking
                            // success, so it rolls back.
                            db.endTransaction();
                        }
                    }
                });
            } else {
                // A class with nothing to create still counts toward the total; if both classes
                // are empty, the transaction commits here, before any network call.
                numupdated[0]++;
                if (numupdated[0] == classes.length) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        }
    }
    /**
     * Adds appname and memberid to the caller's map, which is therefore changed. The completion
     * gets the full parsed map only when it has a "data" key; any other reply, a network error,
     * and a parse or processing error reach its error.
     */
    public static void postObjectToServer(
            String className,
            HashMap<String, String> postDict,
            final VCompletionHandler completion
    ) {
        // The URL is HOST followed by SERVICE_PATH; this method uses the non-secure host in every
        // case.
        String fullUrl = String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
        postDict.put("appname","numbercrunchpaid");
        postDict.put("memberid",SessionHelper.getMyId());

        StringJSONBodyReqest stringRequest = new StringJSONBodyReqest(Request.Method.POST, fullUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.equals("")) {
                            }
                            // Backslashes and percent signs are stripped before parsing, so an
                            // escaped slash like a\/b becomes a/b; a literal % or backslash inside
                            // any value is lost as well.
                            Map<String, Object> result = JsonUtils.dataFromJson(response.replace("\\", "").replace("%", ""));
                            if (!result.containsKey("data")) {
                                if (result.containsKey("error")) {
                                }
                                completion.error(new Error("No data"));
                            } else {
                                if (completion != null)
                                    completion.success(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            completion.error(new Error("Schedule Maintenance(M010)"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completion.error(new Error("Schedule Maintenance(M010)"));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body and form-encodes the returned
                // pairs, so the map's contents at send time, not at queue time, are what goes out.
                return new HashMap<>(postDict);
            }
        };
        // This shared tag is the one stopAll cancels.
        stringRequest.setTag("com.quaviren.numbercrunch.MYREQUEST");
        RequestQueue requestQueue = MyRequestQueue.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
    }
    /**
     * Unlike postObjectToServer, this adds only appname (no memberid), lets the caller pick the
     * secure host and the request tag, and passes just the value under data to success rather than
     * the whole map.
     */
    public static void postDataWithServices(
            HashMap<String, String> postDict,
            String filePath,
            boolean isSecure,
            String myTag,
            final VCompletionHandler completion
    ) throws Exception {
        try {
            String fullUrl;
            if (isSecure) {
                fullUrl = String.format("%s%s", Constants.SECURE_HOST, Constants.SERVICE_PATH);
            } else {
                fullUrl = String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
            }
            postDict.put("appname","numbercrunchpaid");
            StringJSONBodyReqest stringRequest = new StringJSONBodyReqest(Request.Method.POST, fullUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (response.equals("")) {
                                    completion.error(new Error("Blank Response"));
                                }
                                Map<String, Object> result = JsonUtils.dataFromJson(response.replace("\\", "").replace("%", ""));
                                if (!result.containsKey("data")) {
                                    if (result.containsKey("error")) {
                                        completion.error(new Error("No data"));
                                    }
                                } else {
                                    completion.success(result.get("data"));
                                }
                            } catch (Exception e) {
                                completion.error(new Error("Schedule Maintenance(M010)"));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            completion.error(new Error("Schedule Maintenance(M010)"));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>(postDict);
                }
            };
            // A custom tag takes the request out of stopAll's reach, because stopAll cancels only
            // the default tag.
            if (myTag != null) {
                stringRequest.setTag(myTag);
            } else {
                stringRequest.setTag("com.quaviren.numbercrunch.MYREQUEST");
            }
            RequestQueue requestQueue = MyRequestQueue.getInstance().getRequestQueue();
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            throw e;
        }
    }
    public static void stopAll(){
        if (MyRequestQueue.getInstance()!=null) {
            // Cancels queued and in-flight requests with the default tag; Volley then delivers no
            // response to their listeners.
            MyRequestQueue.getInstance().getRequestQueue().cancelAll("com.quaviren.numbercrunch.MYREQUEST");
        }
    }
    /**
     * Synchronous counterpart of postDataWithServices: it blocks the calling thread for up to 12 s
     * to connect and 15 s to read, so it has to run off the Android main thread. It returns the
     * whole parsed map, returns null for an empty body or for an error reply without data, and
     * throws for any status other than 200. It does not add appname.
     */
    public static Map postDataWithServicesNA(
            HashMap<String, String> postDict,
            String filePath,
            boolean isSecure
    ) throws Exception {


        try {
            String fullUrl;
            String response = "";

            if (isSecure) {
                fullUrl = String.format("%s%s", Constants.SECURE_HOST, Constants.SERVICE_PATH);
            } else {
                fullUrl = String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
            }
            URL serverURL = new URL(fullUrl);


            HttpURLConnection conn = (HttpURLConnection) serverURL.openConnection();
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(12000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body is form-encoded, the same shape Volley produces from getParams.
            writer.write(getPostDataString(postDict));
            writer.flush();
            writer.close();
            os.close();
            if (conn.getResponseCode() == 200) {

                // Let's read the response
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without their line breaks, which JSON parsing tolerates
                    // because JSON strings cannot hold raw newlines.
                    response += line;
                }
            } else {
                throw new Exception("Schedule Maintenance(M010)", new Throwable("Give Me break!!"));
            }
            if (response.equals("")) {
                return null;
            }

            // Unlike the Volley paths, the body is parsed as-is, without stripping backslashes or
            // percent signs.
            Map<String, Object> result = JsonUtils.dataFromJson(response);
            if (!result.containsKey("data")) {
                if (result.containsKey("error")) {
                    return null;
                }
            }
            return result;

        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Builds an application/x-www-form-urlencoded string; for example, a set to "1 2" and b set to
     * "x&y" give a=1+2&b=x%26y. Pair order follows HashMap iteration, not insertion order, and a
     * null key or value makes URLEncoder throw.
     */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
    /**
     * Blocks for up to 10 s and throws TimeoutException when no reply arrives. Volley delivers
     * responses on the main thread, so calling this there waits out the full timeout. A GET carries
     * no body, so params are added to the URL's query.
     */
    public static JSONObject myTickleRequest(String url, HashMap<String, String> params) throws Exception {
        RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
        RequestQueue requestQueue = MyRequestQueue.getInstance().getRequestQueue();
        JSONObject parameters = new JSONObject();
        // A URL that already holds ? gets & before the params, so /p?x=1 becomes /p?x=1&a=b;
        // otherwise ? is added first.
        if (params != null) url = String.format("%s%s%s", url, url.contains("?") ? "&" : "?", getPostDataString(params));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, parameters, futureRequest, futureRequest);
        requestQueue.add(request);
        try {
            return futureRequest.get(10, TimeUnit.SECONDS); // this will block
        } catch (ExecutionException e) {
            e.printStackTrace();
            // ExecutionException wraps the VolleyError of a failed request; a timeout or interrupt
            // is thrown straight from get.
            throw e;
        }
    }
    /**
     * success receives an untyped value: postObjectToServer passes the whole parsed map, while
     * postDataWithServices passes only its data entry, so a handler has to know which caller it
     * serves.
     */
    public static interface VCompletionHandler<T> {
        public void success(Object response);

        public void error(Error error);
    }
}
