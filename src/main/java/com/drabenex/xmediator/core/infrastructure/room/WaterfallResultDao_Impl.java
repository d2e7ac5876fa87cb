/*
 * Implements the waterfall result queries on a Room database: inserting one result, reading a
 * placement's results from a given time on, and deleting results older than a cutoff. Each method
 * hands a Callable to CoroutinesRoom.execute, which runs it on Room's dispatcher and resumes the
 * continuation with its value. The two writes pass true so they run as transactions, while the
 * read passes false along with a cancellation signal. The insertion adapter and the shared delete
 * statement are built once in the constructor and reused on every call.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed WaterfallResultDao; each call runs on Room's executors through CoroutinesRoom.
 */
public final class WaterfallResultDao_Impl implements WaterfallResultDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<WaterfallResultEntity> __insertionAdapterOfWaterfallResultEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public WaterfallResultDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWaterfallResultEntity = new EntityInsertionAdapter<WaterfallResultEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign the id of a new entity (id 0).
                return "INSERT OR ABORT INTO `waterfall_results` (`id`,`placementId`,`adType`,`network`,`sessionCounter`,`ecpm`,`latency`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            // The binding order follows the column list in createQuery: id, placementId, adType,
            // network, sessionCounter, ecpm, latency, timestamp. A column added to one must be
            // added to the other at the same position.
            @Override
            public void bind(SupportSQLiteStatement statement, WaterfallResultEntity entity) {
                statement.bindLong(1, entity.id);
                statement.bindString(2, entity.placementId);
                statement.bindString(3, entity.adType);
                statement.bindString(4, entity.network);
                statement.bindLong(5, entity.sessionCounter);
                statement.bindDouble(6, entity.ecpm);
                statement.bindLong(7, entity.latency);
                statement.bindLong(8, entity.timestamp);
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM waterfall_results WHERE timestamp < ?";
            }
        };
    }

    @Override
    public Object insert(final WaterfallResultEntity entity, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The single insert runs in its own transaction. If insert throws,
                // setTransactionSuccessful is never reached and endTransaction rolls back, so no
                // partial row is left; under OR ABORT a constraint conflict throws the same way.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfWaterfallResultEntity.insert(entity);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNetworks(final String placementId, final long since, final Continuation<? super List<WaterfallNetwork>> continuation) {
        // The query is acquired for each call with two arguments and released in the finally block
        // below. Rows come back oldest first, and a row whose timestamp equals since is included.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT ecpm, network, sessionCounter, timestamp FROM waterfall_results WHERE placementId = ? AND timestamp >= ? ORDER BY timestamp", 2);
        statement.bindString(1, placementId);
        statement.bindLong(2, since);
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<WaterfallNetwork>>() {
            @Override
            public List<WaterfallNetwork> call() {
                final Cursor cursor = DBUtil.query(__db, statement, false, null);
                try {
                    // getCount sizes the list up front; when no rows match, an empty list is
                    // returned rather than null.
                    final List<WaterfallNetwork> networks = new ArrayList<WaterfallNetwork>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column indexes follow the SELECT order: ecpm at 0, network at 1,
                        // sessionCounter at 2, timestamp at 3. ecpm is read with getFloat from the
                        // REAL column.
                        networks.add(new WaterfallNetwork(cursor.getFloat(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
                    }
                    return networks;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOlderThan(final long before, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The shared statement must be released even if the delete throws, which the outer
                // finally block ensures. The comparison is strict, so a row whose timestamp equals
                // before is kept.
                final SupportSQLiteStatement statement = __preparedStmtOfDeleteOlderThan.acquire();
                statement.bindLong(1, before);
                try {
                    __db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteOlderThan.release(statement);
                }
            }
        }, continuation);
    }
}
