/*
 * Each test starts a new editor and then works on the event thread through EditorFixture.onEdt. It
 * opens a new action's process and drives it the way a user would. Toolbar commands go through
 * Cpe.actionPerformed to the panel of the selected frame, so they reach whichever frame was opened
 * last. Tests check the kind and order of the nodes and links that are made, and what the node and
 * process sheets change. openRationale and press are the steps the tests share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

import org.junit.Test;

public class CpeDiagramTest
{
    @Test
    public void editRationaleAddsARationaleFrame() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            EditorFixture.send(process.m_panel, "pration");
            // Edit Rationale leaves the new rationale frame selected, so the selected frame is the
            // one it opened.
            JInternalFrame frame = CpeTest.selectedFrame(cpe);
            assertEquals("Rationale", frame.getTitle());
            assertTrue(frame.getContentPane() instanceof CpeRationPane);
            // The rationale panel keeps the very frame that holds it.
            assertSame(frame, ((CpeRationPane) frame.getContentPane()).scroll.panel.frame);
            assertTrue(process.hasRationale);
        });
    }

    @Test
    public void rationaleNodesAndLinksHaveTheirOwnKinds() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeRationPanel panel = openRationale(cpe);
            CpeRation rationale = panel.process;
            EditorFixture.toolbar(cpe, "newquestion");
            EditorFixture.toolbar(cpe, "newoption");
            EditorFixture.toolbar(cpe, "newcriteria");
            // Nodes are appended in the order they are made, so indexes 0, 1 and 2 are the
            // question, option and criteria.
            CpeNode question = (CpeNode) rationale.m_nodes.elementAt(0);
            CpeNode option = (CpeNode) rationale.m_nodes.elementAt(1);
            CpeNode criteria = (CpeNode) rationale.m_nodes.elementAt(2);
            assertEquals(CpeQNode.class, question.getClass());
            assertEquals(CpeONode.class, option.getClass());
            assertEquals(CpeCNode.class, criteria.getClass());

            // moved apart, as a drag would
            option.m_x = 200;
            criteria.m_y = 150;
            EditorFixture.paint(panel, rationale);
            // A link is made by selecting a node, choosing a link command, then clicking the
            // second node; the asserts below show the first node becomes m_from and the second
            // m_to.
            EditorFixture.click(panel, question);
            EditorFixture.toolbar(cpe, "newpositive");
            EditorFixture.click(panel, option);
            // Each link starts from a fresh selection, so only the next clicked node is its
            // source.
            rationale.deselectAll();
            EditorFixture.click(panel, question);
            EditorFixture.toolbar(cpe, "newnegative");
            EditorFixture.click(panel, criteria);
            rationale.deselectAll();
            EditorFixture.click(panel, option);
            // newequal, a process command, also works in a rationale and makes a CpeEqEdge.
            EditorFixture.toolbar(cpe, "newequal");
            EditorFixture.click(panel, criteria);

            // Links are kept in creation order: positive, then negative, then equal.
            assertEquals(3, rationale.m_edges.size());
            CpeEdge positive = (CpeEdge) rationale.m_edges.elementAt(0);
            CpeEdge negative = (CpeEdge) rationale.m_edges.elementAt(1);
            CpeEdge equal = (CpeEdge) rationale.m_edges.elementAt(2);
            assertEquals(CpeEqEdge.class, equal.getClass());
            assertSame(option, equal.m_from);
            assertSame(criteria, equal.m_to);
            assertEquals(CpePosEdge.class, positive.getClass());
            assertSame(question, positive.m_from);
            assertSame(option, positive.m_to);
            assertEquals(CpeNegEdge.class, negative.getClass());
            assertSame(question, negative.m_from);
            assertSame(criteria, negative.m_to);
        });
    }

    @Test
    public void aRightPressOpensTheRationalePopup() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeRationPanel panel = openRationale(cpe);
            // A right press at 150,120 with newdummy chosen from the popup makes a dummy node, a
            // CpeSpecialNode, whose x is the press point's 150.
            EditorFixture.popupCommand(panel, panel.process, 150, 120, "newdummy");
            CpeNode dummy = (CpeNode) panel.process.m_nodes.elementAt(0);
            assertEquals(CpeSpecialNode.class, dummy.getClass());
            assertEquals(150, dummy.m_x);
        });
    }

    @Test
    public void theNodeSheetRenamesOnOkAndNotOnCancel() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeRationPanel panel = openRationale(cpe);
            EditorFixture.toolbar(cpe, "newquestion");
            CpeNode question = (CpeNode) panel.process.m_nodes.elementAt(0);
            EditorFixture.paint(panel, panel.process);
            EditorFixture.click(panel, question);

            // With a node selected, properties opens the node sheet, which the rationale holds in
            // m_sheet.
            EditorFixture.toolbar(cpe, "properties");
            panel.process.m_sheet.txtName.setText("Which route?");
            panel.process.m_sheet.m_status.select(1);
            // Cancel closes the sheet and keeps the edited name and status out of the node: the
            // label stays Question1 and the status 0.
            press(panel.process.m_sheet.btnCancel);
            assertNull(panel.process.m_sheet);
            assertEquals("Question1", question.m_lbl);
            assertEquals(0, question.m_status);

            EditorFixture.toolbar(cpe, "properties");
            panel.process.m_sheet.txtName.setText("Which route?");
            panel.process.m_sheet.m_status.select(1);
            // OK applies the label and status, but the key stays Question1 because the sheet
            // passes the old key to renameNode and the key is not changed.
            press(panel.process.m_sheet.btnOK);
            assertNull(panel.process.m_sheet);
            assertEquals("Which route?", question.m_lbl);
            assertEquals("Question1", question.m_key);
            assertEquals(1, question.m_status);
        });
    }

    @Test
    public void theProcessSheetRenamesTheRationaleFrame() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeRationPanel panel = openRationale(cpe);
            // With no node selected, properties opens the process sheet, held in processSheet.
            EditorFixture.toolbar(cpe, "properties");
            panel.process.processSheet.txtName.setText("Route choice");
            panel.process.processSheet.expands.setText("deliver");
            press(panel.process.processSheet.btnOK);
            assertNull(panel.process.processSheet);
            // setLabel renames the rationale's frame as well as its label.
            assertEquals("Route choice", panel.frame.getTitle());
            assertEquals("Route choice", panel.process.label);
            assertEquals("deliver", panel.process.expands);
        });
    }

    @Test
    public void aNewProcessIsBoundBySpecialNodes() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            CpeProcess process = EditorFixture.openNewAction(cpe).process;
            // A new process has exactly two nodes, Start and Finish, which are both special nodes,
            // and one link.
            assertEquals(2, process.m_nodes.size());
            assertEquals(CpeSpecialNode.class, process.locateNode("Finish").getClass());
            assertEquals(CpeSpecialNode.class, process.locateNode("Start").getClass());
            assertEquals(1, process.m_edges.size());
        });
    }

    /** A new process's rationale, opened from the process panel's Edit Rationale. */
    static CpeRationPanel openRationale(Cpe cpe)
    {
        // Sending pration to the process panel is the Edit Rationale command; it opens the
        // rationale frame and selects it.
        EditorFixture.send(EditorFixture.openNewAction(cpe).process.m_panel, "pration");
        return ((CpeRationPane) CpeTest.selectedFrame(cpe).getContentPane()).scroll.panel;
    }

    /** A click on a sheet's button, which reaches the sheet's action(). */
    static void press(Button button)
    {
        // The button's label serves as the command, and action() receives it as its arg, so
        // "Cancel" and "OK" take the two paths there.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }
}
