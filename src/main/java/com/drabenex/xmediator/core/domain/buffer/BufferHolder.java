/*
 * Declares only a shared singleton instance and no other members.
 */
package com.drabenex.xmediator.core.domain.buffer;

public final class BufferHolder {
	public static final BufferHolder INSTANCE = new BufferHolder();
}
