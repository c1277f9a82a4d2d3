/*
 * Turns an incoming push Intent into a system notification. onHandle reads the text, count, image
 * URL, sound flag and push type from the extras, and shows nothing when the text is empty. With an
 * image URL the picture is fetched off the main thread before showNotify builds the notification;
 * otherwise showNotify runs at once. The push type is put on the tap Intent so
 * SchedulePushClickReceiver can decide what to open.
 */
package com.belderix.collages.service.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseApplication;
import com.belderix.collages.ui.pro_baner.ProBanerActivity;
import com.belderix.collages.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class PushHandler {

    public void onHandle(Context context, Intent intent) {
        startProcessing(context, intent);
    }

    private void startProcessing(Context context, Intent intent) {
        // Ignores a missing Intent or one without extras. This check also guards the parse helpers
        // below, which call getExtras() without a null check.
        if (intent != null && intent.getExtras() != null) {
            String message = parseMessage(context, intent);
            String count = parseCount(intent);
            String imageUrl = parseImage(intent);
            boolean needSound = parseSound(intent);
            int type = parsePushType(intent);
            // Empty text means no notification at all, even when an image or type is present.
            if (!TextUtils.isEmpty(message)) {
                // a fixed id makes each new notification replace the previous one
                int notifyId = true ? 1 : Utils.randomInt(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(imageUrl)) {
                    showNotifyWithImage(context, message, count, imageUrl, needSound, notifyId, type);
                } else {
                    showNotify(context, count, needSound, message, notifyId, null, type);
                }
            }
        }
    }

    private static void clearAllNotifies(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Returns an empty string instead of null when the "text" extra is missing or empty, so the
     * caller needs only one isEmpty check.
     */
    private String parseMessage(Context context, Intent intent) {
        String msg = "";
        if (intent != null && intent.getExtras() != null) {
            msg = intent.getExtras().getString("text");
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
        }
        return msg;
    }

    private String parseCount(Intent intent) {
        // Returns null when the extra is absent.
        return intent.getExtras().getString("count");
    }

    private boolean parseSound(Intent intent) {
        // Only the string "true", in any letter case, turns sound on; a missing extra gives false.
        return "true".equalsIgnoreCase(intent.getExtras().getString("sound"));
    }

    private int parsePushType(Intent intent) {
        int type = 0;
        try {
            // Bundle.getInt returns the default 0 when the extra is a String, so a pushType sent
            // as "1" falls through to the string parse below and comes out as 1.
            type = intent.getExtras().getInt("pushType", 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (type != 0) {
            return type;
        }
        // the type may also arrive as a string extra
        String typeStr = intent.getExtras().getString("pushType");
        // Treats a missing string as "0", and non-numeric text leaves type at 0, so bad input
        // behaves as TYPE_START_APP.
        if (TextUtils.isEmpty(typeStr)) {
            typeStr = "0";
        }
        try {
            type = Integer.parseInt(typeStr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return type;
    }

    public String parseImage(Intent intent) {
        return intent.getExtras().getString("image");
    }

    private void showNotifyWithImage(final Context context, final String message,
                                     final String count, final String imageUrl,
                                     final boolean needSound, final int notifyId, final int pushType) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Returns any error as the result instead of throwing it, so onPostExecute always
                // runs and can fall back.
                Object result;
                try {
                    // Fetches the image at a 50 by 50 target size for use as the large icon.
                    result = ImageLoader.getInstance().loadImageSync(imageUrl,
                            new ImageSize(50, 50));
                } catch (Throwable e) {
                    result = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object object) {
                // Anything other than a Bitmap, whether null or a caught Throwable, gives a
                // notification without a large icon.
                if (object instanceof Bitmap) {
                    showNotify(context, count, needSound, message, notifyId, (Bitmap) object, pushType);
                } else {
                    showNotify(context, count, needSound, message, notifyId, null, pushType);
                }
            }
        }.execute();
    }

    private void showNotify(Context context, String count,
                            boolean needSound, String message, int notifyId,
                            Bitmap largeIcon, int pushType) {
        // Wraps the whole build in a try block, so any failure is printed and dropped rather than
        // thrown to the caller.
        try {
            // Banner and sale pushes are shown only while ProBanerActivity.isProBannerShow allows
            // it; other types go ahead.
            if ((pushType == SchedulePushClickReceiver.TYPE_SHOW_BANNER ||
                    pushType == SchedulePushClickReceiver.TYPE_START_SALE) &&
                    !ProBanerActivity.isProBannerShow(context)) {
                return;
            }
            // When an activity is resumed, a sale push starts the sale window right away instead
            // of waiting for the tap.
            if (pushType == SchedulePushClickReceiver.TYPE_START_SALE &&
                    BaseApplication.getInstance().getActivitiesListener().getResumed() > 0) {
                SchedulePushClickReceiver.startSaleImmediate(context);
            }
            Intent clickIntent = new Intent(context, SchedulePushClickReceiver.class);
            clickIntent.putExtra("pushType", pushType);
            // PendingIntent matching ignores extras, so a random request code keeps this tap
            // Intent from being merged with an earlier one that carries another pushType.
            int requestCode = Utils.randomInt(65000);
            PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, clickIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pi);
            builder.setContentInfo(count);
            builder.setContentText(message);
            builder.setContentTitle(Utils.getApplicationName(context));
            builder.setTicker(message);
            builder.setSmallIcon(R.drawable.ic_notify);
            if (needSound) {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            Notification notification = builder.getNotification();

            NotificationManager mgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Clears whatever is already shown under this id before posting the new notification.
            mgr.cancel(notifyId);
            mgr.notify(notifyId, notification);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Feeds a fixed sample push through onHandle. Its pushType is the string "1", so it takes the
     * string parse path and ends up as TYPE_SHOW_BANNER.
     */
    public static void testShow(Context context) {
        Intent intent = new Intent();
        intent.putExtra("text", "text");
        intent.putExtra("count", "10");
        intent.putExtra("sound", "true");
        intent.putExtra("pushType", "1");
        intent.putExtra("image", "http://images.example/uploads/image.jpg");
        new PushHandler().onHandle(context, intent);
    }
}
