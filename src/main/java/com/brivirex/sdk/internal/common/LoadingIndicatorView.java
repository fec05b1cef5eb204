/*
 * A FrameLayout that inflates the view_loading_indicator layout into itself and starts with its
 * connection hint hidden. Each of the four constructors passes its arguments to the matching
 * FrameLayout constructor, then inflates the layout, looks up the hint view and hides it in the
 * same way.
 */
package com.brivirex.sdk.internal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brivirex.sdk.R;

public class LoadingIndicatorView extends FrameLayout {
    /**
     * Found by id in the inflated layout and set to GONE during construction, so it stays hidden
     * until other code changes its visibility.
     */
    public final View connectionHintView;

    public LoadingIndicatorView(Context context) {
        super(context);
        // Attaching to this view (the true flag) places the inflated children under it, which is
        // what lets findViewById on the next line find the hint view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading_indicator, this, true);
        this.connectionHintView = findViewById(R.id.txt_please_check_connection);
        this.connectionHintView.setVisibility(View.GONE);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading_indicator, this, true);
        this.connectionHintView = findViewById(R.id.txt_please_check_connection);
        this.connectionHintView.setVisibility(View.GONE);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading_indicator, this, true);
        this.connectionHintView = findViewById(R.id.txt_please_check_connection);
        this.connectionHintView.setVisibility(View.GONE);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading_indicator, this, true);
        this.connectionHintView = findViewById(R.id.txt_please_check_connection);
        this.connectionHintView.setVisibility(View.GONE);
    }

}
