package io.miteno.http;

/**
 * MitenoHttp implements this interface, so these constants resolve there unqualified.
 * MEDIATYPE_APPLICATION_JSON matches the media type MitenoHttp parses.
 */
public interface IHttpConstants {
    /**
     * 成功的状态码
     */
    int STATUS_OK = 200;
    int STATUS_NO_CONTENT = 204;
    /**
     * 301 重定向
     */
    int STATUS_MOVED_PERMANENTLY = 301;
    /**
     * 302临时重定向
     */
    int STATUS_MOVED_TEMPORARILY = 302;
    /**
     * 服务器错误状态码
     */
    int STATUS_INTERNAL_SERVER_ERROR = 500;
    /**
     *  请求错误的状态码
     */
    int STATUS_BAD_REQUEST = 400;
    int STATUS_UNAUTHORIZED = 401;
    int STATUS_FORBIDDEN = 403;
    int STATUS_NOT_FOUND = 404;

    /**
     * ?
     */
    char QUESTION_MARK = '?';
    /**
     * json格式
     */
    String MEDIATYPE_APPLICATION_JSON = "application/json; charset=utf-8";
}
