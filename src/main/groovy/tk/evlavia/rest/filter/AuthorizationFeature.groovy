/*
 * At deployment, registers the configured request filter for each resource method that has
 * RolesAllowed on the method or its class. The filter class comes from the static field, and
 * nothing is registered while it is null.
 */
package tk.evlavia.rest.filter


import java.lang.reflect.Method

import javax.annotation.security.RolesAllowed
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.DynamicFeature
import javax.ws.rs.container.ResourceInfo
import javax.ws.rs.core.FeatureContext
import javax.ws.rs.ext.Provider

import tk.evlavia.util.Utils

@Provider
@Singleton
class AuthorizationFeature implements DynamicFeature {

    /**
     * Must be set before JAX-RS calls configure for the resource methods.
     */
    static Class<ContainerRequestFilter> filterClass

    @Override
    void configure(ResourceInfo resourceInfo, FeatureContext context) {
        Class<?> declaring = resourceInfo.getResourceClass()
        Method method = resourceInfo.getResourceMethod()
        if ((declaring.isAnnotationPresent(RolesAllowed.class) ||
              method.isAnnotationPresent(RolesAllowed.class)) &&
                filterClass != null) {
            // prefer the filter's singleton instance, otherwise create a new one
            def filterObject = Utils.get(filterClass, 'instance')
            // If no instance is found, or it is falsy, the filter class is built with its
            // no-argument constructor.
            if (!filterObject) {
                filterObject = filterClass.newInstance()
            }
            context.register(filterObject)
        }
    }
}
