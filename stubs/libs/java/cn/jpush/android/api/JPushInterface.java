/*
 * Stand-in for the push SDK's entry point (cn.jpush.android.api.JPushInterface); the SDK is served
 * by no registry. Own code written from the app's calls. There is no push server: init() gives the
 * device a registration id (kept in the stand-in's preferences) and tells the app's push receiver
 * (the manifest receiver with action ACTION_RECEIVER) that it registered and is connected. Messages,
 * notifications and tag/alias results reach that receiver as broadcasts (see JPushMessageReceiver).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jiguang.api.utils.JCollectionAuth;

public class JPushInterface {
    /** Action of the broadcasts the stand-in sends to the app's push receiver. */
    public static final String ACTION_RECEIVER = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    private static final String TAG = "JPushStandIn";

    public static void init(Context context) {
        if (!JCollectionAuth.getAuth(context)) {
            Log.i(TAG, "init skipped: consent is off");
            return;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", "");
        if (id.isEmpty()) {
            // The id is made on the device from a random UUID: the dashes are dropped and the
            // first 19 hex characters are kept. In the real SDK, the push server assigns the id.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).apply();
        }
        send(context, new Intent(ACTION_RECEIVER).putExtra("kind", "register").putExtra("registrationId", id));
        send(context, new Intent(ACTION_RECEIVER).putExtra("kind", "connected").putExtra("connected", true));
    }

    /** The id given by init(), "" before the device registered. */
    public static String getRegistrationID(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .getString("registration_id", "");
    }

    /** Records a notification opened through a vendor channel (here: in the log). */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk, String data) {
        Log.i(TAG, "notification opened: msgId=" + msgId + " sdk=" + whichPushSdk + " data=" + data);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
