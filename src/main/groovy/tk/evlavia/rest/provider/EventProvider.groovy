/*
 * Serialises responses as server-sent events text, turning each data entry of an EventSource into
 * an event/data block with its payload as JSON. Entities that are not EventSource are wrapped in
 * one with an unnamed single entry and an id looked up from the entity. Requests are read as raw
 * text only.
 */
package tk.evlavia.rest.provider

import groovy.json.JsonBuilder
import groovy.transform.PackageScope

import java.lang.annotation.Annotation
import java.lang.reflect.Type

import javax.ws.rs.Consumes
import javax.ws.rs.Produces
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.ext.Provider

import tk.evlavia.util.Utils

@Provider
@Produces([MediaTypeExt.TEXT_EVENT_STREAM])
@Consumes([MediaTypeExt.TEXT_EVENT_STREAM])
@Singleton
class EventProvider extends AbstractProvider {
    @Override
    Object readFrom(Class<Object> type,
                    Type genericType,
                    Annotation[] annotations,
                    MediaType mediaType,
                    MultivaluedMap<String, String> httpHeaders,
                    InputStream entityStream) {

        return entityStream.getText()
    }

    /**
     * Writes the event source as a text/event-stream body: a comment line,
     * the id if set, one event/data block per data entry, then the retry line.
     */
    @PackageScope
    def esToString(EventSource es) {
        StringBuffer out = new StringBuffer(':Server Sent\n')
        // Short-circuit acts as an if: a null or empty id writes no id line.
        es.id && (out << "id: $es.id\n\n")
        es.data.each {key, value ->
            StringBuffer dataBlock = new StringBuffer()
            // An empty or null key writes no event line, so clients get the default message event.
            key && (dataBlock << "event: $key\n")
            def json = new JsonBuilder(value).toString()
            dataBlock << "data: $json\n\n"
            //merge
            out << dataBlock
        }
        // Returns the StringBuffer; e.g. id 'a', data [tick:[n:1]], retry unset gives ":Server
        // Sent", "id: a", "event: tick", "data: {"n":1}", "retry: 3000".
        out << "retry: $es.retry\n"
    }

    @Override
    void writeTo(Object t,
                 Class<?> type,
                 Type genericType,
                 Annotation[] annotations,
                 MediaType mediaType,
                 MultivaluedMap<String, Object> httpHeaders,
                 OutputStream entityStream) {

        String out = ''
        if (t instanceof EventSource) {
            out = esToString(t)
        } else {
            EventSource es = new EventSource(id: (String) Utils.get(t, 'id'))
            // Empty-string key keeps the single payload as an unnamed event.
            es.data << [(''): t]
            out = esToString(es)
        }

        // byte count in the charset the stream is written with
        httpHeaders.add HttpHeaders.CONTENT_LENGTH, out.getBytes().length
        // Also echoes every body to standard output.
        println out
        entityStream << out
    }
}
