/*
 * Runs a touch-driven Sokoban game on a MIDP Canvas: a 9x9 board read from numbered level text
 * resources, a start menu with help and about pages, and level-passed and game-done screens. The
 * int field Screen selects what paint draws. pointerPressed only records the pressed button in
 * isTap and loads its highlight image; pointerReleased then acts on isTap by moving the worker or
 * changing Screen, and clears isTap. paint itself checks for a solved board and switches to the
 * pass or done screen. Progress is kept in a RecordStore, with record 1 holding isDone and record
 * 2 holding CurrentLevel as decimal text, written as levels change and on exit.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class SokobanCanvas extends Canvas implements CommandListener, PlayerListener
{
    /**
     * The only Command on the canvas; commandAction matches it by identity.
     */
    private Command cmExit;
    /**
     * Used only to end the application through exitMIDlet after progress is saved.
     */
    private Sokoban midlet;

    //Save
    private RecordStore levelsaved = null;
    /**
     * Name of the RecordStore that holds two records: record 1 is isDone and record 2 is
     * CurrentLevel, both as decimal text.
     */
    private String namedb = "CurrentLevel";

    /**
     * 0 means no game has been started, which disables Continue; NewGame sets it to 1. It picks
     * the level resource /levels/levelN.txt and the digit images shown on the play and pass
     * screens.
     */
    private int CurrentLevel;
    /**
     * Selects the worker image in DrawBoxes: 0 down, 1 up, 2 left, 3 right.
     */
    private int Direction = 0;
    /**
     * When a board is solved and CurrentLevel equals LevelMax (19), paint shows the done screen
     * (7) instead of the pass screen (6).
     */
    private int isOver = 0, LevelMax = 19;
    /**
     * 9x9 grid with 1 where a box stands, indexed the same way as Map ([row][column] as drawn).
     * Boxes move here while Map stays fixed.
     */
    private int[][] Box;
    /**
     * Button held down but not yet released; 0 means none. Its meaning depends on Screen, and
     * pointerReleased resets it to 0 after acting on it.
     */
    private int isTap = 0;
    private int X = 0, Y = 0, K = 0;
    /**
     * Set to 1 once the last level is solved and stored in record 1. While it is 1, Continue leads
     * to screen 5 rather than back into play.
     */
    private int isDone = 0;
    /**
     * Screen codes: 0 start menu, 1 play, 2 confirm new game, 3 how-to, 4 about, 5 all levels
     * finished, 6 level passed, 7 game done. Xworker is the worker's column and Yworker its row.
     */
    private int Xworker, Yworker, NoBoxes, Screen;
    /**
     * Fixed level layout; the codes drawn are 1 wall, 2 floor and 4 goal, and 0 cells are left
     * undrawn.
     */
    private int[][] Map;
    /**
     * The 81 map digits in file order; Rearrange copies them row by row into Map.
     */
    private int[] tmp;
    private String answer = null;
    //Background
    private Image background = null,
        ball = null,
        box = null,
        boxdone = null,
        newbrick = null,
        down = null,
        left = null,
        nothing = null,
        right = null,
        up = null,
        currentworker = null,
        nen = null,
        Tap = null,
        AboutBT = null,
        ContinueBT = null,
        ContinueFreezeBT = null,
        ExitBT = null,
        HowBT = null,
        OkBT = null,
        NoBT = null,
        NewBT = null,
        BackBT = null,
        MenuBT = null,
        NextBT = null,
        ResetBT = null,
        Label = null,
        no1 = null,
        no2 = null;
    /**
     * Full-screen picture used by menu sub-screens. pointerPressed loads it for the new-game,
     * how-to and about screens; the done, finished and pass draw methods load their own.
     */
    private Image CurrentScreen = null;
    private InputStream soundStream = null;
    /**
     * Player for the sound most recently started by PlaySound.
     */
    private Player player = null;

    /**
     * Screen is set to 0 inside initDatabase, and no level is loaded here. Map and Box stay null
     * until initLevel runs, which every path into Screen 1 does first.
     */
    public SokobanCanvas(Sokoban midlet)
    {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        initDatabase();
        initImage();
    }

    //-----------------------------------------------------------------------------

    public void initDatabase()
    {
        // If opening fails, levelsaved stays null, getNumRecords throws into the empty catch
        // below, and CurrentLevel keeps its default 0.
        openRecStore();
        try
        {
            // A fresh store gets two "0" records. RMS numbers the first record 1, so they get IDs
            // 1 and 2, the IDs readRecords and setRecord use.
            if (levelsaved.getNumRecords() == 0)
            {
                writeRecord("0");
                writeRecord("0");
                CurrentLevel = 0;
            }
            else
            {
                readRecords();
            }
        }
        catch (Exception e)
        {
        }
        Screen = 0;
    }

    /**
     * New arrays are allocated each time so boxes from a previous level or attempt never carry
     * over. ReadFile must run before Rearrange because Rearrange copies what ReadFile left in tmp.
     */
    public void initLevel()
    {
        this.Direction = 0;
        this.tmp = new int[81];
        this.Map = new int[9][9];
        this.Box = new int[9][9];
        this.ReadFile();
        this.Rearrange();
    }

    /**
     * Rereads the current level from its resource, discarding every move made on the board.
     */
    public void ResetLevel()
    {
        this.initLevel();
    }

    /**
     * Only resets the in-memory state; callers write record 2 themselves where needed, and record
     * 1 is rewritten only by saveRecStore or by finishing the last level.
     */
    public void NewGame()
    {
        CurrentLevel = 1;
        isDone = 0;
        this.initLevel();
    }

    /**
     * Returns 1 only when every goal cell (Map 4) has a box, else 0. Boxes off goals don't matter.
     * For example, with two goals and one covered the result is 0. A map with no goal cell returns
     * 1.
     */
    public int CheckGame()
    {
        int kt = 1;
        for (int i = 0; i <= 8; i++)
        {
            for (int j = 0; j <= 8; j++)
            {
                if (Map[i][j] == 4 && Box[i][j] != 1)
                {
                    kt = 0;
                }
            }
        }
        return kt;
    }

    //-----------------------------------------------------------------------------
    //Initialization of Image
    public void initImage()
    {
        // One try covers every load, so the first image that fails to load leaves it and all later
        // fields in the list null.
        try
        {
            this.background = Image.createImage("/image/background.png");
            this.ball = Image.createImage("/image/ball.png");
            this.box = Image.createImage("/image/box.png");
            this.boxdone = Image.createImage("/image/boxdone.png");
            this.newbrick = Image.createImage("/image/newbrick.png");
            this.down = Image.createImage("/screens/down.png");
            this.left = Image.createImage("/screens/left.png");
            this.nothing = Image.createImage("/image/nothing.png");
            this.right = Image.createImage("/screens/right.png");
            this.up = Image.createImage("/screens/up.png");
            this.nen = Image.createImage("/screens/nen.png");
            this.Label = Image.createImage("/screens/label.png");
            this.AboutBT = Image.createImage("/screens/about.png");
            this.NewBT = Image.createImage("/screens/new.png");
            this.ContinueBT = Image.createImage("/screens/continue.png");
            this.HowBT = Image.createImage("/screens/how.png");
            this.ExitBT = Image.createImage("/screens/exit.png");
            this.BackBT = Image.createImage("/screens/back.png");
            this.MenuBT = Image.createImage("/screens/menu.png");
            this.ResetBT = Image.createImage("/screens/reset.png");
            this.NextBT = Image.createImage("/screens/next.png");
            this.OkBT = Image.createImage("/screens/ok.png");
            this.NoBT = Image.createImage("/screens/no.png");
            this.ContinueFreezeBT = Image.createImage("/screens/continuefreeze.png");
        }
        catch (Exception e)
        {
        }
        // The Exit command is registered here, after the images, and handled in commandAction.
        this.cmExit = new Command("Exit", Command.EXIT, 1);
        this.addCommand(cmExit);
        this.setCommandListener(this);
    }

    //-----------------------------------------------------------------------------
    /**
     * Initialization of Level
     */
    public void ReadFile()
    {
        // For CurrentLevel 3 this is /levels/level3.txt.
        String filename = "/levels/level" + String.valueOf(CurrentLevel) + ".txt";
        InputStream file = this.getClass().getResourceAsStream(filename);
        int ch;
        int x = 0;
        int y = 0;
        try
        {
            int count = 0;
            // Reads one byte at a time. Bytes other than ASCII digits, such as spaces and line
            // breaks, are skipped and not counted, so the file's layout is free.
            while ((ch = file.read()) != -1)
            {
                if (ch >= 48 && ch <= 57)
                {
                    // Digits 0 to 80 are map cells in row-major order. The continue skips the
                    // shared count++ below because this branch has already counted the digit.
                    if (count < 81)
                    {
                        this.tmp[count] = ch - 48;
                        count++;
                        continue;
                    }
                    else
                        if (count == 81)
                        {
                            this.Xworker = ch - 48;
                        }
                        else
                            if (count == 82)
                            {
                                this.Yworker = ch - 48;
                            }
                            else
                                if (count == 83)
                                {
                                    this.NoBoxes = ch - 48;
                                }
                                else
                                    if (count % 2 == 0)
                                    {
                                        x = ch - 48;
                                    }
                                    else
                                    {
                                        y = ch - 48;
                                        this.Box[x][y] = 1;
                                    }
                    // Counts the header and pair digits; every value is a single digit, so
                    // coordinates can only be 0 to 9.
                    count++;
                }
            }
            file.close();
            this.answer = "yes";
        }
        catch (IOException e)
        {
            this.answer = "no";
        }
    }

    /**
     * Input Map Data
     */
    public void Rearrange()
    {
        // Row-major copy: tmp[i * 9 + j] goes to Map[i][j], so tmp[10] lands in Map[1][1] and
        // tmp[80] in Map[8][8].
        int count = 0;
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 9; j++)
            {
                this.Map[i][j] = this.tmp[count];
                count++;
            }
    }

    /*
     * Draw the map
     */
    public void DrawBoxes(Graphics g)
    {
        // Draws in three passes within one cell loop: tile, then box over it, then the worker
        // last. Each cell is 26 px, plus a fixed 3 px left margin and the centring offset.
        int i, j, maxRow, maxColumn;
        // maxRow ends as the highest row holding a 1 and maxColumn as the highest column holding
        // a 1. Both are 0-based until the increments below.
        maxRow = maxColumn = 0;
        for (i = 8; i >= 0; i--)
        {
            for (j = 0; j < 9; j++)
            {
                if (Map[i][j] == 1)
                {
                    if (i > maxRow)
                    {
                        maxRow = i;
                    }
                }
            }
        }
        // The indices are swapped here, so Map[j][i] scans column i down every row.
        for (i = 8; i >= 0; i--)
        {
            for (j = 0; j < 9; j++)
            {
                if (Map[j][i] == 1)
                {
                    if (i > maxColumn)
                    {
                        maxColumn = i;
                    }
                }
            }
        }
        // These turn the indices into extents. Each unused row or column shifts the board by half
        // a 26-px tile (13 px) to centre it. For example, 1s reaching row 6 give maxRow = 7 and a
        // vertical offset of (9 - 7) * 13 = 26 px. If the map has no 1 at all, both extents become
        // 1 and the offset is 104 px.
        maxRow++;
        maxColumn++;
        for (i = 0; i < 9; i++)
        {
            for (j = 0; j < 9; j++)
            {
                // Each tile is drawn before the box in the same cell, so a box image always covers
                // its floor or goal tile. A box on a goal uses the boxdone image instead.
                if (Map[i][j] != 0)
                {
                    if (Map[i][j] == 1)
                    {
                        g.drawImage(newbrick, j * 26 + 3 + ((9 - maxColumn) * 13), i * 26 + ((9 - maxRow) * 13), 0);
                    }
                    else
                        if (Map[i][j] == 2)
                        {
                            g.drawImage(background, j * 26 + 3 + ((9 - maxColumn) * 13), i * 26 + ((9 - maxRow) * 13), 0);
                        }
                        else
                            if (Map[i][j] == 4)
                            {
                                g.drawImage(ball, j * 26 + 3 + ((9 - maxColumn) * 13), i * 26 + ((9 - maxRow) * 13), 0);
                            }
                }
                if (Box[i][j] == 1)
                {
                    if (Map[i][j] == 4)
                    {
                        g.drawImage(boxdone, j * 26 + 3 + ((9 - maxColumn) * 13), i * 26 + ((9 - maxRow) * 13), 0);
                    }
                    else
                    {
                        g.drawImage(box, j * 26 + 3 + ((9 - maxColumn) * 13), i * 26 + ((9 - maxRow) * 13), 0);
                    }
                }
            }
        }

        //Worker
        try
        {
            // A worker standing on a goal cell gets the "over" variant of the image. The image is
            // reloaded on each paint, and a Direction outside 0 to 3 keeps whatever image was
            // loaded before.
            if (Map[this.Yworker][this.Xworker] != 4)
            {
                if (Direction == 0)
                {
                    currentworker = Image.createImage("/image/workerdown.png");
                }
                else
                    if (Direction == 1)
                    {
                        currentworker = Image.createImage("/image/workerup.png");
                    }
                    else
                        if (Direction == 2)
                        {
                            currentworker = Image.createImage("/image/workerleft.png");
                        }
                        else
                            if (Direction == 3)
                            {
                                currentworker = Image.createImage("/image/workerright.png");
                            }
            }
            else
            {
                if (Direction == 0)
                {
                    currentworker = Image.createImage("/image/overdown.png");
                }
                else
                    if (Direction == 1)
                    {
                        currentworker = Image.createImage("/image/overup.png");
                    }
                    else
                        if (Direction == 2)
                        {
                            currentworker = Image.createImage("/image/overleft.png");
                        }
                        else
                            if (Direction == 3)
                            {
                                currentworker = Image.createImage("/image/overright.png");
                            }

            }
        }
        catch (Exception e)
        {
        }
        // Uses the same offset formula as the tiles, with Xworker as the column and Yworker as the
        // row.
        g.drawImage(currentworker, Xworker * 26 + 3 + ((9 - maxColumn) * 13), Yworker * 26 + ((9 - maxRow) * 13), 0);
    }

    //-----------------------------------------------------------------------------
    //Draw Buttons
    public void DrawKeys(Graphics g)
    {
        //Navigate keys
        g.drawImage(left, 0, 280, 0);
        g.drawImage(down, 60, 340, 0);
        g.drawImage(up, 60, 280, 0);
        g.drawImage(right, 180, 280, 0);
        // Menu sits at the left and Reset at x 159, both at y 237. Their hit zones in
        // pointerPressed are y 227 to 277.
        g.drawImage(MenuBT, 0, 228 + 9, 0);
        g.drawImage(ResetBT, 159, 228 + 9, 0);

        // The level number sits at y 235, in line with the Menu and Reset buttons drawn at y 237.
        int n = 8;
        // Each digit has its own image. Level 7 shows 7.png centred at x 120; level 15 shows 1.png
        // at x 110 and 5.png at x 125.
        if (CurrentLevel < 10)
        {
            try
            {
                no1 = Image.createImage("/nums/" + String.valueOf(CurrentLevel) + ".png");
            }
            catch (Exception e)
            {
            }
            g.drawImage(no1, 120, 227 + n, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            try
            {
                no1 = Image.createImage("/nums/" + String.valueOf(CurrentLevel / 10) + ".png");
                no2 = Image.createImage("/nums/" + String.valueOf(CurrentLevel % 10) + ".png");
            }
            catch (Exception e)
            {
            }
            g.drawImage(no1, 110, 227 + n, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(no2, 125, 227 + n, Graphics.HCENTER | Graphics.TOP);
        }

        // These values match pointerPressed on Screen 1: 1 left, 2 up, 3 down, 4 right, 5 menu, 6
        // reset. The highlight is drawn over the matching button's position.
        if (isTap == 1)
        {
            g.drawImage(Tap, 0, 280, 0);
        }
        else
            if (isTap == 3)
            {
                g.drawImage(Tap, 60, 340, 0);
            }
            else
                if (isTap == 2)
                {
                    g.drawImage(Tap, 60, 280, 0);
                }
                else
                    if (isTap == 4)
                    {
                        g.drawImage(Tap, 180, 280, 0);
                    }
                    else
                        if (isTap == 5)
                        {
                            g.drawImage(Tap, 0, 228 + 9, 0);
                        }
                        else
                            if (isTap == 6)
                            {
                                g.drawImage(Tap, 159, 228 + 9, 0);
                            }
    }

    //-----------------------------------------------------------------------------
    //Draw AboutScreen
    public void DrawAboutScreen(Graphics g)
    {
        g.drawImage(nen, 0, 0, 0);
        // With the HCENTER | TOP anchor, x 120 centres the image horizontally.
        // Anchor 0 is treated as TOP | LEFT.
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        // While Back is held, its highlight replaces the button. CurrentScreen here is the about
        // picture that pointerPressed loaded when About was pressed.
        if (isTap == 1)
        {
            g.drawImage(Tap, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(BackBT, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    //-----------------------------------------------------------------------------
    //Draw HowScreen
    public void DrawHowScreen(Graphics g)
    {
        // CurrentScreen was set to the how-to picture when How was pressed on the start menu.
        g.drawImage(nen, 0, 0, 0);
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        if (isTap == 1)
        {
            g.drawImage(Tap, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(BackBT, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    //-----------------------------------------------------------------------------
    //FinishScreen
    public void DrawDoneScreen(Graphics g)
    {
        g.drawImage(nen, 0, 0, 0);
        try
        {
            // Reloaded on each paint, so this screen does not depend on what a menu press left in
            // CurrentScreen.
            this.CurrentScreen = Image.createImage("/screens/donescreen.png");
        }
        catch (Exception e)
        {
        }
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        if (isTap == 1)
        {
            g.drawImage(Tap, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(MenuBT, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    //-----------------------------------------------------------------------------
    public void DrawFinishedScreen(Graphics g)
    {
        // Shown when Continue is released after the game was finished. No highlight is drawn here.
        // OK is at x 5 and No at x 195, matching the 40-px hit zones at y 355 to 395 in
        // pointerPressed.
        try
        {
            this.CurrentScreen = Image.createImage("/screens/finishscreen.png");
        }
        catch (Exception e)
        {
        }
        g.drawImage(nen, 0, 0, 0);
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(OkBT, 5, 320 + 35, 0);
        g.drawImage(NoBT, 195, 320 + 35, 0);
    }

    //-----------------------------------------------------------------------------
    //PassScreen
    public void DrawPassScreen(Graphics g)
    {
        g.drawImage(nen, 0, 0, 0);
        try
        {
            this.CurrentScreen = Image.createImage("/screens/passscreen.png");
        }
        catch (Exception e)
        {
        }
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        // n = 88 puts the level number at y 175 in the passed-level picture, using the same one-
        // or two-digit layout as DrawKeys. CurrentLevel is still the level just solved.
        int n = 88;
        if (CurrentLevel < 10)
        {
            try
            {
                no1 = Image.createImage("/nums/" + String.valueOf(CurrentLevel) + ".png");
            }
            catch (Exception e)
            {
            }
            g.drawImage(no1, 120, 87 + n, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            try
            {
                no1 = Image.createImage("/nums/" + String.valueOf(CurrentLevel / 10) + ".png");
                no2 = Image.createImage("/nums/" + String.valueOf(CurrentLevel % 10) + ".png");
            }
            catch (Exception e)
            {
            }
            g.drawImage(no1, 110, 87 + n, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(no2, 125, 87 + n, Graphics.HCENTER | Graphics.TOP);
        }
        if (isTap == 1)
        {
            g.drawImage(Tap, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(NextBT, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    //-----------------------------------------------------------------------------
    public void DrawNewScreen(Graphics g)
    {
        // Uses the new-game picture that was loaded into CurrentScreen when New was pressed, with
        // the same OK/No layout as the finished screen.
        g.drawImage(nen, 0, 0, 0);
        g.drawImage(CurrentScreen, 120, 50, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(OkBT, 5, 320 + 35, 0);
        g.drawImage(NoBT, 195, 320 + 35, 0);
    }

    //-----------------------------------------------------------------------------
    //StartScreen
    public void DrawStartScreen(Graphics g)
    {
        g.drawImage(nen, 0, 0, 0);
        g.drawImage(Label, 0, 0, 0);
        // Continue is drawn in its frozen form when no level is saved, matching pointerPressed,
        // which refuses to arm Continue in that case. Buttons are 50 px apart, matching the hit
        // bands.
        if (CurrentLevel == 0)
        {
            g.drawImage(ContinueFreezeBT, 120, 120, Graphics.HCENTER | Graphics.TOP);
        }
        else
            if (isTap == 1)
            {
                g.drawImage(Tap, 120, 120, Graphics.HCENTER | Graphics.TOP);
            }
            else
            {
                g.drawImage(ContinueBT, 120, 120, Graphics.HCENTER | Graphics.TOP);
            }
        if (isTap == 2)
        {
            g.drawImage(Tap, 120, 170, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(NewBT, 120, 170, Graphics.HCENTER | Graphics.TOP);
        }
        //View How
        if (isTap == 3)
        {
            g.drawImage(Tap, 120, 220, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(HowBT, 120, 220, Graphics.HCENTER | Graphics.TOP);
        }
        //View About
        if (isTap == 4)
        {
            g.drawImage(Tap, 120, 270, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(AboutBT, 120, 270, Graphics.HCENTER | Graphics.TOP);
        }
        //Exit Game
        if (isTap == 5)
        {
            g.drawImage(Tap, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawImage(ExitBT, 120, 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /*
     * Draw Whole Game
     */
    protected void paint(Graphics g)
    {
        // The win check runs before the dispatch below, so the same paint already draws the pass
        // or done screen. It runs on every repaint while Screen is 1, including the first one
        // after a level loads.
        if (Screen == 1)
        {
            if (CheckGame() == 1)
            {
                // On the last level the game ends and isDone is written to record 1 at once.
                // Otherwise the pass screen shows; CurrentLevel is only advanced when Next is
                // released there.
                if (CurrentLevel == LevelMax)
                {
                    Screen = 7;
                    isDone = 1;
                    PlaySoundDone();
                    //Save
                    try
                    {
                        byte[] rec = String.valueOf(isDone).getBytes();
                        levelsaved.setRecord(1, rec, 0, rec.length);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Screen = 6;
                    PlaySoundPass();
                }
            }//passscreen
        }
        if (Screen == 0)
        {
            DrawStartScreen(g);
        }
        else
            if (Screen == 1)
            {
                // The background is drawn first, then the board, then the controls and level
                // number over it.
                g.drawImage(nen, 0, 0, 0);
                DrawBoxes(g);
                DrawKeys(g);
            }
            else
                if (Screen == 2)
                {
                    DrawNewScreen(g);
                }
                else
                    if (Screen == 3)
                    {
                        DrawHowScreen(g);
                    }
                    else
                        if (Screen == 4)
                        {
                            DrawAboutScreen(g);
                        }
                        else
                            if (Screen == 5)
                            {
                                DrawFinishedScreen(g);
                            }
                            else
                                if (Screen == 6)
                                {
                                    DrawPassScreen(g);
                                }
                                else
                                    if (Screen == 7)
                                    {
                                        DrawDoneScreen(g);
                                    }
    }

    //-----------------------------------------------------------------------------
    //Navigate Key Code
    public void MoveUp()
    {
        // Walls (Map 1) block. A non-box cell takes a plain step. A box is pushed only if the cell
        // beyond is not a wall and holds no box. Example: worker at row 5 with a box at row 4 and
        // a free row 3 moves the box to row 3 and the worker to row 4. Needs Yworker >= 1, and >=
        // 2 for a push, or the array read throws.
        int mapCell = this.Map[this.Yworker - 1][this.Xworker];
        int boxCell = this.Box[this.Yworker - 1][this.Xworker];
        if (mapCell != 1)
        {
            if (boxCell != 1)
            {
                Yworker--;
                // A plain step always shows the down-facing image; a push turns the worker to face
                // the push.
                Direction = 0;
                PlaySoundMove();
            }
            else
                if (Map[Yworker - 2][Xworker] != 1 && Box[Yworker - 2][Xworker] == 0)
                {
                    Box[Yworker - 1][Xworker] = 0;
                    Box[Yworker - 2][Xworker] = 1;
                    Yworker--;
                    Direction = 1;
                    PlaySoundMove();
                }
        }
    }

    public void MoveDown()
    {
        // Mirror of MoveUp along rows, needing Yworker + 1, or + 2 for a push, to be at most 8.
        // Both plain steps and pushes leave Direction 0, the down image.
        int mapCell = this.Map[this.Yworker + 1][this.Xworker];
        int boxCell = this.Box[this.Yworker + 1][this.Xworker];
        if (mapCell != 1)
        {
            if (boxCell != 1)
            {
                Yworker++;
                Direction = 0;
                PlaySoundMove();
            }
            else
                if (Map[Yworker + 2][Xworker] != 1 && Box[Yworker + 2][Xworker] == 0)
                {
                    Box[Yworker + 1][Xworker] = 0;
                    Box[Yworker + 2][Xworker] = 1;
                    Yworker++;
                    Direction = 0;
                    PlaySoundMove();
                }
        }
    }

    public void MoveLeft()
    {
        // Mirror of MoveUp along columns, needing Xworker >= 1, or >= 2 for a push. A push faces
        // the worker left (2).
        int mapCell = this.Map[this.Yworker][this.Xworker - 1];
        int boxCell = this.Box[this.Yworker][this.Xworker - 1];
        if (mapCell != 1)
        {
            if (boxCell != 1)
            {
                Xworker--;
                Direction = 0;
                PlaySoundMove();
            }
            else
                if (Map[Yworker][Xworker - 2] != 1 && Box[Yworker][Xworker - 2] == 0)
                {
                    Box[Yworker][Xworker - 1] = 0;
                    Box[Yworker][Xworker - 2] = 1;
                    Xworker--;
                    Direction = 2;
                    PlaySoundMove();
                }
        }
    }

    public void MoveRight()
    {
        // Mirror of MoveLeft to the right, needing Xworker + 1, or + 2 for a push, to be at most
        // 8. A push faces right (3).
        int mapCell = this.Map[this.Yworker][this.Xworker + 1];
        int boxCell = this.Box[this.Yworker][this.Xworker + 1];
        if (mapCell != 1)
        {
            if (boxCell != 1)
            {
                Xworker++;
                Direction = 0;
                PlaySoundMove();
            }
            else
                if (Map[Yworker][Xworker + 2] != 1 && Box[Yworker][Xworker + 2] == 0)
                {
                    Box[Yworker][Xworker + 1] = 0;
                    Box[Yworker][Xworker + 2] = 1;
                    Xworker++;
                    Direction = 3;
                    PlaySoundMove();
                }
        }
    }

    //-----------------------------------------------------------------------------
    public void pointerPressed(int x, int y)
    {
        // Presses only arm a button and load its highlight; actions happen on release. Start-menu
        // bands are 50 px tall and x 40 to 200, all bounds exclusive, so a press at exactly y 170
        // hits no button.
        if (Screen == 0)
        {
            if (x > 40 && x < 200 && y > 120 && y < 170)
            {
                //Continue
                try
                {
                    this.Tap = Image.createImage("/screens/continuetap.png");
                }
                catch (Exception e)
                {
                }
                // The highlight is loaded anyway, but Continue is only armed when a level has been
                // saved.
                if (CurrentLevel != 0)
                {
                    isTap = 1;
                }
            }
            if (x > 40 && x < 200 && y > 170 && y < 220)
            {
                //New
                try
                {
                    // The confirmation picture is loaded now because DrawNewScreen draws
                    // CurrentScreen without loading it.
                    this.CurrentScreen = Image.createImage("/screens/newscreen.png");
                    this.Tap = Image.createImage("/screens/newtap.png");
                }
                catch (Exception e)
                {
                }
                isTap = 2;
            }
            if (x > 40 && x < 200 && y > 220 && y < 270)
            {
                //How
                try
                {
                    this.CurrentScreen = Image.createImage("/screens/howscreen.png");
                    this.Tap = Image.createImage("/screens/howtap.png");
                }
                catch (Exception e)
                {
                }
                isTap = 3;
            }
            if (x > 40 && x < 200 && y > 270 && y < 320)
            {
                //About
                try
                {
                    this.CurrentScreen = Image.createImage("/screens/aboutscreen.png");
                    this.Tap = Image.createImage("/screens/abouttap.png");
                }
                catch (Exception e)
                {
                }
                isTap = 4;
            }
            if (x > 40 && x < 200 && y > 320 && y < 370)
            {
                //Exit
                try
                {
                    this.Tap = Image.createImage("/screens/exittap.png");
                }
                catch (Exception e)
                {
                }
                isTap = 5;
            }
        }
        else
            if (Screen == 1)
            {
                // Arrows are tested before Menu and Reset. Left is x 0 to 60 below y 280, up and
                // down split x 60 to 180 at y 340, and right is x 180 to 240. A press at exactly x
                // 60 or 180 arms nothing.
                if (x > 0 && x < 60 && y > 280)
                {
                    try
                    {
                        this.Tap = Image.createImage("/screens/lefttap.png");
                    }
                    catch (Exception e)
                    {
                    }
                    isTap = 1;
                }
                else
                    if (x > 60 && x < 180 && y > 280 && y < 340)
                    {
                        try
                        {
                            this.Tap = Image.createImage("/screens/uptap.png");
                        }
                        catch (Exception e)
                        {
                        }
                        isTap = 2;
                    }
                    else
                        if (x > 60 && x < 180 && y > 340)
                        {
                            try
                            {
                                this.Tap = Image.createImage("/screens/downtap.png");
                            }
                            catch (Exception e)
                            {
                            }
                            isTap = 3;
                        }
                        else
                            if (x > 180 && x < 240 && y > 280)
                            {
                                try
                                {
                                    this.Tap = Image.createImage("/screens/righttap.png");
                                }
                                catch (Exception e)
                                {
                                }
                                isTap = 4;
                            }
                            else
                                if (x > 0 && x < 81 && y > 227 && y < 277)
                                {
                                    //Menu
                                    try
                                    {
                                        Tap = Image.createImage("/screens/menutap.png");
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    isTap = 5;
                                }
                                else
                                    if (x > 159 && x < 240 && y > 227 && y < 277)
                                    {
                                        //Reset
                                        try
                                        {
                                            this.Tap = Image.createImage("/screens/resettap.png");
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                        isTap = 6;
                                    }
            }
            else
                if (Screen == 2)
                {
                    //Press OK, NO
                    if (x > 5 && x < 45 && y > 320 + 35 && y < 360 + 35)
                    {
                        isTap = 1;
                    }
                    if (x > 195 && x < 235 && y > 320 + 35 && y < 360 + 35)
                    {
                        isTap = 2;
                    }
                }
                else
                    if (Screen == 3)
                    {
                        //Back
                        if (x > 40 && x < 200 && y > 320 && y < 370)
                        {
                            try
                            {
                                this.Tap = Image.createImage("/screens/backtap.png");
                            }
                            catch (Exception e)
                            {
                            }
                            isTap = 1;
                        }
                    }
                    else
                        if (Screen == 4)
                        {
                            //Back
                            if (x > 40 && x < 200 && y > 320 && y < 370)
                            {
                                try
                                {
                                    this.Tap = Image.createImage("/screens/backtap.png");
                                }
                                catch (Exception e)
                                {
                                }
                                isTap = 1;
                            }
                        }
                        else
                            if (Screen == 5)
                            {
                                //Press OK, NO
                                if (x > 5 && x < 45 && y > 320 + 35 && y < 360 + 35)
                                {
                                    isTap = 1;
                                }
                                if (x > 195 && x < 235 && y > 320 + 35 && y < 360 + 35)
                                {
                                    isTap = 2;
                                }
                            }
                            else
                                if (Screen == 6)
                                {
                                    //Next
                                    if (x > 40 && x < 200 && y > 320 && y < 370)
                                    {
                                        try
                                        {
                                            this.Tap = Image.createImage("/screens/nexttap.png");
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                        isTap = 1;
                                    }
                                }
                                else
                                    if (Screen == 7)
                                    {
                                        //Menu
                                        if (x > 40 && x < 200 && y > 320 && y < 370)
                                        {
                                            try
                                            {
                                                this.Tap = Image.createImage("/screens/menutap.png");
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                            isTap = 1;
                                        }
                                    }
        // Every button but the arrows sounds when it is chosen.
        if (isTap != 0 && (Screen != 1 || isTap > 4))
        {
            PlaySoundSelect();
        }
        // The repaint shows the highlight while the finger is down.
        this.repaint();
    }

    /**
     * Released
     * @param x
     * @param y
     */
    public void pointerReleased(int x, int y)
    {
        // Acts on the button armed at press time, wherever the release lands. Because isTap is
        // cleared at the end, a release without a matching press does nothing.
        if (Screen == 0)
        {
            if (isTap == 1) //Continue
            {
                // Continue always reloads the saved level from its file, so moves made before
                // going to the menu are lost. After the game is finished it opens screen 5
                // instead.
                if (isDone == 0)
                {
                    this.initLevel();
                    Screen = 1;
                }
                else
                {
                    if (CurrentLevel != 0)
                    {
                        Screen = 5;
                    }
                }
            }
            else
                if (isTap == 2)
                {
                    //New
                    if (CurrentLevel > 0)
                    {
                        Screen = 2;
                    }
                    else
                    {
                        NewGame();
                        Screen = 1;
                    }
                }
                else
                    if (isTap == 3)
                    {
                        Screen = 3;
                    }
                    else
                        if (isTap == 4)
                        {
                            Screen = 4;
                        }
                        else
                            if (isTap == 5)
                            {
                                //Save
                                saveRecStore();
                                closeRecStore();
                                midlet.exitMIDlet();
                            }
        }
        else
            if (Screen == 2)
            {
                if (isTap == 1)
                {
                    // Level 1 goes to record 2 now; record 1 keeps its old isDone until
                    // saveRecStore runs on exit.
                    NewGame();
                    try
                    {
                        byte[] rec = String.valueOf(CurrentLevel).getBytes();
                        levelsaved.setRecord(2, rec, 0, rec.length);
                    }
                    catch (Exception e)
                    {
                    }
                    Screen = 1;
                }
                if (isTap == 2)
                {
                    Screen = 0;
                }
            }
            else
                if (Screen == 3)
                {
                    if (isTap == 1)
                    {
                        Screen = 0;
                    }
                }
                else
                    if (Screen == 4)
                    {
                        if (isTap == 1)
                        {
                            Screen = 0;
                        }
                    }
                    else
                        if (Screen == 1)
                        {
                            // Each release moves the worker at most one cell.
                            if (isTap == 2)
                            {
                                MoveUp();
                            }
                            else
                                if (isTap == 3)
                                {
                                    MoveDown();
                                }
                                else
                                    if (isTap == 1)
                                    {
                                        MoveLeft();
                                    }
                                    else
                                        if (isTap == 4)
                                        {
                                            MoveRight();
                                        }
                                        else
                                            if (isTap == 5)
                                            {
                                                // Leaves CurrentLevel in memory, so Continue later
                                                // restarts this level from its file.
                                                Screen = 0;
                                            }
                                            else
                                                if (isTap == 6)
                                                {
                                                    ResetLevel();
                                                }
                        }
                        else
                            if (Screen == 5)
                            {
                                // OK starts over from level 1 with isDone cleared; No returns to
                                // the menu with the finished state kept.
                                if (isTap == 1)
                                {
                                    NewGame();
                                    Screen = 1;
                                }
                                if (isTap == 2)
                                {
                                    Screen = 0;
                                }
                            }
                            else
                                if (Screen == 6)
                                {
                                    if (isTap == 1)
                                    {
                                        // Screen is set before the level loads; the repaint at the
                                        // end shows the new board.
                                        Screen = 1;
                                        CurrentLevel++;
                                        //Save data
                                        try
                                        {
                                            byte[] rec = String.valueOf(CurrentLevel).getBytes();
                                            levelsaved.setRecord(2, rec, 0, rec.length);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                        initLevel();
                                    }
                                }
                                else
                                    if (Screen == 7)
                                    {
                                        if (isTap == 1)
                                        {
                                            Screen = 0;
                                        }
                                    }
        // Clearing isTap drops the highlight and disarms the button until the next press.
        isTap = 0;
        this.repaint();
    }

    //-----------------------------------------------------------------------------
    //Exit
    public void commandAction(Command command, Displayable displayable)
    {
        // Same save, close and exit sequence as the Exit button on the start menu.
        if (command == cmExit)
        {
            //Save
            saveRecStore();
            closeRecStore();
            midlet.exitMIDlet();
        }
    }

    //-----------------------------------------------------------------------------
    //Code saver
    public void openRecStore()
    {
        // If this fails, levelsaved stays null and every later record call throws into an empty
        // catch, so progress is neither read nor written.
        try
        {
            //                   DB name , createifnotexist
            levelsaved = RecordStore.openRecordStore(namedb, true);
        }
        catch (Exception e)
        {
        }
    }

    public void closeRecStore()
    {
        try
        {
            levelsaved.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public void writeRecord(String str)
    {
        // addRecord appends, and the store hands out record IDs in order.
        byte[] rec = str.getBytes();
        try
        {
            levelsaved.addRecord(rec, 0, rec.length);
        }
        catch (Exception e)
        {
        }
    }

    public void readRecords()
    {
        try
        {
            // Both values are decimal text, for example "12". If record 1 is missing or does not
            // parse, the exception also skips record 2, and both fields keep their current values.
            byte[] recData = levelsaved.getRecord(1);
            String tmp = new String(recData, 0, recData.length);
            isDone = Integer.parseInt(tmp);
            //--------------------------
            recData = levelsaved.getRecord(2);
            tmp = new String(recData, 0, recData.length);
            CurrentLevel = Integer.parseInt(tmp);
            //--------------------------
        }
        catch (Exception e)
        {
        }
    }

    public void deleteRecStore()
    {
        // listRecordStores returns null when the application has no record stores at all.
        if (RecordStore.listRecordStores() != null)
        {
            try
            {
                RecordStore.deleteRecordStore(namedb);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void saveRecStore()
    {
        try
        {
            // Writes both values as decimal text. A failure on record 1 also skips record 2.
            byte[] rec = String.valueOf(isDone).getBytes();
            levelsaved.setRecord(1, rec, 0, rec.length);
            rec = String.valueOf(CurrentLevel).getBytes();
            levelsaved.setRecord(2, rec, 0, rec.length);
        }
        catch (Exception e)
        {
        }
    }

    //-----------------------------------------------------------------------------
    //Sound
    public void playerUpdate(Player player, String event, Object eventData)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void PlaySoundMove()
    {
        PlaySound("move.wav");
    }

    public void PlaySoundSelect()
    {
        PlaySound("select.wav");
    }

    public void PlaySoundPass()
    {
        PlaySound("pass.wav");
    }

    public void PlaySoundDone()
    {
        PlaySound("done.wav");
    }

    /**
     * The relative name resolves against this class's package. A new Player is created and started
     * for each call, and any failure, such as a missing resource, is swallowed so play goes on
     * silently.
     */
    private void PlaySound(String file)
    {
        try
        {
            soundStream = this.getClass().getResourceAsStream(file);
            player = Manager.createPlayer(soundStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
        }
        catch (Exception e)
        {
        }
    }
}//End SokobanCanvas
