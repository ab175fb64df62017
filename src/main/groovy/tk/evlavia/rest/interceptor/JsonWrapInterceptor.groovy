/*
 * Rewrites every response entity into a map of a status code and the entity, which the JSON writer
 * then serialises for methods that JsonWrapFeature registered it on.
 */
package tk.evlavia.rest.interceptor

import javax.annotation.Priority
import javax.ws.rs.ConstrainedTo
import javax.ws.rs.Priorities
import javax.ws.rs.RuntimeType
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.WriterInterceptor
import javax.ws.rs.ext.WriterInterceptorContext

import tk.evlavia.util.Utils

@ConstrainedTo(RuntimeType.SERVER)
@Priority(Priorities.HEADER_DECORATOR)
@Singleton
class JsonWrapInterceptor implements WriterInterceptor{
    /**
     * Wraps the entity as {"code":..., "entity":...}; a WebApplicationException
     * gives its status code and its entity or, failing that, its message.
     * @param context writer interceptor Context
     */
    @Override
    void aroundWriteTo(WriterInterceptorContext context) {
        def entity = context.getEntity()
        if (entity instanceof WebApplicationException) {
            WebApplicationException error = entity as WebApplicationException
            int code = error.getResponse().getStatus()
            // Falls back to the message whenever the looked-up entity is Groovy-false, such as
            // null, an empty string or an empty map.
            def entityContent = Utils.get(error,'entity') ?: error.getMessage()
            context.setEntity([code:code,entity:entityContent])
        } else {
            // Any other entity, null included, is reported as 200 whatever status the response
            // really carries.
            context.setEntity([code:Response.Status.OK.getStatusCode(), entity:entity])
        }
        // The writer is picked by type, so a wrapped String must not go to a String writer.
        context.setType(Map)
        // Must run after setEntity so the rest of the chain and the writer receive the wrapped
        // map.
        context.proceed()
    }
}
