package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * A destroyed banner: no action leads anywhere from here.
 */
internal object BannerIdleState : StateMachine.State<BannerAction>
