/*
 * A single UPDATE that counts one rewarded impression and adds its eCPM to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateRewardedImpressionsStatement
  extends SharedSQLiteStatement
{
  public UpdateRewardedImpressionsStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the eCPM first and the session id second; the count and the sum change in the same
    // statement.
    return "\n        UPDATE segmentation_session_stats\n        SET rew_imps = rew_imps + 1,\n            sum_rew_ecpm = sum_rew_ecpm + ?\n        WHERE session_id = ?\n        ";
  }
}
