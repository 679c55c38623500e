/*
 * Sends JSON requests with a token through one OkHttpClient that a static initializer builds once
 * and all instances share. Every public method goes through getResponse, which adds an
 * "Authorization: Token ..." header and a JSON body and then runs the call synchronously. get and
 * post return the body text, while put, patch and delete discard it. All five throw IOException on
 * a non-2xx status unless a custom acceptance check is passed to get. request hands back the raw
 * Response, leaving status checks and closing to the caller. Only the token is per instance.
 */
package io.miteno.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MitenoHttp implements IHttpConstants {
    private static final Logger log = LoggerFactory.getLogger(MitenoHttp.class);

    /**
     * Used as the content type of every request body, including empty ones.
     */
    private static final MediaType JSON = MediaType.parse(MEDIATYPE_APPLICATION_JSON);

    private static final String HTTP_TIMEOUT = "OKHTTP3_TIMEOUT";
    private static final int DefaultTimeout = 30;
    private static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Used only when the variable is set but cannot be parsed: OKHTTP3_TIMEOUT="abc" gives
        // 30-second timeouts, while an unset variable leaves OkHttp's own defaults.
        int timeout = DefaultTimeout;
        String timeoutStr = System.getenv(HTTP_TIMEOUT);

        if (timeoutStr != null && !timeoutStr.isEmpty()) {
            try {
                timeout = Integer.parseInt(timeoutStr);
            } catch (Exception ex) {
                // The parse error is logged rather than rethrown, so class initialization still
                // succeeds.
                log.error(String.format("get system env %s exception:%s", HTTP_TIMEOUT, ex));
            }

            builder.connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS);
        }

        // Built once per class load; every MitenoHttp instance shares this client and its
        // timeouts.
        client = builder.build();
    }

    private String token;

    /**
     * 获取http请求的token
     * @return 返回token
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置http请求的token
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * prefixURL("apps", "ns") gives "v1/apps/ns/".
     */
    public String prefixURL(String prefix, String namespace) {
        return String.format("v1/%s/%s/", prefix, namespace);
    }

    public String prefixURLV2(String prefix) {
        return String.format("v2/%s/", prefix);
    }

    /**
     * HttpUrl is immutable, so a new URL is returned. The value is percent-encoded, and adding the
     * same key twice gives two entries.
     */
    public HttpUrl addParamsToUrl(HttpUrl url, String key, String value) {
        HttpUrl.Builder builder = url.newBuilder();
        builder.addQueryParameter(key, value);

        return builder.build();
    }


    private Response getResponse(String method, HttpUrl url, String data) throws IOException {
        log.info(String.format("Request method: %s; Request url: %s;\n Request data: %s", method, url, data));
        // Until setToken is called, the header is sent as "Token null".
        Request.Builder builder = new Request.Builder()
                .header("Authorization", "Token " + this.token).url(url);

        // Null data becomes an empty string so that RequestBody.create always gets a value.
        if (data == null) {
            data = "";
        }

        // The body is built for every method but only attached for post, put and patch; get and
        // delete send none.
        RequestBody body = RequestBody.create(JSON, data);

        // Method names must be lowercase. Any other string matches no case and leaves the builder
        // at its default of GET.
        switch (method) {
            case "get":
                break;
            case "post":
                builder.post(body);
                break;
            case "put":
                builder.put(body);
                break;
            case "patch":
                builder.patch(body);
                break;
            case "delete":
                builder.delete();
                break;
        }

        Request request = builder.build();
        // Blocks until the reply arrives; the returned Response is open and must be closed by
        // whoever reads it.
        return client.newCall(request).execute();
    }

    private String httpMethodWithResponse(
            String method,
            HttpUrl url,
            String data) throws IOException {
        return httpMethodWithResponse(method, url, data, null);
    }

    private String httpMethodWithResponse(
            String method,
            HttpUrl url,
            String data,
            Function<Response, Boolean> acceptResponse) throws IOException {
        if (acceptResponse == null) {
            // By default only 2xx statuses count as success.
            acceptResponse = (response) -> response.isSuccessful();
        }

        Response response = getResponse(method, url, data);
        if (acceptResponse.apply(response)) {
            log.info(String.format(
                    "Execute %s request successfully. code: %s", method, response.code()));
            // string() reads the whole body and closes the response.
            return response.body().string();
        } else {
            throw new IOException(
                    String.format("Unexpected code %s \n%s", response, response.body().string()));
        }
    }

    private void httpMethodWithoutResponse(
            String method,
            HttpUrl url,
            String data) throws IOException {
        Response response = getResponse(method, url, data);
        if (response.isSuccessful()) {
            log.info(String.format(
                    "Execute %s request successfully. code: %s", method, response.code()));
            // The body goes unread on success, so closing here releases the connection.
            response.close();
        } else {
            throw new IOException(
                    String.format("Unexpected code %s \n, content:%s",
                            response, response.body().string()));
        }

    }

    /**
     * Returns the response unchecked and unclosed; the caller must check the status and close it.
     */
    public Response request(String method, HttpUrl url, String data) throws IOException {
        return getResponse(method, url, data);
    }

    public String get(HttpUrl url) throws IOException {
        return httpMethodWithResponse("get", url, "");
    }

    /**
     * Lets a caller accept other statuses, such as 404, and get the body back instead of an
     * exception.
     */
    public String get(HttpUrl url, Function<Response, Boolean> acceptResponse) throws IOException {
        return httpMethodWithResponse("get", url, "", acceptResponse);
    }

    public String post(HttpUrl url, String data) throws IOException {
        return httpMethodWithResponse("post", url, data);
    }

    public void put(HttpUrl url, String data) throws IOException {
        httpMethodWithoutResponse("put", url, data);
    }

    public void patch(HttpUrl url, String data) throws IOException {
        httpMethodWithoutResponse("patch", url, data);
    }

    public void delete(HttpUrl url) throws IOException {
        httpMethodWithoutResponse("delete", url, "");
    }
}
