/*
 * Plays one of four looping sounds at a time, with a play or pause icon beside each tap target.
 * Tapping the sound already playing stops it, and tapping another switches to that one. The
 * MediaPlayer is a public static field, so SettingFragment can change its volume while it plays.
 * It is paused in onPause, started again in onResume, and released and set to null in onDestroy.
 * Each new sound starts at the stored "yin" level.
 */
package com.renrenor.quwen_super;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrenor.quwen_super.util.SettingPreferences;

public class SoundFragment extends Fragment implements View.OnClickListener {

    /**
     * Null whenever nothing is playing, so every user of this shared field has to check for null
     * first.
     */
    public static MediaPlayer player;// 播放音乐对象
    // 音源资源id
    private final int[] soundResIds = new int[]{
            R.raw.wz,
            R.raw.bf,
            R.raw.mq,
            R.raw.csb
    };
    /**
     * Kept in the same order as soundResIds, so one index picks both the sound and its icon.
     */
    private ImageView[] playButtons;// 播放按钮
    /**
     * Compared by reference in togglePlay to spot a second tap on the playing sound; null when
     * nothing plays.
     */
    private ImageView currentPlayButton;// 当前播放中的播放按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sound_view = inflater.inflate(R.layout.fragment_shengbo, container, false);
        sound_view.findViewById(R.id.xwenzi).setOnClickListener(this);
        sound_view.findViewById(R.id.bianfu).setOnClickListener(this);
        sound_view.findViewById(R.id.maque).setOnClickListener(this);
        sound_view.findViewById(R.id.chaosb).setOnClickListener(this);
        playButtons = new ImageView[4];
        playButtons[0] = sound_view.findViewById(R.id.xwenziPlay);
        playButtons[1] = sound_view.findViewById(R.id.bianfuPlay);
        playButtons[2] = sound_view.findViewById(R.id.maquePlay);
        playButtons[3] = sound_view.findViewById(R.id.chaosbPlay);
        // A fresh view starts with no icon marked as playing.
        currentPlayButton = null;
        return sound_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whatever was paused in onPause continues from where it stopped.
        if(player != null){
            player.start();
        }
    }

    @Override
    public void onPause() {
        if(player != null){
            player.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(player != null){
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void togglePlay(int which) {
        // The old player is always released first, so starting a new sound and stopping the
        // current one both end it.
        if (player != null) {
            player.release();
            player = null;
        }
        for (ImageView playButton : playButtons) {
            playButton.setImageResource(R.mipmap.play);
        }
        // A second tap on the playing button leaves every icon on play with no player, which stops
        // the sound; any other button gets the pause icon and a new looping player.
        if (playButtons[which] == currentPlayButton) {
            currentPlayButton = null;
        } else {
            currentPlayButton = playButtons[which];
            currentPlayButton.setImageResource(R.mipmap.pause);
            player = MediaPlayer.create(getActivity(), soundResIds[which]);
            // 设置循环播放
            player.setLooping(true);
            // 播放
            player.start();
            // The volume is read from storage at each start; the default level of 5 gives 0.6 on
            // both channels.
            int yin = SettingPreferences.getSettingPrefs(getActivity()).getInt("yin", 5);
            //设置声音大小
            player.setVolume(0.1f + yin / 10f, 0.1f + yin / 10f);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four targets return early and leave playback untouched.
        int which = 0;
        switch (v.getId()) {
            case R.id.xwenzi:
                which = 0;
                break;
            case R.id.bianfu:
                which = 1;
                break;
            case R.id.maque:
                which = 2;
                break;
            case R.id.chaosb:
                which = 3;
                break;
            default:
                return;
        }
        togglePlay(which);
    }

}
