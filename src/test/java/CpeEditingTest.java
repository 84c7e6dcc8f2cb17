/*
 * Drives the editor through its domain-tree commands, process toolbar, popup menus and property
 * sheets, then checks the tree nodes, process nodes, edges, labels and message text that result.
 * Each test starts a fresh editor with EditorFixture.startEditor and runs all its steps inside one
 * EditorFixture.onEdt block, so every Swing component is touched on the event thread. Tree
 * commands are sent by their action-command strings, such as "addlevel" or "cutproc", through
 * EditorFixture.treeCommand. Process commands go through EditorFixture.toolbar, popupCommand or
 * send. Tests that edit a diagram first open a new action with openNewAction, whose process the
 * toolbar then works on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class CpeEditingTest
{
    /**
     * A new level always gets four children in a fixed order: Actions, Events, Effects and
     * Resources. Adding one level above the first and one below it leaves the first at index 1 of
     * three, and each new neighbour gets the same four children.
     */
    @Test
    public void levelsAreAddedAboveAndBelowTheSelectedOne() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            DefaultMutableTreeNode levels = cpe.domainPane.levels;
            EditorFixture.treeCommand(cpe, levels, "addlevel");
            DefaultMutableTreeNode first = (DefaultMutableTreeNode) levels.getChildAt(0);
            assertEquals("New_Level", first.toString());
            assertEquals("Actions", first.getChildAt(0).toString());
            assertEquals("Events", first.getChildAt(1).toString());
            assertEquals("Effects", first.getChildAt(2).toString());
            assertEquals("Resources", first.getChildAt(3).toString());

            // addlevabove inserts at the index of first, which pushes first to index 1.
            // addlevbelow then inserts right after that new index, at 2.
            EditorFixture.treeCommand(cpe, first, "addlevabove");
            EditorFixture.treeCommand(cpe, first, "addlevbelow");
            assertEquals(3, levels.getChildCount());
            assertSame(first, levels.getChildAt(1));
            assertEquals(4, levels.getChildAt(0).getChildCount());
            assertEquals(4, levels.getChildAt(2).getChildCount());
        });
    }

    @Test
    public void aRightClickOpensThePopupOfTheClickedNode() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            JTree tree = cpe.domainPane.tree;
            // Types is selected on purpose, so that the popup can only be the clicked row's popup
            // and not the selection's.
            tree.setSelectionPath(new TreePath(cpe.domainPane.types.getPath()));
            // a right click on Always as the JDK delivers it: button 3, with the meta key down
            Rectangle row = tree.getPathBounds(new TreePath(cpe.domainPane.always.getPath()));
            // The point lies 5 pixels inside the Always row's bounds, so it hits that row. The
            // event is a single click with button 3 and the meta modifier, and it is not flagged
            // as a popup trigger.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.META_DOWN_MASK, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON3));
            // The popup's first item is the Always-specific command. Clicking it must add exactly
            // one expression under Always.
            JMenuItem item = (JMenuItem) cpe.domainPane.popup.getComponent(0);
            assertEquals("addalwaysexp", item.getActionCommand());
            item.doClick();
            assertEquals(1, cpe.domainPane.always.getChildCount());
        });
    }

    @Test
    public void actionsAreAddedCutPastedAndDeleted() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            DefaultMutableTreeNode levels = cpe.domainPane.levels;
            EditorFixture.treeCommand(cpe, levels, "addlevel");
            EditorFixture.treeCommand(cpe, levels, "addlevel");
            // With two levels, from and to are the Actions child, at index 0, of the first and
            // second level.
            DefaultMutableTreeNode from = (DefaultMutableTreeNode) levels.getChildAt(0).getChildAt(0);
            DefaultMutableTreeNode to = (DefaultMutableTreeNode) levels.getChildAt(1).getChildAt(0);
            EditorFixture.treeCommand(cpe, from, "addact");
            DefaultMutableTreeNode action = (DefaultMutableTreeNode) from.getChildAt(0);
            assertTrue(action.getUserObject() instanceof CpeActionItem);

            EditorFixture.treeCommand(cpe, action, "cutproc");
            assertEquals(0, from.getChildCount());
            // The paste puts the very same tree node under the new parent, not a copy, as
            // assertSame shows.
            EditorFixture.treeCommand(cpe, to, "pasteproc");
            assertSame(action, to.getChildAt(0));
            // a paste is one-shot
            EditorFixture.treeCommand(cpe, from, "pasteproc");
            assertEquals(0, from.getChildCount());

            // delproc removes the action from wherever it now sits, which is under to after the
            // paste.
            EditorFixture.treeCommand(cpe, action, "delproc");
            assertEquals(0, to.getChildCount());
        });
    }

    @Test
    public void typesInstancesAndExpressionsAreAddedAndDeleted() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            DefaultMutableTreeNode types = cpe.domainPane.types;
            EditorFixture.treeCommand(cpe, types, "addtype");
            DefaultMutableTreeNode type = (DefaultMutableTreeNode) types.getChildAt(0);
            EditorFixture.treeCommand(cpe, type, "addsub");
            // The instance is added after the subtype, yet it ends up at index 0 and the subtype
            // at index 1.
            EditorFixture.treeCommand(cpe, type, "addinst");
            assertEquals(2, type.getChildCount());
            assertTrue(((DefaultMutableTreeNode) type.getChildAt(0)).getUserObject() instanceof CpeInstanceItem);
            DefaultMutableTreeNode subtype = (DefaultMutableTreeNode) type.getChildAt(1);
            assertTrue(subtype.getUserObject() instanceof CpeTypeItem);
            assertEquals("New_Type", subtype.toString());

            EditorFixture.treeCommand(cpe, cpe.domainPane.always, "addalwaysexp");
            assertEquals("New_Expression", cpe.domainPane.always.getChildAt(0).toString());

            // The same generic "delete" command removes both a subtype and an Always expression.
            EditorFixture.treeCommand(cpe, subtype, "delete");
            assertEquals(1, type.getChildCount());
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) cpe.domainPane.always.getChildAt(0), "delete");
            assertEquals(0, cpe.domainPane.always.getChildCount());
        });
    }

    @Test
    public void aNewActivityReplacesTheLinkOfLoneBounds() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            // A new action's process holds the bounds Start and Finish. locateNode looks nodes up
            // by their name.
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            // The first activity lands at (112, 50) and takes over the lone link between the
            // bounds: two edges remain, Start to act1 and act1 to Finish.
            EditorFixture.toolbar(cpe, "newactivity");
            CpeNode act1 = process.locateNode("act1");
            assertEquals(new Point(112, 50), new Point(act1.m_x, act1.m_y));
            assertEquals(2, process.m_edges.size());
            assertNotNull(process.locateEdge("Start", false, "act1", true));
            assertNotNull(process.locateEdge("act1", false, "Finish", true));

            // Once the bounds are no longer alone, a new activity lands at (20, 20) and adds no
            // edges, so the count stays at 2. Activities and dummies share one name counter, so
            // after act1 and act2 the dummy is Dummy3.
            EditorFixture.toolbar(cpe, "newactivity");
            EditorFixture.toolbar(cpe, "newdummy");
            CpeNode act2 = process.locateNode("act2");
            assertEquals(new Point(20, 20), new Point(act2.m_x, act2.m_y));
            assertEquals(CpeSpecialNode.class, process.locateNode("Dummy3").getClass());
            assertEquals(2, process.m_edges.size());
        });
    }

    @Test
    public void aRightPressOpensTheProcessPopup() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            // The popup opens at the pressed point (150, 120), and its newdummy command places the
            // dummy at that same point. This is the first node named in that process, so it is
            // Dummy1.
            EditorFixture.popupCommand(process.m_panel, process, 150, 120, "newdummy");
            CpeNode dummy = process.locateNode("Dummy1");
            assertEquals(new Point(150, 120), new Point(dummy.m_x, dummy.m_y));
        });
    }

    @Test
    public void beforeAndEqualLinksRunFromTheSelectedNodeToThePressedOne() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            EditorFixture.toolbar(cpe, "newactivity");
            CpeNode act1 = process.locateNode("act1");
            CpeNode act2 = process.locateNode("act2");
            EditorFixture.paint(process.m_panel, process);

            // Clicking act1 selects it, and the selected node becomes the source of the link.
            // newbefore then takes the next clicked node as the target.
            EditorFixture.click(process.m_panel, act1);
            EditorFixture.toolbar(cpe, "newbefore");
            EditorFixture.click(process.m_panel, act2);
            CpeEdge before = (CpeEdge) process.m_edges.lastElement();
            assertEquals(CpeEdge.class, before.getClass());
            assertSame(act1, before.m_from);
            assertSame(act2, before.m_to);
            // from the end of the selected node to the half of the other that was pressed
            assertEquals(false, before.fromPosition);
            assertEquals(false, before.toPosition);

            // Clearing the selection lets the second link start from act2, the node clicked next.
            process.deselectAll();
            EditorFixture.click(process.m_panel, act2);
            EditorFixture.toolbar(cpe, "newequal");
            EditorFixture.click(process.m_panel, act1);
            CpeEdge equal = (CpeEdge) process.m_edges.lastElement();
            assertEquals(CpeEqEdge.class, equal.getClass());
            assertSame(act2, equal.m_from);
            assertSame(act1, equal.m_to);
            // The total of 4 is the two links act1 took from the bounds, plus the before edge and
            // the equal edge.
            assertEquals(4, process.m_edges.size());
        });
    }

    @Test
    public void cutCopyAndPasteCarryTheSelectionIntoAnotherProcess() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess first = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            EditorFixture.toolbar(cpe, "newdummy");
            first.locateNode("act1").m_selected = true;
            first.locateNode("Dummy2").m_selected = true;
            // Copy leaves all four nodes (Start, Finish, act1, Dummy2) in the first process.
            EditorFixture.toolbar(cpe, "copy");
            assertEquals(4, first.m_nodes.size());

            // The paste target is a second action in the first level's Actions. Opening it with
            // editproc gives the toolbar its process to paste into.
            DefaultMutableTreeNode actions = (DefaultMutableTreeNode) cpe.domainPane.levels.getChildAt(0).getChildAt(0);
            EditorFixture.treeCommand(cpe, actions, "addact");
            EditorFixture.treeCommand(cpe, (DefaultMutableTreeNode) actions.getChildAt(0), "editproc");
            CpeProcess second = ((CpeActionItem) ((DefaultMutableTreeNode) actions.getChildAt(0)).getUserObject()).process;
            EditorFixture.toolbar(cpe, "paste");
            // Pasted nodes keep their names and classes but are new objects, separate from the
            // originals.
            assertEquals(CpeNode.class, second.locateNode("act1").getClass());
            assertEquals(CpeSpecialNode.class, second.locateNode("Dummy2").getClass());
            assertTrue(second.locateNode("act1") != first.locateNode("act1"));

            // a cut takes the selection out of its process, links and all
            second.locateNode("act1").m_selected = true;
            second.locateNode("Dummy2").m_selected = true;
            // A link from Start to the pasted act1 gives the cut a link to take out along with the
            // node. Only one edge is left after the cut.
            second.addEdge("Start", false, "act1", true);
            EditorFixture.toolbar(cpe, "cut");
            assertNull(second.locateNode("act1"));
            assertNull(second.locateNode("Dummy2"));
            assertEquals(1, second.m_edges.size());
            // After the cut, cpNodes holds two entries, as many nodes as were cut.
            assertEquals(2, cpe.cpNodes.size());
        });
    }

    @Test
    public void alignTopAndLeftLineUpTheSelection() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            // With popupPoint set, addActivity places act2 at (300, 140), apart from act1.
            process.popupPoint = new Point(300, 140);
            process.addActivity();
            CpeNode act1 = process.locateNode("act1");
            CpeNode act2 = process.locateNode("act2");
            act1.m_selected = true;
            act2.m_selected = true;
            EditorFixture.paint(process.m_panel, process);
            EditorFixture.toolbar(cpe, "aligntop");
            EditorFixture.toolbar(cpe, "alignleft");
            // The process is painted again so that m_rect follows the moved nodes before the left
            // edges are compared.
            EditorFixture.paint(process.m_panel, process);
            // Aligning to the top moves both nodes to y 50, the y of act1. Start is not selected
            // and stays at 50.
            assertEquals(50, act1.m_y);
            assertEquals(50, act2.m_y);
            assertEquals(act1.m_rect.x, act2.m_rect.x);
            assertEquals(50, process.locateNode("Start").m_y);
        });
    }

    @Test
    public void deleteNodeRemovesAnActivityWithItsLinksButNoBound() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            // m_hitNode is set directly to stand for the node under the pointer. "delnode" on
            // Start leaves all three nodes, because a bound is never deleted.
            process.m_panel.m_hitNode = process.locateNode("Start");
            EditorFixture.send(process.m_panel, "delnode");
            assertEquals(3, process.m_nodes.size());
            process.m_panel.m_hitNode = process.locateNode("act1");
            // Deleting act1 removes the node and both of its links, which leaves no edges at all.
            EditorFixture.send(process.m_panel, "delnode");
            assertEquals(2, process.m_nodes.size());
            assertEquals(0, process.m_edges.size());
        });
    }

    @Test
    public void theProcessSheetOpensAfreshAfterACancel() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "properties");
            process.processSheet.txtName.setText("Deliver");
            // Cancel discards the typed name, so the label still equals the process key.
            CpeDiagramTest.press(process.processSheet.btnCancel);
            assertEquals(process.key, process.label);

            EditorFixture.toolbar(cpe, "properties");
            // Reopening the sheet shows the current label (here the key) instead of the text typed
            // before the cancel.
            assertEquals(process.key, process.processSheet.txtName.getText());
            process.processSheet.txtName.setText("Deliver");
            // OK applies the name to both the process label and the title of its tab.
            CpeDiagramTest.press(process.processSheet.btnOK);
            assertEquals("Deliver", process.label);
            assertEquals("Deliver", cpe.tabs.getTitleAt(0));
        });
    }

    @Test
    public void theNodeSheetsVariablesTabSetsTheNodesVariables() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.toolbar(cpe, "newactivity");
            CpeNode act1 = process.locateNode("act1");
            EditorFixture.paint(process.m_panel, process);
            EditorFixture.popupCommand(process.m_panel, process, act1.m_x, act1.m_y, "nodeprop");
            CpeNodePropertyDialog sheet = process.m_sheet;
            sheet.varInput.setText("?truck");
            // The Variables tab is found by its title. Its Add button takes the text in varInput
            // into the node's list.
            Container variables = (Container) sheet.tab.getComponentAt(sheet.tab.indexOfTab("Variables"));
            EditorFixture.findButton(variables, "Add").doClick();
            CpeDiagramTest.press(sheet.btnOK);
            assertEquals("[?truck]", act1.variables.toString());

            // the sheet opens with the node's variables, and its OK sets them, not adds them again
            EditorFixture.popupCommand(process.m_panel, process, act1.m_x, act1.m_y, "nodeprop");
            // Pressing OK again, without changes, leaves a single entry. This shows the sheet
            // loaded the existing variables and replaces the list rather than appending to it.
            CpeDiagramTest.press(process.m_sheet.btnOK);
            assertEquals("[?truck]", act1.variables.toString());
        });
    }

    @Test
    public void clearWindowEmptiesTheMessageArea() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            cpe.displayMessage("Save completed!");
            // The first item of the message area's popup is the one that clears the text.
            JMenuItem clear = (JMenuItem) cpe.messageArea.createPopup().getComponent(0);
            assertEquals("Clear Window", clear.getText());
            clear.doClick();
            assertEquals("", cpe.messageArea.getText());
        });
    }
}
