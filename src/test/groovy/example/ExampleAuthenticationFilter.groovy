/*
 * The example's sign-in check, run only for methods marked @Authentication: the X-Token header
 * must be there, and the user it names is handed on in the X-User header.
 */
package example

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.ext.Provider

import tk.evlavia.rest.exception.AuthenticationException
import tk.evlavia.rest.filter.Authentication

@Provider
@Authentication
class ExampleAuthenticationFilter implements ContainerRequestFilter {
    @Override
    void filter(ContainerRequestContext request) {
        String token = request.getHeaderString('X-Token')
        if (!token) {
            throw new AuthenticationException('token required')
        }
        request.headers.putSingle('X-User', "user-$token".toString())
    }
}
