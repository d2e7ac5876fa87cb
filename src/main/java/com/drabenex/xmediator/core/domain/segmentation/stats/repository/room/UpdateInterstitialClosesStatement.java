/*
 * A single UPDATE that counts one interstitial close and adds its duration to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateInterstitialClosesStatement
  extends SharedSQLiteStatement
{
  public UpdateInterstitialClosesStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the duration first and the session id second; an unknown session id updates zero rows.
    return "\n        UPDATE segmentation_session_stats\n        SET itt_closes = itt_closes + 1,\n            sum_itt_duration = sum_itt_duration + ?\n        WHERE session_id = ?\n        ";
  }
}
