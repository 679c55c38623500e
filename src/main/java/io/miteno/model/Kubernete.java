package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Kubernetes object of a service, as the API sends it. Fields that are not modelled here are
 * kept as they came, so the object goes back to the server whole.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Kubernete implements Serializable {
    /**
     * Set to the current time on the pod template, so the platform rolls the pods even when an
     * image tag is unchanged.
     */
    public static final String ANNOTATION_UPDATED_AT = "miteno.io/updated-at";

    private String kind;
    private String apiVersion;
    private Map<String, Object> metadata;
    private Map<String, Object> spec;
    private Map<String, Object> otherFields = new LinkedHashMap<>();

    /**
     * The pod template's containers (spec.template.spec.containers); an empty list when there are
     * none.
     */
    @SuppressWarnings("unchecked")
    public List<Container> retrieveContainers() throws Exception {
        List<Container> containers = new ArrayList<Container>();
        Map<String, Object> podSpec = specMap(false, "template", "spec");
        if (podSpec != null && podSpec.get("containers") != null) {
            for (Object fields : (List<Object>) podSpec.get("containers")) {
                containers.add(new Container((Map<String, Object>) fields));
            }
        }
        return containers;
    }

    /**
     * Writes the containers back to the pod template, creating the maps that are missing.
     */
    public void updateContainers(List<Container> containers) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Container container : containers) {
            list.add(container.fields);
        }
        specMap(true, "template", "spec").put("containers", list);
    }

    public void updateAnnotation() {
        specMap(true, "template", "metadata", "annotations")
                .put(ANNOTATION_UPDATED_AT, Instant.now().toString());
    }

    /**
     * The map at the path under spec. With create, the maps that are missing on the way are
     * created; without, a missing one gives null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> specMap(boolean create, String... path) {
        if (spec == null && create) {
            spec = new LinkedHashMap<>();
        }
        Map<String, Object> map = spec;
        for (String key : path) {
            if (map == null) {
                return null;
            }
            if (create && !(map.get(key) instanceof Map)) {
                map.put(key, new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(key);
        }
        return map;
    }

    @Override
    public String toString() {
        return "Kubernete{" +
                "kind='" + kind + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", metadata=" + metadata +
                '}';
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<String, Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }

    @JsonAnyGetter
    public Map<String, Object> getOtherFields() {
        return otherFields;
    }

    @JsonAnySetter
    public void setOtherField(String name, Object value) {
        otherFields.put(name, value);
    }

    /**
     * One container of the pod template. Only the image is modelled; its other fields (name,
     * ports, env, resources...) are kept as they came.
     */
    public static class Container implements Serializable {
        private final Map<String, Object> fields;

        public Container(Map<String, Object> fields) {
            this.fields = new LinkedHashMap<String, Object>(fields);
        }

        @Override
        public String toString() {
            return "Container" + fields;
        }

        public String getImage() {
            return (String) fields.get("image");
        }

        public void setImage(String image) {
            fields.put("image", image);
        }
    }
}
