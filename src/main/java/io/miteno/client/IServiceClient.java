package io.miteno.client;

import io.miteno.model.ServiceCreatePayload;
import io.miteno.model.ServiceDetails;
import io.miteno.model.ServiceUpdatePayload;

import java.io.IOException;

/**
 * The service jobs of the platform. A service is named either by its ID or by its name, cluster,
 * namespace and project.
 */
public interface IServiceClient {
    /**
     * Returns null when the service does not exist.
     */
    ServiceDetails retrieveService(String serviceID) throws IOException;

    /**
     * Returns null when the service does not exist.
     */
    ServiceDetails retrieveService(String serviceName, String clusterName, String namespace, String projectName) throws IOException;

    /**
     * Returns the new service's ID.
     */
    String createService(ServiceCreatePayload payload, String projectName) throws IOException;

    String updateService(String serviceID, ServiceUpdatePayload payload) throws IOException;

    String updateService(String serviceName, String clusterName, String namespace, String projectName, ServiceUpdatePayload payload) throws IOException;

    void rollbackService(String serviceID) throws IOException;

    void deleteService(String serviceID) throws IOException;

    void deleteService(String serviceName, String clusterName, String namespace, String projectName) throws IOException;

    void startService(String serviceID) throws IOException;

    void startService(String serviceName, String clusterName, String namespace, String projectName) throws IOException;

    void stopService(String serviceID) throws IOException;

    void stopService(String serviceName, String clusterName, String namespace, String projectName) throws IOException;
}
