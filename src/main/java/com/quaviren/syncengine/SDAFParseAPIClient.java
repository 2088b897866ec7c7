/*
 * Builds Volley POST requests to one fixed endpoint for class-based records and adds each one to
 * the shared request queue. Every request goes through POSTRequestForClass, which stamps the map
 * with the member id and class name and sends it as form parameters. The other methods fill in an
 * action key and filters, then delegate to it. Each method returns the queued request so callers
 * can keep it or cancel it, and responses arrive through the Volley listeners they supply.
 */
package com.quaviren.syncengine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.helpers.StringJSONBodyReqest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SDAFParseAPIClient {

    /**
     * An eagerly created singleton; postUrl is built once from HOST followed by POST_PATH.
     */
    private static SDAFParseAPIClient ourInstance = new SDAFParseAPIClient();

    String postUrl = String.format("%s%s",Constants.HOST,Constants.POST_PATH);

    public static SDAFParseAPIClient getInstance() {
        return ourInstance;
    }

    private SDAFParseAPIClient() {
    }

    /**
     * The parameter map is changed in place, so a caller's map gains memberid and class; a null
     * map is replaced with a new empty one.
     */
    public StringJSONBodyReqest POSTRequestForClass(String className, HashMap parameters, Response.Listener<String> listener,Response.ErrorListener errorListener){
        if(parameters == null){
            parameters = new HashMap();
        }
        parameters.put("memberid",SessionHelper.getMyId());
        parameters.put("class",className);

        final HashMap postDict = parameters;
        StringJSONBodyReqest request = new StringJSONBodyReqest(Request.Method.POST,postUrl,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // The map becomes the form body when Volley sends the request.
                return new HashMap<>(postDict);
            }
        };
        MyRequestQueue.getInstance().addToRequestQueue(request);
        return request;
    }

    public StringJSONBodyReqest POSTRequestForAllRecordsOfClass(String className, Date updatedDate, Response.Listener<String> listener,Response.ErrorListener errorListener){
        HashMap paramters = new HashMap();
        // A null date leaves out the after filter; otherwise the date is sent in its Date.toString
        // form.
        if(updatedDate != null){
            paramters.put("after",String.valueOf(updatedDate));
        }
        paramters.put(Constants.MYACTION,"classes");

        return POSTRequestForClass(className,paramters,listener,errorListener);
    }

    public StringJSONBodyReqest CREATERequestForClass(String className, HashMap parameters, Response.Listener<String> listener,Response.ErrorListener errorListener){
        if(parameters == null){
            parameters = new HashMap();
        }
        // POSTRequestForClass sets memberid and class again with the same values, so the new entry
        // these lines add is the create action.
        parameters.put("memberid", SessionHelper.getMyId());
        parameters.put("class",className);
        parameters.put(Constants.MYACTION,"create");

        return POSTRequestForClass(className,parameters,listener,errorListener);
    }

    /**
     * Beyond the member and class fields, the delete action and the object id are the only values
     * sent to identify the record.
     */
    public StringJSONBodyReqest DELETERequestForClass(String className, final String objectId, Response.Listener<String> listener,Response.ErrorListener errorListener){
        HashMap parameters = new HashMap();
        parameters.put("memberid", SessionHelper.getMyId());
        parameters.put("class",className);
        parameters.put(Constants.MYACTION,"delete");
        parameters.put("objectId",objectId);

        return POSTRequestForClass(className,parameters,listener,errorListener);
    }

}
