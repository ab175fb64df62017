/*
 * Name-binding annotation: filters marked with it run only for resource classes or methods that
 * carry it too.
 */
package tk.evlavia.rest.filter

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import javax.ws.rs.NameBinding

@NameBinding
@Target([ElementType.TYPE, ElementType.METHOD])
@Retention(RetentionPolicy.RUNTIME)
@interface Authentication {}
