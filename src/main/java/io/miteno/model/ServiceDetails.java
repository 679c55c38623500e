/*
 * Models one service as read from JSON: its type, a Resource with identity, status and timestamps,
 * references to namespace, project, cluster and parent, and a list of Kubernete objects. Container
 * edits go through the first Kubernete whose kind is "Deployment". retrieveContainers reads from
 * it, updateContainers writes back to it and refreshes its annotation, and withImage chains the
 * two. convertToServiceUpdatePayload then carries the same kubernetes list into an update payload,
 * and Resource sorts its status string into failed, succeeded or in progress.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.miteno.client.MitenoClient;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ServiceDetails implements Serializable {
    private static Logger log = LoggerFactory.getLogger(MitenoClient.class);

    private String type;
    private Resource resource;
    private BaseResource namespace;
    private BaseResource project;
    private BaseResource cluster;
    private BaseResource parent;
    private Map<String, List<BaseResource>> referenced;
    /**
     * Holds all Kubernete entries of the service; only the first Deployment among them is touched
     * by the container methods.
     */
    private List<Kubernete> kubernetes;

    /**
     * Collects every entry whose kind equals the argument exactly, keeping list order; kubernetes
     * and each entry's kind must be non-null, since both are dereferenced.
     */
    private List<Kubernete> retrieveKubernetesByKind(String kind){
        List<Kubernete> ks = new ArrayList<Kubernete>();
        for (Kubernete k: getKubernetes()) {
            if (k.getKind().equals(kind)){
                ks.add(k);
            }
        }
        return ks;
    }

    /**
     * Returns the first match in list order, or null when none match; for example, with kinds
     * [Service, Deployment, Deployment] and "Deployment", the entry at index 1 is returned.
     */
    public Kubernete retrieveKuberneteByKind(String kind){
        List<Kubernete> ks = retrieveKubernetesByKind(kind);
        if (ks.size()>0){
            return ks.get(0);
        }
        return null;
    }

    /**
     * Returns an empty list when no Deployment is present, so callers can loop over the result
     * without a null check.
     */
    public List<Kubernete.Container> retrieveContainers() throws Exception {
        List<Kubernete.Container> containers = new ArrayList<Kubernete.Container>();
        Kubernete kb = retrieveKuberneteByKind("Deployment");
        if (kb!=null){
            containers = kb.retrieveContainers();
        }
        return containers;
    }

    /**
     * Makes no change when there is no Deployment; otherwise the containers are written to it
     * before its annotation is updated.
     */
    public void updateContainers(List<Kubernete.Container> containers) {
        Kubernete kb = retrieveKuberneteByKind("Deployment");
        if (kb!=null){
            kb.updateContainers(containers);
            kb.updateAnnotation();
        }
    }

    /**
     * Passes the kubernetes list itself rather than a copy, so later changes to this object's list
     * show up in the payload; resource stays null and is left out when the payload is serialized.
     */
    public ServiceUpdatePayload convertToServiceUpdatePayload(){
        ServiceUpdatePayload payload = new ServiceUpdatePayload();
        payload.setKubernetes(kubernetes);
        return payload;
    }

    @Override
    public String toString() {
        // resource must be non-null here, since its name is read for the output.
        return "ServiceDetails{" +
                "type='" + type + '\'' +
                ", name=" + resource.getName() +
                '}';
    }

    /**
     * Sets the image on every container of the first Deployment through retrieveContainers and
     * updateContainers, which also updates its annotation.
     */
    public ServiceDetails withImage(String image) {
        // Any exception from reading or updating the containers is logged and swallowed, and this
        // is still returned, so calls can be chained either way.
        try {
            List<Kubernete.Container> containers = retrieveContainers();
            for (Kubernete.Container container : containers) {
                container.setImage(image);
            }
            // Writes the edited list back to the Deployment, which also refreshes its annotation;
            // with no Deployment the list is empty and nothing changes.
            updateContainers(containers);
        } catch (Exception ex) {
            log.error(String.format("withImage %s exception:%s", image, ex));
        }
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public BaseResource getNamespace() {
        return namespace;
    }

    public void setNamespace(BaseResource namespace) {
        this.namespace = namespace;
    }

    public BaseResource getProject() {
        return project;
    }

    public void setProject(BaseResource project) {
        this.project = project;
    }

    public BaseResource getCluster() {
        return cluster;
    }

    public void setCluster(BaseResource cluster) {
        this.cluster = cluster;
    }

    public BaseResource getParent() {
        return parent;
    }

    public void setParent(BaseResource parent) {
        this.parent = parent;
    }

    public Map<String, List<BaseResource>> getReferenced() {
        return referenced;
    }

    public void setReferenced(Map<String, List<BaseResource>> referenced) {
        this.referenced = referenced;
    }

    public List<Kubernete> getKubernetes() {
        return kubernetes;
    }

    public void setKubernetes(List<Kubernete> kubernetes) {
        this.kubernetes = kubernetes;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class Resource implements Serializable {
        /**
         * These are the status values that isFailed and isSucc compare against. Stopped and
         * Deploying match neither, so isFinalStatus is false for them.
         */
        public final static String StatusRunning = "Running";
        public final static String StatusWarning = "Warning";
        public final static String StatusError = "Error";
        public final static String StatusStopped = "Stopped";
        public final static String StatusDeploying = "Deploying";

        private String uuid;
        private String name;
        private String create_method;
        private String status;
        private Map<String, String> state;
        private Map<String, Integer> instances;
        private Timestamp created_at;
        private Timestamp updated_at;
        private List<Container> containers;

        /**
         * Example: "Error" and "Warning" both give true, while "Deploying" gives false.
         */
        public boolean isFinalStatus() {
            return isFailed() || isSucc();
        }

        /**
         * status must be non-null; the comparison is exact and case-sensitive.
         */
        public boolean isFailed() {
            return status.equals(StatusError);
        }

        /**
         * Warning counts as success here, alongside Running.
         */
        public boolean isSucc() {
            return status.equals(StatusRunning) || status.equals(StatusWarning);
        }

        @Override
        public String toString() {
            // Prints every field, including the nested container list through Container.toString.
            return "Resource{" +
                    "uuid='" + uuid + '\'' +
                    ", name='" + name + '\'' +
                    ", create_method='" + create_method + '\'' +
                    ", status='" + status + '\'' +
                    ", state=" + state +
                    ", instances=" + instances +
                    ", created_at=" + created_at +
                    ", updated_at=" + updated_at +
                    ", containers=" + containers +
                    '}';
        }

        /**
         * Unlike the other nested types, this class carries no Jackson annotations, so it follows
         * the mapper's defaults for unknown and empty fields.
         */
        public static class Container implements Serializable {
            /**
             * These package-private fields are reached by Jackson through the getters and setters
             * below.
             */
            String image;
            Map<String, String> size;

            @Override
            public String toString() {
                return "Container{" +
                        "image='" + image + '\'' +
                        ", size=" + size +
                        '}';
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public Map<String, String> getSize() {
                return size;
            }

            public void setSize(Map<String, String> size) {
                this.size = size;
            }
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreate_method() {
            return create_method;
        }

        public void setCreate_method(String create_method) {
            this.create_method = create_method;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Map<String, String> getState() {
            return state;
        }

        public void setState(Map<String, String> state) {
            this.state = state;
        }

        public Map<String, Integer> getInstances() {
            return instances;
        }

        public void setInstances(Map<String, Integer> instances) {
            this.instances = instances;
        }

        public List<Container> getContainers() {
            return containers;
        }

        public void setContainers(List<Container> containers) {
            this.containers = containers;
        }

        public Timestamp getCreated_at() {
            return created_at;
        }

        public void setCreated_at(Timestamp created_at) {
            this.created_at = created_at;
        }

        public Timestamp getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(Timestamp updated_at) {
            this.updated_at = updated_at;
        }
    }
}
