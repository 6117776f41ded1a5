/*
 * Sets this window's brightness from a stored setting, then turns every direct child of the
 * content layout into a touch target. Each touch target swaps its picture for a randomly chosen
 * colour drawable. The analytics agent is told about each pause and resume.
 */
package com.renrenor.quwen_super;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrenor.quwen_super.util.SettingPreferences;
import com.umeng.analytics.MobclickAgent;

public class GuangActivity extends Activity {


    private LinearLayout contentLayout;

    /**
     * Twelve drawables. Each touch picks an index from 0 to 11, and the same image can come up
     * twice in a row.
     */
    private int[] colourImageIds = new int[]{
            R.mipmap.ic_colour1,
            R.mipmap.ic_colour2,
            R.mipmap.ic_colour3,
            R.mipmap.ic_colour4,
            R.mipmap.ic_colour5,
            R.mipmap.ic_colour6,
            R.mipmap.ic_colour7,
            R.mipmap.ic_colour8,
            R.mipmap.ic_colour9,
            R.mipmap.ic_colour10,
            R.mipmap.ic_colour11,
            R.mipmap.ic_colour12
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guang);
        // The setting is read in tenths. The default of 5 gives a screenBrightness of 0.5, and -1
        // gives control back to the system brightness.
        int Guang=SettingPreferences.getSettingPrefs(this).getInt("guang",5);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if(Guang==-1){
            params.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }else {
            params.screenBrightness = Guang/10f;
        }
        window.setAttributes(params);


        contentLayout=findViewById(R.id.content);
        // Every direct child must be an ImageView, or the cast in the listener throws on the first
        // touch.
        for(int i=0;i<contentLayout.getChildCount();i++){
            contentLayout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ((ImageView)view).setImageResource(colourImageIds[(int)(Math.random()*colourImageIds.length)]);
                    // Consuming the down event means the move and up events of the same gesture
                    // also arrive here, and each of them swaps the image again.
                    return true;
                }
            });
        }
    }
    @Override
    protected void onPause() {
        // Analytics pauses before super.onPause and resumes after super.onResume, so the two calls
        // mirror each other.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
