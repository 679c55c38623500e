package io.miteno.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * One shared ObjectMapper for every body the clients send and read. Unknown properties are
 * ignored, and each model's @JsonInclude decides which fields are written.
 */
public class JacksonUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T json2Bean(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }

    public static String bean2Json(Object bean) throws IOException {
        return mapper.writeValueAsString(bean);
    }
}
