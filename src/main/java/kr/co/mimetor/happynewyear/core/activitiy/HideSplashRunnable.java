/*
 * Provides a UI task that hides the first splash view through the hosting SmartAppActivity,
 * reached from a SplashCallback's fragment.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

class HideSplashRunnable implements Runnable {

    final SplashCallback callback;

    HideSplashRunnable(final SplashCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ((SmartAppActivity) callback.fragment.getActivity()).hideSplash1();
    }
}
