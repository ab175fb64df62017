/*
 * Maps every client error exception that reaches JAX-RS to a response with HTTP status 200, whose
 * body is the exception object itself.
 */
package tk.evlavia.rest.exception


import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

@Provider
@Singleton
class ClientErrorExceptionMapper implements ExceptionMapper<ClientErrorException> {

    @Override
    Response toResponse(ClientErrorException exception) {
        Response.status(Response.Status.OK).entity(exception).build()
    }
}
