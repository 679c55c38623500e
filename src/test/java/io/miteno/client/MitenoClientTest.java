/*
 * Checks that MitenoClient keeps the base path when building URLs, with or without its trailing
 * slash, and appends query entries, and that a V1Client prefix joins its name and the namespace.
 */
package io.miteno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.miteno.http.MitenoHttp;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class MitenoClientTest {
    @Test
    void buildURLKeepsTheBasePathAndAddsTheQuery() {
        String segment = "v2/services/";
        // addPathSegments appends after "api", and the segment's trailing slash stays as an empty
        // last segment; a base ending in a slash gives the same path.
        assertEquals("http://localhost:8080/api/v2/services/",
                new MitenoClient("http://localhost:8080/api", "secret", "dev").buildURL(segment).toString());
        assertEquals("http://localhost:8080/api/v2/services/?project_name=shop",
                new MitenoClient("http://localhost:8080/api/", "secret", "dev")
                        .buildURL(segment, Collections.singletonMap("project_name", "shop")).toString());
    }

    @Test
    void v1PathsCarryThePrefixAndNamespace() {
        MitenoClient client = new MitenoClient("http://localhost:8080/", "secret", "dev");
        assertEquals("v1/jobs/dev/", new V1Client(client, new MitenoHttp(), "jobs") { }.prefixURL());
    }
}
