package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartScreenTest extends AppTestBase {

    @Test
    public void launcherShowsRegisterTypeButtonWhenSignedOut() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("register type button", () -> activity.findViewById(R.id.reasonButton).getVisibility() == View.VISIBLE);
        assertEquals("Click to choose a register type", ((Button) activity.findViewById(R.id.reasonButton)).getText().toString());
    }
}
