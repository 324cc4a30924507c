package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The start, under Robolectric (the Android host here): does the host's part of a phone, launches
 * AppActivity, plays the script's messages named in the system property "messages", sends the app
 * to the background and back once, and prints every message that the app sent to the script.
 * Not a test: the README's start command runs it. The tests use its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // start runs as a JUnit test because Robolectric's Android host exists only under its
        // runner. Any failure exits with 1.
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ActivityController<AppActivity> app = launch();
        // An unset property gives one empty message, since "".split(",") returns [""].
        for (String message : System.getProperty("messages", "").split(",")) {
            play(message.trim());
        }
        toBackground(app);
        toForeground(app);
        sent().forEach(System.out::println);
    }

    /** At process start the OS runs ProcessLifecycleOwner's provider, which Robolectric does not. */
    static ActivityController<AppActivity> launch() {
        // This runs before setup, so the process lifecycle sees the activity start.
        ProcessLifecycleOwner.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // setup runs create, start and resume. Idling then runs the loads that were posted.
        shadowOf(getMainLooper()).idle();
        return app;
    }

    /** The script sends a message, and the app answers once the main looper has run. */
    static void play(String message) {
        JsbBridge.callByScript(message, "");
        shadowOf(getMainLooper()).idle();
    }

    /** ProcessLifecycleOwner counts the process stopped 700 ms after its last activity stops. */
    static void toBackground(ActivityController<AppActivity> app) {
        app.pause().stop();
        // One second passes the 700 ms delay, so the process counts as stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void toForeground(ActivityController<AppActivity> app) {
        // Restarting the activity starts the process again, and that is when the app-open ad
        // shows.
        app.restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** Every message that reached the script, as "name value". */
    static List<String> sent() {
        // The log keeps growing during a test, so callers note its size and read only what
        // follows.
        return ShadowLog.getLogsForTag("JsbBridge").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
