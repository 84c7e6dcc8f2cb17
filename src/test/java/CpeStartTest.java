/*
 * Checks that a fresh editor shows the empty domain tree, and that the applet's start asks for a
 * logon only on the first call. The logon is modal, so start runs on its own thread. Meanwhile the
 * test thread finds the dialog, fills its text fields in order through fields, and presses OK. The
 * joins then show that start returned in time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class CpeStartTest
{
    @Test
    public void initShowsTheNewDomainAndStartAsksForTheLogonOnce() throws Exception
    {
        Cpe cpe = EditorFixture.startEditor();
        TreeNode root = (TreeNode) cpe.domainPane.tree.getModel().getRoot();
        assertEquals("Domain: New Domain", root.toString());
        assertEquals(3, root.getChildCount());
        assertEquals("Levels", root.getChildAt(0).toString());
        assertEquals("Types", root.getChildAt(1).toString());
        assertEquals("Always", root.getChildAt(2).toString());

        Thread host = start();
        JDialog logon = EditorFixture.dialog("Logon...");
        assertNotNull(logon);
        // The three fields are filled in the order they appear: host, user, password.
        fields(logon, new String[] { "127.0.0.1", "planner", "secret" }, 0);
        EditorFixture.findButton(logon, "OK").doClick();
        host.join(5000);
        assertFalse(host.isAlive());
        assertEquals("127.0.0.1", cpe.hostName);
        assertEquals("planner", cpe.userName);
        assertEquals("secret", cpe.password);

        // A second logon would be modal and keep the host waiting.
        host = start();
        host.join(3000);
        assertFalse(host.isAlive());
    }

    /** start() as the applet host calls it, off the event thread, since the logon is modal. */
    private Thread start()
    {
        Thread host = new Thread(new Runnable() {
            public void run() {
                EditorFixture.applet.start();
            }
        });
        host.start();
        return host;
    }

    /** Types the values into the text fields in the order they stand. */
    private int fields(Container c, String values[], int next)
    {
        // The walk is depth-first. next counts the values used so far and is passed through the
        // recursion, so nested fields continue the sequence. A container with no fields returns
        // next unchanged, and more fields than values would run past the array.
        for (int i = 0; i < c.getComponentCount(); i++)
        {
            Component child = c.getComponent(i);
            if (child instanceof JTextField)
                ((JTextField) child).setText(values[next++]);
            else if (child instanceof Container)
                next = fields((Container) child, values, next);
        }
        return next;
    }
}
