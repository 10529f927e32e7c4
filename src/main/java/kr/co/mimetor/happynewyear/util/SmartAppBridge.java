/*
 * JavaScript bridge between pages in a WebViewFragment and the hosting SmartAppActivity. Methods
 * called from script arrive off the UI thread, so the tab and URL actions are deferred through
 * asyncRun onto the UI thread. The file-upload flow spans two calls: openFileChooser stores the
 * upload target, parameter name, callback name and camera output URI in fields, then launches a
 * chooser. When the activity later passes the result to callBackFileChooser, it picks the image
 * URI, and sendResult uploads it Base64-encoded before calling the page's callback. The barcode
 * path likewise records the callback through markMethod before starting ScanActivity for a result.
 */
package kr.co.mimetor.happynewyear.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.mimetor.happynewyear.core.activitiy.ScanActivity;
import kr.co.mimetor.happynewyear.core.activitiy.SmartAppActivity;
import kr.co.mimetor.happynewyear.core.fragment.WebViewFragment;

public class SmartAppBridge {

	SmartAppActivity activity;
	WebViewFragment fragment;
	
	/**
	 * Zero-argument action that asyncRun executes on the UI thread.
	 */
	interface AsyncRunner{
		public void run();
	}

	public SmartAppBridge(SmartAppActivity smartAppActivity, WebViewFragment webViewFragment) {
		activity = smartAppActivity;
		fragment = webViewFragment;
	}
	
	@JavascriptInterface
	public void openTab(){
		asyncRun(new AsyncRunner() {

			@Override
			public void run() {
				// openSlide and closeSlide take a View, so a new View that is never attached to a
				// layout is passed.
				activity.openSlide(new View(activity));
			}
		});
	}
	
	@JavascriptInterface
	public void closeTab(){
		asyncRun(new AsyncRunner() {

			@Override
			public void run() {
				activity.closeSlide(new View(activity));
			}
		});
	}
	
	@JavascriptInterface
	public void openMainUrl(final String url){
		asyncRun(new AsyncRunner() {

			@Override
			public void run() {
				fragment.openUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void openTabUrl(final String url){

		
		asyncRun(new AsyncRunner() {

			@Override
			public void run() {
				activity.openTabUrl(url);
			}
		});
	}
	
	@JavascriptInterface
	public void openBarcodeReader(String redirect, String methodName){
		Intent intent = new Intent(activity, ScanActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("templateURL", redirect);
		activity.markMethod(fragment, methodName);
		activity.startActivityForResult(intent, SmartAppActivity.FLAG_ACTION_SCAN_INT);
	}
	
	/**
	 * Returns at once; the background step only posts the action to the UI thread, so the script
	 * call finishes before the action runs.
	 */
	public void asyncRun(final AsyncRunner asyncRunner){
		
        new AsyncTask<Void, Void, Void>(){
        	
        	
			@Override
			protected Void doInBackground(Void... params) {
				
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						asyncRunner.run();
					}
					
				});
				return null;
			}
        	
        }.execute();
	}
	
	/**
	 * Only RESULT_OK is handled; a cancelled chooser returns silently and the page callback is
	 * never called. A null intent is taken as a camera capture, whose image is at
	 * mCapturedImageURI.
	 */
	public void callBackFileChooser(final int requestCode, final int resultCode, final Intent intent){
		
		WebView webView = fragment.getTopWebView();
		if(resultCode == Activity.RESULT_OK) {  
		    try{
			    Uri result = null;
			      
		        if(intent == null){      
			        //ACTION_IMAGE_CAPTURE     
			        result = mCapturedImageURI;
		        }      
		        else{      
		            //ACTION_GET_CONTENT      
		            result = intent.getData();      
		        }
		        
		        // Uses the fields from the most recent openFileChooser call, so a second call
		        // before this result arrives replaces the target and callback.
		        sendResult(fileUploadTarget, paramName, result, webView, fileCallRtnMethod );
		    }catch(Exception e){  
		    	SmartDebugger.log(e, activity);
		    }
		}
	}
	
	/**
	 * Runs in the background. When paramName is set, it posts a form with method=uploadTest plus
	 * paramName=<Base64 of the file> to fileUploadTarget and ignores the response. It then calls
	 * the page callback in every case, even when paramName is null and nothing is uploaded.
	 */
	private void sendResult(final String fileUploadTarget, final String paramName, final Uri result, final WebView webView, final String fileCallRtnMethod){
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {

				if(paramName != null){
					List<NameValuePair> postData = new ArrayList<NameValuePair>();
					String rValue = openFile(result).toString();
					postData.add(new BasicNameValuePair("method", "uploadTest"));
					postData.add(new BasicNameValuePair(paramName, rValue));

					UrlEncodedFormEntity encodedData;
					try {
						encodedData = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
						SmartServiceCommunicator communicator = new SmartServiceCommunicator(encodedData, fileUploadTarget);
						communicator.getRequestResponse();
					} catch (UnsupportedEncodingException e) {
						SmartDebugger.log(e.getMessage(), activity);
					}
				}
				
				// Notify the page through its callback once done
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// loadUrl must run on the UI thread. The callback is called with no
						// arguments, e.g. rtnMethod "done" yields javascript:done().
						webView.loadUrl("javascript:" + fileCallRtnMethod + "()");
					}
					
				});
				return null;
			}

