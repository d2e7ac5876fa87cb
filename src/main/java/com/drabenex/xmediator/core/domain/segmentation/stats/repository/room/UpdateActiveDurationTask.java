/*
 * Binds a long value and a session id to the DAO's updateRewardedClosesStatement, runs it inside a
 * transaction and returns Unit; the shared statement is handed back to the DAO after use.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateActiveDurationTask implements Callable {
   public final SessionStatsRoomDao sessionStatsDao;
   public final long value;
   public final String sessionId;

   public UpdateActiveDurationTask(SessionStatsRoomDao sessionStatsDao, long value, String sessionId) {
      this.sessionStatsDao = sessionStatsDao;
      this.value = value;
      this.sessionId = sessionId;
   }

   @Override
   public final Object call() {
      SupportSQLiteStatement statement = this.sessionStatsDao.updateRewardedClosesStatement.acquire();
      statement.bindLong(1, this.value);
      statement.bindString(2, this.sessionId);

      Unit result;
      try {
         this.sessionStatsDao.database.beginTransaction();

         try {
            // The affected-row count is ignored, so a session id with no row changes nothing and
            // still returns Unit.
            statement.executeUpdateDelete();
            this.sessionStatsDao.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
         } finally {
            this.sessionStatsDao.database.endTransaction();
         }
      } finally {
         // Released in the outer finally, so the statement returns to the DAO even if
         // beginTransaction or the update throws.
         this.sessionStatsDao.updateRewardedClosesStatement.release(statement);
      }

      return result;
   }
}
