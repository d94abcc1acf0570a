/*
 * Robolectric tests for the help screen's two tutorials, the about screen and the log screen that
 * is reached from the check screen's menu. The idle helper lets posted work such as fragment
 * commits and page moves finish before each assertion. openTutorial opens a panel, checks the
 * first three pages and hands the pager back so a test can finish the tutorial its own way. The
 * log test signs in first because the mail body it checks carries the signed-in id. It then
 * follows the started intent into LogActivity, toggles the rows, sends feedback and clears the
 * log.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class HelpAboutLogTest extends AppTestBase {

    /**
     * Advances the paused main looper by one simulated second and runs every task due by then, so
     * delayed posts have run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        // Fails with a NullPointerException if the id is absent under root, and with a
        // ClassCastException if that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The panels' fragment manager, which holds the open tutorial. */
    private static FragmentManager panels(HelpActivity a) {
        // The tutorial is added to the child fragment manager of the fragment in main_parent, not
        // to the activity's own manager, so lookups must go through this one.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_parent).getChildFragmentManager();
    }

    /** Opens a panel's tutorial: three picture pages, each moved on by its own click (not the third). */
    private static VerticalViewPager openTutorial(HelpActivity a, int panel, String firstText) {
        a.findViewById(panel).performClick();
        // The panel click commits the tutorial fragment asynchronously; without idling,
        // TutorialFragment.find would not see it yet.
        idle();
        VerticalViewPager pager = TutorialFragment.find(panels(a)).getView().findViewById(R.id.pager);
        // Each pass first asserts the pager is on page i, then clicks that page. Clicks on pages 0
        // and 1 move to 1 and 2, and the click on page 2 leaves it there, which the check after
        // the loop confirms.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
            // A null drawable means the page's animated picture was never loaded.
            assertNotNull(((ImageView) page.findViewById(R.id.gif)).getDrawable());
            // Only the first page's caption is compared; the other pages are checked for their
            // picture alone.
            if (i == 0) assertEquals(firstText, text(page, R.id.text));
            page.performClick();
            idle();
        }
        assertEquals(2, pager.getCurrentItem());
        return pager;
    }

    @Test
    public void helpShowsBothTutorials() {
        // setup() runs the create, start, resume and visible steps, so the panels are laid out
        // before the first click.
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        VerticalViewPager pager = openTutorial(a, R.id.admin, "Create your company account");
        // The skip button sits beside the pager in the same parent, not inside a page.
        View skip = ((View) pager.getParent()).findViewById(R.id.skip);
        skip.performClick();
        idle();
        // Skip jumps to page 3, one past the click-driven pages, and its label turns to finish.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("finish", text((View) pager.getParent(), R.id.skip));
        // Back closes the admin panel, leaving none of its pages; the employee tutorial then finishes
        // into the start screen.
        a.onBackPressed();
        idle();
        // No fragments left in the child manager proves the admin tutorial was removed, not merely
        // hidden.
        assertEquals(0, panels(a).getFragments().size());
        pager = openTutorial(a, R.id.employee, "Ask your admin for your sign-in key");
        // Going straight to page 3 makes skip act as finish, which ends this screen and starts
        // MainActivity.
        pager.setCurrentItem(3);
        ((View) pager.getParent()).findViewById(R.id.skip).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panelTappedAsTheScreenLeaves() {
        // Tapped just before the app goes to the background: the tutorial shows on return.
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
        idle();
        // The click is made without idling, so its fragment commit is still pending when the state
        // is saved and the activity stops.
        c.get().findViewById(R.id.admin).performClick();
        c.pause().saveInstanceState(new Bundle()).stop();
        idle();
        // After the restart the pending tutorial must still be found, so the tap is not lost
        // across the background trip.
        c.restart().resume();
        idle();
        assertNotNull(TutorialFragment.find(panels(c.get())));
        // Tapped just before the screen is closed: nothing happens.
        c = Robolectric.buildActivity(HelpActivity.class).setup();
        idle();
        c.get().findViewById(R.id.employee).performClick();
        // This half has no assertion: the test passes as long as running the pending work after
        // destroy throws nothing.
        c.pause().stop().destroy();
        idle();
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Name and version come from two views and are joined with one space before comparing.
        assertEquals("Where's My Staff Version 2.1.22", text(a.getWindow().getDecorView(), R.id.app_name)
                + " " + text(a.getWindow().getDecorView(), R.id.app_version));
    }

    @Test
    public void logScreenFromTheLivePanel() throws Exception {
        signIn("geo101");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        // The show_log menu item adds the fragment tagged log_fragment, whose moreLog button
        // starts LogActivity.
        shadowOf(check).clickMenuItem(R.id.show_log);
        idle();
        check.getSupportFragmentManager().findFragmentByTag("log_fragment").getView().findViewById(R.id.moreLog).performClick();
        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is reused to build LogActivity, so any extras it carries reach the
        // new screen.
        final LogActivity a = Robolectric.buildActivity(LogActivity.class, started).setup().get();
        View root = a.findViewById(R.id.main_view);
        assertEquals("whereismystaff", text(root, R.id.app_name));
        final ListView rows = a.findViewById(R.id.list_log);
        a.findViewById(R.id.show).performClick();
        // The rows load off the main thread, so the test polls instead of idling.
        waitFor("log rows", () -> rows.getAdapter().getCount() > 0);
        // Visibility and label are compared as one string: View.VISIBLE is 0, so the expected text
        // is 0Hide.
        assertEquals(View.VISIBLE + "Hide", rows.getVisibility() + text(root, R.id.show));
        rows.performItemClick(null, 0, 0);
        // Clicking row 0 opens a dialog whose title numbers lines from 1.
        assertEquals("Log line : 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        a.findViewById(R.id.show).performClick();
        // View.GONE is 8 and the adapter must be empty, so hiding the rows gives 80.
        assertEquals(View.GONE + "0", rows.getVisibility() + "" + rows.getAdapter().getCount());

        ((TextView) a.findViewById(R.id.et_feedback)).setText("Works well");
        a.findViewById(R.id.send).performClick();
        // peek leaves the started intent in place, so the get on the next line still finds it.
        waitFor("mail", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // The started activity wraps the mail in EXTRA_INTENT, the way a chooser intent does, so
        // the mail is unpacked from that extra.
        Intent mail = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Feedback :\nWorks well\n\nPhone Information : \n"));
        assertTrue(body, body.contains("employee signing in with id : geo101"));

        a.findViewById(R.id.clear).performClick();
        // Clearing shows a toast and resets the toggle's label to Show.
        assertEquals("Log file cleared Show", ShadowToast.getTextOfLatestToast() + " " + text(root, R.id.show));
    }
}
