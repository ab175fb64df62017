/*
 * Exception for a failed authentication that always carries HTTP status 401 Unauthorized, with or
 * without a message.
 */
package tk.evlavia.rest.exception

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response

class AuthenticationException extends ClientErrorException {

    AuthenticationException() {
        super(Response.Status.UNAUTHORIZED)
    }

    AuthenticationException(String message) {
        super(message, Response.Status.UNAUTHORIZED)
    }
}
