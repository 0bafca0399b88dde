// Stand-in for the uni-app x runtime's UniNativeViewElement: a page's <native-view> element. It is a
// box on the host's page that shows the Android view bound into it, and it hands each event
// dispatched on it to the listeners registered for the event's type.
package io.dcloud.uniappxv.runtime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class UniNativeViewElement {
    private final Activity activity;
    private final FrameLayout box;
    private final Map<String, List<Consumer<UniNativeViewEvent>>> listeners = new HashMap<>();

    public UniNativeViewElement(Activity activity) {
        this.activity = activity;
        box = new FrameLayout(activity);
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The page's activity while the page lives; null once it is gone. */
    @Nullable
    public Activity getAndroidActivity() {
        return activity.isDestroyed() ? null : activity;
    }

    /** The element shows one native view, filling its box: a newly bound view takes the last one's place. */
    public void bindAndroidView(View view) {
        box.removeAllViews();
        box.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addEventListener(String type, Consumer<UniNativeViewEvent> listener) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
    }

    public void dispatchEvent(UniNativeViewEvent event) {
        List<Consumer<UniNativeViewEvent>> registered = listeners.get(event.getType());
        if (registered == null) return;
        for (Consumer<UniNativeViewEvent> listener : new ArrayList<>(registered)) listener.accept(event);
    }
}
