// Stand-in for an unidentified keyboard visibility library (obfuscated as a.a.a.a): registers a
// b_2 on an activity. The keyboard counts as open while the window's visible frame is more than
// 15% shorter than its root view; the listener hears each change, starting from closed.
package a.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class a_2 {

    public static void a(Activity activity, final b_2 listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean opened = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                boolean now = root.getHeight() - visible.height() > root.getHeight() * 0.15f;
                if (now != opened) {
                    opened = now;
                    listener.a(opened);
                }
            }
        });
    }
}
