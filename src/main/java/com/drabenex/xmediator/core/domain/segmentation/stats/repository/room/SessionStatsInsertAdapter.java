/*
 * Room insertion adapter for the session stats table: it supplies the INSERT statement and binds a
 * SessionStatsEntity into it, taking only its id, start time and two durations from the entity.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SessionStatsInsertAdapter extends EntityInsertionAdapter {
    public SessionStatsInsertAdapter(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a second insert with an existing session_id fail with a constraint error
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `segmentation_session_stats` (`session_id`,`started_at`,`active_duration`,`total_duration`,`ban_imps`,`sum_ban_ecpm`,`itt_imps`,`sum_itt_ecpm`,`itt_closes`,`sum_itt_duration`,`rew_imps`,`sum_rew_ecpm`,`rew_closes`,`sum_rew_duration`,`apo_imps`,`sum_apo_ecpm`,`apo_closes`,`sum_apo_duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        // Room hands items over as Object; anything other than a SessionStatsEntity throws
        // ClassCastException here.
        SessionStatsEntity entity = (SessionStatsEntity) item;
        statement.bindString(1, entity.sessionId);
        statement.bindLong(2, entity.startedAt);
        statement.bindLong(3, entity.activeDuration);
        statement.bindLong(4, entity.totalDuration);
        // A new session starts with all impression, close and sum counters at zero.
        statement.bindLong(5, 0);
        // Positions are 1-based and follow the column list in createQuery, so the REAL sum columns
        // (6, 8, 12, 16) get doubles and the rest get longs.
        statement.bindDouble(6, 0.0);
        statement.bindLong(7, 0);
        statement.bindDouble(8, 0.0);
        statement.bindLong(9, 0);
        statement.bindLong(10, 0);
        statement.bindLong(11, 0);
        statement.bindDouble(12, 0.0);
        statement.bindLong(13, 0);
        statement.bindLong(14, 0);
        statement.bindLong(15, 0);
        statement.bindDouble(16, 0.0);
        statement.bindLong(17, 0);
        statement.bindLong(18, 0);
    }
}
