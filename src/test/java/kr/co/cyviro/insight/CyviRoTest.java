/*
 * Exercises the CyviRo tracker under Robolectric the way an app and its pages call it, and checks
 * each send by reading the stub server's /collect log back through StubServerClient. Tracker state
 * is static and shared between tests, so counts are compared with a value read just before a send.
 * deliver records the collector count, runs a send, waits for exactly one more POST and returns
 * its JSON body. restart re-initialises the tracker from what it persisted, as a new process
 * would. The last test drives NetworkTask directly against three endpoints.
 */
package kr.co.cyviro.insight;

import static kr.co.mimetor.happynewyear.StubServerClient.BASE;
import static kr.co.mimetor.happynewyear.StubServerClient.await;
import static kr.co.mimetor.happynewyear.StubServerClient.count;
import static kr.co.mimetor.happynewyear.StubServerClient.lastBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kr.co.cyviro.insight.lib.network.CallBackInterface;
import kr.co.cyviro.insight.lib.network.NetworkTask;
import kr.co.cyviro.tracker.CyviRo;

/** The tracker as an app and its pages call it, read back from the stub server's collector. */
@RunWith(RobolectricTestRunner.class)
public class CyviRoTest {
    /**
     * The Robolectric application, passed to init and used as the base context of restart's
     * wrapper.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs a call that sends, and returns what reached the collector. */
    static JSONObject deliver(BooleanSupplier send) throws Exception {
        // Reading the count first lets the wait target exactly one new POST, however many earlier
        // tests left in the stub's log.
        int before = count("/collect");
        // The send must report success, so a false return fails here instead of timing out in
        // await.
        assertTrue(send.getAsBoolean());
        // await runs the main looper while polling, so a send posted to the main thread can
        // finish; it fails after 10 seconds.
        await(() -> count("/collect") == before + 1);
        // The newest entry is this send's, because the count rose by exactly one.
        return lastBody("/collect");
    }

