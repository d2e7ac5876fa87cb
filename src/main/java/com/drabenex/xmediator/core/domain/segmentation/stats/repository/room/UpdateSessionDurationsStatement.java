/*
 * Overwrites a session's active and total durations with bound values instead of adding to them.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateSessionDurationsStatement
  extends SharedSQLiteStatement
{
  public UpdateSessionDurationsStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Placeholders are 1 for active_duration, 2 for total_duration and 3 for session_id, matching
    // the binds in updateDurations.
    return "\n            UPDATE segmentation_session_stats\n            SET active_duration = ?,\n                total_duration = ?\n            WHERE session_id = ?\n        ";
  }
}
