/*
 * Device record read from a JSON object's name, udid, ip and port keys, stamped with the current
 * epoch time in seconds as its last activity.
 */
package com.sysato.ssdp;

import org.json.JSONObject;

public class TCSSDPDevice {
	TCSSDPDevice() {
	}
	
	public TCSSDPDevice(JSONObject jsonObj) {
		if (jsonObj != null) {
			name = jsonObj.optString("name");
			uid = jsonObj.optString("udid");
			ip = jsonObj.optString("ip");
			port = jsonObj.optInt("port");
		}
		last_active_at = (int)(System.currentTimeMillis() / 1000);
		command_reset = false;
	}
	
	public String name;
	
	public String uid;
	
	public int last_active_at;
	
	public int port;
	
	public String ip;
	
	public boolean command_reset;
}
