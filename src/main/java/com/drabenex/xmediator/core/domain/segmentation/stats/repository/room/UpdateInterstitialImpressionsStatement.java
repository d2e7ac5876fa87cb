/*
 * A single UPDATE that counts one interstitial impression and adds its eCPM to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateInterstitialImpressionsStatement
  extends SharedSQLiteStatement
{
  public UpdateInterstitialImpressionsStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the eCPM first and the session id second; sum_itt_ecpm divided by itt_imps gives the
    // mean eCPM per impression.
    return "\n        UPDATE segmentation_session_stats\n        SET itt_imps = itt_imps + 1,\n            sum_itt_ecpm = sum_itt_ecpm + ?\n        WHERE session_id = ?\n        ";
  }
}
