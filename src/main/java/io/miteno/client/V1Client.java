/*
 * Base for v1 endpoint clients: holds the shared IMitenoClient and MitenoHttp and builds
 * "v1/{prefix}/{namespace}/" from the client's namespace, read on each call.
 */
package io.miteno.client;

import io.miteno.http.MitenoHttp;

import okhttp3.HttpUrl;

abstract class V1Client {
    private String prefix;

    IMitenoClient client;
    MitenoHttp httpClient;

    V1Client(IMitenoClient client, MitenoHttp httpClient, String prefix) {
        this.client = client;
        this.httpClient = httpClient;
        this.prefix = prefix;
    }

    public HttpUrl buildURL(String segment) {
        return this.client.buildURL(segment);
    }

    String prefixURL() {
        return this.httpClient.prefixURL(this.prefix, this.client.getNamespace());
    }
}
