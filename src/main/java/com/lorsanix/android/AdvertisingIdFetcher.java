/*
 * Reads the Google Play advertising ID on a background thread and passes it to a callback on the
 * main thread. requestAdvertisingId takes the application context from Unity's current activity,
 * stores the callback and starts GetAdIdTask, whose onPostExecute calls it.
 */
package com.lorsanix.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class AdvertisingIdFetcher {
    /**
     * Each accepted request overwrites this field, and a task reads it only when it finishes.
     */
    private AdvertisingIdCallback callback;
    
    public void requestAdvertisingId(AdvertisingIdCallback cb) {
        if(cb == null) {
            return;
        }
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        GetAdIdTask getAdIdTask = new GetAdIdTask(context);
        callback = cb;
        getAdIdTask.execute();
    }
    
    private class GetAdIdTask extends AsyncTask<String, Integer, String> {
        private Context context;
        public GetAdIdTask(Context context) {
            this.context = context;
        }
        
        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (adInfo.isLimitAdTrackingEnabled()){
                    return "0000-0000-0000-0000";
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // If the lookup threw, adInfo is still null here and the result is an empty string.
            return adInfo != null ? adInfo.getId() : "";
        }
        
        @Override
        protected void onPostExecute(String adId) {
            if(callback != null) {
                callback.onResult(adId);
            }
        }
    }
    
}
