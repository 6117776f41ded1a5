/*
 * Shows the installed version name and lets the user start an update check through UpdateUtil,
 * with this activity as the callback. A finished download leads to a dialog that offers to install
 * it, and a "no update" result leads to a short toast. Both of these results are posted through a
 * handler so that the UI work runs on the main thread. The up arrow closes the screen.
 */
package com.renrenor.quwen_super;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenor.quwen_super.util.UpdateUtil;

public class AboutActivity extends AppCompatActivity implements UpdateUtil.UpdateCallback {
    /**
     * The handler is created while the activity is being constructed on the main thread, so it is
     * bound to the main looper. Posting through it keeps dialogs and toasts on the UI thread even
     * if UpdateUtil calls back from another thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when a bar exists.
        if (supportActionBar!=null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView txt_version =findViewById(R.id.txt_version);
        try {
            String versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0)
                    .versionName;
            txt_version.setText("版本："+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查更新
                UpdateUtil.checkUpdate(AboutActivity.this, AboutActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home. Every other item
            // falls through to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadFinished() {
        // Skips the dialog while the activity is closing, because a dialog needs a live window to
        // attach to.
        if(this.isFinishing()){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                //显示更新提示对话框
                new AlertDialog.Builder(AboutActivity.this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("发现新版本")
                        .setMessage("已为您准备好新版本的更新包，是否立即更新？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the positive button installs. The negative button just dismisses
                        // the dialog.
                        UpdateUtil.installApk(AboutActivity.this);
                    }
                }).show();
            }
        });
    }

    @Override
    public void onNoUpdate() {
        // Toast.makeText needs a thread with a looper, so the toast is posted to the main handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //提示当前已是最新版本
                Toast.makeText(AboutActivity.this,"当前已是最新版本",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
