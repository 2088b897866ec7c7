/*
 * Gets the signed-in user's Facebook friends from the Graph /me/friends edge, with first and last
 * name, id and picture, and keeps them in _appFriends for reuse within an hour. getAppFriendsAsync
 * goes through the SDK's GraphRequest and hands the list to a CompletionHandler. getAppFriends
 * builds the query URL itself and fetches on the calling thread through
 * ServerRequestHelper.myTickleRequest. Both methods read and refill the same _appFriends, but only
 * getAppFriends stamps _lastRequestTimeApp.
 */
package com.quaviren.managers;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.utility.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookManager {
    private static FacebookManager ourInstance       = new FacebookManager();
    /**
     * execute receives either the friend List or a FacebookRequestError, so handlers must check
     * the type.
     */
    public interface CompletionHandler { public void execute(Object... result); }
    private List                   _appFriends;
    /**
     * Epoch seconds of the last synchronous fetch; it is zero until one succeeds.
     */
    private long                   _lastRequestTimeApp;


    public static FacebookManager getInstance() {
        return ourInstance;
    }

    private FacebookManager() {
        _appFriends = new ArrayList<>();
    }

    public void getAppFriendsAsync(final CompletionHandler completion) {
        // Cached data is used only when the list is non-empty and was stamped less than 3600 s
        // ago. With a stamp of 1000 and now 4500 the gap is 3500, a cache hit; with now 4700 the
        // gap is 3700, so the friends are fetched again.
        if (_appFriends.size() > 0 && (double) (System.currentTimeMillis()/1000) - (double) _lastRequestTimeApp < 60*60*1)
            completion.execute(_appFriends);
        else {
            // Without a current token nothing is sent and completion is never called.
            if (AccessToken.getCurrentAccessToken() != null) {
                final List friendArray = new ArrayList();
                Bundle parameters = new Bundle();
                parameters.putString("fields", "first_name,last_name,id,picture");
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/friends",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    FacebookRequestError error = response.getError();
                                    if (error == null) {
                                        String str = response.getRawResponse();
                                        Map<String, Object> responseMap = JsonUtils.dataFromJson(str);
                                        // Only the "data" array of this first response is read;
                                        // paging links are not followed.
                                        friendArray.addAll((List) responseMap.get("data"));
                                        // The list is cleared and refilled in place, so a list
                                        // returned earlier by reference sees the new friends.
                                        _appFriends.clear();
                                        _appFriends.addAll(friendArray);
                                        completion.execute(friendArray);
                                    } else completion.execute(error);
                                } catch (Exception e) {
                                    // A parse failure is only printed, and completion is not
                                    // called.
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                request.executeAsync();
            }
        }
    }

    public List getAppFriends() throws Exception {
        List list = new ArrayList();
        try {
            // Uses the same one-hour freshness test as the async path, plus a null check; on a hit
            // the cached list itself is returned, not a copy.
            if (_appFriends != null && _appFriends.size() > 0 && (double) (System.currentTimeMillis()/1000) - (double) _lastRequestTimeApp < 60*60*1)
                list = _appFriends;
            else {
                if (AccessToken.getCurrentAccessToken() != null) {
                    String graphUrl = "https://graph.facebook.com/me/friends";
                    HashMap<String, String> dict = new HashMap<>();
                    String token = AccessToken.getCurrentAccessToken().getToken();
                    dict.put("access_token", token);
                    dict.put("fields", "first_name,last_name,id,picture");
                    StringBuilder params = new StringBuilder();
                    for (String key : dict.keySet()) {
                        // Builds text such as
                        // "fields=first_name,last_name,id,picture&access_token=T&". HashMap order
                        // is not fixed, but pair order doesn't matter in a query, and the trailing
                        // '&' is cut off below.
                        String keyValuePair = String.format("%s=%s&", key, dict.get(key));
                        params.append(keyValuePair);
                    }
                    int endPoint = params.length() - 1;
                    String removeLastChar = params.substring(0, endPoint);
                    String requestUrl = String.format("%s?%s", graphUrl, removeLastChar);
                    try {
                        list = (List) JsonUtils.dataFromJson(ServerRequestHelper.myTickleRequest(requestUrl, null).toString()).get("data");
                    } catch (Exception e) {
                        // Any fetch or parse failure becomes a plain Exception that carries only
                        // the message.
                        throw new Exception(e.getLocalizedMessage());
                    }
                    _lastRequestTimeApp = System.currentTimeMillis()/1000;
                    _appFriends = new ArrayList(list);
                } else {
                    // No token gives null, which is distinct from an empty friend list.
                    list = null;
                }
            }
            return list;
        } catch (Exception e) {
            throw e;
        }
    }

    public void Logout () {
        LoginManager.getInstance().logOut();
    }

}
