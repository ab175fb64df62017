/*
 * The example application that `mvn jetty:run` serves and the tests call: a resource written the
 * way a user of the toolkit writes one, on a small table of items.
 */
package example

import javax.annotation.security.RolesAllowed
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.DefaultValue
import javax.ws.rs.GET
import javax.ws.rs.HeaderParam
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType

import java.util.concurrent.TimeUnit

import tk.evlavia.ast.Ensures
import tk.evlavia.ast.Requires
import tk.evlavia.ast.SqlVar
import tk.evlavia.db.DbGlobal
import tk.evlavia.rest.annotation.Valid
import tk.evlavia.rest.exception.AuthenticationException
import tk.evlavia.rest.filter.Authentication
import tk.evlavia.rest.filter.AuthorizationFeature
import tk.evlavia.rest.provider.EventSource
import tk.evlavia.rest.provider.MediaTypeExt
import tk.evlavia.util.ServiceUtils

@Valid
@Singleton
@Path('/example')
@Produces(MediaType.TEXT_PLAIN) // a class default: each method's own @Produces wins
class ExampleResource {
    /**
     * The size query parameter arrives as JSON text and is turned into this class: the tests send
     * {"w":2,"h":3} and get an area of 2 * 3 = 6.
     */
    static class Size { int w, h }

    static {
        // MainEntry asks for the instance, so this runs before the deployment configures methods.
        AuthorizationFeature.filterClass = ExampleRoleFilter
        // IF NOT EXISTS lets the class load again without failing on a table that is already
        // there.
        DbGlobal.sql.execute('CREATE TABLE IF NOT EXISTS item (id VARCHAR(32) PRIMARY KEY, name VARCHAR(64))')
    }

    /**
     * The q parameter is URL-encoded JSON read into a Map, so q={"a":1} comes back as
     * {"q":{"a":1}} inside the wrapped answer.
     */
    @GET @Path('json') @Produces(MediaType.APPLICATION_JSON)
    def query(@QueryParam('q') Map q) { [q: q] }

    @GET @Path('convert') @Produces(MediaType.APPLICATION_JSON)
    def convert(@QueryParam('unit') TimeUnit unit, @QueryParam('amount') BigDecimal amount,
                @QueryParam('day') Date day, @QueryParam('size') Size size) {
        // The day is returned as milliseconds (day.time), parsed from HTTP-date text such as the
        // one the tests send.
        [unit: unit, amount: amount, day: day.time, area: size.w * size.h]
    }

    @POST @Path('json') @Consumes(MediaType.APPLICATION_JSON) @Produces(MediaType.APPLICATION_JSON)
    def echo(Map body) { body }

    /**
     * Unlike the JSON methods, a plain-text answer is not wrapped: "hello" comes back as HELLO.
     */
    @POST @Path('text') @Consumes(MediaType.TEXT_PLAIN) @Produces(MediaType.TEXT_PLAIN)
    def text(String body) { body.toUpperCase() }

    /**
     * The key of the data map becomes the event name and its value the JSON data line: tick: [n:
     * 1] is written as "event: tick" then "data: {"n":1}".
     */
    @GET @Path('events') @Produces(MediaTypeExt.TEXT_EVENT_STREAM)
    def events() { new EventSource(id: '1', data: [tick: [n: 1]]) }

    /**
     * An AuthenticationException is answered with code 401 and its message inside a wrapper whose
     * HTTP status is still 200.
     */
    @GET @Path('login') @Produces(MediaType.APPLICATION_JSON)
    def login() { throw new AuthenticationException('login first') }

    /**
     * Any other exception is answered with code 500, its class name and the fixed content "server
     * error", so the message "broken" is not sent.
     */
    @GET @Path('fail') @Produces(MediaType.APPLICATION_JSON)
    def fail() { throw new IllegalStateException('broken') }

    /**
     * AuthorizationFeature puts ExampleRoleFilter, set in the static block, on this method, so a
     * request without X-Role: admin is answered with code 403 "role refused".
     */
    @GET @Path('admin') @RolesAllowed('admin') @Produces(MediaType.APPLICATION_JSON)
    def admin() { 'welcome, admin' }

    @GET @Path('me') @Authentication @Produces(MediaType.APPLICATION_JSON)
    def me(@HeaderParam('X-User') String user) { [user: user] }

    /**
     * The closure sees the parameter n, and on failure the given BadRequestException carries the
     * message, which becomes code 400.
     */
    @GET @Path('square') @Produces(MediaType.APPLICATION_JSON)
    @Requires(value = { n >= 0 }, message = 'n must not be negative', exception = BadRequestException)
    def square(@QueryParam('n') int n) { n * n }

    /**
     * Here it is the result: n=3 gives 3.intdiv(2) = 1, and 1 * 2 != 3 throws EnsuresException,
     * answered as 500 because no exception is named.
     */
    @GET @Path('half') @Produces(MediaType.APPLICATION_JSON)
    @Ensures(value = { it * 2 == n }, message = 'n must be even')
    def half(@QueryParam('n') int n) { n.intdiv(2) }

    /**
     * Offset counts from 1, so offset=2&max=2 returns the second and third rows by id.
     */
    @GET @Path('items') @Produces(MediaType.APPLICATION_JSON)
    def items(@QueryParam('offset') @DefaultValue('1') int offset, @QueryParam('max') @DefaultValue('10') int max) {
        DbGlobal.sql.rows('SELECT * FROM item ORDER BY id', offset, max)
    }

    @POST @Path('items') @Consumes(MediaType.APPLICATION_JSON) @Produces(MediaType.APPLICATION_JSON)
    @SqlVar
    def add(Map item) {
        // A second POST with an id already present is answered with code 400 "unique id" before
        // anything is written.
        ServiceUtils.unique('item', item.id as String)
        // Keys of the map are the column names; a key that is not a column, such as bad-col, is
        // answered with code 400 "invalid column".
        ServiceUtils.add('item', item)
        // sql is the variable @SqlVar supplies; reading the row back returns what the table now
        // holds.
        sql.firstRow('SELECT * FROM item WHERE id = ?', [item.id])
    }

    /**
     * name = 'db' gives the supplied variable the name db instead of sql.
     */
    @PUT @Path('items') @Consumes(MediaType.APPLICATION_JSON) @Produces(MediaType.APPLICATION_JSON)
    @SqlVar(wrap = false, name = 'db')
    def modify(Map item) {
        ServiceUtils.modify('item', item)
        db.firstRow('SELECT * FROM item WHERE id = ?', [item.id])
    }

    @DELETE @Path('items/{id}') @Produces(MediaType.APPLICATION_JSON)
    @SqlVar
    def delete(@PathParam('id') String id) {
        // The answer echoes the id; the tests then list the items to see the row gone.
        ServiceUtils.delete('item', id)
        [deleted: id]
    }
}
