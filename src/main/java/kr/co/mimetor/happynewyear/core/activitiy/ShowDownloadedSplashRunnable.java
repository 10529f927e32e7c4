/*
 * Provides a UI task that takes a freshly downloaded splash bitmap, shows it in splash2, and fades
 * splash1 out over it. It then schedules HideSplashRunnable to run after twice the fade duration.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kr.co.mimetor.happynewyear.R;

class ShowDownloadedSplashRunnable implements Runnable {

    final DownloadSplashTask task;
    final Bitmap bitmap;

    ShowDownloadedSplashRunnable(final DownloadSplashTask task, final Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public void run() {
        // Any exception is swallowed, so a fragment that is detached or missing its views skips
        // the transition without crashing.
        try {
            task.callback.fragment.splash2.setImageBitmap(bitmap);
            Animation anim = AnimationUtils.loadAnimation(task.callback.fragment.getActivity(), R.anim.splash_fade_out);
            task.callback.fragment.splash1.startAnimation(anim);
            // With a fade lasting 500 ms, for example, the splash is hidden 1000 ms after the fade
            // starts.
            task.callback.fragment.splash2.postDelayed(new HideSplashRunnable(task.callback), 2 * anim.getDuration());
        } catch (Exception e) {
        }
    }
}
