/*
 * Calls the policy dialog once, the way the game calls it, and prints its title, message text and
 * both button labels to standard output so a person can read them. Nothing is asserted.
 */
package com.dorneza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The start, in the game's part: mvn -q test -Dtest=UnityGameExample
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void showPolicyDialog() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DGUtilAndroid._PolicyDialog("Please read the User Agreement and the Privacy Policy.",
                "User Agreement", "Privacy Policy", false, "https://example.com/user", "https://example.com/privacy");
        // Runs the queued main-looper work so the dialog exists before getLatestAlertDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Title:   " + shadowOf(dlg).getTitle());
        System.out.println("Text:    " + ((TextView) shadowOf(dlg).getView()).getText());
        System.out.println("Buttons: " + dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " / " + dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }
}
