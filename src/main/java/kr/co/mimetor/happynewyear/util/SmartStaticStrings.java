/*
 * Holds a shared string constant naming the GCM intent service.
 */
package kr.co.mimetor.happynewyear.util;

public class SmartStaticStrings {

	public static final String GCM_INTENT_SERVICE = "GcmIntentService";
}
