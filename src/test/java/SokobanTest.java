/*
 * Runs the game end to end in a headless emulator and checks its state in three ways: private
 * canvas fields read by reflection, pixels of the painted screen, and the saved record store. Most
 * tests call reach to start a new game and solve the earlier levels from SOLUTIONS, then play
 * moves through tap, which repaints into shown so that pixel can sample it. The static canvas
 * changes only when waitForCanvas finds a different SokobanCanvas, so restart can relaunch the
 * MIDlet in the middle of a test and then read the new instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet in MicroEmulator's headless runner and drives the canvas it shows
 * with pointer presses and releases at the buttons' places, painting the screen after each.
 */
public class SokobanTest
{
    // The moves that pass levels 1 to 19: U up, D down, L left, R right.
    private static final String[] SOLUTIONS = {
        "R", "ULLDLU", "RRRLLDRR", "RURDRU", "ULDRRRUULLL", "RRUUDDLLUR", "ULDLURRRDRU", "ULRDLRDL",
        "RURUULDLLLULD", "LUDRRRUULLLDDRRURUUULLLDDDURRURUL", "URUULLLDDRRU", "DLLLUURULDRRURDD",
        "DDDRRURRLUURRDDLLLDLLUUURRRDDLLRRUURLLLLDD", "LUDDURRRUDRDDLLLLUURRRD",
        "UULLDRRDDLDLURRURDRDRRULLUURURD", "ULDDULURRRDRUDDDLLL", "LDLDRUULUURDLDRRRURUL",
        "LLURULDDDURRRRULURDDDLDRLLLL", "LLUURRULLDDLDRRRRRULURDRDUULUL"};
    // Flat colours of the placeholder art: continuefreeze, continue and the digits 1 and 4.
    private static final int FROZEN = 0xff6e6e6e, CONTINUE = 0xff4682b4, ONE = 0xffffeb14, FOUR = 0xffffaf50;

    /**
     * Static, so each launch, whether from a new test or from restart, can be told apart from the
     * canvas the previous launch showed.
     */
    private static SokobanCanvas canvas;
    /**
     * An offscreen copy of the last paint, the same 240 by 400 size as the device, read by pixel.
     */
    private Image shown;

    @Before
    public void start() throws Exception
    {
        // The in-memory store and the 240 by 400 resizable device fix the layout that every tap
        // coordinate assumes; the system class loader makes the canvas an instance of the
        // SokobanCanvas class the test casts to and reflects on.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "400", "Sokoban"});
        waitForCanvas();
    }

