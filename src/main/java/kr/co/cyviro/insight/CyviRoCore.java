/*
 * Records analytics data for an app or for JavaScript in a WebView, which reaches most methods
 * through @JavascriptInterface. Nearly every method forwards to the BSTracker singleton, or to the
 * BSMap it returns for the current page or for a given id. Values land in that map's page, goal or
 * revenue (order) data under short fixed keys, such as "pnc", which the product setters fill with
 * the product code, or in the tracker's session data. Setup runs through initAtApplication or
 * init/initStart/initEnd, which first copy boolean flags from the manifest meta-data into static
 * fields. The static FLAG_SDK_LOCK_STATE is read by most entry points, which then log through
 * iamLocked and return a neutral value instead of touching the tracker. Product setters also share
 * exhibit values through SessionForWise: setExhibit notes one per product code, and the goal and
 * order product setters look it up again.
 */
package kr.co.cyviro.insight;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Map;

import kr.co.cyviro.insight.lib.util.BSMap;
import kr.co.cyviro.insight.lib.util.SessionForWise;
import kr.co.cyviro.tracker.CyviRo;

public class CyviRoCore {
    public static final String SDK_VERSION = "21.1.57";
    /**
     * Enables the DEBUG_CYVIRO_CALLSTACK call logs in this class. getPrintLogMetaValue can raise
     * it to true from the manifest but never lowers it.
     */
    public static boolean FLAG_OF_PRINT_LOG = false;
    /**
     * Raised to true when the CyviRoFbSdkIntegrationStatus meta-data entry is true. Like the other
     * flags, it stays true once set.
     */
    public static boolean FLAG_OF_FACEBOOK_INTEGRATION = false;
    /**
     * Raised to true when the disableTrafficLimitForWise meta-data entry is true. A false entry
     * leaves it unchanged.
     */
    public static boolean FLAG_DISABLE_TRAFFIC_LIMIT_FOR_WISE = false;
    /**
     * When true, guarded methods return early: void methods do nothing, BSMap and Object methods
     * return null, contains checks return false, send methods return true and
     * getLastestSessionReferrer returns an empty string. It starts false, and no method in this
     * class sets it.
     */
    public static boolean FLAG_SDK_LOCK_STATE = false;

    /**
     * Goal keys for setGoal. The goal data also takes other "g" keys: "g11" to "g17" in the
     * payment-type mapping at the end and "g30" in setAcceptPushReceived.
     */
    public static final String GOAL_1 = "g1";
    public static final String GOAL_2 = "g2";
    public static final String GOAL_3 = "g3";
    public static final String GOAL_4 = "g4";
    public static final String GOAL_5 = "g5";
    public static final String GOAL_6 = "g6";
    public static final String GOAL_7 = "g7";
    public static final String GOAL_8 = "g8";
    public static final String GOAL_9 = "g9";
    public static final String GOAL_10 = "g10";

    /**
     * Suggested keys for the custom MVT setters. Those setters store the value under whatever key
     * they receive, so these constants are not enforced.
     */
    public static final String CUSTOM_MVT_TAG_1 = "mvt1";
    public static final String CUSTOM_MVT_TAG_2 = "mvt2";
    public static final String CUSTOM_MVT_TAG_3 = "mvt3";

    /**
     * Keys that setUserAttribute accepts. The last two share their strings with MEMBER_LEVEL and
     * MEMBER_CODE, so either constant selects the same case.
     */
    public static final String USER_ATTRIBUTE_1 = "uvp1";
    public static final String USER_ATTRIBUTE_2 = "uvp2";
    public static final String USER_ATTRIBUTE_3 = "uvp3";
    public static final String USER_ATTRIBUTE_4 = "uvp4";
    public static final String USER_ATTRIBUTE_5 = "uvp5";
    public static final String USER_ATTRIBUTE_6 = "memLvl";
    public static final String USER_ATTRIBUTE_7 = "memCd";

