/*
 * Drives Manager through Robolectric, reading its hidden dealt faces by reflection on the "cards"
 * field so tests can tap known pairs and deliberate misses. Helpers find each card button by the
 * view id 100 times column plus row, and measure the board from the table inside R.id.TableRow03.
 * They wait for the Timer thread's pair check by polling "seconedCard" until it is null while
 * idling the main looper. Time moves only on the paused main looper, so countdown tests advance it
 * with idleFor, and every test starts a fresh activity.
 */
package box.dynamics.memorysocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * With a null argument no "emode" extra is put at all; setup() takes the activity through
     * create, start, resume and visible so the board has been laid out.
     */
    private static Manager start(String emode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Manager.class);
        if (emode != null) {
            intent.putExtra("emode", emode);
        }
        return Robolectric.buildActivity(Manager.class, intent).setup().get();
    }

    /**
     * at holds column then row, so column 2, row 3 maps to view id 203.
     */
    private static Button button(Manager m, int[] at) {
        return (Button) m.findViewById(100 * at[0] + at[1]);
    }

    private static String text(Manager m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** The face value dealt at a place, its column and row. */
    private static int face(Manager m, int[] at) throws Exception {
        // The private cards array is indexed column first, then row, matching the button ids.
        Field cards = Manager.class.getDeclaredField("cards");
        cards.setAccessible(true);
        return ((int[][]) cards.get(m))[at[0]][at[1]];
    }

    /** The columns and rows of the board on screen. */
    private static int[] size(Manager m) {
        // The board table is the first child of TableRow03; its first row's child count gives the
        // columns and its own child count gives the rows.
        TableLayout board = (TableLayout) ((TableRow) m.findViewById(R.id.TableRow03)).getChildAt(0);
        return new int[] {((TableRow) board.getChildAt(0)).getChildCount(), board.getChildCount()};
    }

    /** Every place on the board. */
    private static List<int[]> places(Manager m) {
        List<int[]> places = new ArrayList<>();
        int[] size = size(m);
        // Column-major order, so a 4x4 board yields (0,0), (0,1) and so on up to (3,3).
        for (int x = 0; x < size[0]; x++) {
            for (int y = 0; y < size[1]; y++) {
                places.add(new int[] {x, y});
            }
        }
        return places;
    }

    /** The two places that hold face value v. */
    private static int[][] pair(Manager m, int v) throws Exception {
        List<int[]> pair = new ArrayList<>();
        for (int[] at : places(m)) {
            // A correct deal holds each face exactly twice, so callers index the result at [0] and
            // [1] directly.
            if (face(m, at) == v) {
                pair.add(at);
            }
        }
        return pair.toArray(new int[0][]);
    }

    /** The places whose face shows. */
    private static List<int[]> shown(Manager m, Drawable back) {
        List<int[]> shown = new ArrayList<>();
        for (int[] at : places(m)) {
            // Compares by identity with a back drawable taken from an unturned card, so any other
            // background counts as a shown face.
            if (button(m, at).getBackground() != back) {
                shown.add(at);
            }
        }
        return shown;
    }

    /** Runs the main looper until the Timer thread's pair check has cleared the second card. */
    private static void awaitCheck(Manager m) throws Exception {
        Field second = Manager.class.getDeclaredField("seconedCard");
        second.setAccessible(true);
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // UI work posted by the check runs; it stops early once seconedCard is null, and otherwise
        // simply ends and lets the next assertion fail.
        for (int i = 0; i < 250 && second.get(m) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(Manager m, int[] first, int[] second) throws Exception {
        // Both clicks then a wait, so each tap leaves the board settled before the test asserts.
        button(m, first).performClick();
        button(m, second).performClick();
        awaitCheck(m);
    }

    private static String toastText() {
        // Reads the text of the latest toast's view, which relies on Manager's toasts having a
        // TextView as their view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void idleSeconds(long seconds) {
        // Advancing the paused looper's clock fires the countdown's scheduled ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachModeDealsItsBoardInPairsOnScreenAndCountsDown() throws Exception {
        // Each row is columns, rows and countdown seconds for modes 0 to 5; for example mode 1 is
        // a 4x5 board with 60 seconds.
        int[][] modes = {{4, 4, 180}, {4, 5, 60}, {4, 6, 120}, {5, 6, 180}, {6, 6, 240}, {6, 8, 300}};
        boolean lastPairInTheCorner = true;
        for (int mode = 0; mode < modes.length; mode++) {
            Manager m = start(String.valueOf(mode));
            int cols = modes[mode][0];
            int rows = modes[mode][1];
            assertEquals(cols, size(m)[0]);
            assertEquals(rows, size(m)[1]);
            // 24 slots cover the largest board, 6x8 = 48 cards or 24 pairs.
            int[] dealt = new int[24];
            for (int[] at : places(m)) {
                dealt[face(m, at)]++;
            }
            for (int v = 0; v < 24; v++) {
                // A 4x5 board has 10 pairs, so faces 0 to 9 must each be dealt twice and faces 10
                // to 23 never.
                assertEquals(v < cols * rows / 2 ? 2 : 0, dealt[v]);
            }
            // Stays true only if every mode put its highest face, pairs minus one, at (0,0); the
            // closing assertFalse checks the deals are not in that fixed order.
            lastPairInTheCorner &= face(m, new int[] {0, 0}) == cols * rows / 2 - 1;
            Button last = button(m, new int[] {cols - 1, rows - 1});
            int[] at = new int[2];
            last.getLocationInWindow(at);
            View window = last.getRootView();
            // The bottom-right button must have height and lie wholly inside the root view on the
            // 360x640 dp screen set by the qualifier.
            assertTrue(last.getHeight() > 0 && at[0] + last.getWidth() <= window.getWidth()
                    && at[1] + last.getHeight() <= window.getHeight());
            // One second before the end the label still counts down; one second more shows
            // "done!".
            idleSeconds(modes[mode][2] - 1);
            assertTrue(text(m, R.id.tiempo).startsWith("seconds remaining: "));
            idleSeconds(1);
            assertEquals("done!", text(m, R.id.tiempo));
        }
        assertFalse(lastPairInTheCorner);
    }

    @Test
    public void missingModeGivesModeOneAndAToast() {
        Manager m = start(null);
        // Without the extra Manager falls back to mode 1, the 4x5 board, and shows a toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(4, size(m)[0]);
        assertEquals(5, size(m)[1]);
    }

    @Test
    public void matchesHideBothCardsAndScoreByStreak() throws Exception {
        Manager m = start("0");
        // Consecutive matches earn 10, 20, 30 and 40, giving running totals of 10, 30, 60 and 100;
        // the third and fourth both show the over30 toast.
        int[] points = {10, 30, 60, 100};
        int[] toasts = {R.string.over10, R.string.over20, R.string.over30, R.string.over30};
        for (int v = 0; v < points.length; v++) {
            int[][] pair = pair(m, v);
            tap(m, pair[0], pair[1]);
            assertEquals(View.INVISIBLE, button(m, pair[0]).getVisibility());
            assertEquals(View.INVISIBLE, button(m, pair[1]).getVisibility());
            assertEquals("Points: " + points[v], text(m, R.id.puntos));
            assertEquals(m.getString(toasts[v]), toastText());
        }
        // Each of the four matched pairs counts as one try.
        assertEquals("Tries: 4", text(m, R.id.tv1));
    }

    @Test
    public void missTurnsBothBackAndResetsTheStreak() throws Exception {
        Manager m = start("0");
        Drawable back = button(m, new int[] {0, 0}).getBackground();
        int[][] first = pair(m, 0);
        tap(m, first[0], first[1]);
        int[] one = pair(m, 1)[0];
        int[] two = pair(m, 2)[0];
        // Faces 1 and 2 differ, so this pair is a miss.
        tap(m, one, two);
        assertSame(back, button(m, one).getBackground());
        assertSame(back, button(m, two).getBackground());
        assertEquals(View.VISIBLE, button(m, one).getVisibility());
        int[][] next = pair(m, 3);
        tap(m, next[0], next[1]);
        // The miss resets the streak, so matching face 3 adds 10 again for 20 in all; three pair
        // attempts give three tries.
        assertEquals("Points: 20", text(m, R.id.puntos));
        assertEquals(m.getString(R.string.over10), toastText());
        assertEquals("Tries: 3", text(m, R.id.tv1));
    }

    @Test
    public void tapsOnTheFirstCardAgainOrWhileTwoAreUpAreIgnored() throws Exception {
        Manager m = start("0");
        int[][] pair = pair(m, 0);
        Drawable back = button(m, pair[1]).getBackground();
        // Tapping the same card a second time counts no try.
        button(m, pair[0]).performClick();
        button(m, pair[0]).performClick();
        assertEquals("Tries: 0", text(m, R.id.tv1));
        // With pair[0] and a face-1 card already up, the tap on pair[1] is ignored and its back
        // stays.
        button(m, pair(m, 1)[0]).performClick();
        button(m, pair[1]).performClick();
        assertSame(back, button(m, pair[1]).getBackground());
        awaitCheck(m);
        // Only the miss was counted, and pair[1] was never turned, so it stays visible.
        assertEquals("Tries: 1", text(m, R.id.tv1));
        assertEquals(View.VISIBLE, button(m, pair[1]).getVisibility());
    }

    @Test
    public void helpersShowALineOrEveryFaceUntilTheNextTap() throws Exception {
        // Mode 5 is the 6x8 board.
        Manager m = start("5");
        Drawable back = button(m, new int[] {0, 0}).getBackground();
        // This helper shows one whole line: a row of 6 cards or a column of 8.
        m.findViewById(R.id.comodin2).performClick();
        List<int[]> line = shown(m, back);
        boolean row = true;
        boolean column = true;
        for (int[] at : line) {
            row &= at[1] == line.get(0)[1];
            column &= at[0] == line.get(0)[0];
        }
        assertTrue(row && line.size() == 6 || column && line.size() == 8);

        // This helper turns every face up: 48 cards, each pair sharing one drawable and the 24
        // pairs all different.
        m.findViewById(R.id.comodin1).performClick();
        assertEquals(48, shown(m, back).size());
        Set<Drawable> faces = new HashSet<>();
        for (int v = 0; v < 24; v++) {
            int[][] pair = pair(m, v);
            faces.add(button(m, pair[0]).getBackground());
            assertSame(button(m, pair[0]).getBackground(), button(m, pair[1]).getBackground());
        }
        assertEquals(24, faces.size());

        // The next tap hides the helper's faces again, leaving only the tapped card shown.
        button(m, new int[] {0, 0}).performClick();
        assertEquals(1, shown(m, back).size());
    }

    /**
     * Matches faces 0 to pairs minus one in order, then returns the latest dialog's message.
     */
    private static String endDialog(Manager m, int pairs) throws Exception {
        for (int v = 0; v < pairs; v++) {
            int[][] pair = pair(m, v);
            tap(m, pair[0], pair[1]);
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void lastPairOpensTheEndDialogAndOkFinishes() throws Exception {
        Manager m = start("0");
        // 40 seconds pass before play, so 180 minus the seconds left is the time used.
        idleSeconds(40);
        m.findViewById(R.id.comodin1).performClick();
        m.findViewById(R.id.comodin2).performClick();
        // One miss before the eight matches makes nine tries.
        tap(m, pair(m, 0)[0], pair(m, 1)[0]);
        int left = Integer.parseInt(text(m, R.id.tiempo).substring("seconds remaining: ".length()));
        // Eight straight matches score 10 + 20 + ... + 80 = 360; the total adds the seconds left
        // and takes off one per try plus 5 and 15 for the two helpers.
        assertEquals(m.getString(R.string.congrats) + "\n---------------"
                + "\n" + m.getString(R.string.time2) + (180 - left)
                + "\n" + m.getString(R.string.tries2) + 9
                + "\n" + m.getString(R.string.point2) + 360
                + "\n" + m.getString(R.string.time3) + left
                + "\n" + m.getString(R.string.tries3) + 9
                + "\n1 " + m.getString(R.string.wild1) + 5
                + "\n1 " + m.getString(R.string.wild2) + 15
                + "\n" + m.getString(R.string.total_game) + (360 + left - 9 - 5 - 15), endDialog(m, 8));
        // The finish shows only after the looper runs the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void afterTheCountdownEachTryIsCharged() throws Exception {
        Manager m = start("0");
        // 181 seconds runs past mode 0's 180-second countdown.
        idleSeconds(181);
        assertEquals("done!", text(m, R.id.tiempo));
        String message = endDialog(m, 8);
        assertTrue(message.contains("\n" + m.getString(R.string.time3) + "0\n"));
        // With no time left the total is the 360 points less one per try, 8 here.
        assertEquals(m.getString(R.string.total_game) + (360 - 8), message.substring(message.lastIndexOf('\n') + 1));
    }
}
