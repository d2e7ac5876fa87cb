/*
 * A single UPDATE that counts one rewarded close and adds its duration to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateRewardedClosesStatement
  extends SharedSQLiteStatement
{
  public UpdateRewardedClosesStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the duration first and the session id second; rew_closes 0 and sum 0 with 30 become 1
    // and 30.
    return "\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + ?\n        WHERE session_id = ?\n        ";
  }
}
