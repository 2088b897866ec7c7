/*
 * Reads and writes the signed-in player's state in the single HashMap held by SessionManager,
 * which every method here shares. The member is stored under sessME, game status under
 * sessMEMBERSTATUS and powers under sessPOWERSTATUS. The member getters swallow lookup and cast
 * errors and return null or 0, while isNeo, getMyLives, getMyLevel and getMyEpisode dereference
 * the stored status and so need setMyStatus to have run first.
 */
package com.quaviren.helpers;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.Member;
import com.quaviren.entities.MemberStats;
import com.quaviren.managers.SessionManager;
import com.quaviren.models.MyPowers;

import java.util.HashMap;

public class SessionHelper {


    public static HashMap getSession(){
        SessionManager sessionManager = SessionManager.getInstance();
        return sessionManager.session;
    }
    /**
     * Takes the value first and the key second, the reverse of Map.put.
     */
    public static void setAttribute(Object object,String theKey ){
        HashMap session = getSession();
        session.put(theKey,object);
    }
    public static void deleteSession(){
        HashMap session = getSession();
        // Clears the member, status, powers and every other attribute at once, since they all
        // share this map.
        session.clear();
    }
    public static Object getAttribute(String theKey){
        HashMap session = getSession();
        return session.get(theKey);
    }

    public static boolean containsAttribute(String theKey){
        HashMap session = getSession();
        return session.containsKey(theKey);
    }
    public static void deleteAttribute(String theKey){
        HashMap session = getSession();
        session.remove(theKey);
    }

    public static void setMyself(Member object){
        HashMap session = getSession();
        session.put(Constants.sessME,object);
    }
    public static Member getMySelf(){
        Member member = null;
        try {
            HashMap session = getSession();
            // A value of another type under sessME makes the cast fail; the exception is swallowed
            // and null is returned.
            member = (Member)session.get(Constants.sessME);
        }catch (Exception e){
        }
        return member;
    }
    public static String getMyId(){
        String id = null;
        try {
            Member me = getMySelf();
            if (me!=null)
                id = me.getUid();
        }catch (Exception e){
        }
        return id;
    }
    public static String getMyEuid(){
        String id = null;
        try {
            Member me = getMySelf();
            if (me!=null)
                id = me.getEuid();
        }catch (Exception e){
        }
        return id;
    }
    public static int getMyNumberId(){
        int id = 0;
        try {
            Member me = getMySelf();
            if (me!=null)
                id = Integer.parseInt(me.getUid());
        }catch(Exception e) { }
        return id;
    }
    public static String getMyFirstname(){
        String name = null;
        try {
            Member me = getMySelf();
            if (me!=null)
                name = me.getFirstname();
        }catch (Exception e){
        }
        return name;
    }
    public static void setMyStatus(MemberStats object){
        HashMap session = getSession();
        session.put(Constants.sessMEMBERSTATUS,object);
    }
    public static MemberStats getMyStatus(){
        return (MemberStats) getAttribute(Constants.sessMEMBERSTATUS);
    }
    public static boolean isNeo(){
        return getMyStatus().getIsneo()==1;
    }
    public static boolean IamAdfree(){
        // A paid install is ad-free without checking status; otherwise the status adfree flag must
        // be exactly 1, and no stored status means false.
        boolean adfree = MyApplication.getInstance().isPaidUser();
        if (!adfree)
            adfree = (getMyStatus()!=null)?(getMyStatus().getAdfree()==1):false;
        return adfree;
    }
    public static int getMyLives(){
        // A neo player always reports 5 lives, whatever the stored life count.
        return isNeo()? 5 :getMyStatus().getLife();
    }
    public static int getMyLevel(){
        return getMyStatus().getLevel();
    }
    public static int getMyEpisode(){
        return getMyStatus().getEpisode();
    }

    public static void setMyPowers(MyPowers object){
        HashMap session = getSession();
        session.put(Constants.sessPOWERSTATUS,object);
    }
    public static MyPowers getMyPowers(){
        return (MyPowers) getAttribute(Constants.sessPOWERSTATUS);
    }
}
