/*
 * Runs an activity-based flow for a caller and reports when that flow ends. open registers a
 * Request under a newly allocated id in the RequestManager singleton, then starts ProxyActivity
 * with that id as an intent extra. onCreate looks the request up by the id and hands itself to
 * onProxyActivityOpened, where the caller launches its flow. When the flow returns, the activity
 * is closed either by onActivityResult with a Result or by the next resume after a pause with
 * null. Closing removes the request and frees its id before the caller's listener is told.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class ProxyActivity extends AppCompatActivity {
    /**
     * Callbacks for one request. The opened callback receives the proxy activity to launch from;
     * the closed callback receives null when the activity resumed without delivering a result.
     */
    public interface IListener {
        void onProxyActivityOpened(final Activity activity);
        void onProxyActivityClosed(final Result result);
    }

    /**
     * Holds the three onActivityResult arguments unchanged.
     */
    public static final class Result {
        private final int requestCode;
        private final int code;
        private final Intent data;

        public int getRequestCode() { return requestCode; }
        public int getCode() { return code; }
        public Intent getData() { return data; }

        Result(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.code = resultCode;
            this.data = data;
        }
    }

    /**
     * mWasAlreadyPaused turns the next onResume into a close; mWasAlreadyClosed makes sure the
     * close happens once, since onActivityResult and onResume can both follow the same return.
     */
    private IListener mActiveListener = null;
    private boolean mWasAlreadyPaused = false;
    private boolean mWasAlreadyClosed = false;


    /**
     * Throws when the allocator has no free id, before anything is started.
     */
    public static void open(Activity activity, IListener listener) throws Exception {
        RequestManager.getInstance().startActivity(activity, listener);
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside would finish the activity without calling handleFinish, so the listener
        // would never hear of the close and the request would stay pending.
        setFinishOnTouchOutside(false);

        // The request stays pending until it is closed, so a recreated instance can claim it again.
        final Request request = RequestManager.getInstance().findPendingRequest(getIntent());
        // No matching request, because the extra is missing or the request was already closed:
        // finish without any callbacks.
        if (request == null) {
            finish();
            return;
        }
        mActiveListener = request.listener;
        // A recreated instance takes over the request, whose flow was already launched, so the
        // next resume or result closes it.
        if (savedInstanceState != null) {
            mWasAlreadyPaused = true;
            return;
        }
        mWasAlreadyPaused = false;
        mWasAlreadyClosed = false;
        mActiveListener.onProxyActivityOpened(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // Launching the flow pauses this activity, which arms onResume to close it once the flow
        // returns.
        mWasAlreadyPaused = true;
    }

    @Override protected void onResume() {
        super.onResume();
        // The first resume after onCreate comes before any pause, so it closes nothing. Trace:
        // onCreate, onResume (flag false), flow starts, onPause (true), onActivityResult closes
        // with a Result, and the following onResume finds the activity already closed.
        if (mWasAlreadyPaused)
            handleFinish(null);
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes before calling super, so the listener sees the result ahead of any other
        // handling.
        handleFinish(new Result(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFinish(final Result result) {
        // Second and later calls are ignored, so the listener is closed once and finish runs once.
        if (!mWasAlreadyClosed) {
            mWasAlreadyClosed = true;
            mActiveListener.onProxyActivityClosed(result);
            finish();
        }
    }


    /**
     * Pairs an allocated id with the wrapped listener that RequestManager built for it.
     */
    private static final class Request {
        public final int id;
        public final IListener listener;

        public Request(final int id, final IListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }

    private static final class RequestManager {
        /**
         * Key of the intent extra that carries the request id; it is a fixed hex string built from
         * a constant.
         */
        private static final String INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID = String.format("%08X", -1551945679);
        /**
         * Capacity handed to the id allocator; once it is exhausted, startActivity throws.
         */
        private static final int MAX_NUM_ACTIVITIES = 4;


        public void startActivity(Activity activity, final IListener listener) throws Exception {
            // A non-positive id means none was free. Valid ids are therefore positive, which keeps
            // them apart from the 0 that findPendingRequest reads when the extra is missing.
            final int id = idAllocator.alloc();
            if (id <= 0) {
                throw new Exception("Too many pending activities (cannot allocate a new ID for proxy activity)");
            }
            final Intent intent = new Intent(activity, ProxyActivity.class);
            intent.putExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The wrapper allows a null caller listener and does the cleanup itself, so each close
            // releases the request's slot.
            pendingRequests.add(new Request(id, new IListener() {
                @Override
                public void onProxyActivityOpened(Activity activity) {
                    if (listener != null)
                        listener.onProxyActivityOpened(activity);
                }
                @Override
                public void onProxyActivityClosed(Result result) {
                    // The request is removed and its id freed before the caller is told, so the
                    // caller can call open again from inside its closed callback.
                    pendingRequests.removeIf(request -> request.id == id);
                    idAllocator.free(id);
                    if (listener != null)
                        listener.onProxyActivityClosed(result);
                }
            }));

            // The request is already registered at this point, so onCreate of the new activity can
            // find it.
            activity.startActivity(intent);
        }

        public Request findPendingRequest(final Intent intent) {
            // A missing extra yields 0, which never matches an allocated id.
            final int activityId = intent.getIntExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, 0);
            if (activityId > 0) {
                for (int i = 0; i < pendingRequests.size(); ++i) {
                    final Request request = pendingRequests.get(i);
                    if (request.id == activityId) {
                        return request;
                    }
                }
            }
            return null;
        }

        public static RequestManager getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation creates the instance exactly once.
         */
        private static final class InstanceHolder {
            public static final RequestManager instance = new RequestManager();
        }

        // Singleton.
        private RequestManager() {}

        private final FreeIdList idAllocator = new FreeIdList(MAX_NUM_ACTIVITIES);
        private final ArrayList<Request> pendingRequests = new ArrayList<>();
    }
}
