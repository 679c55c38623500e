package io.miteno.client;

import java.util.Map;

import okhttp3.HttpUrl;

public interface IMitenoClient {
    HttpUrl buildURL(String segment);

    /**
     * Each entry of queryParameters becomes a query parameter of the URL.
     */
    HttpUrl buildURL(String segment, Map<String, String> queryParameters);

    String getNamespace();
}