    /**
     * Values for the product type setters, which store them under "pncSubTp".
     */
    public static final String PRODUCT_SUB_TYPE1 = "TYPE1";
    public static final String PRODUCT_SUB_TYPE2 = "TYPE2";
    public static final String PRODUCT_SUB_TYPE3 = "TYPE3";
    public static final String PRODUCT_SUB_TYPE4 = "TYPE4";
    public static final String PRODUCT_SUB_TYPE5 = "TYPE5";
    public static final String PRODUCT_SUB_TYPE6 = "TYPE6";
    public static final String PRODUCT_SUB_TYPE7 = "TYPE7";
    public static final String PRODUCT_SUB_TYPE8 = "TYPE8";
    public static final String PRODUCT_SUB_TYPE9 = "TYPE9";

    /**
     * Values for setGender, stored as session data under "sex".
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_ETC = "U"; //성별을 알 수 없는 경우의 값.

    /**
     * Age bands for setAge, one letter per ten years, from A for 0 to 9 up to G for 60 and over.
     * For example, a user aged 34 falls in D.
     */
    public static final String AGE_0_TO_9 = "A";
    public static final String AGE_10_TO_19 = "B";
    public static final String AGE_20_TO_29 = "C";
    public static final String AGE_30_TO_39 = "D";
    public static final String AGE_40_TO_49 = "E";
    public static final String AGE_50_TO_59 = "F";
    public static final String AGE_60_OVER = "G";

    /**
     * Same strings as USER_ATTRIBUTE_6 and USER_ATTRIBUTE_7. MEMBER and NON_MEMBER are the values
     * for setMember, which stores them under "mbr".
     */
    public static final String MEMBER_LEVEL = "memLvl";
    public static final String MEMBER_CODE = "memCd";
    public static final String MEMBER = "Y"; //회원임을 나타낼 수 있는 값.
    public static final String NON_MEMBER = "N"; //비회원임을 나타낼 수 있는 값.

    /**
     * Created lazily by getTracker. The only member that needs an instance is builder(String);
     * everything else is static.
     */
    private static CyviRoCore tracker;
    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static CyviRoCore getTracker() {
        if (tracker == null) {
            tracker = new CyviRoCore();
        }
        return tracker;
    }

    /**
     * Returns the BSTracker singleton, not an instance of this class; the static methods below
     * delegate to the same object.
     */
    public static BSTracker getInstance() {
        return BSTracker.getInstance();
    }

    /**
     * Protected, so outside code goes through getTracker while subclasses can still be created.
     */
    protected CyviRoCore() {
    }

    /**
     * Called by each guarded method just before it returns early, so a locked SDK leaves one log
     * line per call.
     */
    public static void iamLocked() {
        Log.i("DEBUG_CYVIRO_LOCKED", "Sdk is locked by System.");
    }

    //매니페스트 meta-data 에서 로그/연동 관련 플래그를 읽어온다.
    protected static void getPrintLogMetaValue(Context _context) {
        // A locked SDK keeps its current flags, and the manifest is not read.
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        try {
            // If the app declares no meta-data, metaData is null. The containsKey call below then
            // throws, and the empty catch leaves every flag as it was.
            ApplicationInfo applicationInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = applicationInfo.metaData;
            // Each flag can only be raised. A true entry sets the field; a false or missing entry
            // keeps the current value. For example, CyviRoLogState=false with FLAG_OF_PRINT_LOG
            // already true leaves logging on.
            if (bundle.containsKey("CyviRoLogState")) {
                boolean data = bundle.getBoolean("CyviRoLogState");
                if(data) {
                    FLAG_OF_PRINT_LOG = data;
                }
            }

            if (bundle.containsKey("CyviRoFbSdkIntegrationStatus")) {
                boolean data = bundle.getBoolean("CyviRoFbSdkIntegrationStatus");
                if(data) {
                    FLAG_OF_FACEBOOK_INTEGRATION = data;
                }
            }

            if (bundle.containsKey("disableTrafficLimitForWise")) {
                boolean data = bundle.getBoolean("disableTrafficLimitForWise");
                if(data) {
                    FLAG_DISABLE_TRAFFIC_LIMIT_FOR_WISE = data;
                }
            }

        } catch (Exception e)  { }
    }

    /**
     * Delegates straight to the tracker, with no lock check.
     */
    public static String getFacebookIdMeta() {
        return BSTracker.getInstance().getFacebookIdMeta();
    }


