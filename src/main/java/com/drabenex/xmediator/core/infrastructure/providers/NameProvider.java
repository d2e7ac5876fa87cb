/*
 * Contract for any object that reports a name as a String.
 */
package com.drabenex.xmediator.core.infrastructure.providers;

public interface NameProvider {

    String getName();

}
