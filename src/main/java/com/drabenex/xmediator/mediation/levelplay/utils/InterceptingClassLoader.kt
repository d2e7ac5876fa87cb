/*
 * Class loader that throws ClassNotFoundException for names beginning with blockedClass and passes
 * every other name to its parent, logging each request.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory

internal class InterceptingClassLoader(
    parent: ClassLoader,
    private val blockedClass: String
) : ClassLoader(parent) {

    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        XMediatorLogger.debug(debugCategory) { "InterceptingClassLoader class: $name" }
        if (name.contains("com.ironsource.adapters")){
            XMediatorLogger.debug(debugCategory) { "CL loading class: $name" }
        }
        // A prefix match, so a blockedClass ending in "VungleAdapter" also refuses
        // "VungleAdapter$1".
        if (name.startsWith(blockedClass)){
            XMediatorLogger.debug(debugCategory) { "CL throwing CNF : $name" }
            throw ClassNotFoundException(name)
        } else{
            return super.loadClass(name, resolve)
        }
    }
}
