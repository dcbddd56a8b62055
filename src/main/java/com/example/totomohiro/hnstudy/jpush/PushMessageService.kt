/*
 * Receives push SDK callbacks and turns them into app actions. Custom messages and registration
 * are rebroadcast under actions prefixed with the package name. An opened notification launches
 * LaunchActivity with the notification's title, content and extras. An arriving notification asks
 * the user, in a dialog on the current activity, whether to open it. Tag, alias and mobile number
 * results go to TagAliasOperatorHelper before the base class handles them. Multi-action clicks,
 * dismissals, connection changes and command results are only logged.
 */
package com.example.totomohiro.hnstudy.jpush

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import cn.jiguang.sdk.jpush.TagAliasOperatorHelper
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.example.totomohiro.hnstudy.ui.launch.LaunchActivity
import com.yz.base.ContextHolder
import com.yz.base.dialog.WarnDialog
import com.yz.base.util.KLog

class PushMessageService : JPushMessageReceiver() {

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        KLog.eLog("[onMessage] $customMessage")
        // The action is the package name plus ".message", and the text travels in the "msg" extra,
        // so receivers must match both strings.
        context.sendBroadcast(
            Intent("${context.packageName}.message").putExtra(
                "msg", customMessage.message
            )
        )
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        KLog.eLog("[onNotifyMessageOpened] $message")
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            // CLEAR_TOP removes activities above an existing LaunchActivity. The bundle keys must
            // be read back with exactly these strings. Any failure to start is logged and
            // swallowed.
            context.startActivity(
                Intent(context, LaunchActivity::class.java).putExtras(
                    bundleOf(
                        Pair("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle),
                        Pair("cn.jpush.android.ALERT", message.notificationContent),
                        Pair("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", message.notificationExtras)
                    )
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        } catch (t: Throwable) {
            KLog.eLog(t)
        }
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        KLog.eLog("[onMultiActionClicked] 用户点击了通知栏按钮")
        // Missing extras or a missing action-extra string each just log. A known value picks one
        // of three log lines, and any other value picks a fourth, so no other action follows.
        intent.extras?.let {
            val nActionExtra = it.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
            if (null == nActionExtra) {
                KLog.eLog("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
                return
            }
            when (nActionExtra) {
                "my_extra1" -> KLog.eLog("[onMultiActionClicked] 用户点击通知栏按钮一")
                "my_extra2" -> KLog.eLog("[onMultiActionClicked] 用户点击通知栏按钮二")
                "my_extra3" -> KLog.eLog("[onMultiActionClicked] 用户点击通知栏按钮三")
                else -> KLog.eLog("[onMultiActionClicked] 用户点击通知栏按钮未定义")
            }
        } ?: KLog.eLog("ACTION_NOTIFICATION_CLICK_ACTION extras is null")
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        KLog.eLog("[onNotifyMessageArrived] $message")
        try {
            // The dialog is built on ContextHolder.currentActivity, not the receiver context. If
            // building or showing it throws an Exception, it is logged and the user gets no
            // prompt.
            WarnDialog(
                ContextHolder.currentActivity, "您收到一条新的消息，是否前往查看消息详情？"
            ).rightListener(object : WarnDialog.OnDialogSureClickListener {
                // Confirming starts LaunchActivity with the same extras and flags as
                // onNotifyMessageOpened.
                override fun onDialogRightClick() {
                    try {
                        context.startActivity(
                            Intent(context, LaunchActivity::class.java).putExtras(
                                bundleOf(
                                    Pair("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle),
                                    Pair("cn.jpush.android.ALERT", message.notificationContent),
                                    Pair("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", message.notificationExtras)
                                )
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                    } catch (t: Throwable) {
                        KLog.eLog(t)
                    }
                }
            }).show()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onNotifyMessageDismiss(context: Context, message: NotificationMessage) {
        KLog.eLog("[onNotifyMessageDismiss] $message")
    }

    override fun onRegister(context: Context, registrationId: String) {
        KLog.eLog("[onRegister] $registrationId")
        // This only signals that registration happened; the registration ID itself is not put in
        // the broadcast.
        context.sendBroadcast(Intent("${context.packageName}.register"))
    }

    override fun onConnected(context: Context, isConnected: Boolean) {
        KLog.eLog("[onConnected] $isConnected")
    }

    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        KLog.eLog("[onCommandResult] $cmdMessage")
    }

    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // If getInstance returns null, the result reaches only the base class.
        TagAliasOperatorHelper.getInstance()?.onTagOperatorResult(jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()?.onCheckTagOperatorResult(jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()?.onAliasOperatorResult(jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()?.onMobileNumberOperatorResult(jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
        KLog.eLog("[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

}
