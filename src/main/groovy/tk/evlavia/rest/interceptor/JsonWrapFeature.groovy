/*
 * Decides per resource method whether JSON responses get wrapped, registering the shared
 * JsonWrapInterceptor only where the matched @Produces lists application/json.
 */
package tk.evlavia.rest.interceptor

import java.lang.reflect.Method

import javax.ws.rs.Produces
import javax.ws.rs.container.DynamicFeature
import javax.ws.rs.container.ResourceInfo
import javax.ws.rs.core.FeatureContext
import javax.ws.rs.core.MediaType
import javax.ws.rs.ext.Provider

@Provider
@Singleton
class JsonWrapFeature implements DynamicFeature {

    @Override
    void configure(ResourceInfo resourceInfo, FeatureContext context) {
        Class declaring = resourceInfo.getResourceClass()
        Method method = resourceInfo.getResourceMethod()

        // The method's own @Produces wins over a class-level one, so a JSON method in a class
        // producing text/plain is still wrapped.
        Produces produces = method.getAnnotation(Produces.class) ?: declaring.getAnnotation(Produces.class)
        List values = produces?.value() as List
        // Exact string match: "application/json;charset=UTF-8" does not count, and an absent or
        // empty list gives false.
        boolean producesJson = values ? values.indexOf(MediaType.APPLICATION_JSON) >= 0 : false

        if (producesJson) {
            context.register(JsonWrapInterceptor.getInstance())
        }
    }

}
