/*
 * Builds the provider sets for a RESTEasy deployment, returning a map with a CORS filter plus
 * singleton instances under objectSet and the remaining classes under classSet.
 */
package tk.evlavia.rest

import org.jboss.resteasy.plugins.interceptors.CorsFilter

import tk.evlavia.util.Utils

public class MainEntry {
    public static Map<String, Set> entry(String configFile) {
        Set objectSet=[], classSet=[]

        // add CORS filter
        CorsFilter corsFilter = new CorsFilter()
        // The wildcard origin accepts cross-origin requests from any host, without credentials.
        corsFilter.allowedOrigins.add("*")
        corsFilter.allowCredentials = false
        objectSet.addAll( [corsFilter] )

        Set singletonClasses = BasicResteasyServletInitializer.singletonClasses

        // convert singletone list into list that can be used by deployment info
        singletonClasses.each {
            def instance = Utils.get(it, 'instance')
            // A class whose 'instance' lookup is truthy goes in as that object; otherwise the
            // class itself is registered.
            instance ? objectSet << instance: classSet << it
        }

        [objectSet: objectSet, classSet: classSet]
    }
}
