/*
 * Stand-in for the Simple Facebook wrapper over the Facebook SDK (a sign-in service that is not
 * rebuilt here). See SimpleFacebook.
 */
package com.sromku.simple.fb.entities;

public class Profile {

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
