/*
 * Checks how opened actions map onto the main window: each opened process gets a tab in cpe.tabs,
 * and the tab's CpeMainPanel holds a desktop of internal frames. Tests open actions through the
 * fixture or through tree commands, then compare tab titles, frame titles, message-area text and
 * where toolbar commands land. selectedFrame reaches the selected tab's desktop and returns its
 * selected frame. Several tests use it to see which frame a title change or command reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class CpeTest
{
    @Test
    public void anOpenedActionGetsATabWithItsProcessFrame() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeActionItem ai = EditorFixture.openNewAction(cpe);
            assertEquals(1, cpe.tabs.getTabCount());
            assertEquals(ai.process.label, cpe.tabs.getTitleAt(0));
            JInternalFrame frame = selectedFrame(cpe);
            // The frame's content pane leads, through its scroll panel, to the very same process
            // object.
            assertSame(ai.process, ((CpeChildPane) frame.getContentPane()).scroll.panel.process);
            // The frame title is the process key, while the tab shows the process label.
            assertEquals(ai.process.key, frame.getTitle());
        });
    }

    @Test
    public void renamingAProcessRenamesItsTab() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeActionItem ai = EditorFixture.openNewAction(cpe);
            // A single setLabel updates the tab title, the frame title and the action item's
            // label.
            ai.process.setLabel("Deliver");
            assertEquals("Deliver", cpe.tabs.getTitleAt(0));
            assertEquals("Deliver", selectedFrame(cpe).getTitle());
            assertEquals("Deliver", ai.label);
        });
    }

    @Test
    public void anOpenedDomainGivesEachTabItsOwnProcessTitle() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        String saved[] = new String[1];
        EditorFixture.onEdt(() -> {
            EditorFixture.openNewAction(cpe).process.setLabel("Stack blocks");
            DefaultMutableTreeNode actions = (DefaultMutableTreeNode) cpe.domainPane.levels.getChildAt(0).getChildAt(0);
            EditorFixture.treeCommand(cpe, actions, "addact");
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) actions.getChildAt(0), "editproc");
            // The saved text is read into a second editor. There, both processes open, each in its
            // own tab.
            saved[0] = EditorFixture.write(cpe, 'S');
        });
        Cpe opened = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            // the open gives the processes new keys, so a saved label can be another's first title
            EditorFixture.read(opened, saved[0]);
            assertEquals(2, opened.tabs.getTabCount());
            for (int i = 0; i < 2; i++)
            {
                JDesktopPane desktop = ((CpeMainPanel) opened.tabs.getComponentAt(i)).desktop;
                // Each tab's title must match the title of the first frame on its own desktop, not
                // a title taken from another tab.
                assertEquals(desktop.getAllFrames()[0].getTitle(), opened.tabs.getTitleAt(i));
            }
        });
    }

    @Test
    public void deletingTheActionRemovesItsTab() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            EditorFixture.treeCommand(cpe, cpe.domainPane.levels, "addlevel");
            DefaultMutableTreeNode actions = EditorFixture.child((DefaultMutableTreeNode) cpe.domainPane.levels.getChildAt(0), "Actions");
            EditorFixture.treeCommand(cpe, actions, "addact");
            EditorFixture.treeCommand(cpe, actions, "addact");
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) actions.getChildAt(0), "editproc");
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) actions.getChildAt(1), "editproc");
            // After the second action is deleted, the first action's tab must be the one that
            // remains.
            String kept = cpe.tabs.getTitleAt(0);
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) actions.getChildAt(1), "delproc");
            assertEquals(1, actions.getChildCount());
            assertEquals(1, cpe.tabs.getTabCount());
            assertEquals(kept, cpe.tabs.getTitleAt(0));
        });
    }

    @Test
    public void toolbarCommandsGoToTheSelectedFrame() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            assertEquals(3, process.m_nodes.size());

            // "pration" opens a rationale frame, which becomes the selected frame. newquestion
            // then goes to that frame, and the process keeps its three nodes.
            EditorFixture.send(process.m_panel, "pration");
            EditorFixture.toolbar(cpe, "newquestion");
            CpeRation rationale = ((CpeRationPane) selectedFrame(cpe).getContentPane()).scroll.panel.process;
            assertEquals(1, rationale.m_nodes.size());
            assertTrue(rationale.m_nodes.elementAt(0) instanceof CpeQNode);
            assertEquals(3, process.m_nodes.size());
        });
    }

    @Test
    public void displayMessageShowsInTheMessageArea() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            cpe.displayMessage("Save completed!");
            cpe.displayMessage("Read completed!");
            // Each message is appended on its own line and ends with a newline.
            assertEquals("Save completed!\nRead completed!\n", cpe.messageArea.getText());
        });
    }

    static JInternalFrame selectedFrame(Cpe cpe)
    {
        return ((CpeMainPanel) cpe.tabs.getSelectedComponent()).desktop.getSelectedFrame();
    }
}
