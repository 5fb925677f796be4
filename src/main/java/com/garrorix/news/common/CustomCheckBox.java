/*
 * TextView used as a check box: its left compound drawable shows checkbox_on or checkbox_off. A
 * tap flips checked through setChecked and then tells the listener. Calling setChecked from code
 * redraws the box without notifying anyone, so only taps fire onCheckedChanged.
 */
package com.garrorix.news.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.garrorix.news.R;

/**
 * A check box drawn as an image before its text: a tap flips it and tells the listener.
 */
public class CustomCheckBox extends AppCompatTextView implements View.OnClickListener
{
    /** Told when the box is flipped by a tap. */
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(View view, boolean isChecked);
    }

    /** Whether the box is checked. */
    public boolean checked;
    private OnCheckedChangeListener listener;

    public CustomCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The view handles its own clicks, so a later setOnClickListener call would replace this
        // and stop the toggling.
        setOnClickListener(this);
        // Draws the unchecked image at once, since checked starts false.
        showState();
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        showState();
    }

    /** Sets the space between the box and the text, in pixels. */
    public void setSeperate(int pixels)
    {
        setCompoundDrawablePadding(pixels);
    }

    public void setOnCheckedCustomCheckBox(OnCheckedChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view)
    {
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    private void showState()
    {
        setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.checkbox_on : R.drawable.checkbox_off, 0, 0, 0);
    }
}
