/*
 * Declares only a shared singleton instance and no other members.
 */
package com.drabenex.xmediator.core.domain.buffer.utils;

public final class BufferUtils {
	public static final BufferUtils INSTANCE = new BufferUtils();
}
