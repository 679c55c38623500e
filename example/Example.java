/*
 * Runs each service job once against the API at the address given, with the token given, and
 * prints what each step returned. With the stand-in of stubs/ running on port 8080:
 *   mvn -q test-compile exec:java -Dexec.mainClass=Example -Dexec.args="http://localhost:8080/ secret"
 */
import io.miteno.client.IServiceClient;
import io.miteno.client.MitenoClient;
import io.miteno.model.BaseResource;
import io.miteno.model.Kubernete;
import io.miteno.model.ServiceCreatePayload;
import io.miteno.model.ServiceDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Missing arguments end the run with ArrayIndexOutOfBoundsException. The namespace is fixed to
 * "demo", and HttpUrl.get throws on a malformed address.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IServiceClient services = new MitenoClient(args[0], args[1], "demo").getServiceClient();

        Map<String, Object> container = new HashMap<>();
        container.put("name", "web");
        container.put("image", "nginx:1.25");
        Kubernete deployment = new Kubernete();
        deployment.setKind("Deployment");
        deployment.setApiVersion("apps/v1");
        deployment.setMetadata(Collections.<String, Object>singletonMap("name", "web"));
        // A new Kubernete has no spec, so updateContainers creates spec, spec.template and
        // spec.template.spec before storing the list.
        deployment.updateContainers(Collections.singletonList(new Kubernete.Container(container)));
        // The namespace "demo" and cluster "local" set here, with the name "web" and the project
        // "shop" of the next call, are the four values the name-based calls below pass.
        ServiceCreatePayload payload = new ServiceCreatePayload(Collections.singletonMap("name", "web"),
                new BaseResource("demo"), new BaseResource("local"), Collections.singletonList(deployment));

        String id = services.createService(payload, "shop");
        System.out.println("created: " + id);
        ServiceDetails service = services.retrieveService(id);
        System.out.println("retrieved by ID: " + service.getResource());
        System.out.println("retrieved by name: " + services.retrieveService("web", "local", "demo", "shop"));

        // The image is changed on the retrieved containers, which are then written back, before
        // the update payload is built from the service, so that the payload carries the new image.
        List<Kubernete.Container> containers = service.retrieveContainers();
        containers.get(0).setImage("nginx:1.27");
        service.updateContainers(containers);
        System.out.println("updated: " + services.updateService(id, service.convertToServiceUpdatePayload()));
        System.out.println("containers: " + services.retrieveService(id).retrieveContainers());

        // The service is stopped by its ID and started by its name; both forms address the same
        // service.
        services.stopService(id);
        System.out.println("stopped: " + services.retrieveService(id).getResource().getStatus());
        services.startService("web", "local", "demo", "shop");
        System.out.println("started: " + services.retrieveService(id).getResource().getStatus());

        services.rollbackService(id);
        System.out.println("rolled back: " + services.retrieveService(id).retrieveContainers());
        services.deleteService("web", "local", "demo", "shop");
        // A deleted service is expected to be retrieved as null, so this prints "null".
        System.out.println("deleted, retrieved by ID: " + services.retrieveService(id));
    }
}
