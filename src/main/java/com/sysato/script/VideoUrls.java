/*
 * Mutable fetch result: segment URLs with parallel millisecond durations, a suffix, headers, and a
 * native state handle where 0 means none, plus a flag ScriptUtils sets during segment lookup.
 */
package com.sysato.script;

public class VideoUrls {
    public static final String PENDING_URL = "{{PENDING}}";

    public String[] urls = null;
    public int[] durations = null;
    public String suffix = null;
    public String[] headers = null;
    public int lua_state = 0;
    public boolean in_parsing = false;

    public VideoUrls() {
    }

    public VideoUrls(int number) {
        if (number > 0) {
	        urls = new String[number];
	        durations = new int[number];
        } else {
	        urls = null;
	        durations = null;
        }
        suffix = null;
        headers = null;
        lua_state = 0;
        in_parsing = false;
    }
}
