/*
 * Callback that receives a Member at sign-out and returns a boolean.
 */
package com.quaviren.managers;

import com.quaviren.entities.Member;

public interface SmartCustomLogoutListener {
    public boolean customUserSignout(Member mbr) ;
}
