/*
 * Checks Kubernete's map handling without a server: containers read from a spec with no pod
 * template, missing maps created on write, and a JSON round trip through JacksonUtil.
 */
package io.miteno.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.miteno.util.JacksonUtil;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KuberneteTest {
    @Test
    void objectWithoutPodTemplateHasNoContainersAndGetsItsMapsOnUpdate() throws Exception {
        // The spec holds only replicas. specMap without create stops at the missing template and
        // returns null, so no containers are found.
        Kubernete kubernete = JacksonUtil.json2Bean("{\"kind\":\"Deployment\",\"spec\":{\"replicas\":2}}", Kubernete.class);
        assertTrue(kubernete.retrieveContainers().isEmpty());

        // Writing back the empty list creates template and template.spec, and updateAnnotation
        // adds template.metadata.annotations; replicas stays untouched.
        kubernete.updateContainers(kubernete.retrieveContainers());
        kubernete.updateAnnotation();
        Map<String, Object> template = (Map<String, Object>) kubernete.getSpec().get("template");
        assertEquals(2, kubernete.getSpec().get("replicas"));
        assertEquals(Collections.emptyList(), ((Map<String, Object>) template.get("spec")).get("containers"));
        assertTrue(((Map<String, Object>) template.get("metadata")).get("annotations").toString()
                .contains(Kubernete.ANNOTATION_UPDATED_AT));
    }

    @Test
    void fieldsThatAreNotModelledGoBackToTheServer() throws Exception {
        String json = "{\"kind\":\"Service\",\"spec\":{\"ports\":[{\"port\":80}]},\"status\":{\"loadBalancer\":{}}}";
        // status is not modelled, so it is stored by the any-setter and written back by the
        // any-getter after the modelled fields. Null apiVersion and metadata are left out, so the
        // text matches exactly.
        assertEquals(json, JacksonUtil.bean2Json(JacksonUtil.json2Bean(json, Kubernete.class)));
    }
}
