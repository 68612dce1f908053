/*
 * Chained setters fill the state. getUrl decides whether the queries go on the url, and execute
 * opens an HttpURLConnection, sets timeouts and headers, writes a POST body, and reads the reply.
 * For a POST body, multipart parts win over a raw body, which wins over form-encoded queries. The
 * method check is an exact "POST", so "post" sends no body and puts the queries on the url.
 */
package com.sysato.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * One HTTP request, built by chained calls. Queries go on the url of a GET, and into a
 * form-urlencoded body of a POST that has no other body; a raw body (setBody) or multipart parts
 * (addMultiPart) make the POST's body instead, and its queries stay on the url.
 */
public class HttpRequest {

	/**
	 * 15 seconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	private final String mUrl;
	private String mMethod = "GET";
	/**
	 * Duplicate keys are allowed and sent in insertion order.
	 */
	private final List<String[]> mQueries = new ArrayList<String[]>();
	private HttpHeader mHeaders;
	private byte[] mBody;
	private final List<Part> mParts = new ArrayList<Part>();

	private static class Part {
		String name;
		byte[] data;
		String fileName;
		String contentType;
	}

	public HttpRequest(String url) {
		mUrl = url;
	}

	/** A request that carries HttpConnectUtils' default queries. */
	public static HttpRequest createDefaultRequest(String url) {
		HttpRequest request = new HttpRequest(url);
		// Takes a copy of the defaults at creation; later addDefaultQuery calls don't change this
		// request.
		request.mQueries.addAll(HttpConnectUtils.getDefaultQueries());
		return request;
	}

	public HttpRequest setMethod(String method) {
		mMethod = method;
		return this;
	}

	public HttpRequest setDefaultHeaders() {
		for (HttpHeader h = HttpConnectUtils.getDefaultHeaders(); h != null; h = h.next) {
			// Each default header is added onto this request's own chain through
			// HttpHeader.addHeader.
			mHeaders = HttpHeader.addHeader(mHeaders, h.key, h.value);
		}
		return this;
	}

	/** A null value is left out. */
	public HttpRequest addQuery(String key, Object value) {
		if (value != null) {
			// String.valueOf turns numbers and booleans into text, so addQuery("n", 3) sends n=3.
			mQueries.add(new String[] {key, String.valueOf(value)});
		}
		return this;
	}

	public HttpRequest setBody(byte[] data, int length) {
		// Copies the first length bytes; a length larger than data throws
		// IndexOutOfBoundsException from arraycopy.
		mBody = new byte[length];
		System.arraycopy(data, 0, mBody, 0, length);
		return this;
	}

	public HttpRequest addMultiPart(String name, String value) {
		return addMultiPart(name, value, "UTF-8");
	}

	public HttpRequest addMultiPart(String name, String value, String charset) {
		if (value != null) {
			Part part = new Part();
			part.name = name;
			try {
				part.data = value.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform charset while contentType still names the requested
				// one.
				part.data = value.getBytes();
			}
			part.contentType = "text/plain; charset=" + charset;
			mParts.add(part);
		}
		return this;
	}

	/** A missing or unreadable file is left out. */
	public HttpRequest addMultiPart(String name, File file, String contentType) {
		try {
			Part part = new Part();
			part.name = name;
			// The whole file is read into memory and held until execute.
			part.data = FileUtils.readFileToByteArray(file);
			part.fileName = file.getName();
			part.contentType = contentType;
			mParts.add(part);
		} catch (IOException e) {
			// left out
		} catch (RuntimeException e) {
			// left out
		}
		return this;
	}

	public String getUrl() {
		// A GET keeps its queries on the url; a POST keeps them there only when a raw body or
		// parts take the body. A bare POST moves them into the form body.
		boolean queriesInUrl = !"POST".equals(mMethod) || mBody != null || !mParts.isEmpty();
		if (!queriesInUrl || mQueries.isEmpty()) {
			return mUrl;
		}
		// Appends with '&' when the url already has a query: "/p?a=1" becomes "/p?a=1&k=v".
		return mUrl + (mUrl.contains("?") ? "&" : "?") + encodeQueries();
	}

	private String encodeQueries() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] query : mQueries) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes a space as '+', which is form encoding.
				sb.append(URLEncoder.encode(query[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(query[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception isn't expected.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Sends the request and returns the reply's body; an HTTP error status throws. */
	public byte[] execute() throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(getUrl()).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(mMethod);
			for (HttpHeader h = mHeaders; h != null; h = h.next) {
				con.setRequestProperty(h.key, h.value);
			}
			if ("POST".equals(mMethod)) {
				byte[] body;
				if (!mParts.isEmpty()) {
					// The boundary changes per call, so separate requests don't share one.
					String boundary = "----sysato" + System.nanoTime();
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipartBody(boundary);
				} else if (mBody != null) {
					con.setRequestProperty("Content-Type", "application/octet-stream");
					body = mBody;
				} else {
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					body = encodeQueries().getBytes("UTF-8");
				}
				con.setDoOutput(true);
				// Fixed-length streaming sends exactly body.length bytes without buffering the
				// whole body a second time; the length must match what is written.
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status of 400 or above throws, and the message uses mUrl without the query
			// string.
			if (con.getResponseCode() >= 400) {
				throw new IOException("HTTP " + con.getResponseCode() + " for " + mUrl);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream; with a non-empty buffer it never returns 0, so > 0
			// stops only at the end.
			while ((n = in.read(buffer)) > 0) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toByteArray();
		} finally {
			// Runs on both success and exception.
			con.disconnect();
		}
	}

	private byte[] multipartBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Part part : mParts) {
			StringBuilder head = new StringBuilder();
			// Each part is a delimiter line, its headers, a blank line, then the data and CRLF.
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
			if (part.fileName != null) {
				head.append("; filename=\"").append(part.fileName).append('"');
			}
			head.append("\r\nContent-Type: ").append(part.contentType).append("\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			out.write(part.data);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends with "--" after the boundary.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
