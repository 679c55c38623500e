package io.miteno.client;

import io.miteno.http.MitenoHttp;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The library's start: built from the API's base address, a token and a namespace, it hands out
 * the clients of the API's parts.
 */
public class MitenoClient implements IMitenoClient {
    private HttpUrl baseURL;
    private String namespace;
    private IServiceClient serviceClient;

    public MitenoClient(String baseURL, String token, String namespace) {
        this.baseURL = HttpUrl.get(baseURL);
        this.namespace = namespace;
        MitenoHttp httpClient = new MitenoHttp();
        httpClient.setToken(token);
        this.serviceClient = new ServiceClient(this, httpClient);
    }

    /**
     * Appends the segment to the base address's path; a trailing slash of the segment is kept.
     */
    @Override
    public HttpUrl buildURL(String segment) {
        return this.baseURL.newBuilder().addPathSegments(segment).build();
    }

    @Override
    public HttpUrl buildURL(String segment, Map<String, String> queryParameters) {
        HttpUrl.Builder builder = buildURL(segment).newBuilder();
        for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
            builder.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build();
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public IServiceClient getServiceClient() {
        return serviceClient;
    }
}
