/*
 * Shows a sequence of slides built from a JSON app property and finishes with RESULT_OK once the
 * user is through. onCreate parses the slides once and wires the buttons. showSlide then renders
 * slides[current], and the Next listener moves current forward. done() is the single exit. Skip,
 * Next on the last slide, the back key and an empty slide list all reach it. The Next listener
 * only increments current while another slide exists, so showSlide always indexes inside the
 * array.
 */
package com.brideno.refactor.onBoarding;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * On-boarding slides shown at launch, read from app property "OnboardingScreens" (a JSON array of
 * {title, description, image}). "Next" walks through them; "Skip" or the last slide's button
 * finishes with RESULT_OK, so the main activity goes on with its start screens.
 */
public class OnBoardingActivity extends AppCompatActivity {

    /**
     * The empty default stands in when the property is missing, empty or malformed, or when Gson
     * returns null. Each of these leaves length 0, which onCreate treats as nothing to show.
     */
    private Slide[] slides = new Slide[0];
    private int current = 0;

    private ImageView image;
    private TextView title;
    private TextView description;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        findViewById(R.id.on_boarding_root).setBackgroundColor(GetPropertiesApp.getColorScheme());

        String json = LVATabUtilities.getAppProperty("OnboardingScreens");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Gson fills each Slide field from the JSON key of the same name; a key absent
                // from an element leaves that field null.
                Slide[] parsed = new Gson().fromJson(json, Slide[].class);
                if (parsed != null) {
                    slides = parsed;
                }
            } catch (JsonParseException e) {
                // A malformed property is only logged. The slides array stays empty, so the screen
                // finishes at once further down.
                e.printStackTrace();
            }
        }

        image = findViewById(R.id.on_boarding_image);
        title = findViewById(R.id.on_boarding_title);
        description = findViewById(R.id.on_boarding_description);
        title.setTextColor(GetPropertiesApp.getColorText());
        description.setTextColor(GetPropertiesApp.getColorText());

        Button skip = findViewById(R.id.on_boarding_skip);
        skip.setText(LVATabUtilities.getLocalizedString(getString(R.string.skip)));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        next = findViewById(R.id.on_boarding_next);
        next.setBackgroundColor(GetPropertiesApp.getHighlightHEX());
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 slides, two taps move current from 0 to 1 to 2. A third tap finds 3 < 3
                // false and finishes instead.
                if (current + 1 < slides.length) {
                    current++;
                    showSlide();
                } else {
                    done();
                }
            }
        });

        // The return is required: showSlide would read slides[0] and throw on an empty array,
        // because finish() does not stop this method.
        if (slides.length == 0) {
            done();
            return;
        }
        showSlide();
    }

    private void showSlide() {
        Slide slide = slides[current];
        title.setText(slide.title);
        description.setText(slide.description);
        // A null or empty image hides the ImageView rather than leaving the previous slide's
        // picture on screen.
        if (!TextUtils.isEmpty(slide.image)) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(slide.image).fitCenter().into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        // The button reads "get started" only on the final slide, which is where the Next listener
        // finishes instead of advancing.
        boolean last = current == slides.length - 1;
        next.setText(LVATabUtilities.getLocalizedString(getString(last ? R.string.get_started : R.string.next)));
    }

    private void done() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK like Skip, instead of the default cancelled result, so
        // leaving by back still counts as done.
        done();
    }

    /**
     * One slide of the OnboardingScreens property.
     */
    private static class Slide {
        String title;
        String description;
        String image;
    }
}
