/*
 * Method-only annotation handled at compile time by the named transformation; both members have
 * defaults, so it can be applied bare.
 */
package tk.evlavia.ast

import java.lang.annotation.ElementType
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

@Target([ElementType.METHOD])
@GroovyASTTransformationClass("tk.evlavia.ast.SqlVarASTTransformation")
@interface SqlVar {
	boolean wrap() default true
	String name() default 'sql'
}
