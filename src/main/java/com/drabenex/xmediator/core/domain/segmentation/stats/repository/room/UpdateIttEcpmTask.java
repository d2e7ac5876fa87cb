/*
 * Binds an eCPM double and a session id to the DAO's updateInterstitialEcpmStatement, executes it
 * in a transaction and returns Unit, releasing the shared statement afterwards.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateIttEcpmTask implements Callable {
   public final SessionStatsRoomDao sessionStatsDao;
   public final double ecpm;
   public final String sessionId;

   public UpdateIttEcpmTask(SessionStatsRoomDao sessionStatsDao, double ecpm, String sessionId) {
      this.sessionStatsDao = sessionStatsDao;
      this.ecpm = ecpm;
      this.sessionId = sessionId;
   }

   @Override
   public final Object call() {
      SupportSQLiteStatement statement = this.sessionStatsDao.updateInterstitialEcpmStatement.acquire();
      statement.bindDouble(1, this.ecpm);
      statement.bindString(2, this.sessionId);

      Unit result;
      try {
         this.sessionStatsDao.database.beginTransaction();

         try {
            // The affected-row count is thrown away, so no matching session row silently leaves
            // the table unchanged.
            statement.executeUpdateDelete();
            // Not reached if the update throws; endTransaction then rolls back and the exception
            // leaves call after the release below.
            this.sessionStatsDao.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
         } finally {
            this.sessionStatsDao.database.endTransaction();
         }
      } finally {
         this.sessionStatsDao.updateInterstitialEcpmStatement.release(statement);
      }

      return result;
   }
}
