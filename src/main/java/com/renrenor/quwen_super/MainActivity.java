/*
 * Hosts four tabs under a bottom navigation bar. Each tab's fragment is created lazily and is
 * hidden or shown rather than replaced, and after recreation the fragments are found again by tag.
 * Startup requests storage and install permissions, starts an update check with this activity as
 * the callback, and loads a banner ad unless the server flag is "1". Update results reach the UI
 * through a main-thread handler. A finished download offers to install, while "no update" stays
 * silent here.
 */
package com.renrenor.quwen_super;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.renrenor.quwen_super.util.NetworkHelper;
import com.renrenor.quwen_super.util.UpdateUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class MainActivity extends AppCompatActivity implements UpdateUtil.UpdateCallback {
    /**
     * Bound to the main looper when the activity is constructed. The update callbacks post their
     * dialog through it.
     */
    private Handler handler = new Handler();

    /**
     * A null field means that tab has not been opened yet. Each fragment has a fixed tag, used
     * both when it is added and when it is restored in onCreate.
     */
    private Fragment homeFragment;
    private Fragment dashboardFragment;
    private Fragment notificationsFragment;
    private Fragment settingFragment;

    /**
     * Only fragments that already exist are hidden. Hiding keeps each fragment's views and state,
     * whereas removing or replacing would destroy them.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (dashboardFragment != null) {
            transaction.hide(dashboardFragment);
        }
        if (notificationsFragment != null) {
            transaction.hide(notificationsFragment);
        }
        if (settingFragment!= null) {
            transaction.hide(settingFragment);
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each tap builds one transaction that hides every created fragment and shows the
            // chosen one. A tab's fragment is built and placed in R.id.main, under its tag, only on
            // its first selection and is reused afterwards, so its state survives tab switches.
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            // The selected fragment is hidden here as well, but transaction operations run in
            // order, so the later show leaves it visible.
            hideFragments(tran);
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (homeFragment == null) {
                        homeFragment = new SoundFragment();
                        tran.add(R.id.main, homeFragment, "home");
                    }
                    tran.show(homeFragment);
                    break;
                case R.id.navigation_dashboard:
                    if (dashboardFragment == null) {
                        dashboardFragment = new LightFragment();
                        tran.add(R.id.main, dashboardFragment, "dashboard");
                    }
                    tran.show(dashboardFragment);
                    break;
                case R.id.navigation_notifications:
                    if (notificationsFragment == null) {
                        notificationsFragment = new CommonSenseFragment();
                        tran.add(R.id.main, notificationsFragment, "notifications");
                    }
                    tran.show(notificationsFragment);
                    break;
                case R.id.navigation_setting:
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                        tran.add(R.id.main, settingFragment, "setting");
                    }
                    tran.show(settingFragment);
                    break;
                default:
                    // An unknown id returns before commit, so the transaction is dropped and the
                    // navigation bar does not mark that item as selected.
                    return false;
            }
            // Commit schedules the transaction on the main thread instead of running it
            // immediately.
            tran.commit();
            return true;
        }
    };



    /**
     * Set only when a banner is requested. It stays null when the server flag turns ads off.
     */
    private TTAdNative adNative;
    private FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The container becomes visible only after a banner view is actually added.
        bannerContainer = this.findViewById(R.id.mBannerContainer);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // A recreated activity gets its fragments back from the fragment manager, shown or hidden
        // as they were, and the navigation gets back its selected item.
        homeFragment = getSupportFragmentManager().findFragmentByTag("home");
        dashboardFragment = getSupportFragmentManager().findFragmentByTag("dashboard");
        notificationsFragment = getSupportFragmentManager().findFragmentByTag("notifications");
        settingFragment = getSupportFragmentManager().findFragmentByTag("setting");
        // On a first start, selecting the item here fires the listener, which creates the home
        // fragment. The listener therefore has to be set first.
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        // Runs on every onCreate, including recreation after a configuration change.
        requestPermissions();
        //检查更新
        UpdateUtil.checkUpdate(this, this);

        // "1".equals(...) is false for null and for any other value, so ads load unless the flag
        // is exactly "1".
        if(!"1".equals(NetworkHelper.getServerFlag())) {
            loadBannerAd();
        }
    }

    /**
     * Requests a single banner that supports deep links and accepts 600x150 images. The listener
     * below decides what appears in the container.
     */
    private void loadBannerAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load clears any earlier banner but leaves the container's visibility as
                // it was.
                Log.d("MainActivity", "load error : " + code + ", " + message);
                bannerContainer.removeAllViews();
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                //请求成功，添加广告view到自己的容器中
                if (ad == null) {
                    return;
                }
                //获取广告view
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    return;
                }
                //设置轮播的时间间隔
                ad.setSlideIntervalTime(30 * 1000);
                //添加到容器
                bannerContainer.removeAllViews();
                // The container is emptied just above, so a repeated load still leaves only one
                // banner. The rotation interval was set to 30 * 1000 = 30000 ms.
                bannerContainer.addView(bannerView);
                bannerContainer.setVisibility(View.VISIBLE);
                //设置广告互动监听回调
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("MainActivity", "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("MainActivity", "广告展示");
                    }
                });
                //设置dislike弹窗
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        //用户选择不喜欢原因后，移除广告展示
                        Log.d("MainActivity", "点击 " + s);
                        // GONE collapses the space the banner used. Nothing reloads the ad after
                        // this.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the dislike dialog keeps the banner showing.
                        Log.d("MainActivity", "点击取消 ");
                    }
                });
            }
        });

    }


    @Override
    protected void onPause() {
        // Same pause and resume order as the other activities, with analytics outside the
        // superclass calls.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Nothing is shown while the download runs.
     */
    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadFinished() {
        // No dialog is built once the activity is closing.
        if (this.isFinishing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                //显示更新提示对话框
                new AlertDialog.Builder(MainActivity.this)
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
                        // Installs only when the user confirms. The negative button just dismisses
                        // the dialog.
                        UpdateUtil.installApk(MainActivity.this);
                    }
                }).show();
            }
        });
    }

    /**
     * Unlike the about screen, this screen says nothing when no update is found.
     */
    @Override
    public void onNoUpdate() {

    }


    /**
     * Both results are only logged, so neither the update flow nor the ads wait for a grant. Any
     * exception thrown by the permission library is caught here so that startup goes on.
     */
    private void requestPermissions() {
        try {
            AndPermission.with(this)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES")
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int i, List<String> list) {
                            Log.d("MainActivity", "permission onSucceed");

                        }

                        @Override
                        public void onFailed(int i, List<String> list) {
                            Log.d("MainActivity", "permission onFailed");
                        }
                    })
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int i, Rationale rationale) {
                            Log.d("MainActivity", "permission showRequestPermissionRationale");
                            // Resumes the request right away, without first explaining to the user
                            // why the permissions are needed.
                            rationale.resume();
                        }
                    })
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
