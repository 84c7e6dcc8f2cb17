import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The editor's main panel: the domain tree beside one tab per opened process, a toolbar across the
 * top and the message area along the bottom. Every part of the editor reaches it through
 * sharedInstance().
 */
public class Cpe extends JPanel implements ActionListener
{
    private static Cpe instance = null;

    Applet applet;

    Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    boolean debugFlag = false;
    int objectCount = 0;

    String hostName = "";
    String userName = "";
    String password = "";
    String fileName = "";

    boolean tfExport = false;
    boolean actExport = false;

    CpeFileFTPDialog ftpDlg = null;
    CpeDomainPane domainPane;

    CdeSpec cpdParse;
    CdeSpecAct cpdActParse;

    // copy space of cut, copy and paste
    Vector cpNodes = new Vector();
    Vector cpEdges = new Vector();
    Vector cpText = new Vector();

    JTabbedPane tabs;
    CpeMessageArea messageArea;

    // the top-level process panels, for closeProcess and bringProcToFront
    Vector processPanels = new Vector();
    CpeProcess lastProcess = null;

    /**
     * Labels and commands of the toolbar buttons; "-" starts a new group. The file commands are
     * handled here, all others go to the selected frame's panel.
     */
    static final String fileLabels[] = { "Open", "Save", "Export TF", "Export ACT" };
    static final String fileCommands[] = { "open", "save", "exporttf", "exportact" };
    static final String processLabels[] =
    {
        "Activity", "Dummy", "Text", "Before", "Equal", "-",
        "Cut", "Copy", "Paste", "-",
        "Top", "Bottom", "Left", "Right", "Center", "-",
        "Expand", "Up", "Properties"
    };
    static final String processCommands[] =
    {
        "newactivity", "newdummy", "newtext", "newbefore", "newequal", "-",
        "cut", "copy", "paste", "-",
        "aligntop", "alignbottom", "alignleft", "alignright", "aligncenter", "-",
        "expand", "up", "properties"
    };
    static final String rationaleLabels[] =
        { "Question", "Option", "Criteria", "Link", "Positive", "Negative" };
    static final String rationaleCommands[] =
        { "newquestion", "newoption", "newcriteria", "newlink", "newpositive", "newnegative" };

    public Cpe(Applet applet)
    {
        // The tree items read objectCount through sharedInstance while the domain pane is built.
        instance = this;
        this.applet = applet;

        // The cpd parser is static: it is built once, and every parse after that starts with
        // ReInit.
        if (cpd.token_source == null)
        {
            new cpd(new ByteArrayInputStream(new byte[0]));
        }
        cpdParse = cpd.spec;
        cpdActParse = cpdAct.spec;

        setLayout(new BorderLayout());

        JPanel toolbars = new JPanel();
        toolbars.setLayout(new GridLayout(2, 1));
        JToolBar fileBar = createToolBar(fileLabels, fileCommands);
        fileBar.addSeparator();
        addButtons(fileBar, processLabels, processCommands);
        toolbars.add(fileBar);
        toolbars.add(createToolBar(rationaleLabels, rationaleCommands));
        add(toolbars, "North");

        domainPane = new CpeDomainPane(this);
        tabs = new JTabbedPane();
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, domainPane, tabs);
        split.setDividerLocation(220);
        add(split, "Center");

