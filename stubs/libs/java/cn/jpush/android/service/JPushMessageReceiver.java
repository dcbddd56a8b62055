/*
 * Stand-in for the push SDK's receiver base class (cn.jpush.android.service.JPushMessageReceiver);
 * the SDK is served by no registry. Own code written from the callbacks the app overrides.
 *
 * The app declares its subclass in the manifest with action JPushInterface.ACTION_RECEIVER
 * ("cn.jpush.android.intent.RECEIVER_MESSAGE"). Each broadcast names its event in extra "kind":
 *   "message"              custom message: "msgId", "title", "message", "extras"        -> onMessage
 *   "notification"         shows a notification ("msgId", "title", "content", "extras")  -> onNotifyMessageArrived;
 *                          tapping it sends "notification_opened"                      -> onNotifyMessageOpened
 *   "notification_dismiss" same extras                                                  -> onNotifyMessageDismiss
 *   "register"             "registrationId"                                             -> onRegister
 *   "connected"            "connected" (boolean)                                        -> onConnected
 *   "command"              "cmd", "errorCode", "msg"                                    -> onCommandResult
 *   "tag", "check_tag", "alias", "mobile"   "sequence", "errorCode", "alias", "tags" (String[]),
 *                          "checkTag", "tagCheckState", "mobileNumber"                   -> on...OperatorResult
 *   "settings_check"       "isOn", "source"                                             -> onNotificationSettingsCheck
 *   "multi_action"         the intent itself                                            -> onMultiActionClicked
 * Nothing is delivered while consent (JCollectionAuth.setAuth) is off.
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushStandIn";
    private static final String CHANNEL = "jpush_stand_in";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JCollectionAuth.getAuth(context)) {
            Log.i(TAG, "dropped (consent off): " + intent);
            return;
        }
        String kind = intent.getStringExtra("kind");
        if (kind == null) return;
        switch (kind) {
            case "message": {
                CustomMessage m = new CustomMessage();
                m.messageId = intent.getStringExtra("msgId");
                m.title = intent.getStringExtra("title");
                m.message = intent.getStringExtra("message");
                m.extra = intent.getStringExtra("extras");
                onMessage(context, m);
                break;
            }
            case "notification":
                NotificationMessage arrived = notification(intent);
                show(context, intent, arrived);
                onNotifyMessageArrived(context, arrived);
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, notification(intent));
                break;
            case "notification_dismiss":
                onNotifyMessageDismiss(context, notification(intent));
                break;
            case "register":
                onRegister(context, intent.getStringExtra("registrationId"));
                break;
            case "connected":
                onConnected(context, intent.getBooleanExtra("connected", false));
                break;
            case "command": {
                CmdMessage m = new CmdMessage();
                m.cmd = intent.getIntExtra("cmd", 0);
                m.errorCode = intent.getIntExtra("errorCode", 0);
                m.msg = intent.getStringExtra("msg");
                onCommandResult(context, m);
                break;
            }
            case "tag":
                onTagOperatorResult(context, operation(intent));
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, operation(intent));
                break;
            case "alias":
                onAliasOperatorResult(context, operation(intent));
                break;
            case "mobile":
                onMobileNumberOperatorResult(context, operation(intent));
                break;
            case "settings_check":
                onNotificationSettingsCheck(context, intent.getBooleanExtra("isOn", false), intent.getIntExtra("source", 0));
                break;
            case "multi_action":
                onMultiActionClicked(context, intent);
                break;
            default:
                // Unknown kinds are only logged, and no callback runs.
                Log.w(TAG, "unknown kind " + kind);
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage m = new NotificationMessage();
        m.msgId = intent.getStringExtra("msgId");
        // The notification id is the msgId's hashCode, or 0 without a msgId. So the same msgId
        // replaces its earlier notification and reuses its PendingIntent request code, where the
        // SDK assigns its own ids.
        m.notificationId = m.msgId == null ? 0 : m.msgId.hashCode();
        m.notificationTitle = intent.getStringExtra("title");
        m.notificationContent = intent.getStringExtra("content");
        m.notificationExtras = intent.getStringExtra("extras");
        return m;
    }

    private static JPushMessage operation(Intent intent) {
        JPushMessage m = new JPushMessage();
        m.sequence = intent.getIntExtra("sequence", 0);
        m.errorCode = intent.getIntExtra("errorCode", 0);
        m.alias = intent.getStringExtra("alias");
        String[] tags = intent.getStringArrayExtra("tags");
        m.tags = tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags));
        m.checkTag = intent.getStringExtra("checkTag");
        m.tagCheckStateResult = intent.getBooleanExtra("tagCheckState", false);
        m.mobileNumber = intent.getStringExtra("mobileNumber");
        return m;
    }

    /** Posts the notification; tapping it sends the same extras back as "notification_opened". */
    private void show(Context context, Intent intent, NotificationMessage m) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // The copy keeps all the arrival extras but changes kind to "notification_opened".
        // setClass makes the broadcast explicit to this same receiver subclass, so the tap comes
        // back through onReceive.
        Intent opened = new Intent(intent).putExtra("kind", "notification_opened")
                .setClass(context, getClass());
        // With FLAG_UPDATE_CURRENT, a pending intent that shares this request code takes the new
        // extras. In the push SDK the notification is posted by the SDK, not by the receiver.
        PendingIntent tap = PendingIntent.getBroadcast(context, m.notificationId, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // Apps with no icon in their application info fall back to a platform chat icon.
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(m.notificationTitle)
                .setContentText(m.notificationContent)
                .setContentIntent(tap)
                .setAutoCancel(true);
        nm.notify(m.notificationId, b.build());
    }

    public void onMessage(Context context, CustomMessage customMessage) {
        Log.i(TAG, "onMessage " + customMessage);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.i(TAG, "onNotifyMessageOpened " + message);
    }

    public void onMultiActionClicked(Context context, Intent intent) {
        Log.i(TAG, "onMultiActionClicked " + intent);
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.i(TAG, "onNotifyMessageArrived " + message);
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.i(TAG, "onNotifyMessageDismiss " + message);
    }

    public void onRegister(Context context, String registrationId) {
        Log.i(TAG, "onRegister " + registrationId);
    }

    public void onConnected(Context context, boolean isConnected) {
        Log.i(TAG, "onConnected " + isConnected);
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.i(TAG, "onCommandResult " + cmdMessage);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "onTagOperatorResult " + jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "onCheckTagOperatorResult " + jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "onAliasOperatorResult " + jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "onMobileNumberOperatorResult " + jPushMessage);
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        Log.i(TAG, "onNotificationSettingsCheck " + isOn + " source " + source);
    }
}
