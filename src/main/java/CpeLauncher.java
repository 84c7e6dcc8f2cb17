import javax.swing.JFrame;

/**
 * Stands in for the applet host (a browser's Java plug-in or appletviewer), which no current JDK
 * has, and does only its part: it puts a new CpeApplet in a frame, calls init(), shows the frame
 * and calls start().
 */
public class CpeLauncher
{
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("CPE");
        CpeApplet applet = new CpeApplet();
        frame.getContentPane().add(applet, "Center");
        applet.init();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1100, 750);
        frame.setVisible(true);
        applet.start();
    }
}
