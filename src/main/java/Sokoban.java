/*
 * Starts the game by showing one SokobanCanvas, built with a reference back to the MIDlet, which
 * ends it through exitMIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sokoban extends MIDlet
{
    private SokobanCanvas canvas;

    public Sokoban()
    {
        this.canvas = new SokobanCanvas(this);
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    //Exit
    public void exitMIDlet()
    {
        destroyApp(true);
        // Tells the platform that the MIDlet has ended after its own cleanup.
        notifyDestroyed();
    }
}//End Sokoban