    /**
     * Reads the manifest flags first, so the tracker's application setup already sees them. The
     * only lock check is the one inside getPrintLogMetaValue.
     */
    public static void initAtApplication(Context _application) {
        getPrintLogMetaValue(_application);
        BSTracker.getInstance().initAtApplication(_application);
    }

    /**
     * Passes the intent to the tracker without a lock check.
     */
    public static void checkIntent(Intent intent) {
        BSTracker.getInstance().checkIntent(intent);
    }

    @JavascriptInterface
    public static BSTracker init(Context _context) {
        getPrintLogMetaValue(_context);
        BSTracker bstracker = initStart(_context);
        bstracker.initEnd();
        return bstracker;
    }

    @JavascriptInterface
    public static BSTracker initStart(Context _context) {
        getPrintLogMetaValue(_context);
        return BSTracker.getInstance().initStart(_context);
    }

    @JavascriptInterface
    public static BSTracker initPushSet(String key, String value) {
        return BSTracker.getInstance().initPushSet(key, value);
    }

    @JavascriptInterface
    public static void putInitData(String key, String value) {
        BSTracker.getInstance().putInitData(key, value);
    }

    /**
     * Both checkReferrer overloads forward to the tracker unless locked; the Intent overload also
     * passes the intent along.
     */
    public static void checkReferrer() {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().checkReferrer();
    }

