package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.ui.activities.AboutActivity;
import com.zennera.wheresmystaff.ui.activities.CheckActivity;
import com.zennera.wheresmystaff.ui.activities.HelpActivity;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff.ui.fragment.tutorial.TutorialFragment;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class HelpAboutLogTest extends AppTestBase {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a panel's tutorial and returns its pager, checking each picture page's image and text. */
    private static VerticalViewPager openTutorial(HelpActivity a, int panel, String... texts) {
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.main_parent);
        a.findViewById(panel).performClick();
        idle(1000);
        TutorialFragment tutorial = TutorialFragment.find(main.getChildFragmentManager());
        VerticalViewPager pager = tutorial.getView().findViewById(R.id.pager);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
            assertNotNull(((ImageView) page.findViewById(R.id.gif)).getDrawable());
            assertEquals(texts[i], text(page, R.id.text));
            page.performClick(); // a page's own click moves on, except on the third
            idle(1000);
        }
        assertEquals(2, pager.getCurrentItem());
        return pager;
    }

    @Test
    public void helpShowsBothTutorials() throws Exception {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle(1000);
        VerticalViewPager pager = openTutorial(a, R.id.admin, "Create your company account",
                "Add your employees on the website", "Give each employee their sign-in key");
        View tutorial = (View) pager.getParent();
        tutorial.findViewById(R.id.skip).performClick();
        idle(1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("finish", text(tutorial, R.id.skip));
        // Back closes the admin panel, then the employee tutorial runs to its end.
        a.onBackPressed();
        idle(1000);
        pager = openTutorial(a, R.id.employee, "Ask your admin for your sign-in key",
                "Sign in by scanning the QR code", "Swipe the button to check in or out");
        pager.setCurrentItem(3);
        idle(1000);
        ((View) pager.getParent()).findViewById(R.id.skip).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Where's My Staff", text(a, R.id.app_name));
        assertEquals("Version 2.1.22", text(a, R.id.app_version));
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.findViewById(R.id.main_view), id);
    }

    @Test
    public void logScreenFromTheLivePanel() throws Exception {
        signIn("geo101");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        shadowOf(check).clickMenuItem(R.id.show_log);
        idle(100);
        check.getSupportFragmentManager().findFragmentByTag("log_fragment").getView().findViewById(R.id.moreLog).performClick();
        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), started.getComponent().getClassName());

        final LogActivity a = Robolectric.buildActivity(LogActivity.class, started).setup().get();
        assertEquals("whereismystaff", text(a, R.id.app_name));
        final ListView rows = a.findViewById(R.id.list_log);
        a.findViewById(R.id.show).performClick();
        waitFor("log rows", () -> rows.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("Hide", text(a, R.id.show));
        rows.performItemClick(null, 0, 0);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log line : 1", shadowOf(detail).getTitle().toString());
        a.findViewById(R.id.show).performClick();
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(0, rows.getAdapter().getCount());

        ((TextView) a.findViewById(R.id.et_feedback)).setText("Works well");
        a.findViewById(R.id.send).performClick();
        waitFor("mail", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent mail = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Feedback :\nWorks well\n\nPhone Information : \n"));
        assertTrue(body, body.contains("employee signing in with id : geo101"));

        a.findViewById(R.id.clear).performClick();
        assertEquals("Log file cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("Show", text(a, R.id.show));
    }
}
