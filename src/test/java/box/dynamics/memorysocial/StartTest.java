/*
 * Checks that the package's launch intent resolves to Start, whose menu holds six mode buttons
 * followed by an About button. Each mode button must start Manager with its index as the "emode"
 * string, and About must open an activity showing R.string.about_text.
 */
package box.dynamics.memorysocial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The first child of android.R.id.content is the view given to setContentView.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherStartsEachModeAndOpensAbout() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Start.class.getName(), launch.getComponent().getClassName());
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        ViewGroup buttons = (ViewGroup) content(start);
        // Six mode buttons plus About.
        assertEquals(7, buttons.getChildCount());
        for (int mode = 0; mode < 6; mode++) {
            buttons.getChildAt(mode).performClick();
            // getNextStartedActivity consumes the recorded intent, so each click is checked on its
            // own.
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(Manager.class.getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(mode), intent.getStringExtra("emode"));
        }
        // The sixth label, read from R.array.modes.
        assertEquals("6x8, 5 min", ((Button) buttons.getChildAt(5)).getText().toString());

        buttons.getChildAt(6).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) content(about)).getText().toString());
    }
}
