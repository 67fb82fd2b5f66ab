/*
 * Static entry point for the ads. Popup calls pass straight through to Popup, whose state is
 * static and shared. Video calls first create one Video on demand and reuse it for every later
 * call. The no-zone video methods pass an empty zone, while the no-zone popup methods keep
 * whatever zone Popup holds from the last zoned call.
 */
package com.evtetia;

import android.app.Activity;
import android.content.Context;

/**
 *این کلاس جهت استفاده مدیریت نمایش تعداد متغیری از تبلیغات طراحی شده است
 */

public class Evtetia implements NoProguard {
    public static final int VIDEO_REQUEST_CODE = 1234;

    /**
     * Created lazily and shared by all video calls, so listeners set here stay on the same object
     * that caches and shows.
     */
    static Video video;

    /**
     * این متد جهت نمایش تبلیغات Popup استفاده میشود
     *
     * @param activity اکتیویتی کنونی برنامه
     */
    public static void showPopup(Activity activity){
        Popup.show(activity);
    }

    /**
     * این متد جهت کش کردن(دخیره سازی) تبلیغات Popup استفاده میشود
     *
     * @param activity اکتیویتی کنونی برنامه
     */
    public static void cachePopup(Activity activity){
        Popup.cache(activity);
    }

    public static void showPopup(Activity activity, String zone){
        Popup.show(activity, zone);
    }

    public static void cachePopup(Activity activity, String zone){
        Popup.cache(activity, zone);
    }

    /**
     * با فراخوانی این متد تابع استفاده شده جهت گوش دادن به رویدادهای تبلغیاتی  از سمت کاربر مشخص می شود
     *
     * @param context اکتیویتی کنونی برنامه
     * @param listener تابع گوش دادن به رویدادها از سمت کاربر
     */
    public static void popupSetListener(Context context, AdListener listener){
        // The context argument is not used. The listener is stored statically in Popup and
        // replaces any earlier one.
        Popup.setListener(listener);
    }

    /**
     * این متد جهت کش کردن(دخیره سازی) تبلیغات ویدیویی استفاده میشود
     *
     * @param activity اکتیویتی کنونی برنامه
     */
    public static void cacheVideo(Activity activity){
        cacheVideo(activity, "");
    }

    /**
     * این متد جهت نمایش تبلیغات ویدیویی استفاده میشود
     *
     * @param activity اکتیویتی کنونی برنامه
     */
    public static void showVideo(Activity activity){
        showVideo(activity, "");
    }

    public static void cacheVideo(Activity activity, String zone){
        initVideo();

        video.cache(activity, zone);
    }

    public static boolean showVideo(Activity activity, String zone){
        initVideo();

        // Returns what Video.show reports; the no-zone overload discards this result.
        return video.show(activity, zone);
    }

    /**
     * این متد جهت آماده بودن تبلیغات ویدیویی از سمت سرور استفاده میشود
     * هنگامی که این متد true را برگرداند یعنی تبلغ ویدوی کش شده و آماده نمایش است
     *
     * @param activity اکتیویتی کنونی برنامه
     * @return آیا تبلیغ آماده نمایش است یا خیر
     */
    public static boolean isReadyVideo(Activity activity){
        initVideo();

        return video.isReadyVideo();
    }

    /**
     * با فراخوانی این متد تابع استفاده شده جهت گوش دادن به رویدادهای تبلغیاتی ویدیویی از سمت کاربر مشخص می شود
     *
     * @param listener تابع گوش دادن به رویدادها از سمت کاربر
     */
    public static void setVideoListener(VideoAdListener listener){
        initVideo();

        video.setVideoAdListener(listener);
    }

    /**
     * با فراخوانی این متد تابع استفاده شده جهت گوش دادن به رویدادهای تبلغیاتی ویدیویی از سمت کاربر مشخص می شود
     *
     * @param result آیا تبلیغ ویدیویی تمامی لحظات را مشاهده کرده است یا خیر
     */
    public static void setVideoResultListener(VideoResult result){
        initVideo();

        video.setVideoResultListener(result);
    }

    /**
     * Every video method calls this first, so listener setup, caching and showing can come in any
     * order without finding video null.
     */
    private static void initVideo(){
        if(video == null){
            video = new Video();
        }
    }
}
