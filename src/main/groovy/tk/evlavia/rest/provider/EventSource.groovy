/*
 * A server-sent event message rendered by EventProvider.
 */
package tk.evlavia.rest.provider

/*
 *  A text/event-stream message: optional id, data keyed by event name,
 *  and the retry interval.
 */
class EventSource {
    public static RETRY = 3000  //3s
    String id

    // event name (optional) -> payload
    Map data = [:]

    // nullable
    Long retry

    def getRetry() {
        // Groovy truth: a null or 0 retry both yield RETRY.
        retry ?: RETRY
    }
}
