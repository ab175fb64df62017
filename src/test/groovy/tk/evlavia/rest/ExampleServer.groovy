/*
 * Test helper: deploys the example application once per test run in embedded Jetty, where the
 * container scans the classes and calls BasicResteasyServletInitializer, as `mvn jetty:run` does.
 */
package tk.evlavia.rest

import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

import org.eclipse.jetty.annotations.AnnotationConfiguration
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.webapp.Configuration
import org.eclipse.jetty.webapp.WebAppContext
import org.eclipse.jetty.webapp.WebInfConfiguration

class ExampleServer {
    /**
     * The base URL of the running server, null until the first start.
     */
    private static String base

    /**
     * synchronized makes the first concurrent calls start a single server, and later calls reuse
     * the cached base.
     */
    static synchronized String start() {
        if (!base) {
            // Port 0 lets the system pick a free port, read back when building base.
            Server server = new Server(0)
            WebAppContext context = new WebAppContext('target', '/')
            // The compiled main and test classes are added so that annotation scanning finds the
            // example classes and the initializer.
            context.extraClasspath = 'target/classes,target/test-classes'
            // Classes load through the test's class loader first, so the tests and the webapp
            // share one copy of each class and its static state.
            context.parentLoaderPriority = true
            // AnnotationConfiguration is what runs ServletContainerInitializers with their
            // @HandlesTypes classes.
            context.configurations = [new WebInfConfiguration(), new AnnotationConfiguration()] as Configuration[]
            server.handler = context
            server.start()
            base = "http://localhost:${server.connectors[0].localPort}"
        }
        base
    }

    static HttpResponse<String> call(String method, String path, String body = null, Map headers = [:]) {
        // A null body is sent as no body at all rather than an empty string.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(start() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
        headers.each { name, value -> request.header(name as String, value as String) }
        // A new client is made for each call, and the whole answer is read as one string.
        HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString())
    }
}
