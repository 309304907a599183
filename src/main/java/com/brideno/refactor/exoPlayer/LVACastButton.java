package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brideno.core.R;

/**
 * Cast button: shown while a cast device can be used, drawn as selected while connected.
 */
public class LVACastButton extends AppCompatImageView {

    public LVACastButton(Context context) {
        this(context, null);
    }

    public LVACastButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVACastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only when the layout set no image, so an image from XML is kept.
        if (getDrawable() == null) {
            setImageResource(R.drawable.player_cast_button);
        }
    }

    public void setCastButtonAction(boolean signal, boolean connected) {
        // GONE rather than INVISIBLE, so the button takes no space while no device can be used.
        setVisibility(signal ? VISIBLE : GONE);
        setSelected(connected);
        // Dimmed while a device is available but not connected.
        setAlpha(connected ? 1f : 0.6f);
    }

    /**
     * The device chooser is the Cast framework's own route dialog; none is opened by this button,
     * so there is nothing to close.
     */
    public void dismissChooserDialog() {
    }
}
