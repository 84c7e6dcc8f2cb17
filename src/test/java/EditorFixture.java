import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts editors as the launcher does and works them as a user does: tree popups, toolbar
 * buttons and mouse presses.
 */
class EditorFixture
{
    static JFrame frame;
    static CpeApplet applet;

    /**
     * A new CpeApplet in a shown frame, init() run as the launcher runs it; start() and its logon
     * are left to the tests that need them.
     */
    static Cpe startEditor() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null)
                    frame.dispose();
                frame = new JFrame("CPE");
                applet = new CpeApplet();
                frame.getContentPane().add(applet, "Center");
                applet.init();
                frame.setSize(1100, 750);
                frame.setVisible(true);
            }
        });
        return applet.cpe;
    }

    /** The shown dialog with this title, waited for up to five seconds. */
    static JDialog dialog(String title) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            Window windows[] = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof JDialog && windows[j].isShowing()
                    && title.equals(((JDialog) windows[j]).getTitle()))
                    return (JDialog) windows[j];
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs r on the event thread; what it throws is thrown here. */
    static void onEdt(Runnable r) throws Throwable
    {
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    /** A level with one action under Actions, opened as a double click opens it. */
    static CpeActionItem openNewAction(Cpe cpe)
    {
        treeCommand(cpe, cpe.domainPane.levels, "addlevel");
        DefaultMutableTreeNode actions = child((DefaultMutableTreeNode) cpe.domainPane.levels.getChildAt(0), "Actions");
        treeCommand(cpe, actions, "addact");
        DefaultMutableTreeNode action = (DefaultMutableTreeNode) actions.getChildAt(0);
        treeCommand(cpe, action, "editproc");
        return (CpeActionItem) action.getUserObject();
    }

    /** Selects the node and picks the popup item with this command, as a right click would. */
    static void treeCommand(Cpe cpe, DefaultMutableTreeNode node, String command)
    {
        cpe.domainPane.tree.setSelectionPath(new TreePath(node.getPath()));
        JPopupMenu popup = cpe.domainPane.createPopup(node);
        for (int i = 0; i < popup.getComponentCount(); i++)
        {
            Component c = popup.getComponent(i);
            if (c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand()))
            {
                ((JMenuItem) c).doClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + command + " on " + node);
    }

    /** Clicks the toolbar button with this command. */
    static void toolbar(Cpe cpe, String command)
    {
        AbstractButton button = findButton(cpe, command);
        if (button == null)
            throw new AssertionError("no toolbar button " + command);
        button.doClick();
    }

    static AbstractButton findButton(Container c, String command)
    {
        for (int i = 0; i < c.getComponentCount(); i++)
        {
            Component child = c.getComponent(i);
            if (child instanceof AbstractButton
                && command.equals(((AbstractButton) child).getActionCommand()))
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton found = findButton((Container) child, command);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first child whose item has this label. */
    static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String label)
    {
        for (Enumeration e = parent.children(); e.hasMoreElements();)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (label.equals(node.getUserObject().toString()))
                return node;
        }
        throw new AssertionError("no child " + label + " under " + parent);
    }

    /** Paints the diagram once, which gives its nodes the boxes that presses hit. */
    static void paint(Component panel, Object diagram)
    {
        Graphics g = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB).getGraphics();
        g.setFont(panel.getFont());
        if (diagram instanceof CpeProcess)
            ((CpeProcess) diagram).update(g);
        else
            ((CpeRation) diagram).update(g);
    }

    /** A press and release at a node's centre, as a click on it. */
    static void click(Component panel, CpeNode node)
    {
        long now = System.currentTimeMillis();
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, 0, node.m_x, node.m_y, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, node.m_x, node.m_y, 1, false));
    }

    /**
     * A right press as the JDK delivers it: button 3 down, with no meta key in the extended
     * modifiers. Then the popup's item with this command is picked.
     */
    static void popupCommand(Component panel, Object diagram, int x, int y, String command)
    {
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
        JPopupMenu popup;
        if (diagram instanceof CpeProcess)
            popup = ((CpeProcess) diagram).popup;
        else
            popup = ((CpeRation) diagram).popup;
        if (popup == null || !popup.isVisible())
            throw new AssertionError("no popup");
        for (int i = 0; i < popup.getComponentCount(); i++)
        {
            Component c = popup.getComponent(i);
            if (c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand()))
            {
                ((JMenuItem) c).doClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + command);
    }

    /** What the local file choice writes for this type. */
    static String write(Cpe cpe, char type)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FtpModule(cpe.domainPane.tree).sendFileLocal(type, "domain.cpd", out);
        return out.toString();
    }

    static void read(Cpe cpe, String text)
    {
        new FtpModule(cpe.domainPane.tree).getFileLocal("domain.cpd", new ByteArrayInputStream(text.getBytes()));
    }

    static void send(Object target, String command)
    {
        ActionEvent e = new ActionEvent(target, ActionEvent.ACTION_PERFORMED, command);
        if (target instanceof CpeProcessPanel)
            ((CpeProcessPanel) target).actionPerformed(e);
        else
            ((CpeRationPanel) target).actionPerformed(e);
    }
}
