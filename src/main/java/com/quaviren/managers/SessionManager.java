/*
 * Holds one shared untyped key-value map, created with the class and reached through getInstance.
 */
package com.quaviren.managers;

import java.util.HashMap;

public class SessionManager {
    private static SessionManager ourInstance = new SessionManager();
    public HashMap session ;

    public static SessionManager getInstance() {
        return ourInstance;
    }

    private SessionManager() {
        if (session == null) {
            session = new HashMap();
        }
    }
}
