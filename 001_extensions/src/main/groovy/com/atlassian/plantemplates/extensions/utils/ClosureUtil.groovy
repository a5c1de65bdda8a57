/*
 * Runs a closure against a target object while keeping the owner and this object from where it was
 * defined; the Consumer overload unwraps a closure Groovy coerced into a Consumer proxy.
 */
package com.atlassian.plantemplates.extensions.utils

import org.codehaus.groovy.runtime.ConvertedClosure

import java.lang.reflect.Proxy
import java.util.function.Consumer

class ClosureUtil {
    /**
     * rehydrates closure with the same 'what looks like' lexical scope as the closure's original scope and calls it.
     *
     * So the closure can access this, owner and delegate pointers from the lexical scope it was originally defined in (if they are used in the closure)
     * and access to 'target' object passed in by reference, if they are used in the closure.
     *
     * @param closure - original closure with desired scope
     * @param target - to apply the closure on
     */
    static <V> void callWith(Closure<V> closure, Object target) {
        // we want the closure to be run on the target passed in without affecting the source/original closure
        def scopedOnTarget=closure.rehydrate( target, closure.getOwner(), closure.getThisObject() )

        // run the rehydrated copy with the target as its argument
        scopedOnTarget.call(target)
    }

    static <V> void callWith(Consumer<V> consumer, Object target) {
        // closures are cast to consumers by Groovy at runtime and this is the way to get the original closure definition back
        ConvertedClosure convertedClosure=Proxy.getInvocationHandler(consumer) as ConvertedClosure
        Closure closure =convertedClosure.getDelegate() as Closure
        callWith(closure,target)
    }

}
