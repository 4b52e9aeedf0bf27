package com.android.wechat.redpacket.fafa;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.BmobServer;

/**
 * Robolectric keeps static state from one test to the next: this rule gives each test the app's
 * starting state (Util's cloud settings, an empty cloud, a fresh red-packet log and sound pool).
 */
public class AppState extends ExternalResource {
    private final Map<Field, Object> utilState = new HashMap<Field, Object>();

    @Override
    protected void before() throws Exception {
        for (Field f : Util.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                utilState.put(f, f.get(null));
            }
        }
        reset();
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> e : utilState.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset() throws Exception {
        BmobServer.clear();
        Field log = RedPacketLogDBHelper.class.getDeclaredField("sInstance");
        log.setAccessible(true);
        if (log.get(null) != null) {
            ((RedPacketLogDBHelper) log.get(null)).close();
        }
        log.set(null, null);
        RingtoneUtil.sSoundPool = null;
        RingtoneUtil.mSoundMap.clear();
        RingtoneUtil.sPlayedSoundId = -1;
    }
}
