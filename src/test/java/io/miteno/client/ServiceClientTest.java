/*
 * Runs the service jobs over HTTP against a stub.ApiServer that is started on a free port before
 * each test and stopped after it, so no test sees another test's services. Services are made
 * through the create helper with one Deployment in cluster "local" and project "shop". They are
 * then reached by ID or by name, cluster, namespace and project. Each test checks what comes back:
 * IDs, names, images, statuses, and null for a service that does not exist. Failures are expected
 * as IOException.
 */
package io.miteno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.miteno.model.BaseResource;
import io.miteno.model.Kubernete;
import io.miteno.model.ServiceCreatePayload;
import io.miteno.model.ServiceDetails;
import io.miteno.model.ServiceUpdatePayload;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.ApiServer;

/**
 * Each job through MitenoClient and its service client, against the stand-in API server.
 */
class ServiceClientTest {
    private ApiServer server;
    private IServiceClient services;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port. client() reads that port back, so the server
        // must exist before the service client is built. The token must equal the one the client
        // sends.
        server = new ApiServer(0, "secret");
        services = client("secret").getServiceClient();
    }

    @AfterEach
    void stop() {
        // A new server starts for each test, so each one must be stopped to free its port.
        server.stop();
    }

    private MitenoClient client(String token) {
        return new MitenoClient("http://localhost:" + server.getPort() + "/", token, "dev");
    }

    /** A service with one Deployment whose container also has ports, which Container does not model. */
    private String create(String name, String namespace) throws IOException {
        Map<String, Object> container = new HashMap<>();
        container.put("name", name);
        container.put("image", "nginx:1.25");
        // The ports entry is not modelled by Container. It lets an update test check that such
        // fields survive being sent back.
        container.put("ports", Collections.singletonList(Collections.singletonMap("containerPort", 80)));
        Kubernete deployment = new Kubernete();
        deployment.setKind("Deployment");
        deployment.updateContainers(Collections.singletonList(new Kubernete.Container(container)));
        return services.createService(new ServiceCreatePayload(Collections.singletonMap("name", name),
                new BaseResource(namespace), new BaseResource("local"),
                Collections.singletonList(deployment)), "shop");
    }

    /**
     * Assumes the service exists and has at least one container; otherwise it throws instead of
     * returning null.
     */
    private String image(String serviceID) throws Exception {
        return services.retrieveService(serviceID).retrieveContainers().get(0).getImage();
    }

    @Test
    void createdServiceIsRetrievedByID() throws Exception {
        String id = create("web", "dev");

        ServiceDetails service = services.retrieveService(id);
        assertEquals(id, service.getResource().getUuid());
        assertEquals("web", service.getResource().getName());
        assertEquals("shop", service.getProject().getName());
        assertEquals("nginx:1.25", image(id));
        // An unknown ID gives null rather than an exception.
        assertNull(services.retrieveService("unknown"));
    }

    @Test
    void retrieveByNameTellsNamespacesApart() throws Exception {
        String dev = create("web", "dev");
        // The two services differ only by namespace, so each lookup must filter on it to tell them
        // apart.
        String prod = create("web", "prod");

        assertEquals(prod, services.retrieveService("web", "local", "prod", "shop").getResource().getUuid());
        // An empty project name is expected to still find the dev service.
        assertEquals(dev, services.retrieveService("web", "local", "dev", "").getResource().getUuid());
        assertNull(services.retrieveService("web", "local", "test", "shop"));
    }

    @Test
    void imageChangeIsSentWholeAndRolledBack() throws Exception {
        String id = create("web", "dev");
        ServiceDetails service = services.retrieveService(id);
        List<Kubernete.Container> containers = service.retrieveContainers();
        containers.get(0).setImage("nginx:1.27");
        service.updateContainers(containers);

        assertEquals(id, services.updateService(id, service.convertToServiceUpdatePayload()));
        // The spec as text is checked for the unmodelled containerPort, which must survive the
        // update, and for the updated-at annotation key, which the update is expected to add.
        String spec = services.retrieveService(id).getKubernetes().get(0).getSpec().toString();
        assertEquals("nginx:1.27", image(id));
        assertTrue(spec.contains("containerPort=80"), spec);
        assertTrue(spec.contains(Kubernete.ANNOTATION_UPDATED_AT), spec);

        // Rollback is expected to restore the state from before the last update, bringing back the
        // old image.
        services.rollbackService(id);
        assertEquals("nginx:1.25", image(id));
    }

    @Test
    void updateByNameSendsWithImage() throws Exception {
        String id = create("web", "dev");
        ServiceUpdatePayload payload = services.retrieveService(id).withImage("nginx:1.27").convertToServiceUpdatePayload();

        // The update by name must land on the same service and return its ID.
        assertEquals(id, services.updateService("web", "local", "dev", "shop", payload));
        assertEquals("nginx:1.27", image(id));
    }

    @Test
    void stopAndStartSetTheStatus() throws Exception {
        String id = create("web", "dev");

        // Stops by ID and starts by name; each status is checked right after its job.
        services.stopService(id);
        assertEquals(ServiceDetails.Resource.StatusStopped, services.retrieveService(id).getResource().getStatus());
        services.startService("web", "local", "dev", "shop");
        assertEquals(ServiceDetails.Resource.StatusRunning, services.retrieveService(id).getResource().getStatus());
    }

    @Test
    void deleteByIDAndByName() throws Exception {
        String byID = create("web", "dev");
        String byName = create("api", "dev");

        services.deleteService(byID);
        services.deleteService("api", "local", "dev", "shop");
        // Both deletion forms leave the service retrievable only as null.
        assertNull(services.retrieveService(byID));
        assertNull(services.retrieveService(byName));
    }

    @Test
    void jobsOnAMissingNameOrWithAWrongTokenThrow() throws Exception {
        String id = create("web", "dev");
        ServiceUpdatePayload payload = services.retrieveService(id).convertToServiceUpdatePayload();

        // No service named "api" exists. The name-based jobs are expected to throw, unlike
        // retrieveService, which returns null; a wrong token must throw for both kinds of lookup.
        assertThrows(IOException.class, () -> services.updateService("api", "local", "dev", "shop", payload));
        assertThrows(IOException.class, () -> services.deleteService("api", "local", "dev", "shop"));
        assertThrows(IOException.class, () -> services.startService("api", "local", "dev", "shop"));
        assertThrows(IOException.class, () -> client("wrong").getServiceClient().retrieveService("web", "local", "dev", "shop"));
        assertThrows(IOException.class, () -> client("wrong").getServiceClient().retrieveService(id));
    }
}
