/*
 * Holds the shared defaults that HttpRequest draws on. addDefaultQuery and getDefaultQueries
 * synchronize on the class around one list of key/value pairs. The header chain starts with a
 * single Accept-Charset entry and is returned as is.
 */
package com.sysato.web;

import java.util.ArrayList;
import java.util.List;

/**
 * What every default request carries: the queries added here (locale, language, version) and the
 * default header chain.
 */
public class HttpConnectUtils {

	private static final List<String[]> sDefaultQueries = new ArrayList<String[]>();

	private static HttpHeader sDefaultHeaders = HttpHeader.addHeader(null, "Accept-Charset", "UTF-8");

	/**
	 * An existing key has its value replaced in place, so a key appears at most once and keeps its
	 * first position.
	 */
	public static synchronized void addDefaultQuery(String key, String value) {
		for (String[] query : sDefaultQueries) {
			if (query[0].equals(key)) {
				query[1] = value;
				return;
			}
		}
		sDefaultQueries.add(new String[] {key, value});
	}

	/**
	 * Copies each pair, so a request's list doesn't share arrays that a later addDefaultQuery
	 * overwrites.
	 */
	static synchronized List<String[]> getDefaultQueries() {
		List<String[]> copy = new ArrayList<String[]>();
		for (String[] query : sDefaultQueries) {
			copy.add(new String[] {query[0], query[1]});
		}
		return copy;
	}

	static HttpHeader getDefaultHeaders() {
		return sDefaultHeaders;
	}
}
