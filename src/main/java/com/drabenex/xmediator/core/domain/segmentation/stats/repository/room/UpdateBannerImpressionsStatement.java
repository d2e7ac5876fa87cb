/*
 * A single UPDATE that counts one banner impression and adds its eCPM to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateBannerImpressionsStatement
  extends SharedSQLiteStatement
{
  public UpdateBannerImpressionsStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the eCPM first and the session id second; ban_imps 4 and sum 2.0 with 0.5 become 5 and
    // 2.5.
    return "\n        UPDATE segmentation_session_stats\n        SET ban_imps = ban_imps + 1,\n            sum_ban_ecpm = sum_ban_ecpm + ?\n        WHERE session_id = ?\n        ";
  }
}
