/*
 * Robolectric tests of the ad layer on a 400 by 800 dp mdpi screen, where dp equal pixels. Each
 * test starts AppActivity with Launcher.launch, sends script messages with play, and asserts on
 * the "name value" lines that sent() reads from the JsbBridge log. The ad SDK's load, show and bid
 * callbacks are posted on the main looper, so each step runs or advances the looper before
 * checking. end() resets what outlives an activity: the process lifecycle's observers and the
 * static first-load flags.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static com.cocos.game.Launcher.launch;
import static com.cocos.game.Launcher.play;
import static com.cocos.game.Launcher.sent;
import static com.cocos.game.Launcher.toBackground;
import static com.cocos.game.Launcher.toForeground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.applovin.AppOpenAd;
import com.cocos.game.applovin.BannerAd;
import com.cocos.game.applovin.InterstitialAd;
import com.cocos.game.applovin.RewardedAd;
import com.cocos.lib.JsbBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class AdTest {
    private ActivityController<AppActivity> app;

    /** Leaves the process as a new one finds it: stopped, with no observers and no first load. */
    @After
    public void end() throws Exception {
        // A second on the looper passes the 700 ms after which ProcessLifecycleOwner counts the
        // process stopped, so the next launch starts it again.
        app.pause().stop().destroy();
        idleFor(1);
        // ProcessLifecycleOwner lives for the whole JVM, so its private observerMap is emptied;
        // otherwise observers added in earlier tests, such as by AppOpenAd, would get the later
        // tests' events.
        Field observers = LifecycleRegistry.class.getDeclaredField("observerMap");
        observers.setAccessible(true);
        observers.set(ProcessLifecycleOwner.get().getLifecycle(), new FastSafeIterableMap<>());
        // Later launches then load as first loads again, the only loads that ask Amazon for a bid.
        firstLoad(InterstitialAd.class);
        firstLoad(RewardedAd.class);
    }

    /**
     * The null receiver is what a static field needs; a class without isFirstLoad throws
     * NoSuchFieldException.
     */
    private static void firstLoad(Class<?> wrapper) throws Exception {
        Field isFirstLoad = wrapper.getDeclaredField("isFirstLoad");
        isFirstLoad.setAccessible(true);
        isFirstLoad.set(null, true);
    }

    /**
     * Moves the looper's clock on and runs every task due by then, such as a delayed retry.
     */
    private static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the app sends to the script in answer to a message, but for the revenue reports. */
    private static List<String> answer(String message) {
        // Only messages after this mark count, and revenue reports are dropped since a show
        // interleaves them with the answer.
        int from = sent().size();
        play(message);
        return sent().stream().skip(from).filter(m -> !m.startsWith("Ad.RevenuePaid")).collect(Collectors.toList());
    }

    private static long count(String prefix) {
        return sent().stream().filter(m -> m.startsWith(prefix)).count();
    }

    private static int amazonBids() {
        // Launch leaves 3, from the banner, interstitial and rewarded wrappers, which get Amazon
        // slots.
        return ShadowLog.getLogsForTag("Amazon").size();
    }

    private static void network(NetworkInfo.State state) {
        // Loads read this when their posted task runs, so DISCONNECTED fails each later load with
        // code -1009 until CONNECTED is set.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).setConnectionStatus(state);
    }

    /** A banner at a position, as left and top margin, width and height. */
    private List<Integer> banner(int position, double marginPercentage) {
        // Empty ids make the load fail and ask no bid, so only placement is measured; the new view
        // is the content view's last child.
        new BannerAd(app.get(), null, "", "", position, marginPercentage);
        ViewGroup content = app.get().findViewById(android.R.id.content);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getChildAt(content.getChildCount() - 1).getLayoutParams();
        return List.of(params.leftMargin, params.topMargin, params.width, params.height);
    }

    @Test
    public void startLoadsAllFourFormats() {
        app = launch();
        assertTrue(sent().containsAll(List.of("Ad.AppOpen.Loaded null", "Ad.Banner.Loaded null",
                "Ad.Interstitial.Loaded null", "Ad.Rewarded.Loaded null")));
    }

    @Test
    public void bannerIsAddedToTheContentViewAndLoadsAgainWithTheAmazonBid() {
        ViewGroup content = (app = launch()).get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        // The first load, then another once the Amazon bid is back.
        assertEquals(2, count("Ad.Banner.Loaded"));
        assertTrue(ShadowLog.getLogsForTag("Amazon").stream().anyMatch(l -> l.msg.contains("bannerAd onSuccess")));
    }

    @Test
    public void interstitialAnswersReadyAndPlays() {
        app = launch();
        assertEquals(List.of("Ad.Interstitial.Ready true"), answer("Ad.Interstitial.Ready"));
        // The show runs whole in one posted task, so Play comes after Hidden, and a reload
        // follows.
        assertEquals(List.of("Ad.Interstitial.Displayed null", "Ad.Interstitial.Hidden null",
                "Ad.Interstitial.Play true", "Ad.Interstitial.Loaded null"), answer("Ad.Interstitial.Play"));
    }

    @Test
    public void rewardedAnswersReadyPlaysAndRewards() {
        app = launch();
        assertEquals(List.of("Ad.Rewarded.Ready true"), answer("Ad.Rewarded.Ready"));
        assertEquals(List.of("Ad.Rewarded.Displayed null", "Ad.Rewarded.VideoStarted null",
                "Ad.Rewarded.VideoCompleted null", "Ad.Rewarded.UserRewarded {\"amount\":1,\"label\":\"coins\"}",
                "Ad.Rewarded.Hidden null", "Ad.Rewarded.Play true", "Ad.Rewarded.Loaded null"), answer("Ad.Rewarded.Play"));
    }

    @Test
    public void appOpenShowsEachTimeTheProcessComesBack() {
        app = launch();
        assertFalse(sent().contains("Ad.AppOpen.Displayed null"));
        for (int i = 0; i < 2; i++) {
            int from = sent().size();
            toBackground(app);
            toForeground(app);
            // On both returns the ad shows, hides and loads the next one.
            assertEquals(List.of("Ad.AppOpen.Displayed null", "Ad.AppOpen.Hidden null", "Ad.AppOpen.Loaded null"),
                    sent().stream().skip(from).filter(m -> m.startsWith("Ad.AppOpen")).collect(Collectors.toList()));
        }
        // One made while the process is in the foreground is told of the start at once.
        new AppOpenAd(app.get(), null, Ad.APP_OPEN_AD_UNIT_ID);
    }

    @Test
    public void eachPaidImpressionReachesTheScript() {
        app = launch();
        play("Ad.Interstitial.Play");
        // Revenue, network and label are fixed by MaxAd and MaxAdFormat; the key order is that of
        // iterating Ad's HashMap.
        assertTrue(sent().contains("Ad.RevenuePaid {\"revenue\":0.01,\"format\":\"INTER\",\"adUnitId\":\""
                + Ad.INTERSTITIAL_AD_UNIT_ID + "\",\"network\":\"AppLovin\"}"));
    }

    @Test
    public void bannerPlacementInPortraitCountsNegativeMarginsFromTheBottom() {
        app = launch();
        // The adaptive size here is 400 by 50: position 1 sits at 800 - 50 = 750, 2 one height up
        // at 700, 3 at 0 and 4 at 50; at 0.5 the banner is 200 by 25 at 800 - 25 = 775.
        assertEquals(List.of(0, 750, 400, 50), banner(1, 1.0));
        assertEquals(List.of(0, 700, 400, 50), banner(2, 1.0));
        assertEquals(List.of(0, 0, 400, 50), banner(3, 1.0));
        assertEquals(List.of(0, 50, 400, 50), banner(4, 1.0));
        assertEquals(List.of(0, 775, 200, 25), banner(1, 0.5));
        assertEquals(3, amazonBids());
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land-mdpi")
    public void bannerPlacementInLandscapeTakesTheLeftOrRightHalf() {
        app = launch();
        // At 800 dp wide the adaptive height is 90 and the banner takes half the width, 400; the
        // bottom is 400 - 90 = 310, and 2 and 4 move to the right half instead of by a height.
        assertEquals(List.of(0, 310, 400, 90), banner(1, 1.0));
        assertEquals(List.of(400, 310, 400, 90), banner(2, 1.0));
        assertEquals(List.of(0, 0, 400, 90), banner(3, 1.0));
        assertEquals(List.of(400, 0, 400, 90), banner(4, 1.0));
    }

    @Test
    public void readyIsFalseUntilALoadSucceeds() {
        // Set before launch, so every first load fails.
        network(NetworkInfo.State.DISCONNECTED);
        app = launch();
        assertEquals(List.of("Ad.Interstitial.Ready false"), answer("Ad.Interstitial.Ready"));
    }

    @Test
    public void aPlayWhileTheAdShowsFailsWithPlayFalseAndAReload() {
        app = launch();
        for (String format : List.of("Ad.Interstitial.", "Ad.Rewarded.")) {
            // Not idled, so the first show is still pending when the second Play arrives, and
            // showAd posts DisplayFailed.
            JsbBridge.callByScript(format + "Play", "");
            List<String> answer = answer(format + "Play");
            // The last four: the failure, Play false, and two reloads, one after the first show's
            // hide and one after the failure.
            assertEquals(List.of(format + "DisplayFailed {\"code\":-23,\"message\":\"Ad is showing or not ready\"}",
                    format + "Play false", format + "Loaded null", format + "Loaded null"), answer.subList(answer.size() - 4, answer.size()));
        }
    }

    @Test
    public void failedLoadsRetryAfter2To64SecondsAndALoadResetsTheDelay() {
        app = launch();
        network(NetworkInfo.State.DISCONNECTED);
        // This show succeeds, as the ad loaded while connected; its reload is the first failure.
        play("Ad.Interstitial.Play");
        // The wait doubles from 2 s and stays at 64 s once reached.
        for (int seconds : new int[] {2, 4, 8, 16, 32, 64, 64}) {
            assertRetryAfter(seconds);
        }
        // The pending retry then succeeds, so the next failure waits 2 s again.
        network(NetworkInfo.State.CONNECTED);
        idleFor(64);
        network(NetworkInfo.State.DISCONNECTED);
        play("Ad.Interstitial.Play");
        assertRetryAfter(2);
    }

    private static void assertRetryAfter(int seconds) {
        // No failure in the first seconds - 1 and exactly one in the last second pins the delay to
        // that second.
        long failed = count("Ad.Interstitial.LoadFailed");
        idleFor(seconds - 1);
        assertEquals(failed, count("Ad.Interstitial.LoadFailed"));
        idleFor(1);
        assertEquals(failed + 1, count("Ad.Interstitial.LoadFailed"));
    }

    @Test
    public void amazonBidOnTheFirstLoadOnlyAndNotForAnEmptySlot() throws Exception {
        app = launch();
        assertEquals(3, amazonBids());
        // The flags are false after launch, so these ask no bid despite a slot; play("") only runs
        // the looper.
        new InterstitialAd(app.get(), null, "interstitial", "slot");
        new RewardedAd(app.get(), null, "rewarded", "slot");
        play("");
        assertEquals(3, amazonBids());
        // With the flags reset, an empty slot still asks no bid.
        firstLoad(InterstitialAd.class);
        firstLoad(RewardedAd.class);
        new InterstitialAd(app.get(), null, "interstitial", "");
        new RewardedAd(app.get(), null, "rewarded", "");
        play("");
        assertEquals(3, amazonBids());
    }

    @Test
    public void aMessageThatNothingListensToChangesNothing() {
        app = launch();
        // ScriptBridge has no listener for this name and drops the message.
        assertEquals(List.of(), answer("Ad.Unknown"));
    }
}