        messageArea = new CpeMessageArea();
        messageArea.setRows(5);
        messageArea.setEditable(false);
        add(new JScrollPane(messageArea), "South");
    }

    public static Cpe sharedInstance()
    {
        return instance;
    }

    private JToolBar createToolBar(String labels[], String commands[])
    {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        addButtons(bar, labels, commands);
        return bar;
    }

    private void addButtons(JToolBar bar, String labels[], String commands[])
    {
        for (int i = 0; i < labels.length; i++)
        {
            if (labels[i].equals("-"))
            {
                bar.addSeparator();
                continue;
            }
            JButton button = new JButton(labels[i]);
            button.setFont(defaultFont);
            button.setMargin(new Insets(2, 4, 2, 4));
            button.setActionCommand(commands[i]);
            button.addActionListener(this);
            bar.add(button);
        }
    }

    /**
     * The file commands open the file dialog of their type. Every other command goes to the
     * selected internal frame of the selected tab, whose panel's toolbarActionPerformed gets it.
     */
    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        if (command.equals("open")) showFileDialog("Open Domain", 'O');
        else if (command.equals("save")) saveDomainAs();
        else if (command.equals("exporttf")) showFileDialog("Export TF", 'T');
        else if (command.equals("exportact")) showFileDialog("Export ACT", 'A');
        else
        {
            CpeMainPanel mainPanel = (CpeMainPanel) tabs.getSelectedComponent();
            if (mainPanel == null)
            {
                return;
            }
            JInternalFrame jif = mainPanel.desktop.getSelectedFrame();
            if (jif == null)
            {
                return;
            }
            Container pane = jif.getContentPane();
            if (pane instanceof CpeChildPane)
            {
                ((CpeChildPane) pane).scroll.panel.toolbarActionPerformed(event);
            }
            else if (pane instanceof CpeRationPane)
            {
                ((CpeRationPane) pane).scroll.panel.toolbarActionPerformed(event);
            }
        }
    }

    private void showFileDialog(String title, char type)
    {
        ftpDlg = new CpeFileFTPDialog(title, type, domainPane.tree);
        ftpDlg.setLocation(getCenteringPoint(ftpDlg));
        ftpDlg.show();
    }

    public void saveDomainAs()
    {
        showFileDialog("Save Domain", 'S');
    }

    /**
     * Asks once for the host name, user ID and password that the file dialog then offers.
     */
    public void showLogon()
    {
        Object[] message = new Object[6];
        message[0] = "Host Name:";
        message[1] = new JTextField(hostName);
        message[2] = "User ID:";
        message[3] = new JTextField(userName);
        message[4] = "Password:";
        message[5] = new JPasswordField(password);
        ((JTextField)message[1]).setFont(defaultFont);
        ((JTextField)message[3]).setFont(defaultFont);
        String [] options = {"OK"};
        JOptionPane.showOptionDialog(getFrame(), message, "Logon...", JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        hostName = ((JTextField)message[1]).getText();
        userName = ((JTextField)message[3]).getText();
        password = new String(((JPasswordField)message[5]).getPassword());
    }

    /**
     * The frame that holds this panel, or null while it is in none.
     */
    public Frame getFrame()
    {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    /**
     * The point at which c stands centred over the window, or over the screen when there is none.
     */
    public Point getCenteringPoint(Component c)
    {
        Frame frame = getFrame();
        Rectangle r;
        if (frame != null)
        {
            r = frame.getBounds();
        }
        else
        {
            r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }
        Dimension size = c.getSize();
        return new Point(r.x + (r.width - size.width) / 2, r.y + (r.height - size.height) / 2);
    }

    public void displayMessage(String message)
    {
        messageArea.append(message + "\n");
    }

    public void setWait()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setNormal()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void updateRoot()
    {
        validate();
        repaint();
    }

    public void clearCopySpace()
    {
        cpNodes.removeAllElements();
        cpEdges.removeAllElements();
        cpText.removeAllElements();
    }

    /**
     * Builds the action's process in a main panel of its own and adds that as a tab.
     */
    public void newProcess(CpeActionItem ai)
    {
        CpeMainPanel mainPanel = new CpeMainPanel(ai.key, ai);
        tabs.addTab(ai.process.label, mainPanel);
        lastProcess = ai.process;
    }

    public void addProcess(CpeProcessPanel p)
    {
        processPanels.addElement(p);
    }

    /**
     * A frame can be selected only while it shows, so the new process's frame is selected here,
     * once its tab is.
     */
    public void openProcess()
    {
        bringProcToFront(lastProcess);
    }

    public void bringProcToFront(CpeProcess p)
    {
        tabs.setSelectedComponent(p.m_panel.mainPanel);
        p.m_panel.mainPanel.desktop.moveToFront(p.m_panel.frame);
        try
        {
            p.m_panel.frame.setSelected(true);
        } catch (java.beans.PropertyVetoException pve) {}
    }

    public void closeProcess(String key)
    {
        for (Enumeration e = processPanels.elements(); e.hasMoreElements();)
        {
            CpeProcessPanel p = (CpeProcessPanel) e.nextElement();
            if (p.process.key.equals(key))
            {
                tabs.remove(p.mainPanel);
                processPanels.removeElement(p);
                break;
            }
        }
    }

    /**
     * Several tabs can bear the old title, so the one renamed is the one whose desktop holds the
     * frame that the caller has just given the new title.
     */
    public void renameTab(String oldTitle, String newTitle)
    {
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            JInternalFrame frames[] = ((CpeMainPanel) tabs.getComponentAt(i)).desktop.getAllFrames();
            for (int j = 0; j < frames.length; j++)
            {
                if (oldTitle.equals(tabs.getTitleAt(i)) && newTitle.equals(frames[j].getTitle()))
                {
                    tabs.setTitleAt(i, newTitle);
                    return;
                }
            }
        }
    }
}
