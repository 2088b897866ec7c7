/*
 * Serializable bean that holds a friend's id, image URL and name as three Strings, with a toString
 * that prints them.
 */
package com.quaviren.models;

import java.io.Serializable;

public class FBFriends implements Serializable {
    private static final long serialVersionUID = 1L;

    private String friendsId;
    /**
     * Kept as plain text; nothing here checks that it is a well-formed URL.
     */
    private String friendsImageUrl;
    private String friendsName;

    public String getFriendsId() {
        return friendsId;
    }

    public void setFriendsId(String friendsId) {
        this.friendsId = friendsId;
    }

    public String getFriendsImageUrl() {
        return friendsImageUrl;
    }

    public void setFriendsImageUrl(String friendsImageUrl) {
        this.friendsImageUrl = friendsImageUrl;
    }

    public String getFriendsName() {
        return friendsName;
    }

    public void setFriendsName(String friendsName) {
        this.friendsName = friendsName;
    }

    /**
     * Prints the full image URL along with the id and name.
     */
    @Override
    public String toString() {
        return "FBFriends [friendsId=" + friendsId + ", friendsImageUrl=" + friendsImageUrl + ", friendsName=" + friendsName
                + "]";
    }

}