			// Reads the content behind the URI and returns it as a single-line Base64 string
			// (NO_WRAP), which the form entity then URL-encodes.
			private Object openFile(Uri uri) {
				
		        byte [] buffer = null;

		        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
		            int size = is.available();
		            buffer = new byte[size];
		            is.read(buffer);
		        } catch (IOException e) {
			        SmartDebugger.log(e, activity);
		        }
		        return Base64.encodeToString(buffer, Base64.NO_WRAP);
			}
		}.execute();
	}
	
	@JavascriptInterface
	public boolean checkLocationService(){
	    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	    boolean gps_enabled = false;
	    boolean network_enabled = false;
	    
	    try {
	        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch(Exception ex) {}
	
	    try {
	        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    } catch(Exception ex) {}
	    
	    if(!gps_enabled && !network_enabled) {
	        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	        return false;
	    }
		return true;
	}
	
	/**
	 * Written by openFileChooser and read by callBackFileChooser, so the two calls must happen in
	 * that order on the same bridge instance.
	 */
	String fileUploadTarget;
	String paramName;
	String fileCallRtnMethod;
	

	@JavascriptInterface
	public void openFileChooser(String targetUrl, final String paramName, String rtnMethod){

		fileUploadTarget = targetUrl;
		this.paramName = paramName;
		fileCallRtnMethod = rtnMethod;
		
        
        try {  
            File imageStorageDir = new File(  
                    Environment.getExternalStoragePublicDirectory(  
                    Environment.DIRECTORY_PICTURES)  
                    , "UneedcommsCacheFolder");  
   
            if (!imageStorageDir.exists()) {  
                // Create the cache folder  
                imageStorageDir.mkdirs();  
            }  
   
            // Create camera captured image file path and name  
            File file = new File(  
                        imageStorageDir + File.separator + "IMG_"  
                        + String.valueOf(System.currentTimeMillis())  
                        + ".jpg");  
               
            // Stored before the chooser starts because a camera result returns no data intent,
            // leaving this URI as the only way to find the photo.
            mCapturedImageURI = Uri.fromFile(file);  
   
            // Camera capture image intent  
            final Intent captureIntent = new Intent(  
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
   
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);  

            // Create file chooser intent  
            Intent chooserIntent = null;  
              
            // Content picker intent
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("image/*");  
              
            // Create file chooser intent  
            chooserIntent = Intent.createChooser(i, "Image Chooser");  
   
            // Set camera intent to file chooser  
            chooserIntent  
                    .putExtra(  
                    Intent.EXTRA_INITIAL_INTENTS  
                    , new Parcelable[] { captureIntent });  
    
            // On select image call onActivityResult method of activity  
            activity.setCallBackJSInterface(this);
            // The bridge registers itself with the activity first, then launches the chooser under
            // FLAG_ACTION_FILE_CHOOSER_INT.
            activity.startActivityForResult(  
                    chooserIntent,  
                    SmartAppActivity.FLAG_ACTION_FILE_CHOOSER_INT);  
        } catch(Exception e) {  
            // Any failure here is only logged, so the page receives no callback for this request.
            Log.d(SmartDebugger.TAG , "openFileChooser Error");  
        }
    }
	/**
	 * File URI the camera is told to write to; null until openFileChooser first runs, and replaced
	 * by each later call.
	 */
	Uri mCapturedImageURI;
}
