/*
 * Tests the policy dialog that DGUtilAndroid._PolicyDialog opens on UnityPlayer.currentActivity,
 * run under Robolectric. Every test goes through show, which sets a new activity, asks for the
 * dialog, runs the queued main-looper work and then takes the newest AlertDialog. The helpers text
 * and link read the message TextView's Spanned text and check that each phrase has a green color
 * span and a clickable span over exactly its own range. Answers sent to Unity are read back from
 * the "Unity" log tag, which UnitySendMessage writes.
 */
package com.dorneza.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DGUtilAndroidTest {

    private static final String TEXT = "Read the User Agreement and the Privacy Policy.";

    private AlertDialog show(String text, String user, String policy, boolean cn) {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DGUtilAndroid._PolicyDialog(text, user, policy, cn, "https://a.test/user", "https://a.test/policy");
        // Runs the work queued on the main looper before the newest dialog is read, so a dialog
        // shown from a posted task is also found.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog show() {
        return show(TEXT, "User Agreement", "Privacy Policy", false);
    }

    private static Spanned text(AlertDialog dlg) {
        return (Spanned) ((TextView) shadowOf(dlg).getView()).getText();
    }

    // The phrase's ClickableSpan, once it and a green span are seen to cover just the phrase.
    private static ClickableSpan link(Spanned text, String phrase) {
        // Only the first match counts. In TEXT, "User Agreement" gives start 9 and end 23, and
        // "Privacy Policy" gives 32 and 46. A missing phrase gives start -1, and the indexing
        // below then throws.
        int start = text.toString().indexOf(phrase), end = start + phrase.length();
        // Takes the first span that overlaps the range. If there is none, the [0] throws and the
        // test fails.
        ForegroundColorSpan green = text.getSpans(start, end, ForegroundColorSpan.class)[0];
        ClickableSpan link = text.getSpans(start, end, ClickableSpan.class)[0];
        assertEquals(Color.GREEN, green.getForegroundColor());
        // Checks all four bounds in one assertion, so a mismatch shows both spans together.
        assertArrayEquals(new int[] {start, end, start, end},
                new int[] {text.getSpanStart(green), text.getSpanEnd(green), text.getSpanStart(link), text.getSpanEnd(link)});
        return link;
    }

    @Test
    public void showsTextWithBothPhrasesHighlightedAndClickable() {
        AlertDialog dlg = show();

        assertTrue(dlg.isShowing());
        assertEquals("Privacy Policy", shadowOf(dlg).getTitle());
        assertEquals("Agree", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Disagree", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(TEXT, text(dlg).toString());
        link(text(dlg), "User Agreement");
        link(text(dlg), "Privacy Policy");
    }

    @Test
    public void spansCoverTheTrimmedPhrases() {
        // The phrases are passed with a leading or trailing space, and the text has a double
        // space. The spans must still cover only the trimmed words.
        Spanned text = text(show("Read the  Terms of Service and the Notice first.", " Terms of Service", "Notice ", false));

        link(text, "Terms of Service");
        link(text, "Notice");
    }

    @Test
    public void agreeAndDisagreeCloseAndTellUnity() {
        // Each pass opens a new dialog. The agree button comes first, so its log entry is number 0
        // and the disagree entry is number 1.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            AlertDialog dlg = show();
            dlg.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dlg.isShowing());
        }
        assertEquals("DuoGuSdk.SDKUtility.AgreePolicy()", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("DuoGuSdk.SDKUtility.DisagreePolicy()", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }

    @Test
    public void tappingAPhraseOpensItsOwnUrl() {
        AlertDialog dlg = show();
        TextView view = (TextView) shadowOf(dlg).getView();
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);

        // Calls onClick directly and skips touch handling. getNextStartedActivity removes the
        // intent it returns, so the check further down sees only the user-agreement intent.
        link(text(dlg), "Privacy Policy").onClick(view);
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://a.test/policy", intent.getDataString());
        // Masks out the new-task bit so that other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        link(text(dlg), "User Agreement").onClick(view);
        assertEquals("https://a.test/user", shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void chineseTitleAndLabelsWhenCn() {
        // With cn set to true, the title and the button labels are expected to come out in
        // Chinese.
        AlertDialog dlg = show("请阅读用户协议和隐私政策。", "用户协议", "隐私政策", true);

        assertEquals("隐私协议", shadowOf(dlg).getTitle());
        assertEquals("同意", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("拒绝", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void backAndOutsideTapsLeaveItOpenWithNothingSent() {
        AlertDialog dlg = show();

        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // An ACTION_UP at (-100, -100) lies outside the dialog window. Together with the back key
        // press, this should leave the dialog open and log nothing.
        dlg.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dlg.isShowing());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
