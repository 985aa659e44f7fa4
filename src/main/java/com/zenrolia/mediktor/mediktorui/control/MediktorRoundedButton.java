/*
 * A button whose background and text colours come from two colours, a corner radius and a filled
 * flag read from XML attributes. Each constructor calls initButton, which resolves the attributes
 * and builds a StateListDrawable of rounded, outlined shapes plus a matching ColorStateList. As a
 * result, pressing swaps the fill and text colours, and disabling fades both.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class MediktorRoundedButton extends androidx.appcompat.widget.AppCompatButton {

    protected StateListDrawable stateListDrawable;

    public MediktorRoundedButton(Context context) {
        super(context);
        initButton(context, null);
    }

    public MediktorRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context, attrs);
    }

    public MediktorRoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButton(context, attrs);
    }

    /**
     * StateListDrawable uses the first matching entry, so pressed must precede enabled, with the
     * empty set last as the disabled fallback; if enabled came first, a pressed button would never
     * show its shape. The stroke is 2 dp through UIUtils.dpToPx, or 2 raw pixels when MediktorApp
     * has no app context, and the disabled alpha is 103 out of 255.
     */
    protected void initDrawables(boolean filled, float radius, int colorButton, int colorBg) {
        Context ctx = MediktorApp.getInstance().getAppContext();
        int strokeWidth = ctx != null ? UIUtils.dpToPx(2, ctx) : 2;
        stateListDrawable = new StateListDrawable();
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setCornerRadius(radius);
        drawableNormal.setColor(filled ? colorButton : colorBg);
        drawableNormal.setStroke(strokeWidth, colorButton);

        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setCornerRadius(radius);
        drawableSelected.setStroke(strokeWidth, colorButton);
        drawableSelected.setColor(filled ? colorBg : colorButton);

        GradientDrawable drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(radius);
        drawableDisabled.setColor(filled ? colorButton : colorBg);
        drawableDisabled.setStroke(strokeWidth, colorButton);
        drawableDisabled.setAlpha(103);

        stateListDrawable.addState(PRESSED_STATE_SET, drawableSelected);
        stateListDrawable.addState(ENABLED_STATE_SET, drawableNormal);
        stateListDrawable.addState(EMPTY_STATE_SET, drawableDisabled);
    }

    protected void initTextTint(boolean filled, int colorButton, int colorBg) {
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
        // The disabled colour keeps the enabled text colour's RGB and forces its alpha byte to
        // 0x67, which is 103 like the disabled background. For example, 0xFF112233 becomes
        // 0x67112233, and because (a & 0x67) | 0x67 is always 0x67, the input alpha never matters.
        int[] colors = {filled ? colorButton : colorBg, filled ? colorBg : colorButton, (filled ? colorBg : colorButton) & 0x67ffffff | 0x67000000};
        setTextColor(new ColorStateList(states, colors));
    }

    protected void initButton(Context context, AttributeSet attributeSet) {
        float radius = 0;
        boolean filled = false;
        // Defaults apply when an attribute is missing or no AttributeSet is given: radius 0,
        // outline style, a background colour taken from the text colour the super constructor
        // applied, and a button colour from R.color.Blanco.
        int colorBg = getCurrentTextColor();
        int colorButton = getResources().getColor(R.color.Blanco);
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MediktorRoundedButton);
            radius = a.getDimension(R.styleable.MediktorRoundedButton_corner_radius, 0);
            filled = a.getBoolean(R.styleable.MediktorRoundedButton_filled, false);
            colorBg = a.getColor(R.styleable.MediktorRoundedButton_backgroundColor, colorBg);
            colorButton = a.getColor(R.styleable.MediktorRoundedButton_buttonColor, colorButton);
            a.recycle();
        }
        initDrawables(filled, radius, colorButton, colorBg);
        initTextTint(filled, colorButton, colorBg);
        // initDrawables must run before this line because it assigns stateListDrawable; otherwise
        // the background would be set from a null field.
        setBackground(stateListDrawable);
    }
}
