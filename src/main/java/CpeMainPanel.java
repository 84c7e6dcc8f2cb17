import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * Desktop that holds one internal frame per process or rationale view, and the list of their
 * panels used to find a frame again by its key.
 */
public class CpeMainPanel extends JPanel
{
    JDesktopPane desktop;

    /**
     * Cascade step for new frames. Each frame is offset by makeCount*20 px on both axes, so 3 puts
     * it at (60, 60), and each new frame takes the next step.
     */
    int makeCount = 0;
    /**
     * Counts process frames, never rationale frames. It is pre-incremented into each title, so the
     * first frame is key_1.
     */
    int processCount = 0;

    private String key = "";

    //vector of internal frames for this process
    Vector processPanels = null;

    /**
     * The key must be set and desktop created before createNewFrame, because the first title is
     * built from getKey() and the frame is added to desktop.
     */
    public CpeMainPanel(String key, CpeActionItem actionItem)
    {
        processPanels = new Vector();

        this.setKey(key);
        setLayout(new BorderLayout());
        desktop = new JDesktopPane();
        desktop.setOpaque(true);

        createNewFrame("", actionItem);
        add("Center",desktop);
    }
    public String createExpansion(String s)
    {
        return "";
    }
    /**
     * Builds a process frame and links its panel, its process and actionItem both ways. actionItem
     * must be non-null. The frame title becomes the process key that locatePanel compares against.
     */
    protected JInternalFrame createNewFrame(String expansion, CpeActionItem actionItem)
    {

        JInternalFrame jif = new JInternalFrame();

        jif.setClosable(false);
        jif.setMaximizable(true);
        jif.setIconifiable(true);
        jif.setTitle(this.getKey() + "_" + ++processCount);
        jif.setResizable(true);
        // The reset runs after the bounds are set, so a makeCount of 11 still places this frame at
        // (220, 220).
        jif.setBounds((makeCount)*20, (makeCount)*20, 300, 200);
        if (makeCount > 10)
        {
            makeCount = 0;
        }
        makeCount++;

        CpeChildPane ccp = null;
        // Only while exactly one process frame exists does the pane get true.
        if (processCount == 1)
        {
            ccp = new CpeChildPane(this, 0, true);
        }
        else
        {
            ccp = new CpeChildPane(this, 0, false);
        }
        jif.setContentPane(ccp);

        //tell the process panel the name of its parent
        //pane;
        ccp.scroll.panel.process.setKey(jif.getTitle());
        ccp.scroll.panel.process.expands = expansion;

        ccp.scroll.panel.frame = jif;
        ccp.scroll.panel.process.actionItem = actionItem;
        actionItem.label = ccp.scroll.panel.process.label;
        //process panel --> action item
        actionItem.process = ccp.scroll.panel.process;
        //add this panel to the vector
        processPanels.addElement(ccp.scroll.panel);

        // Internal frames start hidden.
        jif.setVisible(true);
        // Passing an Integer makes this the layer (0, the default layer). A plain int would be
        // taken as a child index.
        desktop.add(jif, new Integer (0));
        try
        {
        // A vetoed selection is ignored. The frame stays on the desktop, just not selected.
        jif.setSelected(true);
        }catch(java.beans.PropertyVetoException pve){}
        return jif;
    }//end public JInternalFrame createNewFrame()

    //creation method for rationale
    protected JInternalFrame createNewRationaleFrame(String expansion)
    {

        JInternalFrame jif = new JInternalFrame();

        jif.setClosable(false);
        jif.setMaximizable(true);
        jif.setIconifiable(true);
        jif.setTitle("Rationale");
        jif.setResizable(true);
        jif.setBounds((makeCount)*20, (makeCount)*20, 300, 200);
        if (makeCount > 10)
        {
            makeCount = 0;
        }
        makeCount++;

        CpeRationPane ccp = null;
        // processCount is not incremented here. The flag reflects process frames made so far.
        if (processCount == 1)
        {
            ccp = new CpeRationPane(this, 0, true);
        }
        else
        {
            ccp = new CpeRationPane(this, 0, false);
        }
        jif.setContentPane(ccp);

        //tell the process panel the name of its parent
        //pane;
        ccp.scroll.panel.process.setKey(jif.getTitle());


        ccp.scroll.panel.frame = jif;

        //add this panel to the vector
        processPanels.addElement(ccp.scroll.panel);

        jif.setVisible(true);
        desktop.add(jif, new Integer (0));
        try
        {
        jif.setSelected(true);
        } catch (java.beans.PropertyVetoException pve) {}

        return jif;
    } //end protected JIntenalFrame createNewRationaleFrame


