/*
 * Callbacks that TCSsdp invokes from its background threads for discovery and command events.
 */
package com.sysato.ssdp;

public interface TCSsdpListener {
	void onFoundDeviceChanged();
	void onReceiveCommand(String udid, String access_token, String cmd);
	void onReceiveCommandResp(String cmd);
	void onReceiveCommandTimeout(String cmd);
}
