/*
 * Handles Firebase Cloud Messaging data messages whose "msg" field is a pipe-separated record with
 * a type code in its first field. Type "0" sends a ping-pong reply through StaticObj, type "2"
 * hands the whole record to SMSRecvService through a static field, and type "1" stores a notice in
 * the local noticeTbl table. For a new notice it then updates the launcher badge, reports receipt
 * through StaticObj.alarmResponse and, if push alarms are on, shows a notification that opens
 * NoticeAct. Ping-pong and notice work is posted to the main looper, so it runs after
 * onMessageReceived has returned.
 */
package com.lanrolix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Setting.NoticeAct;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {
    final String TAG = "FCMMessagingService";

    /**
     * Type codes are compared as strings against field 0 of the split "msg" value, so a record
     * like "1|..." selects TYPE_NOTICE.
     */
    final String TYPE_PING_PONG = "0";
    final String TYPE_NOTICE = "1";
    final String TYPE_SMS = "2";

    /**
     * Kept as an instance field, so the type from one message stays set until a later message
     * replaces it.
     */
    String messageType = "";

    String batchFormat = "대리를 이용하여 %s 에서 %s 로 이동중 %s배차";

    /**
     * Posts the ping-pong call to the main thread's queue instead of running it on the messaging
     * callback's thread; sID is field 1 of the incoming record.
     */
    private void postPingPong(final Context context, final String sID) {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                StaticObj.sendPingPong(context, sID);
            }
        };
        h.post(r);
    }

    /**
     * Posting to the main looper means the database lookup, insert, badge update and notification
     * in saveAndShowNotice all run later on the main thread, in the order messages were posted.
     */
    private void postNotice(final String noticeIdx,final String title,final String writer,final String content,final String date) {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                saveAndShowNotice(noticeIdx, title, writer, content, date);
            }
        };
        h.post(r);
    }

    /**
     * Steps run in a fixed order: skip a notice whose id is already stored, insert it as unread,
     * recount unread rows for the badge, report to the server, then notify only if the user has
     * push alarms on. The writer and date arguments are not written to the table.
     */
    private void saveAndShowNotice(String noticeIdx, String title, String writer, String content, String date) {
        String msg;
        int nRow;
        int nUnReadCount = 0;
        NotificationCompat.Builder builder;
        NotificationManager notiManager;
        Intent intent;
        PendingIntent pendingIntent;
        String channelId;
        Uri soundUri;
        Bitmap img;

        // The stored contents and the notification text use newlines where the server sent "<br>"
        // tags.
        msg = Utility.getReplaceString(content,"<br>","\n");

        //FCM메시지일 경우 Database초기화가 안되는 경우가 있으므로 한번 더 확인
        if (StaticObj.dbHelper == null)
            StaticObj.dbHelper = new DatabaseHelper(getApplicationContext());

        // A database opened read-only is swapped for a writable one, because the insert below
        // needs write access.
        if (StaticObj.db == null || StaticObj.db.isReadOnly())
            StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

        try {
            // escape quotes so the id cannot break out of the SQL literal
            nRow = Utility.nTblWhereCount("noticeTbl", "sID='" + noticeIdx.replace("'", "''") + "'");
        }catch (Exception e) {e.printStackTrace();nRow = 0;}
        // An id that is already in noticeTbl ends the method here, so a repeated push adds no row,
        // badge change, server response or notification. A failed count is treated as 0, so the
        // notice is then inserted.
        if (nRow > 0) return;

        //notice받았을 경우 새로받은 정보를 삽입 한다.
        try {
            ContentValues values = new ContentValues();
            values.put("sID", noticeIdx);
            values.put("sTitle", title);
            values.put("sContents", msg);
            // sDate records when this device received the notice, as yyyyMMddHHmmss, not the date
            // field from the message.
            values.put("sDate", Utility.getDateFormat(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            values.put("nRead", 0);
            // A failed insert is only printed, and the method goes on to count unread rows and
            // notify anyway.
            StaticObj.db.insert("noticeTbl", null, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The count runs after the insert, so it includes the new notice: with two unread
            // notices already stored, the badge becomes 3.
            nUnReadCount = Utility.nTblWhereCount("noticeTbl", "nRead=0");
        } catch (Exception e) {
            e.printStackTrace();
            nUnReadCount = 0;
        }
        // A negative or failed count becomes 0, so the badge is never set below zero.
        if (nUnReadCount < 0) nUnReadCount = 0;

        StaticObj.setBadgeCount(getApplicationContext(), nUnReadCount);

        //푸시 수신 여부 체크
        SharedPreferences pref = getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
        // Push alarms default to off, so a device with no saved preference reports code "04" and
        // shows no notification.
        boolean isPushReceive = pref.getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", false);
        // Both branches send alarmResponse for this notice id, with "04" when alarms are off and
        // "03" when a notification is about to be shown, so the server hears back either way.
        if (!isPushReceive) {
            StaticObj.alarmResponse(this, noticeIdx, "04");
            return;
        } else
            StaticObj.alarmResponse(this, noticeIdx, "03");


        // NoticeAct receives the notice id under GCM_NOTICE_IDX so it can open that notice.
        intent = new Intent(this, NoticeAct.class);
        intent.putExtra("GCM_NOTICE_IDX", noticeIdx);

        // The large icon is the first package-name suffix match in this chain; a package that
        // matches no suffix gets R.mipmap.ic_launcher_cust.
        if (getPackageName().endsWith("cust_01134"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_01134_144);
        else if (getPackageName().endsWith("cust_01820"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_01820_144);
        else if (getPackageName().endsWith("cust_02774"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_02774_144);
        else if (getPackageName().endsWith("cust_04787"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_04787_144);
        else if (getPackageName().endsWith("cust_07679"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_07679_144);
        else if (getPackageName().endsWith("cust_14388"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_14388_144);
        else if (getPackageName().endsWith("cust_18499"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_18499_144);
        else if (getPackageName().endsWith("cust_20454"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_20454_144);
        else if (getPackageName().endsWith("cust_21638"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_21638_144);
        else if (getPackageName().endsWith("cust_22087"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_22087_144);
        else if (getPackageName().endsWith("cust_25010"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25010_144);
        else if (getPackageName().endsWith("cust_25011"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25011_144);
        else if (getPackageName().endsWith("cust_25026"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25026_144);
        else if (getPackageName().endsWith("cust_25235"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25235_144);
        else if (getPackageName().endsWith("cust_25445"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25445_144);
        else if (getPackageName().endsWith("cust_25475"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25475_144);
        else if (getPackageName().endsWith("cust_25968"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25968_144);
        else if (getPackageName().endsWith("cust_26313"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_26313_144);
        else if (getPackageName().endsWith("cust_26855"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_26855_144);
        else if (getPackageName().endsWith("cust_26879"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_26879_144);
        else if (getPackageName().endsWith("cust_26881"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_26881_144);
        else if (getPackageName().endsWith("cust_27070"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_27070_144);
        else if (getPackageName().endsWith("cust_27928"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_27928_144);
        else if (getPackageName().endsWith("cust_28294"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28294_144);
        else if (getPackageName().endsWith("cust_28400"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28400_144);
        else if (getPackageName().endsWith("cust_28574"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28574_144);
        else if (getPackageName().endsWith("cust_28881"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28881_144);
        else if (getPackageName().endsWith("cust_28943"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28943_144);
        else if (getPackageName().endsWith("cust_29536"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_29536_144);
        else if (getPackageName().endsWith("cust_29687"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_29687_144);
        else if (getPackageName().endsWith("cust_22521"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_22521_144);
        else if (getPackageName().endsWith("cust_13305"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_13305_144);
        else if (getPackageName().endsWith("cust_29024"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_29024_144);
        else if (getPackageName().endsWith("cust_19510"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_19510_144);

        else if (getPackageName().endsWith("cust_28635"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28635_144);
        else if (getPackageName().endsWith("cust_28008"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28008_144);
        else if (getPackageName().endsWith("cust_29566"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_29566_144);
        else if (getPackageName().endsWith("cust_28421"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_28421_144);
        else if (getPackageName().endsWith("cust_30542"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_30542_144);
        else if (getPackageName().endsWith("cust_23462"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_23462_144);
        else if (getPackageName().endsWith("cust_31310"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31310_144);
        else if (getPackageName().endsWith("cust_32556"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_32556_144);
        else if (getPackageName().endsWith("cust_31187"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31187_144);
        else if (getPackageName().endsWith("cust_19125"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_19125_144);
        else if (getPackageName().endsWith("cust_25809"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_25809_144);
        else if (getPackageName().endsWith("cust_31880"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31880_144);
        else if (getPackageName().endsWith("cust_30354"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_30354_144);
        else if (getPackageName().endsWith("cust_22119"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_22119_144);
        else if (getPackageName().endsWith("cust_34321"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_34321_144);
        else if (getPackageName().endsWith("cust_34647"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_34647_144);
        else if (getPackageName().endsWith("cust_20923"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_20923_144);
        else if (getPackageName().endsWith("cust_08401"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_08401_144);
        else if (getPackageName().endsWith("cust_35317"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_35317_144);
        else if (getPackageName().endsWith("cust_33889"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_33889_144);
        else if (getPackageName().endsWith("cust_10983"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_10983_144);
        else if (getPackageName().endsWith("cust_31377"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31377_144);
        else if (getPackageName().endsWith("cust_20581"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_20581_144);
        else if (getPackageName().endsWith("cust_35265"))
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_35265_144);
        else if (getPackageName().endsWith("cust_33811"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_33811_144);
        else if (getPackageName().endsWith("cust_21515"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_21515_144);
        else if (getPackageName().endsWith("cust_31598"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31598_144);
        else if (getPackageName().endsWith("cust_35285"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_35285_144);
        else if (getPackageName().endsWith("cust_31601"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_31601_144);
        else if (getPackageName().endsWith("cust_03067"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_03067_144);
        else if (getPackageName().endsWith("cust_35955"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_35955_144);
        else if (getPackageName().endsWith("cust_34718"))
        img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_34718_144);
        else
            img = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_cust);

        // CLEAR_TOP brings back an existing NoticeAct instance rather than stacking a new one when
        // one is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One request code per notice, so each notification opens its own notice.
        pendingIntent = PendingIntent.getActivity(this, noticeIdx.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id joins the package name and the app name, so each build uses its own
        // channel.
        channelId = getPackageName() + getString(R.string.app_name);

        // The channel-less builder below sets the default notification sound and a vibration
        // pattern of no delay and then 300 ms on.
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.cust_icon1)
                .setLargeIcon(img)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{0,300})
                .setContentIntent(pendingIntent);

        notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs an existing channel. Creating one whose id already
        // exists does not make a second channel, so calling this on every notice is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notiManager.createNotificationChannel(channel);
        }
        // Every notice is posted with id 0, so a new notice replaces the one still showing rather
        // than adding another.
        int notiTag = 0;
        notiManager.notify(notiTag, builder.build());

    }

    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String title;
        // Only data payloads are read; a message with no data entries is ignored.
        if(message.getData().size() > 0){
            Map<String, String> data = message.getData();
            if(data.containsKey("title")){
                title = data.get("title");
            }
            String msg = "";
            if(data.containsKey("msg"))
                msg = data.get("msg");

            // An empty or missing "msg" value skips all handling, including any type dispatch.
            if(!TextUtils.isEmpty(msg)) {
                try  {
                    // Field layout by type: "0|sID" for ping-pong,
                    // "1|noticeIdx|title|writer|content|date" for a notice, and type "2" records
                    // passed on whole.
                    String[] arrData = Utility.split(msg,"|");
                    if(arrData.length > 0) {
                        messageType = arrData[0];
                    }

                    if(!TextUtils.isEmpty(messageType)) {
                        switch (messageType) {
                            case TYPE_PING_PONG:
                                // A record with too few fields, for example "0" alone, throws
                                // ArrayIndexOutOfBoundsException here, which the catch below
                                // prints, and nothing is posted.
                                postPingPong(this, arrData[1]);
                                break;
                            case TYPE_NOTICE:
                                // All five fields are read here, on the receiving thread, so a
                                // short notice record fails before anything is posted to the main
                                // looper.
                                postNotice(arrData[1], arrData[2], arrData[3], arrData[4], arrData[5]);
                                break;
                            case TYPE_SMS:
                                // StaticObj.sendPI is cleared and the split record is placed in
                                // StaticObj.gcmArrData before the service is started, so the
                                // service's input travels through these statics rather than
                                // through the intent.
                                StaticObj.sendPI = null;
                                StaticObj.gcmArrData = arrData;
                                Intent serviceintent = new Intent();
                                serviceintent.setClass(this, SMSRecvService.class);
                                startService(serviceintent);
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                    // Any failure while parsing or dispatching one message is only printed; the
                    // message is then dropped and later messages are handled as usual.
                    e.printStackTrace();
                }
            }
        }
    }
}
