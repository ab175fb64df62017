/*
 * Holds the event-stream media type used by EventProvider's annotations.
 */
package tk.evlavia.rest.provider

class MediaTypeExt{
    public static final def TEXT_EVENT_STREAM = 'text/event-stream'
}
