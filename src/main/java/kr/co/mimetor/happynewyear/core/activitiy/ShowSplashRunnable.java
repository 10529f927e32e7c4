/*
 * Provides a UI task that puts a cached splash bitmap into splash2 and fades splash1 out to reveal
 * it. Hiding is scheduled on splash2's handler for twice the animation's length. Unlike the
 * download variant, it does not catch exceptions.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kr.co.mimetor.happynewyear.R;

class ShowSplashRunnable implements Runnable {

    final SplashCallback callback;
    final Bitmap bitmap;

    ShowSplashRunnable(final SplashCallback callback, final Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    public void run() {
        callback.fragment.splash2.setImageBitmap(bitmap);
        Animation anim = AnimationUtils.loadAnimation(callback.fragment.getActivity(), R.anim.splash_fade_out);
        callback.fragment.splash1.startAnimation(anim);
        callback.fragment.splash2.postDelayed(new HideSplashRunnable(callback), 2 * anim.getDuration());
    }
}
