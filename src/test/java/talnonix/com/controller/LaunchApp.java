/*
 * Points the update URLs at the chosen port and starts the welcome screen, then waits until it
 * shows a dialog or starts another screen. It answers any dialog with the button the button
 * property names, waits for the next screen, then prints the latest toast, that screen's class and
 * the text the main screen shows. The start and await helpers come from YLWelcomeActivityTest, so
 * their polling limit applies here.
 */
package talnonix.com.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velrezo.modules.update.PlatformSetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would, with Robolectric as its host, against the update server's stand-in
 * on 127.0.0.1, and prints what a user sees. Not a test: it asserts nothing, and surefire runs it only
 * when asked: mvn -B -q test -Dtest=LaunchApp -Dport=6969 -Dbutton=sure (or cancel)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // InfoUrl is built from baseUrl, so baseUrl is assigned first; the port falls back to 6969
        // when no port property is given.
        PlatformSetting.baseUrl = "http://127.0.0.1:" + System.getProperty("port", "6969") + "/";
        PlatformSetting.InfoUrl = PlatformSetting.baseUrl + "api/v1/mobile/checkWithWebIdAndMD5";
        YLWelcomeActivity welcome = YLWelcomeActivityTest.start();
        System.out.println("screen: " + welcome.getClass().getName());
        // await gives up after 1000 polls of about 20 ms each, roughly 20 seconds, without
        // failing, so the run goes on even if neither happens.
        YLWelcomeActivityTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(welcome).peekNextStartedActivity() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            // Any button value other than "cancel", including none, clicks the positive button.
            boolean cancel = "cancel".equals(System.getProperty("button"));
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " -> " + (cancel ? "cancel" : "sure"));
            dialog.getButton(cancel ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // When no dialog appeared, a screen is already pending, so this wait returns at once.
        YLWelcomeActivityTest.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes the intent that peek only looked at; null here means both
        // waits ran out.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        if (intent == null) {
            System.out.println("no screen opened");
            return;
        }
        System.out.println("screen: " + intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume so it loads its bundle; the
        // first child of its content view is the TextView whose text is printed.
        ReactMainActivity main = Robolectric.buildActivity(ReactMainActivity.class, intent).setup().get();
        System.out.println("bundle:\n" + ((TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }
}
