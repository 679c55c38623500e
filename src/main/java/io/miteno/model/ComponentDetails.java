/*
 * Wraps a Kubernete object and a list of resource action names as a Jackson bean, and forwards
 * container reads and updates to that object when it is present.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.miteno.client.MitenoClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ComponentDetails implements Serializable {
    private static Logger log = LoggerFactory.getLogger(MitenoClient.class);

    private List<String> resource_actions;
    private Kubernete kubernetes;

    public List<String> getResource_actions() {
        return resource_actions;
    }

    public void setResource_actions(List<String> resource_actions) {
        this.resource_actions = resource_actions;
    }

    public Kubernete getKubernetes() {
        return kubernetes;
    }

    public void setKubernetes(Kubernete kubernetes) {
        this.kubernetes = kubernetes;
    }

    /**
     * Returns an empty list when kubernetes is null; otherwise the list comes from kubernetes.
     */
    public List<Kubernete.Container> retrieveContainers()throws Exception{
        List<Kubernete.Container> containers = new ArrayList<Kubernete.Container>();
        if (kubernetes!=null) {
            containers = kubernetes.retrieveContainers();
        }

        return containers;
    }

    /**
     * Does nothing when kubernetes is null; unlike ServiceDetails.updateContainers, it does not
     * also update the annotation.
     */
    public void updateContainers(List<Kubernete.Container> containers){
        if (kubernetes!=null){
            kubernetes.updateContainers(containers);
        }
    }

    /**
     * Has no null guard, so kubernetes must be set before calling.
     */
    public void updateAnnotation() {
        kubernetes.updateAnnotation();
    }
}
