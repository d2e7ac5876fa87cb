/*
 * A single UPDATE that counts one app-open impression and adds its eCPM to one session row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.SharedSQLiteStatement;

public final class UpdateAppOpenImpressionsStatement
  extends SharedSQLiteStatement
{
  public UpdateAppOpenImpressionsStatement(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    super(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final String createQuery() {
    // Binds the eCPM first and the session id second; an id with no row updates nothing, since no
    // row is inserted here.
    return "\n        UPDATE segmentation_session_stats\n        SET apo_imps = apo_imps + 1,\n            sum_apo_ecpm = sum_apo_ecpm + ?\n        WHERE session_id = ?\n        ";
  }
}
