/*
 * Wraps the v2 services REST endpoints behind IServiceClient, sending every call through one
 * MitenoHttp and building URLs with IMitenoClient.buildURL. The methods that take a name, cluster,
 * namespace and project first list services with those filters, pick the match with
 * ServiceList.findByName, and take its resource uuid. They then call the ID-based method with that
 * uuid. ID-based URLs are the "v2/services/" prefix plus the ID, plus an action suffix such as
 * "/start" or "/rollback". JSON replies are mapped to model beans with JacksonUtil, and a non-2xx
 * reply becomes an IOException, except the 404 case in ID retrieval, which returns null.
 */
package io.miteno.client;

import io.miteno.http.MitenoHttp;
import io.miteno.http.IHttpConstants;
import io.miteno.model.ServiceCreatePayload;
import io.miteno.model.ServiceDetails;
import io.miteno.model.ServiceList;
import io.miteno.model.ServiceUpdatePayload;
import io.miteno.util.JacksonUtil;

import java.io.IOException;
import java.util.HashMap;

import net.sf.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceClient implements IServiceClient {
    private IMitenoClient client;
    private MitenoHttp httpClient;
    private static Logger log = LoggerFactory.getLogger(ServiceClient.class);

    public ServiceClient(IMitenoClient client, MitenoHttp httpClient) {
        this.client = client;
        this.httpClient = httpClient;
    }

    private HttpUrl buildURL(String segment) {
        return this.client.buildURL(segment);
    }

    /**
     * The trailing slash lets callers append an ID directly: serviceID "abc" gives the segment
     * "v2/services/abc".
     */
    private String prefixURL() {
        return this.httpClient.prefixURLV2("services");
    }

    /**
     * Fills the missing filters with empty strings before calling the four-filter overload.
     */
    private ServiceList listService(String clusterName, String projectName) throws IOException {
        return listService(clusterName, "", "", projectName);
    }

    private ServiceList listService(
            String clusterName,
            String namespace,
            String projectName) throws IOException {
        return listService(clusterName, namespace, "", projectName);
    }

    /**
     * Each filter is added even when it is an empty string, so the query always carries name,
     * cluster, namespace and project_name keys.
     */
    private ServiceList listService(
            String clusterName,
            String namespace,
            String serviceName,
            String projectName) throws IOException {
        log.info(String.format(
                "listService clusterName is %s; namespace is %s;  serviceName is %s; projectName is %s",
                clusterName, namespace, serviceName, projectName));
        HttpUrl url = this.client.buildURL(this.prefixURL());
        url = this.httpClient.addParamsToUrl(url, "name", serviceName);
        url = this.httpClient.addParamsToUrl(url, "cluster", clusterName);
        url = this.httpClient.addParamsToUrl(url, "namespace", namespace);

        // Unlike createService, project_name is sent here even when empty or null.
        url = this.httpClient.addParamsToUrl(url, "project_name", projectName);

        // httpClient.get throws IOException on any non-2xx status, so a JSON body is only parsed
        // after a 2xx reply.
        String response = this.httpClient.get(url);
        return JacksonUtil.json2Bean(response, ServiceList.class);
    }

    @Override
    public ServiceDetails retrieveService(String serviceID) throws IOException {
        log.info(String.format("retrieveService serviceID is: %s", serviceID));
        String segment = prefixURL() + serviceID;
        HttpUrl url = this.buildURL(segment);
        Response resp = this.httpClient.request("get", url, null);

        if (resp.code() == IHttpConstants.STATUS_NOT_FOUND) {
            log.warn(String.format("service %s  is not found", serviceID));
            // The body is never read on this path, so the response must be closed here to free the
            // connection.
            resp.close();
            return null;
        }
        if (!resp.isSuccessful()) {
            // Reading the body with string() for the message also consumes and closes it.
            throw new IOException(String.format("Unexpected code %s \n%s", resp, resp.body().string()));
        }
        return JacksonUtil.json2Bean(resp.body().string(), ServiceDetails.class);
    }

    @Override
    public ServiceDetails retrieveService(
            String serviceName,
            String clusterName,
            String namespace,
            String projectName) throws IOException {
        log.info(String.format("retrieveService clusterName is %s; namespace is %s;  serviceName is %s;  projectName is %s",
                clusterName, namespace, serviceName, projectName));
        ServiceList serviceList = this.listService(clusterName, namespace, serviceName, projectName);
        // projectName only narrows the list query; the match itself is made on cluster, namespace
        // and name.
        ServiceDetails serviceDetails = serviceList.findByName(clusterName, namespace, serviceName);

        if (serviceDetails == null) {
            log.warn(String.format("service %s in cluster %s:%s is not exist", serviceName, clusterName, namespace));
            return null;
        }

        String serviceID = serviceDetails.getResource().getUuid();
        log.info(String.format("retrieve service: serviceID is %s", serviceID));

        String segment = prefixURL() + serviceID;
        HttpUrl url = this.buildURL(segment);
        String response = this.httpClient.get(url);
        return JacksonUtil.json2Bean(response, ServiceDetails.class);
    }

    @Override
    public String createService(ServiceCreatePayload payload, String projectName) throws IOException {
        String segment = prefixURL();
        HashMap<String, String> queryParameters = new HashMap<>();
        // project_name is omitted for a null or empty projectName instead of being sent blank.
        if (projectName != null && !projectName.isEmpty()) {
            queryParameters.put("project_name", projectName);
        }

        HttpUrl url = this.client.buildURL(segment, queryParameters);
        String response = this.httpClient.post(url, JacksonUtil.bean2Json(payload));

        JSONObject jsonObject = JSONObject.fromObject(response);
        return jsonObject.getJSONObject("resource").getString("uuid");
    }

    @Override
    public String updateService(String serviceID, ServiceUpdatePayload payload) throws IOException {
        String segment = prefixURL() + serviceID;
        HttpUrl url = this.buildURL(segment);

        String data = JacksonUtil.bean2Json(payload);
        this.httpClient.patch(url, data);

        return serviceID;
    }

    @Override
    public String updateService(
            String serviceName,
            String clusterName,
            String namespace,
            String projectName,
            ServiceUpdatePayload payload) throws IOException {
        ServiceDetails details = retrieveService(serviceName, clusterName, namespace, projectName);

        if (details == null) {
            throw new IOException(String.format("Service %s does not exist.", serviceName));
        }

        String serviceID = details.getResource().getUuid();
        return updateService(serviceID, payload);
    }

    @Override
    public void rollbackService(String serviceID) throws IOException {
        String segment = prefixURL() + serviceID + "/rollback";
        HttpUrl url = this.buildURL(segment);

        // A null body is turned into an empty JSON body by MitenoHttp, so the PUT is still sent
        // with a body.
        this.httpClient.put(url, null);
    }

    @Override
    public void deleteService(String serviceID) throws IOException {
        log.info(String.format("deleteService serviceID is %s; ", serviceID));
        String segment = prefixURL() + serviceID;
        HttpUrl url = this.buildURL(segment);
        this.httpClient.delete(url);
    }

    @Override
    public void deleteService(String serviceName, String clusterName, String namespace, String projectName) throws IOException {
        log.info(String.format(
                "deleteService clusterName is %s; namespace is %s;  serviceName is %s; ",
                clusterName, namespace, serviceName));
        ServiceDetails details = this.retrieveService(
                serviceName, clusterName, namespace, projectName);

        if (details == null) {
            throw new IOException(String.format("Service %s does not exist.", serviceName));
        }

        this.deleteService(details.getResource().getUuid());
    }

    /**
     * The ID of the service found as deleteService finds it; IOException when it does not exist.
     */
    private String retrieveServiceID(
            String serviceName,
            String clusterName,
            String namespace,
            String projectName) throws IOException {
        ServiceDetails details = this.retrieveService(
                serviceName, clusterName, namespace, projectName);
        if (details == null) {
            throw new IOException(String.format("Service %s does not exist.", serviceName));
        }
        // Used by the name-based startService and stopService to turn a lookup into an ID.
        return details.getResource().getUuid();
    }

    @Override
    public void startService(String serviceID) throws IOException {
        log.info(String.format(
                "startService serviceID is %s; ",
                serviceID));
        // Sends a PUT with an empty JSON body to "v2/services/{id}/start"; a non-2xx status
        // throws.
        this.httpClient.put(this.buildURL(prefixURL() + serviceID + "/start"), null);
    }

    @Override
    public void startService(
            String serviceName,
            String clusterName,
            String namespace,
            String projectName) throws IOException {
        log.info(String.format(
                "startService clusterName is %s; namespace is %s;  serviceName is %s; projectName is %s",
                clusterName, namespace, serviceName, projectName));
        // retrieveServiceID throws when nothing matches, so startService is never called with a
        // null ID.
        this.startService(this.retrieveServiceID(serviceName, clusterName, namespace, projectName));
    }

    @Override
    public void stopService(String serviceID) throws IOException {
        log.info(String.format(
                "stopService serviceID is %s; ",
                serviceID));
        // Same as start, but with the "/stop" suffix.
        this.httpClient.put(this.buildURL(prefixURL() + serviceID + "/stop"), null);
    }

    @Override
    public void stopService(
            String serviceName,
            String clusterName,
            String namespace,
            String projectName) throws IOException {
        log.info(String.format(
                "stopService clusterName is %s; namespace is %s;  serviceName is %s; projectName is %s",
                clusterName, namespace, serviceName, projectName));
        // Resolves the name to an ID in the same way as startService.
        this.stopService(this.retrieveServiceID(serviceName, clusterName, namespace, projectName));
    }
}