    /**
     * The returned title is always Rationale, whatever s is.
     */
    public String createRationale(String s)
    {
        JInternalFrame jif = createNewRationaleFrame("ration" + s);
        return jif.getTitle();
    }

    public String createRationale(String s, String ration)
    {
        JInternalFrame jif = createNewRationaleFrame("ration" + s + ration);
        return jif.getTitle();
    }

    public String getKey ()
    {
        return key;
    }

    //if process key is found, return the corresponding
    //cpeProcessPanel.  Otherwise null
    public CpeProcessPanel locatePanel (String key)
    {
        CpeProcessPanel panel = null;
        //create a variable to work with
        Enumeration e = null;

        //move the enumeration to the top
        e = processPanels.elements();

        while (e.hasMoreElements())
        {
            panel = (CpeProcessPanel) e.nextElement();
            if (panel.process.key.equals(key))
            {
                break;
            }//end if
            else
            {
                //keep looking
                panel = null;
            } //end if
        }//end while

        return panel;
    } //end public CpeProcessPanel locatePanel ()

    //used to rename a process panel's visual label
    public void renameProcess (CpeProcessPanel cpp
                              , String key
                              , String newname
                              , boolean changeLabel)
    {
        cpp.frame.setTitle(newname);

        //rename the tab
        if (changeLabel) Cpe.sharedInstance().renameTab(key, newname);

        Cpe.sharedInstance().updateRoot();
    } //end public void renameProcess

    public void renameProcess (CpeRationPanel cpp
                              , String key
                              , String newname
                              , boolean changeLabel)
    {
        cpp.frame.setTitle(newname);

        //rename the tab
        if (changeLabel) Cpe.sharedInstance().renameTab(key, newname);

        Cpe.sharedInstance().updateRoot();
    } //end public void renameProcess (CpeRationPanel cpp...

    public void setKey (String inKey)
    {
        key = inKey;
    }

    //bring the expansion's frame to the front, level with
    //the given panel's frame
    public void showExpansion (CpeNode expandingNode, CpeProcessPanel cpp)
    {
        CpeProcessPanel expansionPanel = null;
        JInternalFrame frame = null;


        //turn on the expansion's frame
        expansionPanel = locatePanel ( expandingNode.expansion );

        if (expansionPanel != null)
        {
            frame = expansionPanel.frame;

            //logic for popping the expansion to the proper location
            //first, deiconify
            if ( frame.isIcon() )
            {
                try
                {
                frame.setIcon(false);
                } catch (java.beans.PropertyVetoException pve) {}
            }


            //next, set it to be even with the parent frame
            frame.setBounds (cpp.frame.getX(),
                               cpp.frame.getY(),
                               frame.getBounds().width,
                               frame.getBounds().height);

            //bring it to the front
            desktop.moveToFront(frame);

            Cpe.sharedInstance().updateRoot();
        }//end if

    }//end public void showExpansion (CpeNode expandingNode)

    //bring the expansion's frame to the front, level with
    //the given panel's frame
    public void showExpansion (String expandingString, CpeProcessPanel cpp)
    {
        CpeProcessPanel expansionPanel = null;
        JInternalFrame frame = null;


        //turn on the expansion's frame
        expansionPanel = locatePanel (expandingString);

        if (expansionPanel != null)
        {
            frame = expansionPanel.frame;
            //logic for popping the expansion to the proper location
            //first, deiconify
            if ( frame.isIcon() )
            {
                try
                {
                frame.setIcon(false);
                } catch (java.beans.PropertyVetoException pve) {}
            }


            //next, set it to be even with the parent frame
            frame.setBounds (cpp.frame.getX(),
                               cpp.frame.getY(),
                               frame.getBounds().width,
                               frame.getBounds().height);

            //bring it to the front
            desktop.moveToFront(frame);

            Cpe.sharedInstance().updateRoot();
        }//end if
    }//end public void showExpansion (String expandingString)

}//end class CpeMainPanel
