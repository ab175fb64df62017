/*
 * Starts the toolkit in a servlet container: the container hands the scanned @Path and @Provider
 * classes to onStartup, which keeps them in singletonClasses, asks MainEntry.entry for the
 * singleton objects and classes, and deploys RESTEasy with them under /*.
 */
package tk.evlavia.rest

import javax.servlet.ServletContainerInitializer
import javax.servlet.ServletContext
import javax.servlet.annotation.HandlesTypes
import javax.ws.rs.Path
import javax.ws.rs.core.Application
import javax.ws.rs.ext.Provider

import org.jboss.resteasy.plugins.server.servlet.HttpServlet30Dispatcher
import org.jboss.resteasy.spi.ResteasyDeployment

@HandlesTypes([Path, Provider])
class BasicResteasyServletInitializer implements ServletContainerInitializer {
    static Set singletonClasses = []

    @Override
    void onStartup(Set<Class<?>> classes, ServletContext servletContext) {
        // The container also hands interfaces, annotations and RESTEasy's own providers.
        singletonClasses.addAll(classes.findAll {
            !it.interface && !it.annotation && !it.name.startsWith('org.jboss.resteasy')
        })
        Map<String, Set> sets = MainEntry.entry(null)
        ResteasyDeployment deployment = new ResteasyDeployment()
        deployment.application = new Application() {
            Set<Object> getSingletons() { sets.objectSet }
            Set<Class<?>> getClasses() { sets.classSet }
        }
        servletContext.setAttribute(ResteasyDeployment.name, deployment)
        servletContext.addServlet('resteasy', HttpServlet30Dispatcher).with {
            addMapping('/*')
            asyncSupported = true
        }
    }
}
