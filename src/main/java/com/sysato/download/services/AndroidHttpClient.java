package com.sysato.download.services;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * The HTTP client of DownloadTask: Apache's client set up from the JVM's system properties (its
 * proxy among them), for http urls. Its own connection manager keeps it clear of the older
 * org.apache.http.conn.ssl classes that the Android platform carries.
 */
public class AndroidHttpClient {

    private final CloseableHttpClient mClient;
    private CloseableHttpResponse mResponse;

    private AndroidHttpClient() {
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        mClient = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(schemes)).build();
    }

    public static AndroidHttpClient newInstance(Context context) {
        return new AndroidHttpClient();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        mResponse = mClient.execute(request);
        return mResponse;
    }

    /**
     * Closes the last reply first, so that a stream of it closed after the client, as
     * DownloadTask's copy does, finds it released and closes harmlessly.
     */
    public void close() {
        try {
            if (mResponse != null) {
                mResponse.close();
            }
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
