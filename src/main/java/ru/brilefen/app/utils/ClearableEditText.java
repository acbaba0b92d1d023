package ru.brilefen.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A text field with a clear button at its right end. The button shows only while there is text,
 * and touching it empties the field.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable clearButton;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        clearButton = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        showClearButton();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearButton();
            }
        });
    }

    /**
     * Keeps the other compound drawables and sets the right one by whether there is text.
     */
    private void showClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends on the button clears the text; the field handles the touch as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