    private void restart() throws Exception
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waiting for a canvas that differs from the stored one keeps the test from reading the
        // old instance.
        waitForCanvas();
    }

    private void waitForCanvas() throws Exception
    {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, before failing.
        for (int i = 0; i < 200; i++)
        {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // The display is queried only while a Sokoban MIDlet is current; otherwise the loop
            // keeps waiting.
            Object current = midlet instanceof Sokoban ? Display.getDisplay(midlet).getCurrent() : null;
            if (current instanceof SokobanCanvas && current != canvas)
            {
                canvas = (SokobanCanvas) current;
                // A first frame is painted so that pixel works straight after start.
                paint();
                return;
            }
            Thread.sleep(50);
        }
        fail("the MIDlet shows no new SokobanCanvas");
    }

    // While the MIDlet runs, the emulator's event thread paints after each repaint; wait for it,
    // as a phone's one event thread would.
    private void paint()
    {
        // Once the MIDlet has ended, serviceRepaints is skipped and only the offscreen paint below
        // runs.
        if (MIDletBridge.getCurrentMIDlet() instanceof Sokoban)
        {
            canvas.serviceRepaints();
        }
        // A fresh image on each call, so a pixel check sees only the latest paint.
        shown = Image.createImage(240, 400);
        canvas.paint(shown.getGraphics());
    }

    private int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        // Reads one ARGB value, alpha included, which is how the colour constants are written.
        shown.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private void tap(int x, int y)
    {
        // Painting after each half of the tap lets both the press and the release take effect
        // before the next step.
        canvas.pointerPressed(x, y);
        paint();
        canvas.pointerReleased(x, y);
        paint();
    }

    private void play(String moves)
    {
        for (char move : moves.toCharArray())
        {
            switch (move)
            {
                // The arrow buttons sit below the board: up at y 310, down at y 370, and left and
                // right at y 340 near each edge.
                case 'U': tap(120, 310); break;
                case 'D': tap(120, 370); break;
                case 'L': tap(30, 340); break;
                // Any character other than U, D or L counts as R.
                default: tap(210, 340);
            }
        }
    }

    // New game from the menu, then passes each level below the given one.
    private void reach(int level)
    {
        // The point 120,195 is New game on the menu.
        tap(120, 195);
        // For level 4, i runs from 0 to 2 and plays the solutions of levels 1 to 3; each must end
        // on screen 6 before Next at 120,345 loads the following level.
        for (int i = 0; i < level - 1; i++)
        {
            play(SOLUTIONS[i]);
            assertEquals(6, get("Screen"));
            tap(120, 345);
        }
        assertEquals(level, get("CurrentLevel"));
    }

    private Object field(String name) throws Exception
    {
        // Reads private fields of the current canvas, so renaming one of those fields breaks these
        // tests.
        Field field = SokobanCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    private int get(String name)
    {
        try
        {
            // Works only for int fields; any other type throws, and the exception is wrapped as a
            // failure.
            return ((Integer) field(name)).intValue();
        }
        catch (Exception e)
        {
            // Wrapping the exception lets tests that declare no exceptions still call get.
            throw new AssertionError(e);
        }
    }

    private int box(int row, int column) throws Exception
    {
        // Indexed by row and then column; the tests expect 1 where a box stands and 0 where none
        // does.
        return ((int[][]) field("Box"))[row][column];
    }

    // Opens the game's store as the MIDlet suite would; the store is shared, so it is not closed.
    private String record(int id) throws Exception
    {
        return new String(RecordStore.openRecordStore("CurrentLevel", false).getRecord(id));
    }

    private void assertExited(String level) throws Exception
    {
        try
        {
            ((RecordStore) field("levelsaved")).getNumRecords();
            // Reaching this line means getNumRecords succeeded, so the canvas's store is still
            // open.
            fail("the store is still open");
        }
        catch (RecordStoreNotOpenException e)
        {
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Sokoban);
        // Record 1 holds 0 or 1 as text, and record 2 holds the level as text.
        assertEquals("0", record(1));
        assertEquals(level, record(2));
    }

    @Test
    public void startShowsTheMenuWithContinueFrozen()
    {
        assertEquals(0, get("Screen"));
        // Continue is drawn in the frozen grey while no level is saved, and tapping it does
        // nothing.
        assertEquals(FROZEN, pixel(120, 140));
        tap(120, 145);
        assertEquals(0, get("Screen"));
    }

    @Test
    public void newGameStartsLevelOneAndAsksFirstOnceALevelIsSaved() throws Exception
    {
        tap(120, 195);
        assertEquals(1, get("Screen"));
        assertEquals(1, get("CurrentLevel"));
        tap(40, 257); // Menu
        assertEquals(0, get("Screen"));
        tap(120, 195);
        // Because a level is now saved, a second New game shows screen 2 to ask before starting.
        assertEquals(2, get("Screen"));
        tap(215, 375); // NO
        assertEquals(0, get("Screen"));
        assertEquals("0", record(2));
        tap(120, 195);
        tap(25, 375); // OK
        assertEquals(1, get("Screen"));
        assertEquals("1", record(2));
    }

    @Test
    public void movesFollowTheRules() throws Exception
    {
        reach(4);
        // The digit 4 appears at 120,240 when level 4 opens.
        assertEquals(FOUR, pixel(120, 240));
        play("L");
        // Xworker stays 1, the starting column, because a wall is to the left.
        assertEquals(1, get("Xworker")); // a wall blocks
        play("RRRU");
        assertEquals(4, get("Xworker"));
        assertEquals(2, get("Yworker"));
        play("L");
        assertEquals(4, get("Xworker")); // a box against a box does not move
        assertEquals(1, box(2, 3));
        play("DLU");
        assertEquals(1, box(1, 3)); // a push moves the box
        assertEquals(0, box(2, 3));
        assertEquals(2, get("Yworker"));
        // Direction 1 is recorded after the upward push.
        assertEquals(1, get("Direction"));
        play("U");
        assertEquals(2, get("Yworker")); // a box against a wall does not move
        assertEquals(1, box(1, 3));
    }

    @Test
    public void passingALevelShowsItsNumberAndNextSavesAndLoadsTheNext() throws Exception
    {
        reach(1);
        play(SOLUTIONS[0]);
        assertEquals(6, get("Screen"));
        assertEquals(ONE, pixel(120, 180));
        tap(120, 345); // Next
        assertEquals(1, get("Screen"));
        assertEquals(2, get("CurrentLevel"));
        assertEquals("2", record(2));
        // Level 2 places the worker in column 4.
        assertEquals(4, get("Xworker"));
    }

    @Test
    public void resetRestoresTheLevel() throws Exception
    {
        reach(2);
        play("UL");
        assertEquals(1, box(2, 2));
        tap(200, 257); // Reset
        assertEquals(1, box(2, 3));
        assertEquals(0, box(2, 2));
        // Reset puts the box back at row 2, column 3, and the worker on row 3.
        assertEquals(3, get("Yworker"));
    }

    @Test
    public void continueReloadsTheSavedLevelFromItsStart() throws Exception
    {
        reach(2);
        play("UL");
        tap(40, 257); // Menu
        tap(120, 145); // Continue
        assertEquals(1, get("Screen"));
        assertEquals(2, get("CurrentLevel"));
        // The box moved by UL is back at its first place, so Continue loads the level from its
        // start and not from the position that was left.
        assertEquals(1, box(2, 3));
    }

    @Test
    public void passingTheLastLevelEndsTheGame() throws Exception
    {
        reach(19);
        play(SOLUTIONS[18]);
        // Screen 7 follows the last level, and record 1 becomes 1.
        assertEquals(7, get("Screen"));
        assertEquals("1", record(1));
        tap(120, 345); // Menu
        assertEquals(0, get("Screen"));
        tap(120, 145); // Continue leads to the finished screen
        // While record 1 is 1, Continue opens screen 5 instead of a level.
        assertEquals(5, get("Screen"));
        tap(215, 375); // NO
        assertEquals(0, get("Screen"));
        tap(120, 145);
        tap(25, 375); // OK starts a new game
        assertEquals(1, get("Screen"));
        assertEquals(1, get("CurrentLevel"));
    }

    @Test
    public void howToPlayAndAboutGoBackToTheMenu()
    {
        // How to play is at 120,245 and About at 120,295, and both go back with the button at
        // 120,345, the same place as Next and Exit.
        tap(120, 245);
        assertEquals(3, get("Screen"));
        tap(120, 345); // Back
        assertEquals(0, get("Screen"));
        tap(120, 295);
        assertEquals(4, get("Screen"));
        tap(120, 345);
        assertEquals(0, get("Screen"));
    }

    @Test
    public void exitSavesClosesTheStoreAndEnds() throws Exception
    {
        reach(1);
        tap(40, 257);
        tap(120, 345); // Exit button
        assertExited("1");
        restart();
        // The canvas's exit command must save and close exactly as the Exit button does.
        canvas.commandAction((Command) field("cmExit"), canvas);
        assertExited("1");
    }

    @Test
    public void progressSurvivesARestart() throws Exception
    {
        reach(2);
        tap(40, 257);
        tap(120, 345);
        // The in-memory store keeps progress across this relaunch within one run.
        restart();
        assertEquals(2, get("CurrentLevel"));
        // Continue turns blue once a level is saved.
        assertEquals(CONTINUE, pixel(120, 140));
        tap(120, 145);
        assertEquals(1, get("Screen"));
        assertEquals(4, get("Xworker"));
    }

    @Test
    public void deletedProgressStartsANewGame() throws Exception
    {
        reach(2);
        tap(40, 257);
        tap(120, 345);
        // Deleting the store after exit means the relaunched MIDlet finds no saved level and reads
        // CurrentLevel as 0.
        canvas.deleteRecStore();
        restart();
        assertEquals(0, get("CurrentLevel"));
        assertEquals(FROZEN, pixel(120, 140));
    }

    @Test
    public void everySoundIsAWav() throws Exception
    {
        String[] sounds = {"move.wav", "select.wav", "pass.wav", "done.wav"};
        for (int i = 0; i < sounds.length; i++)
        {
            // Each sound is loaded from beside SokobanCanvas on the classpath, and any file that
            // AudioSystem cannot parse fails the test with an exception.
            assertNotNull(AudioSystem.getAudioInputStream(new BufferedInputStream(SokobanCanvas.class.getResourceAsStream(sounds[i]))));
        }
    }
}
