/*
 * Field-only record holding a timeout, outgoing and received text, a number and a target device.
 */
package com.sysato.ssdp;

public class TCSSDPCommand {
	
	public int timeout_at;
	
	public String send_data;
	
	public String data;
	
	public int command_num;
	
	public TCSSDPDevice target;
}
