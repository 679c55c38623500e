/*
 * Holds a resource map and a list of Kubernete objects, with null or empty fields left out on
 * write and unknown fields ignored on read; ServiceDetails.convertToServiceUpdatePayload fills
 * only the kubernetes list.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceUpdatePayload implements Serializable {
    private Map<String, String> resource;
    private List<Kubernete> kubernetes;

    /**
     * Kept because the two-argument constructor removes Java's default constructor, and Jackson
     * needs a no-argument one.
     */
    public ServiceUpdatePayload() {
    }

    public ServiceUpdatePayload(Map<String, String> resource, List<Kubernete> kubernetes) {
        this.resource = resource;
        this.kubernetes = kubernetes;
    }

    public Map<String, String> getResource() {
        return resource;
    }

    public void setResource(Map<String, String> resource) {
        this.resource = resource;
    }

    public List<Kubernete> getKubernetes() {
        return kubernetes;
    }

    public void setKubernetes(List<Kubernete> kubernetes) {
        this.kubernetes = kubernetes;
    }

    @Override
    public String toString() {
        return "ServiceUpdatePayload{" +
                "kubernetes=" + kubernetes +
                '}';
    }
}
