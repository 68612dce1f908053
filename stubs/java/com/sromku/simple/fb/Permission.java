/*
 * Stand-in for the Simple Facebook wrapper over the Facebook SDK (a sign-in service that is not
 * rebuilt here). See SimpleFacebook.
 */
package com.sromku.simple.fb;

public class Permission {

    public enum Type {
        READ, PUBLISH
    }
}
