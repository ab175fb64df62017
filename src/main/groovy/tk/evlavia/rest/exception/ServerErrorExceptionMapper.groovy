/*
 * Catch-all JAX-RS mapper for any exception without a closer-typed mapper: it prints the stack
 * trace, wraps the exception in an internal server error and answers with status 200.
 */
package tk.evlavia.rest.exception


import javax.ws.rs.InternalServerErrorException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import tk.evlavia.util.Utils

@Provider
@Singleton
class ServerErrorExceptionMapper implements ExceptionMapper<Exception> {

    @Override
    Response toResponse(Exception exception) {
        exception.printStackTrace()
        // The map holds only the class name and a fixed text, and Utils.set is given it under the
        // name entity.
        LinkedHashMap entity = ['exception': exception.getClass().getName(), 'content': 'server error']
        InternalServerErrorException internalServerErrorException = new InternalServerErrorException(exception)
        Utils.set(internalServerErrorException, 'entity', entity)
        Response.status(Response.Status.OK).entity(internalServerErrorException).build()
    }
}
