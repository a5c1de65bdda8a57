/*
 * Declares a factory contract, named by InstantiateBy annotations, that returns an instance of a
 * requested class.
 */
package com.atlassian.plantemplates.extensions.instantiate;

public interface InstantiateProxy
{

    <T> T instantiate(final Class<? extends T> clazz);
}
