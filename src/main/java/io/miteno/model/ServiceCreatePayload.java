/*
 * Holds a resource map, namespace and cluster references and a list of Kubernete objects as a
 * Jackson bean. Null or empty fields are left out on write, and unknown fields are ignored on
 * read.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCreatePayload implements Serializable {
    private Map<String, String> resource;
    private BaseResource namespace;
    private BaseResource cluster;
    private List<Kubernete> kubernetes;

    /**
     * Needed because the four-argument constructor stops Java from supplying a default one, and
     * Jackson builds the object through a no-argument constructor when reading JSON.
     */
    public ServiceCreatePayload() {

    }

    public ServiceCreatePayload(Map<String, String> resource, BaseResource namespace, BaseResource cluster, List<Kubernete> kubernetes) {
        this.resource = resource;
        this.namespace = namespace;
        this.cluster = cluster;
        this.kubernetes = kubernetes;
    }

    @Override
    public String toString() {
        // Shows only the kubernetes list; resource, namespace and cluster are not printed.
        return "ServiceCreatePayload{" +
                "kubernetes=" + kubernetes +
                '}';
    }

    public Map<String, String> getResource() {
        return resource;
    }

    public void setResource(Map<String, String> resource) {
        this.resource = resource;
    }

    public BaseResource getNamespace() {
        return namespace;
    }

    public void setNamespace(BaseResource namespace) {
        this.namespace = namespace;
    }

    public BaseResource getCluster() {
        return cluster;
    }

    public void setCluster(BaseResource cluster) {
        this.cluster = cluster;
    }

    public List<Kubernete> getKubernetes() {
        return kubernetes;
    }

    public void setKubernetes(List<Kubernete> kubernetes) {
        this.kubernetes = kubernetes;
    }
}
