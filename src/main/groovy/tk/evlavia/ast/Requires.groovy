/*
 * Declares a method-only annotation that triggers the named compile-time transformation, carrying
 * a required class plus an optional message and exception type.
 */
package tk.evlavia.ast

import java.lang.annotation.ElementType
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

@Target([ElementType.METHOD])
@GroovyASTTransformationClass("tk.evlavia.ast.RequiresASTTransformation")
@interface Requires {
	Class value()
	String message() default ''
	/**
	 * If no exception type is given, the nested RequiresException is used.
	 */
	Class<RuntimeException> exception() default RequiresException
	class RequiresException extends RuntimeException{
		RequiresException(message){super(message)}
	}
}
