/*
 * Checks the ad manager and the settings store it reads, under Robolectric, with each test
 * starting from TestApp.reset so singletons, settings and the served ad kinds begin empty. The
 * settings test writes through FennodorSettings and reads back through a second Room connection on
 * the same file. The device report test routes every HTTPS call through a MockWebServer acting as
 * a tunnelling proxy and checks that each new manager sends the report until one gets a 200. The
 * ad tests choose what TTAdSdk serves, call the manager and then check callbacks, TTAdSdk.shown
 * and the target view groups, using settle so coroutines and the main looper advance together.
 */
package app.ads

import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.room.Room
import com.bytedance.sdk.openadsdk.AdKind
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.fennodor.ck.AppTestRunner
import com.fennodor.ck.TestApp
import com.fennodor.ck.TestApp.app
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.base.BaseActivity
import com.lorlario.lamaiads.database.FennodorSettings
import com.lorlario.lamaiads.database.preference.KeyValueDatabase
import com.lorlario.lamaiads.database.preference.RoomPreferenceDataStore
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class AdManagerTest {
    /**
     * Lazy, so the activity is built on first use inside a test, after setUp has run reset; JUnit
     * makes a new test object for each test, so each test gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(BaseActivity::class.java).setup().get() }

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun settingsReadDefaultsThenKeepWritesAcrossANewDatabase() {
        // Defaults after reset: font size 4, private browsing off, protectedDay 0 and an empty
        // imei.
        assertEquals(4, FennodorSettings.fontSize)
        assertFalse(FennodorSettings.isPrivateBrowsing)
        assertEquals(0L, FennodorSettings.protectedDay)
        assertEquals("", FennodorSettings.imei)
        FennodorSettings.fontSize = 7
        FennodorSettings.isPrivateBrowsing = true
        FennodorSettings.protectedDay = 20000L
        FennodorSettings.imei = "860000"
        // Path of the Room file that FennodorSettings writes; the store built on a fresh
        // connection below can only see values that reached that file.
        val file = TestApp.settingsDatabase().openHelper.writableDatabase.path!!
        val reopened = Room.databaseBuilder(app, KeyValueDatabase::class.java, file)
            .allowMainThreadQueries().build()
        val store = RoomPreferenceDataStore(reopened.keyValuePairDao())
        // The stored keys differ from the property names: protectedDay lives under isProtected and
        // imei under IMEI, so renaming a key would leave values saved earlier unread.
        assertEquals(7, store.getInt("fontSize", 0))
        assertTrue(store.getBoolean("isPrivateBrowsing", false))
        assertEquals(20000L, store.getLong("isProtected", 0))
        assertEquals("860000", store.getString("IMEI", ""))
        reopened.close()
    }

    @Test
    fun deviceReportIsSentUntilTheTrackerAnswers200() {
        // A certificate naming the tracker host, so the TLS host check passes when the app's
        // client reaches the mock server through the proxy.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("tracker.example").build()
        val server = MockWebServer()
        // The second argument makes the server act as an HTTP proxy: it answers CONNECT and then
        // speaks TLS on the same socket.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        // The certificate goes into a temporary JKS file that is made the JVM's default trust
        // store, so the app's HTTPS client accepts the mock server.
        val trustStore = File.createTempFile("trust", ".jks")
        KeyStore.getInstance("JKS").apply {
            load(null, null)
            setCertificateEntry("tracker", certificate.certificate)
            trustStore.outputStream().use { store(it, "secret".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        val defaultSelector = ProxySelector.getDefault()
        // Every URI is sent to a proxy at the mock server, so the tracker host never has to
        // resolve through DNS.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port)))
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: java.io.IOException) {}
        })
        try {
            // A known ANDROID_ID, so the request body can be compared exactly.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
            // Each HTTPS request uses two queued responses: this one answers the CONNECT and
            // upgrades the socket to TLS, and the next answers the report itself.
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END))
            server.enqueue(MockResponse().setResponseCode(500))
            AdManager.getInstance(app)
            // Takes the CONNECT request; the report is the next one.
            server.takeRequest(5, TimeUnit.SECONDS)
            val first = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/event/trigger", first.path)
            assertEquals(FennodorSettings.userAgent, first.getHeader("User-Agent"))
            assertEquals("android", first.getHeader("Client-Device"))
            // The imei fields are empty because reset left the imei setting empty.
            assertEquals("""{"eventId":"oO0RnNMQe4um8n8PWU1p","androidId":"a1b2c3","imei":"","imeiMd5":""}""", first.body.readUtf8())
            // Gives the manager time to handle the 500, which must leave isAnalysis false.
            Thread.sleep(200)
            assertFalse(FennodorSettings.isAnalysis)

            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END))
            server.enqueue(MockResponse().setResponseCode(200))
            // Clears the manager so getInstance builds a new one, which sends the report again
            // because isAnalysis is still false.
            TestApp.resetAdManager()
            AdManager.getInstance(app)
            server.takeRequest(5, TimeUnit.SECONDS)
            assertEquals("/event/trigger", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
            // Waits up to 50 times 20 ms, about one second, for the 200 to be stored.
            repeat(50) { if (!FennodorSettings.isAnalysis) Thread.sleep(20) }
            assertTrue(FennodorSettings.isAnalysis)

            // Once isAnalysis is true, a new manager must send nothing: the request count stays
            // the same over 300 ms.
            val before = server.requestCount
            TestApp.resetAdManager()
            AdManager.getInstance(app)
            Thread.sleep(300)
            assertEquals(before, server.requestCount)
        } finally {
            // Restores the default proxy selector so later tests in the same JVM are not sent to
            // the stopped server.
            ProxySelector.setDefault(defaultSelector)
            server.shutdown()
        }
    }

    @Test
    fun splashWithNoAdOrNoRenderFallsBackToTheFullScreenAdThenExitsOnce() {
        TTAdSdk.served += AdKind.FULL_SCREEN
        var exits = 0
        AdManager.getInstance(app).showSplashAd(activity, ConstraintLayout(activity)) { exits++ }
        settle(300)
        assertEquals(1, exits)
        assertEquals(listOf(AdKind.FULL_SCREEN), TTAdSdk.shown)
        TTAdSdk.served += AdKind.SPLASH
        TTAdSdk.splashRenders = false
        AdManager.getInstance(app).showSplashAd(activity, ConstraintLayout(activity)) { exits++ }
        settle(300)
        assertEquals(2, exits)
        assertEquals(listOf(AdKind.FULL_SCREEN, AdKind.FULL_SCREEN), TTAdSdk.shown)
    }

    @Test
    fun servedSplashShowsInTheGroupThenExits() {
        TTAdSdk.served += AdKind.SPLASH
        val group = ConstraintLayout(activity)
        var exited = false
        AdManager.getInstance(app).showSplashAd(activity, group) { exited = true }
        assertTrue(exited)
        assertEquals(1, group.childCount)
    }

    @Test
    fun rewardIsFalseOnALoadErrorAndTrueAfterAServedAdCloses() {
        val results = mutableListOf<Boolean>()
        val manager = AdManager.getInstance(app)
        manager.showRewardAd(activity) { results += it }
        settle(400)
        TTAdSdk.served += AdKind.REWARD
        manager.showRewardAd(activity) { results += it }
        settle(400)
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun feedAdHidesTheGroupOnErrorAndAddsTheServedView() {
        val manager = AdManager.getInstance(app)
        val failed = FrameLayout(activity)
        manager.loadFeedAd(activity, failed, 300)
        assertEquals(View.GONE, failed.visibility)
        TTAdSdk.served += AdKind.FEED
        val group = FrameLayout(activity)
        manager.loadFeedAd(activity, group, 300)
        assertEquals(View.VISIBLE, group.visibility)
        assertEquals(1, group.childCount)
    }
}
