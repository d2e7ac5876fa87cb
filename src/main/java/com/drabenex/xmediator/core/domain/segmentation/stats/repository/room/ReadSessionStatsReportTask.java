/*
 * Runs a prepared Room query and maps the first result row into a SessionStatsReportEntity,
 * reading each column by position. The cursor and the query are both freed in a finally block, so
 * the task takes ownership of the query it was given.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class ReadSessionStatsReportTask implements Callable {
   public final SessionStatsRoomDao sessionStatsDao;
   public final RoomSQLiteQuery query;

   public ReadSessionStatsReportTask(SessionStatsRoomDao sessionStatsDao, RoomSQLiteQuery query) {
      this.sessionStatsDao = sessionStatsDao;
      this.query = query;
   }

   @Override
   public final Object call() {
      SessionStatsDatabase_Impl database = this.sessionStatsDao.database;
      RoomSQLiteQuery query = this.query;
      SessionStatsReportEntity result = null;
      // The false flag tells DBUtil not to copy the cursor into memory first, and null means no
      // cancellation signal.
      Cursor cursor = DBUtil.query(database, query, false, null);

      try {
         // Only the first row is used; an empty result leaves result null, and null is what the
         // method returns.
         if (cursor.moveToFirst()) {
            // Columns are read by index 0 to 16, so the query's select list must keep this exact
            // order and these types or every later value shifts.
            int sessionStartedADD = cursor.getInt(0);
            long activeDuration = cursor.getLong(1);
            long totalDuration = cursor.getLong(2);
            int banImps = cursor.getInt(3);
            int ittImps = cursor.getInt(4);
            int rewImps = cursor.getInt(5);
            int rewCloses = cursor.getInt(6);
            double rewSumRevenue = cursor.getDouble(7);
            double sumBanEcpm = cursor.getDouble(8);
            double sumRewEcpm = cursor.getDouble(9);
            double apoImps = cursor.getDouble(10);
            int banCloseBodies = cursor.getInt(11);
            int ittCloses = cursor.getInt(12);
            int rewCloseBodies = cursor.getInt(13);
            long banDuration = cursor.getLong(14);
            long sessionLength = cursor.getLong(15);
            long rewSumApo = cursor.getLong(16);

            result = new SessionStatsReportEntity(sessionStartedADD, activeDuration, totalDuration, banImps, ittImps, rewImps, rewCloses, rewSumRevenue, sumBanEcpm, sumRewEcpm, apoImps, banCloseBodies, ittCloses, rewCloseBodies, banDuration, sessionLength, rewSumApo);
         }
      } finally {
         cursor.close();
         // Releasing returns the query to Room's pool, so this task must not be called a second
         // time.
         this.query.release();
      }

      return result;
   }
}
