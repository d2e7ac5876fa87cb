/*
 * Declares the operations on session stats rows keyed by a session id string: inserting a whole
 * entity and updating values of an existing session's row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

// The last parameter of each Object-returning method is the coroutine continuation of the caller.
public interface SessionStatsDao {
   Object insertSessionStats(SessionStatsEntity entity, InsertSessionStatsContinuation continuation);

   Object addBanEcpm(String sessionId, double ecpm, AddEcpmContinuation continuation);

   Object addCount(String sessionId, long value, AddCountContinuation continuation);

   Object addIttDuration(String sessionId, long duration, AddDurationContinuation continuation);

   /**
    * Unlike the other methods it takes no continuation and returns nothing, so it is not a
    * suspending call and gives its caller no result.
    */
   void updateDurations(String sessionId, long activeDuration, long totalDuration);

   Object addApoEcpm(String sessionId, double ecpm, AddEcpmContinuation continuation);

   Object addRewDuration(String sessionId, long duration, AddDurationContinuation continuation);

   Object addRewEcpm(String sessionId, double ecpm, AddEcpmContinuation continuation);

   Object addApoDuration(String sessionId, long duration, AddDurationContinuation continuation);

   Object addIttEcpm(String sessionId, double ecpm, AddEcpmContinuation continuation);
}
