/*
 * Shows a modal privacy-policy dialog on the Unity activity's UI thread. Two phrases inside the
 * policy text become green links that open their URLs in a browser. The user's choice is sent back
 * to the Unity object DuoGuSdk.SDKUtility as AgreePolicy or DisagreePolicy.
 */
package com.dorneza.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class DGUtilAndroid {

    public static void _PolicyDialog(final String privatePolicy, final String user, final String policy, final boolean cn,final String userUrl,final String policyUrl) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableString ss = new SpannableString(privatePolicy);
                // Finds the first occurrence of the trimmed phrase, and the span covers exactly
                // its length; for example, a 4-character phrase found at index 10 spans 10 to 14.
                int userStart = privatePolicy.indexOf(user.trim());
                int userEnd = userStart + user.trim().length();
                // The colour span and the click span share one range, so the clickable text is
                // also the green text.
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new MyURLSpan(userUrl, UnityPlayer.currentActivity), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int policyStart = privatePolicy.indexOf(policy.trim());
                int policyEnd = policyStart + policy.trim().length();
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new MyURLSpan(policyUrl, UnityPlayer.currentActivity), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // cn picks Chinese labels over English ones; each button dismisses the dialog
                // before notifying Unity with an empty message.
                AlertDialog dlg = new AlertDialog.Builder(UnityPlayer.currentActivity).setPositiveButton(cn ? "同意" : "Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UnityPlayer.UnitySendMessage("DuoGuSdk.SDKUtility", "AgreePolicy", "");
                    }
                }).setNegativeButton(cn ? "拒绝" : "Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UnityPlayer.UnitySendMessage("DuoGuSdk.SDKUtility", "DisagreePolicy", "");
                    }
                }).create();
                // Returning false leaves every key event to the dialog's default handling.
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return false;
                    }
                });
                // Together with setCancelable(false), this means the dialog is closed by its
                // buttons rather than by an outside touch or the back key.
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
                TextView textView = new TextView(UnityPlayer.currentActivity);
                textView.setText(ss);
                // Without LinkMovementMethod, the ClickableSpan regions would not receive taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                dlg.setTitle(cn ? "隐私协议" : "Privacy Policy");
                dlg.setView(textView);
                dlg.show();
            }
        });
    }

    /**
     * Opens its stored URL with an ACTION_VIEW intent when its text range is tapped.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Context mContext;

        MyURLSpan(String url, Context cxt) {
            mUrl = url;
            mContext = cxt;
        }

        @Override
        public void onClick(View widget) {
            //设置跳转方式
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // NEW_TASK is needed when the stored Context is not an Activity, and it does no harm
            // when an Activity is passed, as it is here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
