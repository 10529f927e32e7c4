/*
 * Provides a UI task that hides the first splash view through the download task's callback
 * fragment and its hosting SmartAppActivity.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

class HideSplashAfterDownloadRunnable implements Runnable {

    final DownloadSplashTask task;

    HideSplashAfterDownloadRunnable(final DownloadSplashTask task) {
        this.task = task;
    }

    public void run() {
        ((SmartAppActivity) task.callback.fragment.getActivity()).hideSplash1();
    }
}
