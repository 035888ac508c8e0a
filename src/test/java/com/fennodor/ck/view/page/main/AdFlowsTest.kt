/*
 * Exercises the main screen's ad dialogs and ad limits on a fresh start from TestApp.startMain.
 * Which ads can load is set through TTAdSdk.served before the screen starts. Results are read from
 * dialogs, toasts, UserSession and TTAdSdk.shown. The click helper presses a button of a dialog
 * fragment found by its tag, then lets 300 ms pass.
 */
package com.fennodor.ck.view.page.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.bytedance.sdk.openadsdk.AdKind
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.fennodor.ck.AppTestRunner
import com.fennodor.ck.R
import com.fennodor.ck.TestApp
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.model.entity.local.GlobalData
import event.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import session.UserSession

/** The main screen's ad flows on the ad SDK stand-in. */
@RunWith(AppTestRunner::class)
class AdFlowsTest {
    @Before
    fun setUp() = TestApp.reset()

    private fun click(fragment: MainFragment, tag: String, button: Int) {
        // Throws if no dialog with this tag is attached to the fragment, since findFragmentByTag
        // then gives null.
        val dialog = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        settle(300)
    }

    @Test
    fun openingFlowOffersTheRewardThenAsksForConsent() {
        val fragment = TestApp.mainFragment(TestApp.startMain())
        settle(300)
        click(fragment, "rewardDialog", DialogInterface.BUTTON_NEGATIVE)
        click(fragment, "AuthorizationDialog", DialogInterface.BUTTON_POSITIVE)
        assertTrue(GlobalData.getIsAuthorization())
    }

    @Test
    fun giftFlowWithTwoRewardsTurnsAdsOffForToday() {
        // Served before the start, so the gift flow's reward ads can load.
        TTAdSdk.served += AdKind.REWARD
        val activity = TestApp.startMain()
        val fragment = TestApp.mainFragment(activity)
        fragment.requireView().findViewById<View>(R.id.tv_gift).performClick()
        settle(300)
        click(fragment, "noAdDialog", DialogInterface.BUTTON_POSITIVE)
        settle(300)
        // The toast confirms that ads are off for today, and isAdEnabled turns false because
        // protectedDay now equals today.
        assertEquals("今日免广告已开启", ShadowToast.getTextOfLatestToast())
        assertFalse(UserSession.isAdEnabled())
        // A refresh builds a new main page, which must hide both the gift and vip entries while
        // ads are off.
        activity.refreshHomePage()
        settle(300)
        val next = TestApp.mainFragment(activity).requireView()
        assertEquals(View.GONE, next.findViewById<View>(R.id.tv_gift).visibility)
        assertEquals(View.GONE, next.findViewById<View>(R.id.tv_vip).visibility)
    }

    @Test
    fun vipWithNoAdShowsTheFailureTip() {
        val fragment = TestApp.mainFragment(TestApp.startMain())
        fragment.requireView().findViewById<View>(R.id.tv_vip).performClick()
        settle(400)
        assertEquals("激活失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun theFourthFeedRequestWithinTenSecondsIsRefused() {
        TTAdSdk.served += AdKind.FEED
        val activity = TestApp.startMain()
        // The start plus three refreshes makes four MainFragments; reset zeroed
        // MainFragment.lastRequestTime, so only requests made in this test count. The first three
        // each get one feed view and the fourth gets none.
        repeat(3) { activity.refreshHomePage() }
        settle(300)
        val containers = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>()
            .map { it.requireView().findViewById<LinearLayout>(R.id.ll_ad_container).childCount }
        assertEquals(listOf(1, 1, 1, 0), containers)
    }

    @Test
    fun tabEventOfType2ShowsTheInterstitial() {
        TTAdSdk.served += AdKind.FULL_SCREEN
        val fragment = TestApp.mainFragment(TestApp.startMain())
        settle(300)
        // Counted after the start, since the start itself may already show full-screen ads.
        val before = TTAdSdk.shown.count { it == AdKind.FULL_SCREEN }
        // Type 1 must show nothing; only type 2 adds exactly one full-screen ad.
        fragment.onTabEvent(EventMessage(1))
        settle(100)
        assertEquals(before, TTAdSdk.shown.count { it == AdKind.FULL_SCREEN })
        fragment.onTabEvent(EventMessage(2))
        settle(100)
        assertEquals(before + 1, TTAdSdk.shown.count { it == AdKind.FULL_SCREEN })
    }
}
