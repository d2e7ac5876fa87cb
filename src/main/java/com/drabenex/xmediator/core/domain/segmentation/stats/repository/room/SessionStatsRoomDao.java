/*
 * Writes and reads per-session ad statistics in the segmentation_session_stats table through Room.
 * Each suspending add* method and insertSessionStats builds a task object from this DAO and its
 * arguments. It hands that task to CoroutinesRoom.execute with the in-transaction flag set.
 * getReport runs a read-only aggregate query that can be cancelled. updateDurations is the only
 * blocking method, and it executes its shared statement directly. All statement holders are
 * created once in the constructor over the same database and reused by later calls.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SessionStatsRoomDao
  implements SessionStatsDao
{
  /**
   * The Room database that every call runs against; each statement holder below is bound to this
   * same instance.
   */
  public final SessionStatsDatabase_Impl database;
  
  public final SessionStatsInsertAdapter insertSessionStatement;
  
  /**
   * This field and the ones below are SharedSQLiteStatement subclasses shown in this document.
   * acquire hands out a compiled statement and release returns it for reuse, so each acquire needs
   * a matching release.
   */
  public final UpdateAppOpenClosesStatement updateAppOpenClosesStatement;
  
  public final UpdateAppOpenImpressionsStatement updateAppOpenEcpmStatement;
  
  public final UpdateBannerImpressionsStatement updateBannerEcpmStatement;
  
  public final UpdateInterstitialClosesStatement updateInterstitialClosesStatement;
  
  public final UpdateInterstitialImpressionsStatement updateInterstitialEcpmStatement;
  
  public final UpdateRewardedClosesStatement updateRewardedClosesStatement;
  
  public final UpdateRewardedImpressionsStatement updateRewardedEcpmStatement;
  
  public final UpdateSessionDurationsStatement updateDurationsStatement;
  
  /**
   * Builds every statement holder up front against the one database, so later calls only bind and
   * execute.
   */
  public SessionStatsRoomDao(SessionStatsDatabase_Impl paramSessionStatsDatabase_Impl) {
    this.database = paramSessionStatsDatabase_Impl;
    this.insertSessionStatement = new SessionStatsInsertAdapter(paramSessionStatsDatabase_Impl);
    this.updateDurationsStatement = new UpdateSessionDurationsStatement(paramSessionStatsDatabase_Impl);
    this.updateBannerEcpmStatement = new UpdateBannerImpressionsStatement(paramSessionStatsDatabase_Impl);
    this.updateInterstitialEcpmStatement = new UpdateInterstitialImpressionsStatement(paramSessionStatsDatabase_Impl);
    this.updateRewardedEcpmStatement = new UpdateRewardedImpressionsStatement(paramSessionStatsDatabase_Impl);
    this.updateAppOpenEcpmStatement = new UpdateAppOpenImpressionsStatement(paramSessionStatsDatabase_Impl);
    this.updateInterstitialClosesStatement = new UpdateInterstitialClosesStatement(paramSessionStatsDatabase_Impl);
    this.updateRewardedClosesStatement = new UpdateRewardedClosesStatement(paramSessionStatsDatabase_Impl);
    this.updateAppOpenClosesStatement = new UpdateAppOpenClosesStatement(paramSessionStatsDatabase_Impl);
  }
  
  @Override
  public final Object addApoEcpm(String paramString, double paramDouble, Continuation<? super Unit> paramContinuation) {
    // Passing true for inTransaction makes Room run the task inside a transaction, so an exception
    // thrown inside it rolls the write back. The same pattern repeats in each add* method and in
    // insertSessionStats.
    return CoroutinesRoom.execute(this.database, true, new UpdateApoEcpmTask(this, paramDouble, paramString), paramContinuation);
  }
  
  @Override
  public final Object addRewDuration(String paramString, long paramLong, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateActiveDurationTask(this, paramLong, paramString), paramContinuation);
  }
  
  @Override
  public final Object addBanEcpm(String paramString, double paramDouble, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateBanEcpmTask(this, paramDouble, paramString), paramContinuation);
  }
  
  // Aggregates the stats of every other session started at or after the given time.
  @Override
  public final Object getReport(String paramString, long paramLong, Continuation<? super SessionStatsReportEntity> paramContinuation) {
    // Placeholder 1 is the session id to leave out and placeholder 2 is the earliest started_at
    // kept; acquire is told there are 2 arguments. For example, with rows A started at 100, B at
    // 200 and C at 50, getReport("A", 100) counts only B. If no row qualifies, COUNT gives 0 and
    // every SUM gives NULL rather than 0.
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        WHERE session_id != ?\n            AND started_at >= ?\n        ", 2);
    roomSQLiteQuery.bindString(1, paramString);
    roomSQLiteQuery.bindLong(2, paramLong);
    CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
    // The query only reads, so inTransaction is false. The cancellation signal lets Room abort the
    // query when the calling coroutine is cancelled.
    return CoroutinesRoom.execute(this.database, false, cancellationSignal, new ReadSessionStatsReportTask(this, roomSQLiteQuery), paramContinuation);
  }
  
  @Override
  public final Object addApoDuration(String paramString, long paramLong, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateStartedAtTask(this, paramLong, paramString), paramContinuation);
  }
  
  @Override
  public final Object addIttDuration(String paramString, long paramLong, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateTotalDurationTask(this, paramLong, paramString), paramContinuation);
  }
  
  @Override
  public final Object addIttEcpm(String paramString, double paramDouble, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateIttEcpmTask(this, paramDouble, paramString), paramContinuation);
  }
  
  @Override
  public final Object addRewEcpm(String paramString, double paramDouble, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new UpdateRewEcpmTask(this, paramDouble, paramString), paramContinuation);
  }
  
  @Override
  public final Object insertSessionStats(SessionStatsEntity paramSessionStatsEntity, Continuation<? super Unit> paramContinuation) {
    return CoroutinesRoom.execute(this.database, true, new InsertSessionStatsTask(this, paramSessionStatsEntity), paramContinuation);
  }
  
  @Override
  public final void updateDurations(String paramString, long paramLong1, long paramLong2) {
    // Room throws here when this thread carries a suspending transaction's context without holding
    // that transaction, instead of writing outside it.
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement supportSQLiteStatement = this.updateDurationsStatement.acquire();
    // Bind indexes follow the placeholder order in UpdateSessionDurationsStatement: 1 active, 2
    // total, 3 session id. For example, updateDurations("s1", 40, 90) sets active 40 and total 90
    // on row s1.
    supportSQLiteStatement.bindLong(1, paramLong1);
    supportSQLiteStatement.bindLong(2, paramLong2);
    supportSQLiteStatement.bindString(3, paramString);
    // The outer finally releases the statement even when begin, execute or end throws, so the
    // shared statement can be handed out again.
    try {
      this.database.beginTransaction();
      try {
        supportSQLiteStatement.executeUpdateDelete();
        // Marking success before endTransaction makes it commit; if executeUpdateDelete throws,
        // this is skipped and endTransaction rolls back.
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      } 
    } finally {
      this.updateDurationsStatement.release(supportSQLiteStatement);
    } 
  }
}
