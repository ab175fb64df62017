/*
 * Reads and writes application/json bodies with Groovy's JSON support, parsing requests into plain
 * maps and lists and serialising responses with JsonBuilder. Content-Length is set from the byte
 * length of the built string before it is written.
 */
package tk.evlavia.rest.provider

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper

import java.lang.annotation.Annotation
import java.lang.reflect.Type

import javax.ws.rs.Consumes
import javax.ws.rs.Produces
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.ext.Provider

/**
 * Explicit application/json is more specific than DefaultProvider's wildcard, so JAX-RS picks this
 * provider for JSON.
 */
@Provider
@Produces([MediaType.APPLICATION_JSON])
@Consumes([MediaType.APPLICATION_JSON])
@Singleton
class JsonProvider extends AbstractProvider{
    @Override
    Object readFrom(Class<Object> type,
                    Type genericType,
                    Annotation[] annotations,
                    MediaType mediaType,
                    MultivaluedMap<String, String> httpHeaders,
                    InputStream entityStream) {

        // Ignores the target type; callers receive JsonSlurper's maps, lists and primitives.
        return new JsonSlurper().parse(entityStream)
    }

    @Override
    void writeTo(Object t,
                 Class<?> type,
                 Type genericType,
                 Annotation[] annotations,
                 MediaType mediaType,
                 MultivaluedMap<String, Object> httpHeaders,
                 OutputStream entityStream) {

        // The whole body is built as a String first so its length is known before writing.
        String entity = new JsonBuilder(t).toString()
        // byte count in the charset the stream is written with
        httpHeaders.add HttpHeaders.CONTENT_LENGTH, entity.getBytes().length
        entityStream << entity
    }
}
