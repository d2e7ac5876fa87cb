/*
 * LevelPlay log categories. levelPlay builds a new Category on each read, while debugCategory is
 * built once.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.levelPlay: Category
    get() = Category("LEVELPLAY")

internal val debugCategory: Category = Category("LEVELPLAY-DEBUG")
