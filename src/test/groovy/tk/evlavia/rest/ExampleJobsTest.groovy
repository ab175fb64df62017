/*
 * The jobs of the toolkit, tried over HTTP against the example application.
 */
package tk.evlavia.rest

import org.junit.Test

import static tk.evlavia.rest.ExampleServer.call

class ExampleJobsTest {
    /**
     * Headers for requests whose body is JSON.
     */
    private static final Map JSON = ['Content-Type': 'application/json']

    /**
     * Only the body is returned; errors also come with HTTP 200, so the code inside the body is
     * what the asserts check.
     */
    private static String text(String method, String path, String body = null, Map headers = [:]) {
        call(method, path, body, headers).body()
    }

    @Test
    void jsonBodiesAndJsonQueryParameterAreWrapped() {
        // The JSON in q is URL-encoded so that its braces and quotes survive the query string.
        assert text('GET', '/example/json?q=' + URLEncoder.encode('{"a":1}', 'UTF-8')) == '{"code":200,"entity":{"q":{"a":1}}}'
        assert text('POST', '/example/json', '{"name":"x","n":[1,2]}', JSON) == '{"code":200,"entity":{"name":"x","n":[1,2]}}'
    }

    @Test
    void queryParametersTakeTheirDeclaredTypes() {
        String size = URLEncoder.encode('{"w":2,"h":3}', 'UTF-8'), day = URLEncoder.encode('Wed, 01 Jan 2020 00:00:00 GMT', 'UTF-8')
        // amount 1 stays a number, unit keeps its enum name and area is 2 * 3 = 6.
        assert text('GET', "/example/convert?unit=SECONDS&amount=1&day=$day&size=$size") == '{"code":200,"entity":{"unit":"SECONDS","amount":1,"day":1577836800000,"area":6}}'
    }

    @Test
    void plainTextAndServerSentEvents() {
        assert text('POST', '/example/text', 'hello', ['Content-Type': 'text/plain']) == 'HELLO'
        def events = call('GET', '/example/events')
        assert events.headers().firstValue('Content-Type').get().startsWith('text/event-stream')
        // The stream opens with a comment line, then the id, the event and data pair, and a retry
        // of 3000 ms.
        assert events.body() == ':Server Sent\nid: 1\n\nevent: tick\ndata: {"n":1}\n\nretry: 3000\n'
    }

    @Test
    void errorsComeBackAsWrappedAnswers() {
        def login = call('GET', '/example/login')
        // The HTTP status stays 200; the 401 is only inside the wrapped answer.
        assert login.statusCode() == 200
        assert login.body() == '{"code":401,"entity":"login first"}'
        // The message "broken" is replaced by "server error".
        assert text('GET', '/example/fail') == '{"code":500,"entity":{"exception":"java.lang.IllegalStateException","content":"server error"}}'
    }

    @Test
    void roleAndAuthenticationFilters() {
        // Without X-Role the role filter refuses the call with code 403.
        assert text('GET', '/example/admin') == '{"code":403,"entity":"role refused"}'
        assert text('GET', '/example/admin', null, ['X-Role': 'admin']) == '{"code":200,"entity":"welcome, admin"}'
        // Without X-Token the authentication filter refuses it with code 401; with X-Token ann it
        // writes X-User user-ann for the method.
        assert text('GET', '/example/me') == '{"code":401,"entity":"token required"}'
        assert text('GET', '/example/me', null, ['X-Token': 'ann']) == '{"code":200,"entity":{"user":"user-ann"}}'
        // the filters are bound by name and role: other methods run without them
        assert text('GET', '/example/square?n=3') == '{"code":200,"entity":9}'
    }

    @Test
    void preconditionsAndPostconditions() {
        // n=-2 breaks the precondition, and its BadRequestException becomes code 400 with the
        // message.
        assert text('GET', '/example/square?n=-2') == '{"code":400,"entity":"n must not be negative"}'
        assert text('GET', '/example/half?n=4') == '{"code":200,"entity":2}'
        // 3.intdiv(2) = 1 and 1 * 2 != 3, so the postcondition fails, and with no exception named
        // it is answered as 500.
        assert text('GET', '/example/half?n=3') == '{"code":500,"entity":{"exception":"tk.evlavia.ast.Ensures$EnsuresException","content":"server error"}}'
    }

    @Test
    void corsAnswersAnOrigin() {
        // The Origin is echoed back as the allowed origin, and no credentials header is sent.
        def answer = call('GET', '/example/json', null, [Origin: 'http://other.example'])
        assert answer.headers().firstValue('Access-Control-Allow-Origin').get() == 'http://other.example'
        assert !answer.headers().firstValue('Access-Control-Allow-Credentials').present
        // A request with no Origin gets no CORS header at all.
        assert !call('GET', '/example/json').headers().firstValue('Access-Control-Allow-Origin').present
    }

    @Test
    void itemsAreAddedChangedPagedAndDeleted() {
        // Each POST answers with the row read back after the insert.
        ['k1': 'kiwi', 'k2': 'lemon', 'k3': 'mango'].each { id, name ->
            assert text('POST', '/example/items', """{"id":"$id","name":"$name"}""", JSON) == """{"code":200,"entity":{"id":"$id","name":"$name"}}"""
        }
        // A duplicate id and an unknown column are both refused with code 400 before any write.
        assert text('POST', '/example/items', '{"id":"k1","name":"again"}', JSON) == '{"code":400,"entity":"unique id"}'
        assert text('POST', '/example/items', '{"id":"k4","bad-col":"x"}', JSON) == '{"code":400,"entity":"invalid column"}'
        assert text('PUT', '/example/items', '{"id":"k2","name":"lime"}', JSON) == '{"code":200,"entity":{"id":"k2","name":"lime"}}'
        // Offset 2 and max 2 skip k1 and return k2, now renamed lime, and k3.
        assert text('GET', '/example/items?offset=2&max=2') == '{"code":200,"entity":[{"id":"k2","name":"lime"},{"id":"k3","name":"mango"}]}'
        assert text('DELETE', '/example/items/k2') == '{"code":200,"entity":{"deleted":"k2"}}'
        // With no parameters the defaults (offset 1, max 10) list every row left after the delete.
        assert text('GET', '/example/items') == '{"code":200,"entity":[{"id":"k1","name":"kiwi"},{"id":"k3","name":"mango"}]}'
    }
}
