/*
 * Welcome screen whose background image slowly pulses and whose text has two tappable parts that
 * open the privacy policy and the terms of service in a browser. Pressing back sets result 768;
 * the get-started button records in preferences that the policy was dismissed and sets result 512.
 * Both return the launching intent as the result data.
 */
package com.dormero.cleaner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

public class PrivacyPolicyActivity extends BaseActivity {
    @BindView(R.id.ei)
    ImageView mBgImg;
    @BindView(R.id.ej)
    TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        // Scales from 1.0 to 1.2 around the image centre over 10 s, linear, then reverses forever:
        // 10 s growing, 10 s shrinking.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mBgImg.startAnimation(animation);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from being painted with a background colour.
        mTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Both part strings must appear inside the full string; if one is missing, indexOf gives
        // -1 and setSpan receives an invalid range. Example: full text "Read our Policy" with part
        // "Policy" gives a span from 9 to 15.
        String ori = getString(R.string.dz);
        String part1 = getString(R.string.dx);
        String part2 = getString(R.string.dy);
        SpannableString ss = new SpannableString(ori);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super keeps the link styling such as the underline, and the colour is then
                // overridden to white.
                ds.setColor(Color.WHITE);
            }

            @Override
            public void onClick(View view) {
                EventTracker.getInstance(PrivacyPolicyActivity.this).trackButtonClick("BtnWeclomePrivacyPolicyText");
                // startActivity throws when no app can handle the URL; the catch logs it so the
                // tap does nothing instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://policies.example/privacypolicy.html"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ss.setSpan(clickableSpan, ori.indexOf(part1), ori.indexOf(part1) + part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
            }

            @Override
            public void onClick(View view) {
                EventTracker.getInstance(PrivacyPolicyActivity.this).trackButtonClick("BtnWeclomeTermOfServiceText");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://policies.example/terms-of-service.html"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ss.setSpan(clickableSpan1, ori.indexOf(part2), ori.indexOf(part2) + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextView.setText(ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless background animation as the screen goes away.
        mBgImg.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        // 768 tells the caller the user backed out, unlike 512 from the get-started button.
        setResult(768,getIntent());
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventTracker.getInstance(this).trackViewOpen("WeclomePrivacyPolicy");
    }

    @OnClick({R.id.ek})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ek:
                // The dismissal is stored before the result is set and the screen closes.
                PrefsManager.getInstance(this).dismissPrivacyPolicy();
                EventTracker.getInstance(this).trackButtonClick("BtnWeclomeGetStart");
                setResult(512,getIntent());
                finish();
                break;
            default:
                break;
        }
    }
}
