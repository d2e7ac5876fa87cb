/*
 * Inserts one session stats entity through the DAO's prepared insert inside a database transaction
 * and returns Kotlin's Unit as the Callable result.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertSessionStatsTask implements Callable {
   public final SessionStatsRoomDao sessionStatsDao;
   public final SessionStatsEntity entity;

   public InsertSessionStatsTask(SessionStatsRoomDao sessionStatsDao, SessionStatsEntity entity) {
      this.sessionStatsDao = sessionStatsDao;
      this.entity = entity;
   }

   @Override
   public final Object call() {
      this.sessionStatsDao.database.beginTransaction();
      try {
         this.sessionStatsDao.insertSessionStatement.insert(this.entity);
         // Only reached when the insert did not throw; otherwise endTransaction in the finally
         // rolls the insert back and the exception reaches the caller.
         this.sessionStatsDao.database.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         this.sessionStatsDao.database.endTransaction();
      }
   }
}
