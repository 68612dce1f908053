/*
 * Runs a small UDP discovery and command protocol over one multicast socket, in one of two modes.
 * In server mode (startBroadcastServer) the device answers group broadcasts with its identity and
 * accepts commands. In listener mode (startListener) it broadcasts itself, collects the servers
 * that respond and sends them commands. Incoming datagrams arrive on the socket's receiver thread
 * and go through parseSocketData, while outgoing sends and the periodic broadcast and check loops
 * run on a Looper thread through sSocketHandler. Commands wait in sPendingCommand until
 * acknowledged or timed out, and sFoundServers holds servers keyed by uid; each is guarded by
 * synchronizing on the collection itself.
 */
package com.sysato.ssdp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TCSsdp {
	private static final String BROADCAST_HOST = "239.233.233.250";
	private static final int BROADCAST_PORT = 8013;
	/**
	 * BROADCAST_INTERVAL and CHECK_INTERVAL are Handler delays in milliseconds, while the three
	 * TIMEOUT values are seconds added to currentTimeMillis()/1000.
	 */
	private static final int BROADCAST_INTERVAL = 500;
	private static final int BROADCAST_TIMEOUT = 15;
	private static final int SERVER_TIMEOUT = 60;
	private static final int COMMAND_TIMEOUT = 10;
	private static final int CHECK_INTERVAL = 500;
	private static final int MESSAGE_SEND = 0;
	private static final int MAX_POOL_SIZE = 50;

	private static String sIpAddress;
	private static String sUid;
	private static String sName;
	private static String sVersion;
	private static String sToken;
	private static String sBroadcastData;
	private static String sBroadcastResponse;
	private static Handler sSocketHandler;
	private static WifiManager.MulticastLock sMulticastLock;
	private static int sMulticastLockRef;
	private static TCSsdpSocket sSocket;
	private static TCSsdpListener sListener;
	/**
	 * Sequence number and sender udid of the last command delivered, used to drop repeats; -1 lets
	 * any number from that sender through.
	 */
	private static int sLastCommandNum = -1;
	private static String sLastCommandFrom;
	private static final HashMap<String, TCSSDPDevice> sFoundServers = new HashMap<String, TCSSDPDevice>();
	private static final ArrayList<TCSSDPCommand> sPendingCommand = new ArrayList<TCSSDPCommand>();
	/**
	 * Grows by one for every queued command, so sPendingCommand stays in ascending command_num
	 * order, which the command-response scan relies on.
	 */
	private static int sCommandNum = 1;

	private static TCSsdpSocket.TCReceiveListener sReceiveListener = new TCSsdpSocket.TCReceiveListener() {
		@Override
		public void receiveData(InetAddress address, String data) {
			parseSocketData(address, data);
		}
	};

	/**
	 * In server mode sBroadcastData is null, so the Looper thread starts no broadcast or check
	 * loop, and sBroadcastResponse is built once so that each incoming broadcast can be answered
	 * directly.
	 */
	public static void startBroadcastServer(Context context, String uid, String name, String version, TCSsdpListener lsn) {
		sIpAddress = getIpAddress();
		sUid = uid;
		sName = name;
		sVersion = version;
		sBroadcastData = null;
		sBroadcastResponse = String.format("{\"type\":\"broadcast-response\",\"ip\":\"%s\",\"port\":%d,\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\"}", sIpAddress, BROADCAST_PORT, sVersion, sName, sUid);
		openSocket(context, lsn);
	}

	public static void stopBroadcastServer() {
		closeSocket();
		sLastCommandFrom = null;
		sLastCommandNum = -1;
		sBroadcastResponse = null;
	}

	/**
	 * Refreshes the local IP in the prebuilt response. If the socket has lost its group
	 * membership, it reconnects and restarts the broadcast and check loops, because both stop
	 * rescheduling themselves while the socket is invalid.
	 */
	public static void resetSsdp() {
		sIpAddress = getIpAddress();
		if(sBroadcastResponse != null)
			sBroadcastResponse = String.format("{\"type\":\"broadcast-response\",\"ip\":\"%s\",\"port\":%d,\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\"}", sIpAddress, BROADCAST_PORT, sVersion, sName, sUid);
		if(!sSocket.isValid()) {
			sSocket.reconnect();
			if(sBroadcastData != null) {
				sSocketHandler.removeCallbacks(sSendBroadcastData);
				sSocketHandler.postDelayed(sSendBroadcastData, BROADCAST_INTERVAL);
				sSocketHandler.removeCallbacks(sCheckSocket);
				sSocketHandler.postDelayed(sCheckSocket, BROADCAST_INTERVAL);
			}

		}
	}

	/**
	 * In listener mode the broadcast payload is built here, and the new Looper thread starts
	 * broadcasting and checking 500 ms after it starts.
	 */
	public static void startListener(Context context, String uid, String name, String version, String token, TCSsdpListener lsn) {
		sIpAddress = getIpAddress();
		sUid = uid;
		sName = name;
		sVersion = version;
		sToken = token;
		sBroadcastData = String.format("{\"type\":\"broadcast\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\"}", sVersion, sName, sUid);
		sBroadcastResponse = null;
		openSocket(context, lsn);
	}

	public static void stopListener() {
		closeSocket();
		sFoundServers.clear();
		sPendingCommand.clear();
	}

	/**
	 * Does nothing until the Looper thread has assigned sSocketHandler, which can happen just
	 * after openSocket returns.
	 */
	public static void startSearchServer() {
		if(sSocketHandler != null && sBroadcastData != null) {
			sSocketHandler.removeCallbacks(sSendBroadcastData);
			sSocketHandler.post(sSendBroadcastData);
			sSocketHandler.removeCallbacks(sCheckSocket);
			sSocketHandler.postDelayed(sCheckSocket, BROADCAST_INTERVAL);
		}
	}

	public static void stopSearchServer() {
		if(sSocketHandler != null) {
			sSocketHandler.removeCallbacks(sSendBroadcastData);
		}
	}

	/**
	 * Sends the broadcast payload straight to one address and queues it with null data, so the
	 * check loop resends it every 500 ms until its 15 seconds run out, and its expiry fires no
	 * timeout callback.
	 */
	public static void sendTargetBroadcast(String address) {
		if(sSocketHandler != null && address != null && sBroadcastData != null) {
			TCSSDPCommand c = new TCSSDPCommand();
			c.target = new TCSSDPDevice();
			c.target.name = address;
			c.target.ip = address;
			c.target.port = BROADCAST_PORT;
			c.data = null;
			c.send_data = sBroadcastData;
			c.command_num = sCommandNum++;
			c.timeout_at = (int)(System.currentTimeMillis() / 1000) + BROADCAST_TIMEOUT;
			Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
			msg.obj = SocketSendData.obtain(address, sBroadcastData);
			sSocketHandler.sendMessage(msg);
			synchronized (sPendingCommand){
				sPendingCommand.add(c);
			}
		}
	}

	/**
	 * Closing first keeps a single socket and Looper thread. sListener is set before
	 * setSsdpListener starts the receiver thread, so callbacks are in place for the first packet.
	 */
	private static void openSocket(Context context, TCSsdpListener lsn) {
		closeSocket();

		requireLock(context);
		sListener = lsn;
		sSocket = new TCSsdpSocket(BROADCAST_HOST, BROADCAST_PORT);
		sSocket.setSsdpListener(sReceiveListener);
		new SocketThread().start();
	}

	/**
	 * The exit runnable is posted rather than run, so Looper.myLooper() inside it is the socket
	 * thread's own Looper; messages still queued ahead of it skip sending once sSocket is null.
	 */
	private static void closeSocket() {
		if(sSocketHandler != null) {
			sSocketHandler.post(sExitRunnable);
			sSocketHandler = null;
		}
		if(sSocket != null) {
			sSocket.close();
			sSocket = null;
			releaseLock();
		}
	}

	private static Runnable sExitRunnable = new Runnable() {
		@Override
		public void run() {
			Looper.myLooper().quit();
		}
	};

	/**
	 * Returns a fresh array in HashMap order; an empty map gives a zero-length array.
	 */
	public static TCSSDPDevice[] getFoundServers() {
		int num = sFoundServers.size();
		TCSSDPDevice[] devices = new TCSSDPDevice[num];
		if(num > 0)
			sFoundServers.values().toArray(devices);
		return devices;
	}

	/**
	 * command is inserted unquoted as the JSON value of "command", so it must itself be JSON text
	 * such as an object or a quoted string. The first datagram goes out at once, later copies come
	 * from the check loop, and the command times out 10 seconds after queueing.
	 */
	public static void sendCommand(TCSSDPDevice target, String command) {
		if(sSocket != null && sSocketHandler != null && target != null && command != null) {
			TCSSDPCommand c = new TCSSDPCommand();
			c.target = target;
			c.data = command;
			c.command_num = sCommandNum++;
			c.timeout_at = (int)(System.currentTimeMillis() / 1000) + COMMAND_TIMEOUT;

			if (TextUtils.isEmpty(sToken)) {
				c.send_data = String.format("{\"type\":\"command\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"n\":%d,\"command\":%s,\"to\":\"%s\",\"from\":\"%s\"}",
						sVersion, sName, sUid, c.command_num, command, target.uid, sUid);
			} else {
				c.send_data = String.format("{\"type\":\"command\",\"access_token\":\"%s\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"n\":%d,\"command\":%s,\"to\":\"%s\",\"from\":\"%s\"}",
						sToken, sVersion, sName, sUid, c.command_num, command, target.uid, sUid);
			}
			// A device not yet reset gets a reset first; the check sends the command once it is.
			String first = c.send_data;
			if(!target.command_reset) {
				first = String.format("{\"type\":\"reset\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"to\":\"%s\"}",
						sVersion, sName, sUid, target.uid);
			}

			Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
			msg.obj = SocketSendData.obtain(target.ip, first);
			sSocketHandler.sendMessage(msg);
			synchronized (sPendingCommand){
				sPendingCommand.add(c);
			}
		}
	}

	/**
	 * Runs on the socket's receiver thread. Non-JSON datagrams and messages carrying this device's
	 * own udid are dropped, since a multicast sender can also receive its own broadcasts.
	 */
	private static void parseSocketData(InetAddress address, String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
		}
		if(json == null)
			return;

		String udid = json.optString("udid");
		if(udid == null || udid.equals(sUid))
			return;

		String type = json.optString("type");
		if("broadcast".equals(type)) {
			if(sBroadcastResponse != null) {
				// The reply is unicast to the sender's address, not sent to the group.
				Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
				msg.obj = SocketSendData.obtain(address, sBroadcastResponse);
				sSocketHandler.sendMessage(msg);
			}
		} else if("broadcast-response".equals(type)) {
			TCSSDPDevice server = new TCSSDPDevice(json);
			if(server.uid != null) synchronized (sFoundServers) {
				TCSSDPDevice s = sFoundServers.get(server.uid);
				if(s != null) {
					s.ip = server.ip;
					s.port = server.port;
					s.name = server.name;
					s.last_active_at = (int)(System.currentTimeMillis() / 1000);
				} else {
					String reset = String.format("{\"type\":\"reset\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"to\":\"%s\"}",
							sVersion, sName, sUid, udid);
					Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
					msg.obj = SocketSendData.obtain(address, reset);
					sSocketHandler.sendMessage(msg);
					sFoundServers.put(server.uid, server);
					if(sListener != null){
						sListener.onFoundDeviceChanged();
					}
				}
			}
		} else if("reset".equals(type)) {
			String to = json.optString("to");
			if(to != null && to.equals(sUid)) {
				String response = String.format("{\"type\":\"reset-response\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"to\":\"%s\"}",
						sVersion, sName, sUid, udid);
				Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
				msg.obj = SocketSendData.obtain(address, response);
				sSocketHandler.sendMessage(msg);
				// This lets a sender that restarted its numbering be heard again: without it, n=1
				// arriving after n=7 from the same udid would be dropped as a repeat.
				if(sLastCommandFrom != null && sLastCommandFrom.equals(udid))
					sLastCommandNum = -1;
			}
		} else if("reset-response".equals(type)) {
			String to = json.optString("to");
			if(to != null && to.equals(sUid)) {
				TCSSDPDevice device = sFoundServers.get(udid);
				if(device != null) {
					device.command_reset = true;
				}
			}
		} else if("command".equals(type)) {
			String to = json.optString("to");
			if(to != null && to.equals(sUid)) {
				// The response goes out for every copy, repeats included, so the sender stops
				// resending. Delivery happens only for a new sender or a higher n: after n=5 from
				// A, another n=5 from A is acknowledged but not delivered, while n=5 from B is
				// delivered.
				int n = json.optInt("n");
				String response = String.format("{\"type\":\"command-response\",\"version\":\"%s\",\"name\":\"%s\",\"udid\":\"%s\",\"n\":%d,\"to\":\"%s\"}",
						sVersion, sName, sUid, n, udid);
				Message msg = sSocketHandler.obtainMessage(MESSAGE_SEND);
				msg.obj = SocketSendData.obtain(address, response);
				sSocketHandler.sendMessage(msg);
				if(sLastCommandFrom == null || !sLastCommandFrom.equals(udid) || n > sLastCommandNum) {
					sLastCommandNum = n;
					sLastCommandFrom = udid;
					String command = json.optString("command");
					String from = json.optString("udid");
					if(TextUtils.isEmpty(from)) {
						from = json.optString("from");
					}
					String token = json.optString("access_token");
					if(sListener != null) {
						sListener.onReceiveCommand(from, token, command);
					}
				}
			}
		} else if("command-response".equals(type)) {
			String to = json.optString("to");
			if(to != null && to.equals(sUid)) {
				// Walks pending commands in ascending number and stops at the first one above n.
				// This responder's entries at or below n are removed as acknowledged, but only the
				// one equal to n with non-null data is reported. Example: pending 3, 4 and 6 for A
				// and a response n=4 from A removes 3 and 4, reports 4 and stops at 6.
				int n = json.optInt("n");
				synchronized (sPendingCommand){
					Iterator<TCSSDPCommand> it = sPendingCommand.iterator();
					while(it.hasNext()) {
						TCSSDPCommand c = it.next();
						if(c.command_num > n)
							break;
						else if(!udid.equals(c.target.uid))
							continue;
						else if(c.command_num == n && sListener != null && c.data != null) {
							sListener.onReceiveCommandResp(c.data);
						}
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Multicasts the broadcast payload every BROADCAST_INTERVAL while the socket is joined. Once
	 * the socket is invalid it stops rescheduling until resetSsdp or startSearchServer posts it
	 * again.
	 */
	private static Runnable sSendBroadcastData = new Runnable() {
		@Override
		public void run() {
			if(sSocket != null && sSocket.isValid() && sBroadcastData != null) {
				sSocket.send(sBroadcastData);
				if(sSocketHandler != null) {
					sSocketHandler.removeCallbacks(sSendBroadcastData);
					sSocketHandler.postDelayed(sSendBroadcastData, BROADCAST_INTERVAL);
				}
			}
		}
	};

	/**
	 * Every CHECK_INTERVAL this drops servers silent for more than SERVER_TIMEOUT seconds, then
	 * expires or resends pending commands.
	 */
	private static Runnable sCheckSocket = new Runnable() {
		@Override
		public void run() {
			if(sSocket != null && sSocket.isValid()) {
				int time = (int)(System.currentTimeMillis() / 1000);
				synchronized (sFoundServers) {
					boolean serverChanged = false;
					Iterator<Map.Entry<String, TCSSDPDevice>> it = sFoundServers.entrySet().iterator();
					while(it.hasNext()) {
						Map.Entry<String, TCSSDPDevice> entry = it.next();
						TCSSDPDevice device = entry.getValue();
						if(device.last_active_at + SERVER_TIMEOUT < time) {
							serverChanged = true;
							it.remove();
						}
					}
					if(serverChanged && sListener != null) {
						sListener.onFoundDeviceChanged();
					}
				}
				synchronized (sPendingCommand) {
					Iterator<TCSSDPCommand> it = sPendingCommand.iterator();
					while(it.hasNext()) {
						TCSSDPCommand c = it.next();
						// An expired entry is removed, with a callback only for real commands. A
						// command is resent only once its target's reset-response has set
						// command_reset; before that only the reset from sendCommand has gone out,
						// and if no reset-response arrives, the command just times out. Entries
						// with null data always resend. So a reset target gets about two resends
						// per second for up to 10 seconds.
						if(c.timeout_at < time) {
							if(sListener != null && c.data != null) {
								sListener.onReceiveCommandTimeout(c.data);
							}
							it.remove();
						} else if(c.target.command_reset) {
							sSocket.send(c.target.ip, c.send_data);
						} else if(c.data == null) {
							sSocket.send(c.target.ip, c.send_data);
						}
					}
				}
				if(sSocketHandler != null) {
					sSocketHandler.removeCallbacks(sCheckSocket);
					sSocketHandler.postDelayed(sCheckSocket, CHECK_INTERVAL);
				}
			}
		}
	};

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
	 * string if there is none or enumeration fails.
	 */
	private static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface ni = en.nextElement();
				for (Enumeration<InetAddress> enumIpAdd = ni.getInetAddresses(); enumIpAdd.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAdd.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
	 * Reference-counted: the first call creates and acquires the Wi-Fi multicast lock, which
	 * Android needs before the device receives multicast, and each call adds one. releaseLock
	 * releases the lock when the count falls back to zero.
	 */
	private static void requireLock(Context context) {
		if(sMulticastLock == null) {
			sMulticastLock = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).
					createMulticastLock("tcssdp.socket");
			sMulticastLock.acquire();
			sMulticastLockRef = 0;
		}
		sMulticastLockRef ++;
	}

	private static void releaseLock() {
		if(sMulticastLock != null) {
			sMulticastLockRef --;
			if(sMulticastLockRef == 0) {
				sMulticastLock.release();
				sMulticastLock = null;
			}
		}
	}

	/**
	 * Hosts the Looper that runs all handler sends and both loops. sSocketHandler is assigned on
	 * this thread, and the loops start only in listener mode, where sBroadcastData is set.
	 */
	private static class SocketThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			sSocketHandler = new SocketHandler();
			if(sBroadcastData != null) {
				sSocketHandler.postDelayed(sSendBroadcastData, BROADCAST_INTERVAL);
				sSocketHandler.postDelayed(sCheckSocket, BROADCAST_INTERVAL);
			}
			Looper.loop();
		}
	}

	/**
	 * Sends each queued request, preferring the InetAddress when it is set, then returns the
	 * request to the pool.
	 */
	private static class SocketHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MESSAGE_SEND:
					if(sSocket != null) {
						SocketSendData sd = (SocketSendData)msg.obj;
						if(sd != null) {
							if(sd.address != null)
								sSocket.send(sd.address, sd.data);
							else
								sSocket.send(sd.address_str, sd.data);
							sd.recycle();
						}
					}
					break;
			}
		}
	}

	/**
	 * A pooled send request. The free list is singly linked through next, holds at most
	 * MAX_POOL_SIZE entries and is guarded by sPoolSync; the obtain overloads set at most one of
	 * address and address_str.
	 */
	private static class SocketSendData {
		InetAddress address;
		String address_str;
		String data;
		SocketSendData next;

		public static SocketSendData obtain() {
			synchronized (sPoolSync) {
				if(sPool != null) {
					SocketSendData d = sPool;
					sPool = sPool.next;
					d.next = null;
					sPoolSize --;
					return d;
				}
			}
			return new SocketSendData();
		}

		public static SocketSendData obtain(String address, String data) {
			SocketSendData sd = obtain();
			sd.address_str = address;
			sd.data = data;
			return sd;
		}

		public static SocketSendData obtain(InetAddress address, String data) {
			SocketSendData sd = obtain();
			sd.address = address;
			sd.data = data;
			return sd;
		}

		/**
		 * Fields are cleared before pooling so pooled entries hold no data; once 50 entries are
		 * pooled, further objects are simply dropped.
		 */
		public void recycle() {
			address_str = null;
			address = null;
			data = null;
			synchronized (sPoolSync) {
				if(sPoolSize < MAX_POOL_SIZE) {
					next = sPool;
					sPool = this;
					sPoolSize ++;
				}
			}
		}
	}

	private static final Object sPoolSync = new Object();
	private static SocketSendData sPool;
	private static int sPoolSize = 0;
}
