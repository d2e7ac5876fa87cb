/*
 * Binds an eCPM double and a session id to the DAO's updateBannerEcpmStatement, executes it in a
 * transaction and returns Unit, releasing the shared statement afterwards.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateBanEcpmTask implements Callable {
   public final SessionStatsRoomDao sessionStatsDao;
   public final double ecpm;
   public final String sessionId;

   public UpdateBanEcpmTask(SessionStatsRoomDao sessionStatsDao, double ecpm, String sessionId) {
      this.sessionStatsDao = sessionStatsDao;
      this.ecpm = ecpm;
      this.sessionId = sessionId;
   }

   @Override
   public final Object call() {
      SupportSQLiteStatement statement = this.sessionStatsDao.updateBannerEcpmStatement.acquire();
      statement.bindDouble(1, this.ecpm);
      statement.bindString(2, this.sessionId);

      Unit result;
      try {
         this.sessionStatsDao.database.beginTransaction();

         try {
            // The number of changed rows is not checked, so a missing session row is not reported
            // as an error.
            statement.executeUpdateDelete();
            this.sessionStatsDao.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
         } finally {
            this.sessionStatsDao.database.endTransaction();
         }
      } finally {
         // The outer finally returns the statement to the DAO whether or not the transaction or
         // the update failed.
         this.sessionStatsDao.updateBannerEcpmStatement.release(statement);
      }

      return result;
   }
}
