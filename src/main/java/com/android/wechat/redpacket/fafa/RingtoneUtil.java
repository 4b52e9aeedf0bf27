/*
 * Plays one short sound at a time from a shared SoundPool, picking the raw resource by a small
 * index. Samples load on first use and their pool ids are cached in mSoundMap, so later calls with
 * the same index play at once, while a first call plays from the load-complete callback. Nothing
 * plays while the audio mode is anything other than normal.
 */
package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class RingtoneUtil {
    /**
     * Maps the index passed to playRingtone to the sample id returned by SoundPool.load.
     */
    public static HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
    public static SoundPool sSoundPool;
    /**
     * Stream id of the latest play, stopped before the next one so sounds do not overlap; -1 until
     * the first play.
     */
    public static int sPlayedSoundId = -1;

    public static void playRingtone(final Context context, final int ringtoneRawId) {
        if (isUserInCall(context)) {
                return;
            }

            if (sSoundPool == null) {
                //noinspection deprecation
                sSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            }

            if (sPlayedSoundId != -1) {
                sSoundPool.stop(sPlayedSoundId);
            }

            if (mSoundMap.get(ringtoneRawId) != null) {
                // Half volume on both channels, priority 0, no loop, normal rate.
                sPlayedSoundId = sSoundPool.play(mSoundMap.get(ringtoneRawId), 0.5f, 0.5f, 0, 0, 1);
            } else {
                mSoundMap.put(ringtoneRawId, sSoundPool.load(context.getApplicationContext(), getRingtoneRes(ringtoneRawId), 1));

                // Replaces any earlier listener; it plays whichever sample finishes loading.
                sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        sPlayedSoundId = sSoundPool.play(sampleId, 0.5f, 0.5f, 0, 0, 1);
                    }
                });
            }
    }

    /**
     * Indices 2 to 6 pick specific sounds; any other, e.g. 1 or 7, gets the notification ringtone.
     */
    private static int getRingtoneRes(int index) {
        int resId = R.raw.hongbao_notification_ringtone;
        switch (index) {
            case 2:
                resId = R.raw.hongbao_arrived_1;
                break;
            case 3:
                resId = R.raw.hongbao_arrived_2;
                break;
            case 4:
                resId = R.raw.coin_clink;
                break;
            case 5:
                resId = R.raw.good_news;
                break;
            case 6:
                resId = R.raw.achievement;
        }
        return resId;
    }

    private static boolean isUserInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Ringing, in-call and communication modes all count as busy.
            return audioManager.getMode() != AudioManager.MODE_NORMAL;
        }

        return false;
    }
}
