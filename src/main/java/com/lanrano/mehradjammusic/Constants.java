/*
 * Holds the broadcast action strings that the music service and its callers must share, plus
 * static helpers that open the store page and the privacy page, share the app, and format a
 * playback time. The service registers receivers for some of these actions and sends the others
 * itself, so a value changed here has to match on both sides.
 */
package com.lanrano.mehradjammusic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Constants {

    //Broadcast receiver Actions
    public static final String Broadcast_BUFFERING = "bufferUpdater";
    public static final String Broadcast_PAUSE = "pause";
    public static final String Broadcast_PLAY = "play";
    public static final String Broadcast_NEXT_RESPONSE = "nextMusicResponse";
    public static final String Broadcast_PLAY_NEW_AUDIO = "playNewMusic";
    public static final String Broadcast_PLAY_PAUSE = "playPauseMusic";
    public static final String Broadcast_TEN_SEC_FORWARD = "10secForward";
    public static final String Broadcast_TEN_SEC_BACK = "10secBack";
    public static final String Broadcast_PLAY_NEXT = "playNext";
    public static final String Broadcast_PLAY_PRE = "playPrevious";
    public static final String Broadcast_SEEKBAR_CHANGES = "seekbarChanging";
    public static final String Broadcast_MUSIC_PREPARED = "musicPrepared";

    //App links
    public static final String google_play_baseUrl = "https://play.google.com/store/apps/details?id=";

    /**
     * Appends the shareLink string resource to the store base URL and opens the result with an
     * ACTION_VIEW intent, so the context must be able to start an activity.
     */
    public static void sendToRate(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(google_play_baseUrl + context.getString(R.string.shareLink)));
        context.startActivity(i);
    }

    public static void readPrivacyPolicy(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(context.getString(R.string.privacy_link)));
        context.startActivity(i);
    }

    public static void shareApp(Context context) {
        try {
            String dataToSend = "دریافت برنامه " + context.getString(R.string.app_name) + " از لینک زیر :\n" +"\n" +
                    google_play_baseUrl + context.getString(R.string.shareLink);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال برنامه " + context.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, dataToSend);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری از طریق"));
        } catch (Exception e) {
            // Any exception from building the message or starting the chooser is only printed, so
            // a failed share never reaches the caller.
            e.printStackTrace();
        }

    }

    /**
     * Gives "MM : SS" with the hours dropped: 3,725,000 ms % 3,600,000 = 125,000, which is 2
     * minutes and 5 seconds, shown as "02 : 05".
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        String finalTimer = "";
        String secondsString, minutesString;

        // Taking the remainder by one hour first makes times of an hour or more wrap to the
        // minutes within that hour.
        int minutes = (int) ((milliSeconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliSeconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }

        finalTimer += minutesString + " : " + secondsString;
        return finalTimer;
    }
}