    public static void checkReferrer(Intent intent) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().checkReferrer(intent);
    }

    @JavascriptInterface
    public static void initEnd() {
        BSTracker.getInstance().initEnd();
    }


    @JavascriptInterface
    public static boolean sendTransaction() {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return true;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " sendTransaction ");
        }
        return BSTracker.getInstance().sendTransaction(true);
    }

    /**
     * Both startPage overloads return null when locked, so callers must allow for a null BSMap
     * before using the result.
     */
    public static BSMap startPage(Object obj) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        return BSTracker.getInstance().startPage(obj);
    }

    @JavascriptInterface
    public static BSMap startPage(String obj) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        return BSTracker.getInstance().startPage(obj);
    }

    /**
     * Ends the page given as an object or, in the String overload below, by page code. A locked
     * SDK skips the call.
     */
    public static void endPage(Object obj) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().endPage(obj);
    }

    @JavascriptInterface
    public static void endPage(String pageCode) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().endPage(pageCode);
    }

    /**
     * Static for objects. The String overload below is an instance method and must be reached
     * through getTracker().
     */
    public static BSMap builder(Object obj) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        return BSTracker.getInstance().builder(obj);
    }

    /**
     * Unlike the other public methods here, this one is not static, so it needs an instance, as in
     * getTracker().builder("...").
     */
    public BSMap builder(String obj) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        return BSTracker.getInstance().builder(obj);
    }

    @JavascriptInterface
    public static boolean containsGoalData(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.containsGoalData(key);
    }

    @JavascriptInterface
    public static boolean containsGoalDataById(String id, String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        // The id selects which page map is read; the key is then checked in that map's goal data.
        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.containsGoalData(key);
    }

    /**
     * Object overloads accept non-String values. An int passed by setGoal or setAcceptPushReceived
     * is autoboxed to Integer and resolves here, not to the String overload.
     */
    public static BSMap putGoalData(String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putGoalData(key, value);
    }

    public static BSMap putGoalDataById(String id, String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putGoalData(key, value);
    }

    /**
     * String overload, exposed to JavaScript; the Object version above has no annotation.
     */
    @JavascriptInterface
    public static BSMap putGoalData(String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putGoalData(key, value);
    }

    @JavascriptInterface
    public static BSMap putGoalDataById(String id, String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putGoalData(key, value);
    }

    /**
     * Stores a whole array under one key. It is used for multi-product goals and for the exhibit
     * arrays returned by SessionForWise.
     */
    @JavascriptInterface
    public static BSMap putGoalDataArray(String key, String[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putGoalDataArray(key, value);
    }

    @JavascriptInterface
    public static BSMap putGoalDataArrayById(String id, String key, String[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putGoalDataArray(key, value);
    }

    /**
     * setProductType uses this check to require a product code before it stores a type.
     */
    @JavascriptInterface
    public static boolean containsPageData(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.containsPageData(key);
    }

    @JavascriptInterface
    public static boolean containsPageDataById(String id, String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.containsPageData(key);
    }

    @JavascriptInterface
    public static BSMap putPageData(String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putPageData(key, value);
    }

    @JavascriptInterface
    public static BSMap putPageDataById(String id, String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putPageData(key, value);
    }

    public static BSMap putPageData(String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putPageData(key, value);
    }

    public static BSMap putPageDataById(String id, String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putPageData(key, value);
    }


    @JavascriptInterface
    public static Object getPageData(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.getPageData(key);
    }

    @JavascriptInterface
    public static Object getPageDataById(String id, String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.getPageData(key);
    }

    /**
     * Pagemap에 설정되어있는 key에 대한 value 값을 string으로 형변환후 반환한다.
     */
    @JavascriptInterface
    public static String getPageDataString(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.getPageDataString(key);
    }

    /**
     * id가 추가된 Pagemap에 설정되어있는 key에 대한 value 값을 string으로 형변환후 반환한다.
     */
    @JavascriptInterface
    public static String getPageDataStringById(String id, String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.getPageDataString(key);
    }

    /**
     * setOrderProductType uses this check to require "pnc" in the revenue data before it stores a
     * type.
     */
    @JavascriptInterface
    public static boolean containsRevenueData(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.containsRevenueData(key);
    }

    @JavascriptInterface
    public static boolean containsRevenueDataById(String id, String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return false;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.containsRevenueData(key);
    }

    @JavascriptInterface
    public static BSMap putRevenueData(String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putRevenueData(key, value);
    }

    @JavascriptInterface
    public static BSMap putRevenueDataById(String id, String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putRevenueData(key, value);
    }

    /**
     * Receives the Integer values boxed by setOrderAmount and setOrderQuantity.
     */
    public static BSMap putRevenueData(String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putRevenueData(key, value);
    }

    public static BSMap putRevenueDataById(String id, String key, Object value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putRevenueData(key, value);
    }


    @JavascriptInterface
    public static BSMap putRevenueDataArray(String key, String[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putRevenueDataArray(key, value);
    }


    @JavascriptInterface
    public static BSMap putRevenueDataArrayById(String id, String key, String[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putRevenueDataArray(key, value);
    }

    /**
     * The int[] overloads are not exposed to JavaScript. setOrderAmountArray and
     * setOrderQuantityArray are exposed, and they call these overloads.
     */
    public static BSMap putRevenueDataArray(String key, int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putRevenueDataArray(key, value);
    }


    public static BSMap putRevenueDataArrayById(String id, String key, int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMapById(id);
        return map.putRevenueDataArray(key, value);
    }

    @JavascriptInterface
    public static void putSessionData(String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().putSessionData(key, value);
        BSTracker.getInstance().updateDocument();
    }

    @JavascriptInterface
    public static BSMap putSessionReferrer(String referrer) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return null;
        }

        BSMap map = BSTracker.getInstance().getCurrentPageMap();
        return map.putSessionReferrer(referrer);
    }

    @JavascriptInterface
    public static void setGoal(String key, int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setGoal  " + key + "/" + value);
        }
        putGoalData(key, value);
    }

    @JavascriptInterface
    public static void setGoalById(String id, String key, int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataById(id, key, value);
    }

    @JavascriptInterface
    public static void setAcceptPushReceived(boolean value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (value) {
            putGoalData("g30", 1);
        }
    }

    @JavascriptInterface
    public static void setAcceptPushReceivedById(String id, boolean value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (value) {
            putGoalDataById(id, "g30", 1);
        }
    }

    @JavascriptInterface
    public static void setGoalCustomMvtTag(String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalData(key, mvtValue);
    }

    @JavascriptInterface
    public static void setGoalCustomMvtTagById(String id, String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataById(id, key, mvtValue);
    }

    @JavascriptInterface
    public static void setGoalProduct(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalData("pnc", code);

        // exhibit emulation
        if (code != null && !code.equals("")) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putGoalDataArray("exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setGoalProductById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataById(id, "pnc", code);

        // exhibit emulation
        if (code != null && !code.equals("")) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putGoalDataArrayById(id, "exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setGoalProductArray(String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataArray("pnc", code);

        // exhibit emulation
        if (code != null && code.length > 0) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putGoalDataArray("exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setGoalProductArrayById(String id, String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataArrayById(id, "pnc", code);

        // exhibit emulation
        if (code != null && code.length > 0) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putGoalDataArrayById(id, "exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setGoalProductType(String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsGoalData("pnc")) {
            putGoalData("pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setGoalProductTypeById(String id, String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsGoalDataById(id, "pnc")) {
            putGoalDataById(id, "pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setGoalProductTypeArray(String[] type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsGoalData("pnc")) {
            putGoalDataArray("pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setGoalProductTypeArrayById(String id, String[] type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsGoalDataById(id, "pnc")) {
            putGoalDataArrayById(id, "pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setGoalProductCategory(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalData("png", code);
    }

    @JavascriptInterface
    public static void setGoalProductCategoryById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataById(id, "png", code);
    }

    @JavascriptInterface
    public static void setGoalProductCategoryArray(String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataArray("png", code);
    }

    @JavascriptInterface
    public static void setGoalProductCategoryArrayById(String id, String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalDataArrayById(id, "png", code);
    }

    //상품분석 상세보기
    public static void setProduct(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        setProduct(code, "");
    }

    //상품분석 상세보기
    public static void setProductById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        setProductById(id, code, "");
    }

    @JavascriptInterface
    public static void setExhibit(String exhibit) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // Both values are cast to String, so these keys must not hold any other type.
        String pnc = (String) getPageData("pnc");
        String pi = (String) getPageData("pi");

        if (pnc != null && !pnc.equals("") && !pnc.equals("_N_")) {
            if (pi != null && pi.equals("PDV")) {
                if (FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setExhibit  " + exhibit);
                }

                // The exhibit goes into the page data and is also noted in SessionForWise under
                // the product code. The goal and order product setters later look it up by code.
                putPageData("exhibit", exhibit);
                SessionForWise.getInstance().noteExhibit((String) getPageData("pnc"), exhibit);
            } else {
                // These two notices are logged whatever the value of FLAG_OF_PRINT_LOG.
                Log.i("DEBUG_CYVIRO_CALLSTACK", "Please set up page identity data before to set up exhibit data.");
            }
        } else {
            Log.i("DEBUG_CYVIRO_CALLSTACK", "Please set up product data before to set up exhibit data.");
        }
    }

    @JavascriptInterface
    public static void setProduct(String code, String name) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setProduct  " + code + "/" + name);
        }

        if(name==null) {
            name="";
        } else if(name.equalsIgnoreCase("undefined")) {
            name="";
        }

        putPageData("pnc", code);
        putPageData("pncNm", name);
    }

    @JavascriptInterface
    public static void setProductById(String id, String code, String name) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (name == null) {
            name = "";
        } else if (name.equalsIgnoreCase("undefined")) {
            name = "";
        }

        putPageDataById(id, "pnc", code);
        putPageDataById(id, "pncNm", name);
    }

    @JavascriptInterface
    public static void setProductType(String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsPageData("pnc")) {
            putPageData("pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setProductTypeById(String id, String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsPageDataById(id, "pnc")) {
            putPageDataById(id, "pncSubTp", type);
        }
    }

    //분류분석 상세보기
    public static void setProductCategory(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        setProductCategory(code, "");
    }

    //분류분석 상세보기
    public static void setProductCategoryById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        setProductCategoryById(id, code, "");
    }

    @JavascriptInterface
    public static void setProductCategory(String code, String name) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setProductCategory  " + code + "/" + name);
        }

        if(name==null) {
            name="";
        } else if(name.equalsIgnoreCase("undefined")) {
            name="";
        }

        putPageData("png", code);
        putPageData("pngNm", name);
    }

    @JavascriptInterface
    public static void setProductCategoryById(String id, String code, String name) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (name == null) {
            name = "";
        } else if (name.equalsIgnoreCase("undefined")) {
            name = "";
        }

        putPageDataById(id, "png", code);
        putPageDataById(id, "pngNm", name);
    }

    @JavascriptInterface
    public static void setOrderCustomMvtTag(String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueData(key, mvtValue);
    }

    @JavascriptInterface
    public static void setOrderCustomMvtTagById(String id, String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataById(id, key, mvtValue);
    }

    @JavascriptInterface
    public static void setOrderProduct(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // CyviRo.FLAG_OF_PRINT_LOG is this class's flag, set from the manifest's CyviRoLogState.
        if (CyviRo.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO", "setOrderProduct : " + code);
        }
        putRevenueData("pnc", code);

        // exhibit emulation
        if (code != null && !code.equals("")) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putRevenueDataArray("exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setOrderProductById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // Same as setOrderProduct for the map of the given id, without the log line.
        putRevenueDataById(id, "pnc", code);

        // exhibit emulation
        if (code != null && !code.equals("")) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putRevenueDataArrayById(id, "exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setOrderProductArray(String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // The null check only guards the logging loop. A null array still reaches
        // putRevenueDataArray, while the exhibit lookup below is skipped.
        if (code != null) {
            for (String c : code) {
                if (CyviRo.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO", "setOrderProductArray : " + c);
                }
            }
        }
        putRevenueDataArray("pnc", code);

        // exhibit emulation
        if (code != null && code.length > 0) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putRevenueDataArray("exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setOrderProductArrayById(String id, String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataArrayById(id, "pnc", code);

        // exhibit emulation
        if (code != null && code.length > 0) {
            String[] exhibitArr = SessionForWise.getInstance().getExhibit(Arrays.asList(code));
            if (exhibitArr != null && exhibitArr.length > 0) {
                putRevenueDataArrayById(id, "exhibit", exhibitArr);
            }
        }
    }

    @JavascriptInterface
    public static void setOrderProductType(String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsRevenueData("pnc")) {
            putRevenueData("pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setOrderProductTypeById(String id, String type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsRevenueDataById(id, "pnc")) {
            putRevenueDataById(id, "pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setOrderProductTypeArray(String[] type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsRevenueData("pnc")) {
            putRevenueDataArray("pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setOrderProductTypeArrayById(String id, String[] type) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (containsRevenueDataById(id, "pnc")) {
            putRevenueDataArrayById(id, "pncSubTp", type);
        }
    }

    @JavascriptInterface
    public static void setOrderProductCategory(String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueData("png", code);
    }

    @JavascriptInterface
    public static void setOrderProductCategoryById(String id, String code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataById(id, "png", code);
    }

    @JavascriptInterface
    public static void setOrderProductCategoryArray(String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataArray("png", code);
    }

    @JavascriptInterface
    public static void setOrderProductCategoryArrayById(String id, String[] code) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataArrayById(id, "png", code);
    }

    @JavascriptInterface
    public static void setOrderAmount(int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (CyviRo.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO", "setOrderAmount : " + value);
        }
        putRevenueData("amt", Integer.valueOf(value));
    }

    @JavascriptInterface
    public static void setOrderAmountById(String id, int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataById(id, "amt", Integer.valueOf(value));
    }

    @JavascriptInterface
    public static void setOrderAmountArray(int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        for (int v : value) {
            if (CyviRo.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO", "setOrderAmountArray : " + v);
            }
        }
        putRevenueDataArray("amt", value);
    }

    @JavascriptInterface
    public static void setOrderAmountArrayById(String id, int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataArrayById(id, "amt", value);
    }

    @JavascriptInterface
    public static void setOrderQuantity(int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (CyviRo.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO", "setOrderQuantity : " + value);
        }
        putRevenueData("ea", Integer.valueOf(value));
    }

    @JavascriptInterface
    public static void setOrderQuantityById(String id, int value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataById(id, "ea", Integer.valueOf(value));
    }

    @JavascriptInterface
    public static void setOrderQuantityArray(int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        for (int v : value) {
            if (CyviRo.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO", "setOrderQuantityArray : " + v);
            }
        }
        putRevenueDataArray("ea", value);
    }

    @JavascriptInterface
    public static void setOrderQuantityArrayById(String id, int[] value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueDataArrayById(id, "ea", value);
    }

    @JavascriptInterface
    public static void setContents(String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setContents  " + value);
        }
        putPageData("cp", value);
    }

    @JavascriptInterface
    public static void setContentsById(String id, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageDataById(id, "cp", value);
    }

    /**
     * Sets the content and sends at once. It calls the tracker directly, so the sendTransaction
     * log line is not written. Returns true when locked.
     */
    public static boolean trkContents(String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return true;
        }

        setContents(value);
        return BSTracker.getInstance().sendTransaction(true);
    }

    @JavascriptInterface
    public static void setPageIdentity(String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return ;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setPageIdentity  " + value);
        }
        putPageData("pi", value);
    }

    @JavascriptInterface
    public static void setPageIdentityById(String id, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return ;
        }

        putPageDataById(id, "pi", value);
    }

    /**
     * Same set-and-send pattern as trkContents, for the page identity.
     */
    public static boolean trkPageIdentity(String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return true;
        }

        setPageIdentity(value);
        return BSTracker.getInstance().sendTransaction(true);
    }

    @JavascriptInterface
    public static void setSearchKeyword(String keyword) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageData("ikwd", keyword);
    }

    @JavascriptInterface
    public static void setGoalSearchKeyword(String keyword) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putGoalData("ikwd", keyword);
    }

    @JavascriptInterface
    public static void setOrderSearchKeyword(String keyword) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putRevenueData("ikwd", keyword);
    }

    @JavascriptInterface
    public static void setSearchKeywordById(String id, String keyword) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageDataById(id, "ikwd", keyword);
    }

    @JavascriptInterface
    public static void setSearchKeywordResult(int count) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageData("ikwdRs", count);
    }

    @JavascriptInterface
    public static void setSearchKeywordResultById(String id, int count) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageDataById(id, "ikwdRs", count);
    }

    @JavascriptInterface
    public static void setSearchKeywordCategory(String category) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageData("ikwdGrp", category);
    }

    @JavascriptInterface
    public static void setSearchKeywordCategoryById(String id, String category) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageDataById(id, "ikwdGrp", category);
    }

    @JavascriptInterface
    public static void setMember(String isMember) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putSessionData("mbr", isMember);
    }

    @JavascriptInterface
    public static void setGender(String gender) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putSessionData("sex", gender);
    }

    @JavascriptInterface
    public static void setAge(String age) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putSessionData("age", age);
    }

    @JavascriptInterface
    public static void setUserAttribute(String key, String attribute) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        switch (key) {
            case USER_ATTRIBUTE_1:
                putSessionData("uvp1", attribute);
                break;
            case USER_ATTRIBUTE_2:
                putSessionData("uvp2", attribute);
                break;
            case USER_ATTRIBUTE_3:
                putSessionData("uvp3", attribute);
                break;
            case USER_ATTRIBUTE_4:
                putSessionData("uvp4", attribute);
                break;
            case USER_ATTRIBUTE_5:
                putSessionData("uvp5", attribute);
                break;
            case USER_ATTRIBUTE_6:
                putSessionData("memLvl", attribute);
                break;
            case USER_ATTRIBUTE_7:
                putSessionData("memCd", attribute);
                break;
        }
    }

    @JavascriptInterface
    public static void setCustomMvtTag(String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageData(key, mvtValue);
    }

    @JavascriptInterface
    public static void setCustomMvtTagById(String id, String key, String mvtValue) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        putPageDataById(id, key, mvtValue);
    }

    /**
     * Hands the WebView to the tracker. The inject methods below take their own WebView argument
     * on each call.
     */
    public static void setWebView(WebView webView) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().setWebView(webView);
    }

    public static void injectStarted(WebView webView) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // Without a frame id, the fixed "CyviRoFrameDefault" id is used. The redirect and
        // finished calls use the same id, so all three refer to the same frame.
        BSTracker.getInstance().injectStarted(webView, "CyviRoFrameDefault");
    }

    /**
     * The frameId overloads pass the caller's id to the tracker unchanged, in place of
     * CyviRoFrameDefault.
     */
    public static void injectStarted(WebView webView, String frameId) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectStarted(webView, frameId);
    }

    public static void injectRedirect(WebView webView) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectRedirect(webView, "CyviRoFrameDefault");
    }

    public static void injectRedirect(WebView webView, String frameId) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectRedirect(webView, frameId);
    }

    public static void injectFinished(WebView webView) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectFinished(webView, "CyviRoFrameDefault");
    }

    public static void injectFinished(WebView webView, String frameId) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectFinished(webView, frameId);
    }

    /**
     * Forwards an install broadcast's context and intent to the tracker.
     */
    public static void broadcastInstall(Context mContext, Intent intent) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().broadcastInstall(mContext, intent);
    }

    /**
     * Writes the token as session data "pdtk" directly on the tracker, so updateDocument is not
     * called as it is in putSessionData.
     */
    public static void setNotificationToken(String _token) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().putSessionData("pdtk", _token);
    }

    /**
     * Passes a notification intent to the tracker for analysis, unless locked.
     */
    public static void analysisNotification(Intent intent) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().analysisNotification(intent);
    }

    /**
     * Passes both intents, in the same order, to the tracker's injectExtra.
     */
    public static void injectExtra(Intent orgIntent, Intent targetIntent) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        BSTracker.getInstance().injectExtra(orgIntent, targetIntent);
    }

    /**
     * Returns "" when locked, when the tracker has no referrer map, when the key is absent, or
     * when the lookup throws, including a ClassCastException from a non-String value. A key mapped
     * to null returns null.
     */
    public static String getLastestSessionReferrer(String key) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return "";
        }

        String result = "";
        try {
            Map<String, Object> info = BSTracker.getInstance().getLastestSessionReferrer();
            if (info != null) {
                if (info.containsKey(key)) {
                    result = (String)info.get(key);
                }
            }
        } catch (Exception e) { }
        return result;
    }

    /**
     * Delegates with an empty value; the lock check happens in the two-argument form.
     */
    public static void initSessionData(String key) {
        initSessionData(key, "");
    }

    public static void initSessionData(String key, String value) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return;
        }

        // Adds the pair to SessionForWise's init session data, then logs it whatever
        // FLAG_OF_PRINT_LOG says.
        SessionForWise.getInstance().putInitSessionData(key, value);
        Log.i("DEBUG_CYVIRO", "RESET_INIT_DATA : key=" + key + " / value=" + value);
    }

    @JavascriptInterface
    public static void setInternalEvent(String value) {
        setInternalEventWithTime(value, 0);
    }

    @JavascriptInterface
    public static void setInternalEventWithTime(String value, int day) {
        if(FLAG_SDK_LOCK_STATE) {
            iamLocked();
            return ;
        }

        if (FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_CALLSTACK", BSTracker.getInstance().getCurrentPagePath() + " setInnerEvent  " + value);
        }
        BSTracker.getInstance().setInternalEvent(value, day);
    }

    @JavascriptInterface
    public static void extensionOfSessionTime(long time) {
        BSTracker.getInstance().extensionOfSessionTime(time);
    }

    @JavascriptInterface
    public static void setPaymentTypeForOllehTv(String mCd, String sCd) {
        try {
            // Nulls become empty strings, so the equals calls cannot throw and a null sub code
            // matches the empty case. For example, ("SA", null) becomes ("SA", "") and sets g12.
            if(mCd==null) { mCd=""; }
            if(sCd==null) { sCd=""; }

            if(mCd.equals("HP") && sCd.equals("")) {
                CyviRo.setGoal("g11",1);
            } else if(mCd.equals("SA") && sCd.equals("")) {
                CyviRo.setGoal("g12",1);
            } else if(mCd.equals("DP") && sCd.equals("")) {
                CyviRo.setGoal("g13",1);
            } else if(mCd.equals("CD") && sCd.equals("")) {
                CyviRo.setGoal("g14",1);
            } else if(mCd.equals("NC") && sCd.equals("")) {
                CyviRo.setGoal("g15",1);
            } else if(mCd.equals("NP") && sCd.equals("")) {
                CyviRo.setGoal("g16",1);
            } else if(mCd.equals("HP") && sCd.equals("TP")) {
                CyviRo.setGoal("g17",1);
            } else if(mCd.equals("SA") && sCd.equals("TP")) {
                CyviRo.setGoal("g17",1);
            } else if(mCd.equals("DP") && sCd.equals("TP")) {
                CyviRo.setGoal("g17",1);
            } else if(mCd.equals("CD") && sCd.equals("TP")) {
                CyviRo.setGoal("g17",1);
            }

        } catch(Exception e) {

        }
    }

}
