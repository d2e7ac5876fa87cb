/*
 * A single UPDATE that counts one app-open close and adds its duration to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateAppOpenClosesStatement
  extends SharedSQLiteStatement
{
  public UpdateAppOpenClosesStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the duration first and the session id second; closes 2 and sum 300 with 150 give 3 and
    // 450.
    return "\n        UPDATE segmentation_session_stats\n        SET apo_closes = apo_closes + 1,\n            sum_apo_duration = sum_apo_duration + ?\n        WHERE session_id = ?\n        ";
  }
}
