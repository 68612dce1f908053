/*
 * Sends two query requests under one base URL and hands each to WebDataLoader, which loads the
 * response as FamilyApps or Suggestions and reports to the given listener. Both methods build the
 * same query from the package name and tablet flag. They differ only in the endpoint path and the
 * result class.
 */
package com.bravovio.family;

import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;
import com.bravovio.family.model.FamilyApps;
import com.bravovio.family.model.Suggestions;

class WebService {

    /**
     * Shared prefix; appending "apps" or "suggestions" gives the full endpoint, such as
     * ".../familyApps/apps".
     */
    private static final String FAMILY_BASE_URL = "http://games.example/api/familyApps/";
    
    private static final String FAMILY_APPS_URL = FAMILY_BASE_URL + "apps"; 

    private static final String FAMILY_SUGGESTIONS_URL = FAMILY_BASE_URL + "suggestions"; 

    /**
     * Adds "platform" fixed to "android", the caller's package name and the isPad flag as query
     * parameters. The task value goes to loadWebData unchanged.
     */
    public static void getQxFamilyApps(String pkgName, boolean isPad, int task, WebListener listener) {
        HttpRequest httpRequest = new HttpRequest(FAMILY_APPS_URL)
                .addQuery("platform", "android")
                .addQuery("package_name", pkgName)
                .addQuery("is_pad", isPad)
                .setDefaultHeaders();
        WebDataLoader.loadWebData(httpRequest, FamilyApps.class, listener, task, null);
    }
    
    /**
     * Same query as getQxFamilyApps; only the URL and the Suggestions result type change.
     */
    public static void getQxFamilyAppsSuggestions(String pkgName, boolean isPad, int task, WebListener listener) {
        HttpRequest httpRequest = new HttpRequest(FAMILY_SUGGESTIONS_URL)
                .addQuery("platform", "android")
                .addQuery("package_name", pkgName)
                .addQuery("is_pad", isPad)
                .setDefaultHeaders();
        WebDataLoader.loadWebData(httpRequest, Suggestions.class, listener, task, null);
    }
}
