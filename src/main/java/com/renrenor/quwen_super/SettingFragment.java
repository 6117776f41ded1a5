/*
 * Lets the user set a sound level and a brightness level with two seek bars, start a sleep
 * countdown from a dialog, and open AboutActivity. Both levels go to shared preferences under
 * "yin" and "guang". A volume change is also pushed at once onto SoundFragment's static player
 * when one is playing. The dialog's list choice is held in selectedIndex until OK sets
 * remainingSeconds and starts a java.util.Timer. The timer ticks each second on its own thread and
 * posts through the Handler to the UI thread, which shows the countdown and ends the process at
 * zero. Choosing the first option, picking again, or destroying the fragment cancels the running
 * timer.
 */
package com.renrenor.quwen_super;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenor.quwen_super.util.SettingPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SharedPreferences prefs;
    private int yinVolume;
    private int guangBrightness;
    private TextView timerText;
    /**
     * Only one timer runs at a time, because each start or cancel path stops the previous one
     * first.
     */
    private Timer timer;
    /**
     * Countdown in seconds; it is set by the dialog and then read and decremented only inside the
     * Runnable posted to the UI thread.
     */
    private int remainingSeconds;
    /**
     * Index into the dialog options; it changes as items are tapped and is read only when OK is
     * pressed.
     */
    private int selectedIndex;
    /**
     * Created here on the UI thread, so Runnables posted from the Timer thread run where the
     * TextView may be changed.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept across recreation, so a running sleep timer stays with the fragment that shows it.
        setRetainInstance(true);
        handler = new Handler();
        prefs = SettingPreferences.getSettingPrefs(getActivity());
        // Both levels default to 5 until first saved; SoundFragment reads "yin" with the same
        // default.
        yinVolume = prefs.getInt("yin", 5);
        guangBrightness = prefs.getInt("guang", 5);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        SeekBar yinSeekBar = view.findViewById(R.id.seekbar_yin);
        SeekBar guangSeekBar = view.findViewById(R.id.seekbar_guang);
        // Setting the progress here fires onProgressChanged with fromUser false, so restoring the
        // stored values does not write them back.
        yinSeekBar.setProgress(yinVolume);
        guangSeekBar.setProgress(guangBrightness);
        yinSeekBar.setOnSeekBarChangeListener(this);
        guangSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.dingshi).setOnClickListener(this);
        timerText = view.findViewById(R.id.txt_dingshi);
        view.findViewById(R.id.about).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_yin:
                if (fromUser) {
                    yinVolume = i;
                    // The value is saved first and then applied to any playing sound. Level 5
                    // gives 0.1 + 0.5 = 0.6 on both channels. Level 0 still gives 0.1, so a
                    // non-negative level never mutes it.
                    prefs.edit().putInt("yin", yinVolume).commit();
                    //改变音源声音大小
                    if (SoundFragment.player != null) {
                        //设置声音大小
                        SoundFragment.player.setVolume(0.1f + yinVolume / 10f, 0.1f + yinVolume / 10f);
                    }
                }
                break;
            case R.id.seekbar_guang:
                if (fromUser) {
                    guangBrightness = i;
                    // Brightness is only stored here; nothing in this class applies it.
                    prefs.edit().putInt("guang", guangBrightness).commit();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dingshi:
                showSleepTimerDialog();
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }

    private void showSleepTimerDialog() {
        // The order matches the indexes handled on OK: 0 cancels the countdown, and 1 to 4 pick
        // 30, 60, 120 or 180 minutes.
        final String[] options = {"不定时", "30分钟", "1小时", "2小时", "3小时"};
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("睡眠定时")
                .setIcon(R.mipmap.ic_jishi)
                .setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This only records the tap; nothing takes effect until OK is pressed, and
                        // Cancel leaves the timer as it was.
                        selectedIndex = i;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index 0 stops any running countdown and shows the option text in place
                        // of a time.
                        if (selectedIndex == 0) {
                            Toast.makeText(getActivity(), "已设置" + options[selectedIndex], Toast.LENGTH_SHORT).show();
                            if (null != timer) {
                                timer.cancel();
                            }
                            timerText.setText(options[selectedIndex]);
                        } else {
                            Toast.makeText(getActivity(), "已设置" + options[selectedIndex] + "后退出程序", Toast.LENGTH_SHORT).show();
                            // For example, index 2 gives 3600 seconds, which the first tick shows
                            // as 1:0:0.
                            switch (selectedIndex) {
                                case 1:
                                    remainingSeconds = 30 * 60;
                                    break;
                                case 2:
                                    remainingSeconds = 60 * 60;
                                    break;
                                case 3:
                                    remainingSeconds = 2 * 60 * 60;
                                    break;
                                case 4:
                                    remainingSeconds = 3 * 60 * 60;
                                    break;
                            }
                            startSleepTimer();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        // Reset on every opening to match item 0, which the list shows as checked. Otherwise a
        // choice left from an earlier dialog would be used when OK is pressed without a tap.
        selectedIndex = 0;
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // No later fragment can reach this timer, so it stops with the fragment.
        if (null != timer) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void startSleepTimer() {
        // A new choice replaces the running countdown instead of running beside it; a cancelled
        // Timer cannot be scheduled again, so a new one is made.
        if (null != timer) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick fires at once and then one fires every 1000 ms on the Timer's thread.
        // That thread only posts work; it never touches the view itself.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The time is split into h:m:s without zero padding, so 5400 s shows as
                        // 1:30:0.
                        int hour = remainingSeconds / 60 / 60;
                        int min = remainingSeconds / 60 % 60;
                        int second = remainingSeconds % 60;
                        timerText.setText(hour + ":" + min + ":" + second);
                        // The check sees the value just displayed, so the process ends on the tick
                        // that shows 0:0:0. For 1800 s that is the 1801st tick, 1800 s after the
                        // start.
                        if ((remainingSeconds--) <= 0) {
                            // This ends the whole process, not just this screen.
                            System.exit(0);
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
