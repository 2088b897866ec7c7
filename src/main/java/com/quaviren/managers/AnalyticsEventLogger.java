/*
 * Sends named events to Localytics and attaches JSON of the stored member stats, when DBHelper
 * returns any, and JSON of a few device build fields. logIAP("Gold") tags the event "IAP_Gold"
 * with only those attachments.
 */
package com.quaviren.managers;

import android.os.Build;

import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;

import java.util.HashMap;

public class AnalyticsEventLogger   {

    private static AnalyticsEventLogger ourInstance = new AnalyticsEventLogger();

    public static AnalyticsEventLogger getInstance() {
        return ourInstance;
    }

    private AnalyticsEventLogger() {
    }

    public void logIAP(String iapType){
        String eventName = String.format("IAP_%s",iapType);
        logAnalyticsEvent(eventName,null);
    }

    public void logAnalyticsEvent(String eventName, HashMap dictionary) {
        // A map passed in is changed in place and still holds the two added keys after the call.
        if (dictionary == null)
            dictionary = new HashMap();

        Gson gson = new Gson();
        MemberStats stat = DBHelper.getMemberStats();
        if (stat != null) {
            String memberJSON = gson.toJson(stat);
            dictionary.put("memerStat",memberJSON);
        }
        String devDetails = gson.toJson(deviceDetails());
        dictionary.put("userDet",devDetails);

        // Localytics
        Localytics.tagEvent(eventName, dictionary);
    }

    private HashMap deviceDetails() {

        HashMap devDict = new HashMap();
        // Build.VERSION.SDK is the API level as a string.
        devDict.put("deviceSystemVersion", Build.VERSION.SDK);
        devDict.put("deviceModel", Build.MODEL);
        devDict.put("device",  Build.DEVICE);
        devDict.put("deviceName", Build.USER);
        return devDict;
    }

}
