/*
 * Holds HTTP headers as a singly linked list of key/value nodes. The static helpers take the head,
 * change the chain and return the head, which may be new, so callers must keep the returned value.
 */
package com.sysato.web;

public class HttpHeader {
	
	public String key;
	public String value;
	public HttpHeader next;
	
	public HttpHeader(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * An existing key has its value replaced in place; a new key is appended at the tail. A null
	 * key or value leaves the list unchanged.
	 */
	public static HttpHeader addHeader(HttpHeader header, String key, String value) {
		if (key != null && value != null) {
			if (header != null) {
				HttpHeader i, p;
				p = i = header;
				for (; i != null; p = i, i = i.next) { 
					if (key.equals(i.key)) {
						i.value = value;
						return header;
					}
				}
				i = new HttpHeader(key, value);
				p.next = i;
			} else {
				header = new HttpHeader(key, value);
			}
		}
		return header;
	}
	
	/**
	 * Unlinks only the first node with the key; removing the head returns its successor.
	 */
	public static HttpHeader removeDefaultHeader(HttpHeader header, String key) {
		if (key != null) {
			HttpHeader p = null;
			HttpHeader i = header;
			for (; i != null; p = i, i = i.next) {
				if (key.equals(i.key)) {
					if (p != null) {
						p.next = i.next;
						return header;
					} else {
						header = i.next;
					}
					break;
				}
			}
		}
		return header;
	}
}
