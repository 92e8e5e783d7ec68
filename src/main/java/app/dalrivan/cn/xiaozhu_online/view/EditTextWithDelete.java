/*
 * The clear icon sits in the right compound drawable slot. Every text change and focus change
 * recomputes that slot through updateDeleteIcon, and onTouchEvent reads the same slot to tell
 * whether a lifted finger landed on the icon.
 */
package app.dalrivan.cn.xiaozhu_online.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * An EditText that, while focused and not empty, shows a clear icon at its right end; a tap on the
 * icon empties it.
 */
public class EditTextWithDelete extends EditText {

    private Drawable mDeleteIcon;

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeleteIcon = getResources().getDrawable(R.drawable.view_icon_delete);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot (index 2) is replaced and the other three are passed back unchanged.
        // Intrinsic bounds size the icon to its own width and height.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                isFocused() && length() > 0 ? mDeleteIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight covers the right drawable plus padding, so for width 300 and total
        // right padding 48, a finger lifted at x ≥ 252 clears the text. A null slot means the icon
        // is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still reaches EditText, so focus and cursor handling go on after a clear.
        return super.onTouchEvent(event);
    }
}
