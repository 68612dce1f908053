/*
 * Stand-in for the Simple Facebook wrapper over the Facebook SDK (a sign-in service that is not
 * rebuilt here). See SimpleFacebook.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onThinking();
    void onException(Throwable throwable);
    void onFail(String reason);
    void onLogout();
}
