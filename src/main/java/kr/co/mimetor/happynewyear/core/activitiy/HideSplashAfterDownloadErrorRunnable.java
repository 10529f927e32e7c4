/*
 * Provides a UI task that hides the first splash view by reaching the hosting SmartAppActivity
 * through the download task's callback fragment.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

class HideSplashAfterDownloadErrorRunnable implements Runnable {

    final DownloadSplashTask task;

    HideSplashAfterDownloadErrorRunnable(final DownloadSplashTask task) {
        this.task = task;
    }

    public void run() {
        ((SmartAppActivity) task.callback.fragment.getActivity()).hideSplash1();
    }
}
