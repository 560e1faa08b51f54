/*
 * Sets up the process at start: on creation it configures the image loader, records itself as the
 * shared instance, passes chat options to the chat helpers, starts push and reads the installed
 * version into the static fields. getInstance returns the object stored in onCreate. The static
 * version fields keep their defaults until that read succeeds.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.soltenia.android.edinburghtravel.baidumap.LocationService;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class MyApplication extends Application {

    /**
     * Set to this object in onCreate and passed to the chat setup.
     */
    public Context applicationContext;
    public LocationService locationService;
    public Vibrator mVibrator;

    public static String upstat;
    public static boolean downloaded = false;
    public static boolean isUp = true;//确认是否需要更新
    /**
     * Defaults used until onCreate reads the package info; they remain if that lookup fails.
     */
    public static String versionName = "1.00";//自己的版本号
    public static int versionCode = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader is a process-wide singleton, so it is set up here before any screen can
        // display an image.
        initImageLoader(getApplicationContext());
        applicationContext = this;
        // Stored for getInstance.
        instance = this;

        // 初始化环信
        EMOptions options = new EMOptions();
        // 不自动同意加好友
        options.setAcceptInvitationAlways(false);
        // 设置小米推送
        options.setMipushConfig("MIPUSH_APP_ID", "MIPUSH_APP_KEY");

        //初始化
        EaseUI.getInstance().init(applicationContext, options);

        //初始化demo
        DemoHelper.getInstance().init(this,options);

        //极光推送
        JPushInterface.init(this);

        PackageManager manager = this.getPackageManager();
        // A failed lookup is only printed, so versionCode and versionName keep their previous
        // values.
        try {
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static MyApplication instance;

    /**
     * Synchronized so concurrent callers share a single null check.
     */
    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Builds the configuration and passes it to the global loader's init.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = setImageLoaderConfiguration(context);
        ImageLoader.getInstance().init(config);
    }

    /**
     * The resulting configuration, for example: 2 * 1024 * 1024 = 2,097,152 bytes of LRU memory
     * cache, cached images capped at 480 by 800, three loading threads, disk files named by an MD5
     * hash of the URI in an "images" folder, and download timeouts of 5,000 ms to connect and
     * 30,000 ms to read.
     */
    private ImageLoaderConfiguration setImageLoaderConfiguration(Context context) {
        //定义缓存路径
        File cacheDir = FileUtil.getDiskCacheDir(context, "images");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                //内存缓存图片的最大宽高
                .memoryCacheExtraOptions(480, 800)
                //LRU内存缓存
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                //线程池内加载的数量
                .threadPoolSize(3)
                //缓存的文件数量
                .discCacheFileCount(100)
                //不限大小的磁盘缓存
                .discCache(new UnlimitedDiskCache(cacheDir))
                //自定义的优先级
                .threadPriority(4)
                //自定义文件名称
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))//超时时间设置
                .build();

        return config;
    }
}
