/*
 * The example's role check, which AuthorizationFeature puts on @RolesAllowed methods: the X-Role
 * header must name admin.
 */
package example

import javax.ws.rs.ForbiddenException
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter

class ExampleRoleFilter implements ContainerRequestFilter {
    @Override
    void filter(ContainerRequestContext request) {
        if (request.getHeaderString('X-Role') != 'admin') {
            throw new ForbiddenException('role refused')
        }
    }
}
