package app.util3;

import android.view.View;

/** A click listener that drops clicks coming too fast after the previous one (ClickThrottle). */
public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (!ClickThrottle.isFastClick()) {
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
