/*
 * Starts the launcher activity and polls until its reason button shows or it has started another
 * activity. It then builds that activity from the captured intent and idles three simulated
 * seconds so timed work settles. Finally it walks the visible view tree depth-first and renders
 * the decor view into a PNG. Native graphics mode makes drawing produce real pixels, and the fixed
 * qualifiers give the same screen size on every run.
 */
package com.zennera.wheresmystaff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the suite): starts the stand-in server, signs in first
 * when -Dwms.key is given, starts the launcher activity and follows it to the screen it reaches,
 * then prints that screen's visible text and draws it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        // An empty property, the default, skips sign-in, so the screen reached is the signed-out
        // one.
        String key = System.getProperty("wms.key", "");
        if (!key.isEmpty()) signIn(key);
        final Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda store the intent it captures.
        final Intent[] next = {null};
        // getNextStartedActivity consumes the intent, and the || only reaches it while the reason
        // button is hidden; the assignment inside the condition keeps the intent for after the
        // wait.
        waitFor("the start screen to settle", () -> start.findViewById(R.id.reasonButton).isShown()
                || (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        Activity shown = start;
        // An intent without a component names no activity class, so the start screen itself is
        // shown.
        if (next[0] != null && next[0].getComponent() != null) {
            shown = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View decor = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName());
        printText(decor);
        // The decor size follows the qualifiers: 360 by 640 dp at xhdpi, whose density is 2, gives
        // a 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    private static void printText(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
