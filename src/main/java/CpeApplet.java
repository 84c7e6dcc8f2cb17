/*
 * An applet that hosts a single Cpe component filling its content pane. init prints warnings when
 * the VM version string sorts before the listed ones, then builds the Cpe with this applet; key
 * events reaching the applet are ignored.
 */
import javax.swing.JApplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

public class CpeApplet extends JApplet
{
  Cpe cpe;
  /**
   * Set by the constructor and cleared in start, so the logon is shown only on the first start
   * call.
   */
  boolean firstStart;

  public CpeApplet()
  {
    firstStart = true;
  }

  public void init()
  {
    String vers = System.getProperty("java.version");

    setBackground( Color.lightGray );
    if (vers.compareTo("1.1.2") < 0)
        System.out.println("!!!WARNING: Swing must be run with a 1.1.2 or higher version VM!!!");

    if (vers.compareTo("1.2") < 0)
        System.out.println("!!!WARNING: Cpe may not work properly with a VM version less than 1.2!!!");

    cpe = new Cpe( this );
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( cpe, "Center" );
  }

  public void start()
  {
    if( firstStart )
    {
      cpe.showLogon();
      firstStart = false;
    }
  }

  protected void processKeyEvent(KeyEvent e)
  {
  }
}
