package com.misarex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySoundPool {
    private SoundPool soundPool;
    private Context context;
    private HashMap<Integer, Integer> soundPoolMap;
    private int streamVolume;
    private boolean isPlay = false;
    private int streamID;

    public PlaySoundPool(Context context) {
        this.context = context;
        initSounds();
    }

    public SoundPool getSoundPool() {
        if (soundPool == null)
            initSounds();
        return soundPool;
    }

    /**
     * 初始化音效
     */
    public void initSounds() {

        // At most one stream plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 50);
        // Calling this again drops every loaded sound, so each one must be loaded again.
        soundPoolMap = new HashMap<Integer, Integer>();
        AudioManager mgr = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The volume is read only once, here. Later changes to the system volume are not picked
        // up.
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

    }

    /**
     * 加载音效文件
     *
     * @param resID   音效资源文件ID
     * @param viewdID 播放时要绑定的View的ID
     */
    public void loadSfx(int resID, int viewdID) {
        // Maps the view ID to the sound ID that load returns.
        soundPoolMap.put(viewdID, soundPool.load(context, resID, viewdID));
    }

    /**
     * 播放音效
     *
     * @param viewdID 播放时Bind的View的ID
     * @param loop 是否循环播放，0:不循环，-1循环
     */
    public void play(int viewdID, int loop) {
        // A looping play is ignored while isPlay is set. One-shot plays always go ahead.
        if (isPlay && loop == -1) {
            return;
        }
        // viewdID must have been loaded first, because a missing map entry fails when it is
        // unboxed.
        streamID = soundPool.play(soundPoolMap.get(viewdID), streamVolume, streamVolume,
                1, loop, 1f);
        isPlay = true;
    }

    /**
     * 停止播放
     *
     * @param viewID 播放时Bind的View的ID
     */
    public void stop(int viewID) {
        // Does nothing unless a play has happened since the last stop; else stops the stream that
        // play started.
        if (!isPlay) {
            return;
        }
        soundPool.stop(streamID);
        isPlay = false;
    }
}
