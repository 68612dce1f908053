/*
 * Wraps one MulticastSocket bound to a port and joined to a group address, with a background
 * thread that passes each received datagram as text to a TCReceiveListener. reconnect builds
 * whatever is missing in three steps: it resolves the group, opens the socket and joins, and any
 * failure leaves isValid false. The receiver thread starts when a listener is set on an open
 * socket, or when a join succeeds with a listener already set. It ends once the socket is closed
 * or leaves the group.
 */
package com.sysato.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

class TCSsdpSocket {
	/**
	 * A TTL of 1 keeps multicast datagrams on the local network segment.
	 */
	private static final int TTL_TIME = 1;
	private volatile MulticastSocket mSsdpSocket;
	private InetAddress mBroadcastAddress;
	private volatile boolean mIsJoinMultiGroup;
	private String mAddress;
	private int mPort;
	private volatile TCReceiveListener mListener;

	public TCSsdpSocket(String address, int port) {
		mAddress = address;
		mPort = port;
		mIsJoinMultiGroup = false;
		reconnect();
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (mSsdpSocket != null) {
			mIsJoinMultiGroup = false;
			mListener = null;
			try {
				mSsdpSocket.leaveGroup(mBroadcastAddress);
			} catch (IOException e) {
				//Ignore
			}
			mSsdpSocket.close();
			mSsdpSocket = null;
		}
	}

	public boolean isValid() {
		return mSsdpSocket != null && mIsJoinMultiGroup;
	}

	/**
	 * Each step is skipped when it is already done, so calling this again resumes from the first
	 * missing piece. A failed join closes the socket, so the next call starts from a fresh one.
	 */
	public void reconnect() {
		if (mBroadcastAddress == null) {
			try {
				// The system property sysato.ssdp.group, when set, replaces the group address.
				mBroadcastAddress = InetAddress.getByName(System.getProperty("sysato.ssdp.group", mAddress));
			} catch (IOException e) {
				mBroadcastAddress = null;
				return;
			}
		}
		if (mSsdpSocket == null) {
			try {
				mSsdpSocket = new MulticastSocket(mPort);
				mSsdpSocket.setTimeToLive(TTL_TIME);
				// The system property sysato.ssdp.interface, when set, names the only network
				// interface that the group is joined and sent on, such as "lo".
				String networkInterface = System.getProperty("sysato.ssdp.interface");
				if (networkInterface != null) {
					mSsdpSocket.setNetworkInterface(NetworkInterface.getByName(networkInterface));
				}
			} catch (IOException e) {
				mSsdpSocket = null;
				return;
			}
		}
		if (!mIsJoinMultiGroup) {
			try {
				mSsdpSocket.joinGroup(mBroadcastAddress);
				mIsJoinMultiGroup = true;
				if(mListener != null) {
					new Thread(mReceiverRunnable).start();
				}
			} catch (IOException e) {
				if(mSsdpSocket != null) {
					try {
						mSsdpSocket.leaveGroup(mBroadcastAddress);
					} catch (IOException e2) {
						// Ignore
					}
					mSsdpSocket.close();
				}
				mSsdpSocket = null;
				mIsJoinMultiGroup = false;
			}
		}
	}

	/**
	 * Sends to the group only while joined; the other overloads also fall back to the group when
	 * the address is null.
	 */
	public void send(String data) {
		if(mIsJoinMultiGroup)
			send(mBroadcastAddress, mPort, data);
	}

	public void send(String address, String data) {
		send(address, mPort, data);
	}

	public void send(InetAddress address, String data) {
		send(address, mPort, data);
	}

	public void send(String address, int port, String data) {
		if(address == null) {
			if(mIsJoinMultiGroup)
				send(mBroadcastAddress, port, data);
		} else {
			InetAddress ia = null;
			try {
				ia = InetAddress.getByName(address);
			} catch (IOException e) {
				return;
			}
			send(ia, port, data);
		}
	}

	public void send(InetAddress address, int port, String data) {
		if(mSsdpSocket != null && data != null) {
			if(address == null) {
				if(mIsJoinMultiGroup)
					address = mBroadcastAddress;
				else
					return;
			}
			try {
				// Encoded with the platform default charset, matching the decoding in the receiver
				// thread.
				byte[] bytes = data.getBytes();
				DatagramPacket dp = new DatagramPacket(bytes, bytes.length, address, port);
				mSsdpSocket.send(dp);
			} catch (SocketException e) {
				//Ignore
			} catch (IOException e) {
				//Ignore
			}
		}
	}

	public void setSsdpListener(TCReceiveListener listener) {
		mListener = listener;
		if(mSsdpSocket != null && listener != null) {
			new Thread(mReceiverRunnable).start();
		}
	}

	private Runnable mReceiverRunnable = new Runnable() {
		@Override
		public void run() {
			// One 1024-byte buffer is reused, so a longer datagram is cut to 1024 bytes. Receive
			// errors, including the one thrown after close() shuts the socket, are swallowed, and
			// the loop condition then ends the thread.
			byte[] buffer = new byte[1024];
			while(mSsdpSocket != null && mIsJoinMultiGroup) {
				DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
				Arrays.fill(buffer, (byte) 0);
				if (mSsdpSocket == null)
					break;
				try {
					mSsdpSocket.receive(dp);
				} catch (SocketTimeoutException e) {
					//Ignore
					continue;
				} catch (IOException e) {
					//Ignore
					continue;
				}
				if(mListener != null) {
					mListener.receiveData(dp.getAddress(), new String(buffer, 0, dp.getLength()));
				}
			}
		}
	};

	public interface TCReceiveListener {
		public void receiveData(InetAddress address, String data);
	}
}
