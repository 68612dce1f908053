package com.sysato.download.services;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * The HTTP client of DownloadTask: Apache's client set up from the JVM's system properties (its
 * proxy among them).
 */
public class AndroidHttpClient {

    private final CloseableHttpClient mClient;

    private AndroidHttpClient() {
        mClient = HttpClientBuilder.create().useSystemProperties().build();
    }

    public static AndroidHttpClient newInstance(Context context) {
        return new AndroidHttpClient();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
