package com.quaviren.entities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The signed-in player: uid is the server member id as text, euid the Facebook id.
 */
public class Member implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String euid;
    private String firstname;

    /** Keys firstname, uid (a number or text) and euid. */
    public Member(HashMap member) {
        this.uid = text(member.get("uid"));
        this.euid = text(member.get("euid"));
        this.firstname = text(member.get("firstname"));
    }

    /** The server's register answer: its "member" dict read as MemberStats(Map) reads it. */
    public Member(HashMap member, HashMap memberscore) {
        this.uid = text(member.get("Id"));
        this.euid = text(member.get("Euid"));
        if (member.containsKey("Millionsuid"))
            this.euid = text(member.get("Millionsuid"));
        this.firstname = text(member.get("Firstname"));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEuid() {
        return euid;
    }

    public String getFirstname() {
        return firstname;
    }
}
