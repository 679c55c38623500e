/*
 * Holds an application's overall status and, per workload name, a ComponentStatus with desired and
 * current counts, per-pod-state counts and a status string, all as a Jackson-mapped bean. Unknown
 * JSON properties are ignored on read, and null or empty values are left out on write.
 * ComponentStatus sorts its status string into failed, succeeded or still in progress, and
 * isFinalStatus combines the first two.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ApplicationStatus implements Serializable {

    /**
     * Jackson derives the JSON key from the getter name, so getApp_status maps to "app_status".
     */
    private String app_status;
    private Map<String, ComponentStatus> workloads;

    public String getApp_status() {
        return app_status;
    }

    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public Map<String, ComponentStatus> getWorkloads() {
        return workloads;
    }

    public void setWorkloads(Map<String, ComponentStatus> workloads) {
        this.workloads = workloads;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class ComponentStatus implements Serializable {
        private Map<String, Integer> pod_status;
        private int desired;
        private int current;
        private String status;

        private static String STATUS_STOPPED = "Stopped";
        private static String STATUS_FAILED = "Failed";
        private static String STATUS_PENDING = "Pending";
        private static String STATUS_RUNNING = "Running";

        public Map<String, Integer> getPod_status() {
            return pod_status;
        }

        public void setPod_status(Map<String, Integer> pod_status) {
            this.pod_status = pod_status;
        }

        public int getDesired() {
            return desired;
        }

        public void setDesired(int desired) {
            this.desired = desired;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Example: "Failed" and "Running" both give true, while "Pending" gives false because it
         * is neither failed nor succeeded.
         */
        public boolean isFinalStatus() {
            return isFailed() || isSucc();
        }

        /**
         * status must be set first, since equals is called on it; matching is exact and
         * case-sensitive.
         */
        public boolean isFailed() {
            return status.equals(STATUS_FAILED);
        }

        public boolean isSucc() {
            return status.equals(STATUS_RUNNING) || status.equals(STATUS_STOPPED);
        }
    }
}
