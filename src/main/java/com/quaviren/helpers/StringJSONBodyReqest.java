/*
 * Volley string request that decodes the whole reply body as UTF-8, instead of using the charset
 * from the response headers as StringRequest otherwise does, and keeps Volley's cache headers.
 */
package com.quaviren.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

public class StringJSONBodyReqest extends StringRequest {




    private final static String TAG = StringJSONBodyReqest.class.getName();




    public StringJSONBodyReqest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        super(method, url, listener, errorListener);

    }





    @Override

    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<String> result;

        try {





            String jsonString = new String(response.data, "UTF-8");



            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));



        } catch (Exception e) {




            e.printStackTrace();

            // A decoding failure reaches the request's error listener as a ParseError instead of a
            // string.
            result = Response.error(new ParseError(e));

        }





        return result;

    }




}
