/*
 * Close control that shows a cross mark and a countdown number, either as native views or, once an
 * HTML template is set, rendered inside a small WebView. Each setter stores its state and calls
 * updateViews only when the value actually changes. updateViews picks the mode from whether
 * htmlTemplate is null. All touches are intercepted by the layout itself, and its click listener
 * fires only while the cross mark is shown.
 */
package com.brivirex.sdk.portal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.portalui.CloseButtonWebViewClient;
import com.brivirex.sdk.internal.util.Equality;

import java.util.Locale;

public class PortalCloseButton extends ConstraintLayout {
    public View closeButtonView;
    public WebView closeButtonWebView;
    public Group timerGroup;

    public TextView timerText;

    /**
     * The defaults are cross mark hidden and timer shown, so before any setter runs, native mode
     * displays the timer text "0".
     */
    public boolean crossMarkVisible = false;

    public boolean timerVisible = true;

    public long timerValue = 0;

    /**
     * Null selects native-view mode, and any non-null value selects WebView mode in updateViews.
     */
    public String htmlTemplate = null;

    public PortalCloseButton(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PortalCloseButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PortalCloseButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public PortalCloseButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch to this layout's own onTouchEvent, so no child,
        // including the WebView, receives touches. Taps therefore reach the listener set through
        // setOnClickListener.
        return true;
    }

    public final void initViews() {
        // With attachToRoot set to true, the inflated children are added to this layout, and the
        // returned view is this layout itself.
        final View self = LayoutInflater.from(getContext()).inflate(R.layout.button_close_portal, this, true);

        closeButtonView = self.findViewById(R.id.btn_close);
        closeButtonWebView = self.findViewById(R.id.btn_close_web_view);

        closeButtonWebView.setBackgroundColor(Color.TRANSPARENT);
        closeButtonWebView.setWebViewClient(new CloseButtonWebViewClient());

        timerGroup = self.findViewById(R.id.closeButtonTimerVisibilityGroup);
        timerText = self.findViewById(R.id.closeButtonTimerText);

        // Every constructor runs initViews, and updateViews depends on all four view fields being
        // assigned before it is called.
        updateViews();
    }

    public void setHtmlTemplate(String htmlTemplate) {
        // Passing null switches the button back to native mode on the next redraw.
        if (Equality.areEqual(this.htmlTemplate, htmlTemplate)) return;

        this.htmlTemplate = htmlTemplate;
        updateViews();
    }

    public void setItemsVisibility(boolean crossMarkVisible, boolean timerVisible) {
        if (this.crossMarkVisible == crossMarkVisible && this.timerVisible == timerVisible) return;

        this.crossMarkVisible = crossMarkVisible;
        this.timerVisible = timerVisible;
        updateViews();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        // The listener is wrapped so the cross-mark check happens at tap time. While only the
        // timer is visible, taps are ignored. A null listener leaves a wrapper that does nothing.
        super.setOnClickListener(v -> {
            if (crossMarkVisible && onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    public void setTimer(long timerMs) {
        if (timerValue == timerMs) return;

        this.timerValue = timerMs;
        updateViews();
    }

    public final void updateViews() {
        // In template mode the timer takes precedence over the cross mark. For example, with
        // timerVisible true and timerValue 5, {{TEXT}} becomes "5" and {{CLASS_NAME}} becomes
        // "countdown". When neither item is visible, an empty page is loaded.
        if (htmlTemplate != null) {
            closeButtonWebView.setVisibility(VISIBLE);
            closeButtonView.setVisibility(GONE);
            timerGroup.setVisibility(GONE);

            String html = "";
            if (timerVisible) {
                html = htmlTemplate
                        .replace("{{TEXT}}", Long.toString(timerValue))
                        .replace("{{CLASS_NAME}}", "countdown");
            } else if (crossMarkVisible) {
                html = htmlTemplate
                        .replace("{{TEXT}}", "")
                        .replace("{{CLASS_NAME}}", "crossmark");
            }

            // The markup is Base64-encoded and loaded with the "base64" encoding argument of
            // loadData.
            final String htmlAsBase64 = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            closeButtonWebView.loadData(htmlAsBase64, "text/html", "base64");
        } else {
            closeButtonWebView.setVisibility(GONE);
            // INVISIBLE rather than GONE keeps the hidden item's space, so the layout does not
            // shift when the timer or cross mark toggles.
            closeButtonView.setVisibility(crossMarkVisible ? VISIBLE : INVISIBLE);
            timerGroup.setVisibility(timerVisible ? VISIBLE : INVISIBLE);
            // Locale.ROOT keeps the digits ASCII whatever the device locale is.
            timerText.setText(String.format(Locale.ROOT, "%d", timerValue));
        }
    }
}