    /** The tracker as a restarted app finds it: only what its document kept. */
    void restart() {
        // Each restart hands init a new ContextWrapper whose getApplicationContext returns the
        // wrapper itself, while its preferences still come from app.
        CyviRo.init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    @Test
    public void initReadsTheManifestAndSendsInitDataAndALockedTrackerIsNeutral() throws Exception {
        // Both flags are cleared first, so the asserts after init show that init set them rather
        // than keeping old values.
        CyviRo.FLAG_OF_PRINT_LOG = false;
        CyviRo.FLAG_OF_FACEBOOK_INTEGRATION = false;
        CyviRo.init(app);
        assertTrue(CyviRo.FLAG_OF_PRINT_LOG);
        assertTrue(CyviRo.FLAG_OF_FACEBOOK_INTEGRATION);
        assertFalse(CyviRo.FLAG_DISABLE_TRAFFIC_LIMIT_FOR_WISE);
        assertEquals("fb-happynewyear", CyviRo.getFacebookIdMeta());
        // initStart through initEnd gather init data that the next delivered send carries under
        // "init"; startPage sets the path it reports.
        CyviRo.initStart(app).initPushSet("push", "on");
        CyviRo.putInitData("channel", "app");
        CyviRo.initEnd();
        CyviRo.startPage("init");

        // Counted before locking, so the check after the pause shows the locked calls posted
        // nothing.
        int before = count("/collect");
        // While locked the tracker is neutral: startPage returns null, and sendTransaction still
        // returns true although nothing reaches the collector.
        CyviRo.FLAG_SDK_LOCK_STATE = true;
        try {
            assertNull(CyviRo.startPage("locked"));
            CyviRo.setContents("locked");
            assertTrue(CyviRo.sendTransaction());
        } finally {
            CyviRo.FLAG_SDK_LOCK_STATE = false;
        }
        // This is the first send to arrive, so it carries the init page and init data, without the
        // contents set while locked.
        JSONObject sent = deliver(CyviRo::sendTransaction);
        // The pause gives any late POST from the locked calls time to arrive before the count is
        // checked again.
        Thread.sleep(300);
        assertEquals(before + 1, count("/collect"));
        assertEquals("init", sent.getString("path"));
        assertFalse(sent.getJSONObject("page").has("cp"));
        assertEquals("on", sent.getJSONObject("init").getString("push"));
        assertEquals("app", sent.getJSONObject("init").getString("channel"));
        assertEquals(CyviRo.SDK_VERSION, sent.getString("sdk"));
    }

    @Test
    public void pageDataIsDeliveredAndAnExhibitNeedsAProductDetailPage() throws Exception {
        CyviRo.init(app);
        CyviRo.startPage("product");
        CyviRo.setExhibit("E0");
        // The name "undefined" is delivered as an empty pncNm, as asserted below.
        CyviRo.setProduct("A1", "undefined");
        // A product alone is not enough: without the PDV page identity this exhibit is still not
        // stored.
        CyviRo.setExhibit("E0");
        assertFalse(CyviRo.containsPageData("exhibit"));
        CyviRo.setPageIdentity("PDV");
        CyviRo.setExhibit("E1");
        CyviRo.setProductType(CyviRo.PRODUCT_SUB_TYPE1);
        // A null category name likewise arrives as an empty pngNm.
        CyviRo.setProductCategory("C1", null);
        CyviRo.setSearchKeyword("tea");
        // The result count stays a number in the JSON and is compared as the int 12.
        CyviRo.setSearchKeywordResult(12);
        CyviRo.setSearchKeywordCategory("drinks");
        CyviRo.setCustomMvtTag(CyviRo.CUSTOM_MVT_TAG_1, "m1");
        JSONObject page = deliver(CyviRo::sendTransaction).getJSONObject("page");
        assertEquals("A1", page.get("pnc"));
        assertEquals("", page.get("pncNm"));
        assertEquals("E1", page.get("exhibit"));
        assertEquals("TYPE1", page.get("pncSubTp"));
        assertEquals("C1", page.get("png"));
        assertEquals("", page.get("pngNm"));
        assertEquals("tea", page.get("ikwd"));
        assertEquals(12, page.get("ikwdRs"));
        assertEquals("drinks", page.get("ikwdGrp"));
        assertEquals("m1", page.get("mvt1"));

        // trkContents and trkPageIdentity each send right away, so deliver sees one POST per call.
        assertEquals("news", deliver(() -> CyviRo.trkContents("news")).getJSONObject("page").get("cp"));
        assertEquals("MAIN", deliver(() -> CyviRo.trkPageIdentity("MAIN")).getJSONObject("page").get("pi"));
        // Ending the page and starting it again clears its data, so the product set earlier is
        // gone.
        CyviRo.endPage("product");
        CyviRo.startPage("product");
        assertFalse(CyviRo.containsPageData("pnc"));
    }

    @Test
    public void goalsAreDeliveredOnceWithNumbersAndNotedExhibits() throws Exception {
        CyviRo.init(app);
        CyviRo.startPage("detail");
        CyviRo.setProduct("G1", "Gift");
        CyviRo.setPageIdentity("PDV");
        CyviRo.setExhibit("EX1");
        // Moving to cart keeps the exhibit noted on the detail page, which the goal later sends as
        // a one-element array.
        CyviRo.startPage("cart");
        // The type T0 set here is not kept in the goal data, while PRODUCT_SUB_TYPE2 below is sent
        // as TYPE2.
        CyviRo.setGoalProductType("T0");
        assertFalse(CyviRo.containsGoalData("pncSubTp"));
        CyviRo.setGoal(CyviRo.GOAL_1, 3);
        CyviRo.setGoalProduct("G1");
        CyviRo.setGoalProductType(CyviRo.PRODUCT_SUB_TYPE2);
        CyviRo.setGoalProductCategoryArray(new String[] {"c1", "c2"});
        CyviRo.setAcceptPushReceived(true);
        CyviRo.setGoalCustomMvtTag(CyviRo.CUSTOM_MVT_TAG_2, "m2");
        CyviRo.setGoalSearchKeyword("tea");
        CyviRo.setPaymentTypeForOllehTv("HP", "TP");
        CyviRo.setPaymentTypeForOllehTv("NC", null);
        CyviRo.setPaymentTypeForOllehTv("NC", "TP");
        JSONObject goal = deliver(CyviRo::sendTransaction).getJSONObject("goal");
        assertEquals(3, goal.get("g1"));
        assertEquals("G1", goal.get("pnc"));
        assertEquals("[\"EX1\"]", goal.get("exhibit").toString());
        assertEquals("TYPE2", goal.get("pncSubTp"));
        assertEquals("[\"c1\",\"c2\"]", goal.get("png").toString());
        assertEquals(1, goal.get("g30"));
        assertEquals("m2", goal.get("mvt2"));
        assertEquals("tea", goal.get("ikwd"));
        assertEquals(1, goal.get("g17"));
        assertEquals(1, goal.get("g15"));
        // Ten keys are exactly the ten checked above, so none of the calls added any other goal
        // key.
        assertEquals(10, goal.length());

        // A second send carries an empty goal, so goal data is cleared once it has been delivered.
        assertEquals(0, deliver(CyviRo::sendTransaction).getJSONObject("goal").length());
    }

    @Test
    public void ordersAreDeliveredWithNumbersAsNumbers() throws Exception {
        CyviRo.init(app);
        CyviRo.startPage("order");
        // As with goals, the type T0 is not kept, while PRODUCT_SUB_TYPE3 is later sent as TYPE3.
        CyviRo.setOrderProductType("T0");
        assertFalse(CyviRo.containsRevenueData("pncSubTp"));
        CyviRo.setOrderProduct("O1");
        CyviRo.setOrderProductType(CyviRo.PRODUCT_SUB_TYPE3);
        CyviRo.setOrderProductCategory("C3");
        // The amount stays the int 15000 rather than text.
        CyviRo.setOrderAmount(15000);
        CyviRo.setOrderQuantityArray(new int[] {1, 2});
        // The category array set after the single category C3 is what png carries.
        CyviRo.setOrderProductCategoryArray(new String[] {"a", "b"});
        CyviRo.setOrderSearchKeyword("tea");
        CyviRo.setOrderCustomMvtTag(CyviRo.CUSTOM_MVT_TAG_3, "m3");
        JSONObject revenue = deliver(CyviRo::sendTransaction).getJSONObject("revenue");
        assertEquals("O1", revenue.get("pnc"));
        assertEquals("TYPE3", revenue.get("pncSubTp"));
        assertEquals(15000, revenue.get("amt"));
        // Quantities arrive as a JSON array of numbers, compared through their JSON text [1,2].
        assertEquals(new JSONArray("[1,2]").toString(), revenue.get("ea").toString());
        assertEquals("[\"a\",\"b\"]", revenue.get("png").toString());
        assertEquals("tea", revenue.get("ikwd"));
        assertEquals("m3", revenue.get("mvt3"));
    }

    @Test
    public void sessionAndUserDataAreDeliveredAndKeptAcrossARestart() throws Exception {
        // The tracker keeps its state in this preferences file; the test edits its session
        // document directly to age the session.
        SharedPreferences store = app.getSharedPreferences("CyviRoInsight", Context.MODE_PRIVATE);
        CyviRo.init(app);
        CyviRo.setMember(CyviRo.MEMBER);
        CyviRo.setGender(CyviRo.GENDER_FEMALE);
        CyviRo.setAge(CyviRo.AGE_30_TO_39);
        CyviRo.setUserAttribute(CyviRo.USER_ATTRIBUTE_1, "v1");
        // MEMBER_CODE is sent as memCd, while "other", which is not one of the constants, is not
        // sent at all.
        CyviRo.setUserAttribute(CyviRo.MEMBER_CODE, "gold");
        CyviRo.setUserAttribute("other", "x");
        CyviRo.putSessionData("k", "v");
        CyviRo.setNotificationToken("token");
        // The day count 3 given here is sent as ieDay.
        CyviRo.setInternalEventWithTime("joined", 3);
        // initSessionData marks uvp5 as session data: it survives while the session resumes but is
        // emptied once a new session starts, unlike mbr.
        CyviRo.initSessionData(CyviRo.USER_ATTRIBUTE_5);
        CyviRo.setUserAttribute(CyviRo.USER_ATTRIBUTE_5, "old");
        JSONObject session = deliver(CyviRo::sendTransaction).getJSONObject("session");
        assertEquals("Y", session.get("mbr"));
        assertEquals("F", session.get("sex"));
        assertEquals("D", session.get("age"));
        assertEquals("v1", session.get("uvp1"));
        assertEquals("gold", session.get("memCd"));
        assertFalse(session.has("other"));
        assertEquals("v", session.get("k"));
        assertEquals("token", session.get("pdtk"));
        assertEquals("joined", session.get("ie"));
        assertEquals(3, session.get("ieDay"));

        JSONObject document = new JSONObject(store.getString("session", "{}"));
        // Backdating lastTime by 40 × 60 × 1000 ms makes the stored session look 40 minutes idle.
        document.put("lastTime", System.currentTimeMillis() - 40 * 60 * 1000L);
        store.edit().putString("session", document.toString()).commit();
        // With a 20-minute extension the 40-minute gap still resumes the same sid; with extension
        // 0 below the same gap gives a new sid.
        CyviRo.extensionOfSessionTime(20 * 60 * 1000L);
        // restart re-reads the stored document, so the backdated lastTime decides whether the
        // session continues.
        restart();
        JSONObject resumed = deliver(CyviRo::sendTransaction).getJSONObject("session");
        assertEquals(session.get("sid"), resumed.get("sid"));
        assertEquals("old", resumed.get("uvp5"));

        // Writing the saved document back restores the 40-minute idle gap for the second restart.
        store.edit().putString("session", document.toString()).commit();
        CyviRo.extensionOfSessionTime(0);
        restart();
        JSONObject renewed = deliver(CyviRo::sendTransaction).getJSONObject("session");
        assertNotEquals(session.get("sid"), renewed.get("sid"));
        assertEquals("", renewed.get("uvp5"));
        assertEquals("Y", renewed.get("mbr"));
    }

    @Test
    public void byIdCallsActOnTheMapOfThatIdNotOnTheCurrentPage() throws Exception {
        CyviRo.init(app);
        CyviRo.startPage("list");
        // The ById calls store into the map for page id detail2 while list is the current page, so
        // list's data stays empty.
        CyviRo.setProductById("detail2", "P9", "Nine");
        CyviRo.setGoalById("detail2", CyviRo.GOAL_2, 1);
        CyviRo.setOrderAmountById("detail2", 700);
        assertFalse(CyviRo.containsPageData("pnc"));
        assertTrue(CyviRo.containsPageDataById("detail2", "pnc"));
        // Starting detail2 later picks up the product, goal and amount stored for it in advance.
        CyviRo.startPage("detail2");
        JSONObject sent = deliver(CyviRo::sendTransaction);
        assertEquals("detail2", sent.get("path"));
        assertEquals("P9", sent.getJSONObject("page").get("pnc"));
        assertEquals(1, sent.getJSONObject("goal").get("g2"));
        assertEquals(700, sent.getJSONObject("revenue").get("amt"));
    }

    @Test
    public void installReferrerThenLaunchAndPageReferrersBecomeTheSessionReferrer() {
        // The install referrer is handed over before init; checkReferrer after init turns it into
        // the session referrer.
        CyviRo.broadcastInstall(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=news&utm_medium=mail"));
        CyviRo.init(app);
        CyviRo.checkReferrer();
        assertEquals("news", CyviRo.getLastestSessionReferrer("utm_source"));
        assertEquals("mail", CyviRo.getLastestSessionReferrer("utm_medium"));
        // A key missing from the referrer reads as an empty string.
        assertEquals("", CyviRo.getLastestSessionReferrer("utm_term"));
        // Referrer values are URL-decoded, so %20 becomes a space.
        CyviRo.checkIntent(new Intent().putExtra("referrer", "utm_source=push%20link"));
        assertEquals("push link", CyviRo.getLastestSessionReferrer("utm_source"));
        // A later referrer replaces the value read back for the keys it names.
        CyviRo.putSessionReferrer("utm_source=banner");
        assertEquals("banner", CyviRo.getLastestSessionReferrer("utm_source"));
    }

    @Test
    public void webViewReachesTheTrackerAndEachFrameIsTrackedUnderItsId() throws Exception {
        CyviRo.init(app);
        WebView web = new WebView(app);
        // setWebView registers a CyviRoCore as the page's JavaScript interface named CyviRo.
        CyviRo.setWebView(web);
        assertTrue(shadowOf(web).getJavascriptInterface("CyviRo") instanceof CyviRoCore);
        web.loadUrl(BASE + "/files/a.html");
        // injectStarted opens the default frame page; the contents set on it are kept across the
        // redirect to b.html, and injectFinished sends it with the last loaded URL.
        CyviRo.injectStarted(web);
        CyviRo.setContents("from the page");
        web.loadUrl(BASE + "/files/b.html");
        CyviRo.injectRedirect(web);
        JSONObject sent = deliver(() -> {
            CyviRo.injectFinished(web);
            return true;
        });
        assertEquals("CyviRoFrameDefault", sent.get("path"));
        assertEquals(BASE + "/files/b.html", sent.getJSONObject("page").get("url"));
        assertEquals("from the page", sent.getJSONObject("page").get("cp"));

        // A named frame gets its own page, so the contents set on the default frame are not
        // visible while side is current.
        CyviRo.injectStarted(web, "side");
        assertFalse(CyviRo.containsPageData("cp"));
        assertEquals("side", deliver(() -> {
            CyviRo.injectFinished(web, "side");
            return true;
        }).get("path"));
    }

    @Test
    public void pushExtrasTravelToTheLaunchIntentWhereTheOpenedPushIsRecorded() throws Exception {
        Intent launch = new Intent();
        // An intent without an ocmp extra copies nothing, leaving the launch intent with no
        // extras.
        CyviRo.injectExtra(new Intent().putExtra("title", "no campaign"), launch);
        assertNull(launch.getExtras());
        // With ocmp present the extras are copied, and checkIntent after init puts the campaign
        // into the session.
        CyviRo.injectExtra(new Intent().putExtra("ocmp", "C9").putExtra("title", "Sale"), launch);
        CyviRo.init(app);
        CyviRo.checkIntent(launch);
        assertEquals("C9", deliver(CyviRo::sendTransaction).getJSONObject("session").get("ocmp"));
    }

    /**
     * Records whichever NetworkTask callback fires; its fields stay null until then, which the
     * test's await polls.
     */
    static class Outcome implements CallBackInterface {
        JSONObject json;
        /**
         * Integer rather than int, so null means no error was reported.
         */
        Integer errorCode;

        @Override
        public void toDoInBackground(JSONObject json) {
            this.json = json;
        }

        @Override
        public void onErrorCodefind(int errorCode, String message) {
            this.errorCode = errorCode;
        }
    }

    @Test
    public void requestHandsOnTheJsonAnswerOrTheError() throws Exception {
        Outcome answer = new Outcome();
        Outcome notJson = new Outcome();
        Outcome noServer = new Outcome();
        // The three tasks run at once, and one wait covers them all because each reports into its
        // own Outcome.
        new NetworkTask(BASE + "/splash", null, answer).start();
        new NetworkTask(BASE + "/nothing", null, notJson).start();
        // This address gets no answer, which is reported as ERROR_NO_ANSWER rather than as an HTTP
        // status.
        new NetworkTask("http://localhost:9/", null, noServer).start();
        await(() -> answer.json != null && notJson.errorCode != null && noServer.errorCode != null);
        assertEquals(200, answer.json.getInt("status"));
        assertTrue(answer.json.getJSONObject("resource").has("Splash-Screen"));
        assertNull(answer.errorCode);
        // A 404 answer reaches onErrorCodefind with the HTTP status as its code.
        assertEquals(404, (int) notJson.errorCode);
        assertEquals(NetworkTask.ERROR_NO_ANSWER, (int) noServer.errorCode);
    }
}
