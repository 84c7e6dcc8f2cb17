/*
 * buildDomain makes a domain through CpeDomainPane the way the editor's commands would. The tests
 * then write it with EditorFixture.write, using 'S' to save, 'T' for a TF export and 'A' for an
 * ACT export, and open saved text with EditorFixture.read. describe flattens a tree into text, so
 * one compare covers a whole domain before and after a save and an open. The error and file tests
 * read the messages that the editor appends to its message area.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class CpeDomainFileTest
{
    /**
     * Two levels: Deliver, a Start-Finish process with two activities, links, text and lists,
     * and Wait, an executable Begin-End task. Vehicle holds van1 and the subtype Truck, whose
     * lorry1 is a resource; one always expression.
     */
    static void buildDomain(Cpe cpe)
    {
        CpeDomainPane d = cpe.domainPane;
        CpeTypeItem vehicle = d.addType("Vehicle");
        d.addInstance("van1", vehicle.node);
        // Passing the Vehicle node as parent makes Truck a subtype of Vehicle.
        CpeTypeItem truck = d.addType("Truck", vehicle.node);
        CpeInstanceItem lorry = d.addInstance("lorry1", truck.node);
        // These four resource fields show up in describe and in the TF resource_units and
        // resource_types sections.
        lorry.isResource = true;
        lorry.resourceType = "fuel_tank";
        lorry.units = "litre";
        lorry.unitType = "volume";
        d.addAlwaysExpression("{road depot city} = true");

        DefaultMutableTreeNode low = d.addLevel("Low_Level");
        // A level's item gives the action under which a process is added to that level.
        CpeProcess wait = d.addAct("Wait", ((CpeLevelsItem) low.getUserObject()).getAction(low)).process;
        wait.addActivity();
        // Passing false selects the Begin-End bounds; because taskProcess is set, TF writes Wait
        // as a task and ACT leaves it out.
        wait.setStartFinishFlag(false);
        wait.taskProcess = true;
        wait.execProcess = true;
        wait.expands = "deliver ?truck";

        DefaultMutableTreeNode top = d.addLevel("Top_Level");
        CpeProcess p = d.addAct("Deliver", ((CpeLevelsItem) top.getUserObject()).getAction(top)).process;
        p.addActivity();
        // The popup point places the next activity, so the second one lands at 150,-20; the first
        // lands at 112,50, as the expected description shows.
        p.popupPoint = new Point(150, -20);
        p.addActivity();
        // renameNode changes only the labels; the keys stay act1 and act2, which is why the
        // conditions below name nodes by key.
        p.renameNode("act1", "Load");
        p.renameNode("act2", "Drive");
        p.locateNode("act1").setPattern("{load ?truck}");
        p.locateNode("act2").setPattern("{drive ?truck city}");
        // false stands for a node's end and true for its beginning, so this link runs from the end
        // of act1 to the beginning of act2, the TF line end_of 3 ---> begin_of 4.
        p.addEdge("act1", false, "act2", true);
        // The equal link writes no ordering: the expected TF lists only the three ordering links.
        p.addEqEdge("act1", true, "act2", true);
        p.popupPoint = new Point(60, 160);
        p.addText("note");
        p.variables.addElement("?truck");
        p.preconditions.addElement("only_use_if {at ?truck depot} at act2");
        // shorter than the node keys that a save and an export look for in it
        p.preconditions.addElement("held");
        // a node named twice, once straight after a brace, and the Finish key inside a word
        p.preconditions.addElement("{act2 Finished} at act2");
        p.effects.addElement("{delivered ?truck} = true");
        p.resources.addElement("consumes fuel 5");
    }

    @Test
    public void aSavedDomainOpensIntoANewEditorAsItWas() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        String saved[] = new String[1];
        EditorFixture.onEdt(() -> {
            buildDomain(cpe);
            // An ACT export first must leave the parser's own spec in place for the open.
            EditorFixture.write(cpe, 'A');
            saved[0] = EditorFixture.write(cpe, 'S');
        });
        String before = describe(cpe.domainPane.top);

        Cpe opened = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            EditorFixture.read(opened, saved[0]);
            // saved again, under the node keys that the open gave
            saved[0] = EditorFixture.write(opened, 'S');
        });
        // After an open the domain's name has underscores in place of its spaces, so the name is
        // mapped back before the compare.
        assertEquals(before, describe(opened.domainPane.top).replace("Domain:_New_Domain", "Domain: New Domain"));
        Cpe reopened = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> EditorFixture.read(reopened, saved[0]));
        assertEquals(before, describe(reopened.domainPane.top).replace("Domain:_New_Domain", "Domain: New Domain"));
        // Start and Finish keep their positions of 25,50 and 200,50, and node order is kept:
        // Finish comes first.
        assertTrue(before.contains("Deliver [Finish 200,50 CpeSpecialNode, Start 25,50 CpeSpecialNode,"
            + " Load 112,50 {load ?truck} CpeNode, Drive 150,-20 {drive ?truck city} CpeNode]"));
        assertTrue(before.contains("lorry1 resource fuel_tank litre volume"));
    }

    @Test
    public void exportTfWritesTheDomainAsTaskFormalism() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        String tf[] = new String[1];
        EditorFixture.onEdt(() -> {
            buildDomain(cpe);
            // twelve activities, so that the keys of act1 and act12 begin alike
            DefaultMutableTreeNode top = EditorFixture.child(cpe.domainPane.levels, "Top_Level");
            CpeProcess stack = cpe.domainPane.addAct("Stack", ((CpeLevelsItem) top.getUserObject()).getAction(top)).process;
            for (int i = 0; i < 12; i++)
                stack.addActivity();
            stack.preconditions.addElement("held at act12");
            // TF numbers nodes Start 1, Finish 2 and then the activities from 3, so act12 is node
            // 12 + 2 = 14.
            tf[0] = EditorFixture.write(cpe, 'T');
        });
        assertTrue(tf[0].startsWith(";;; Domain: Domain:_New_Domain\n"));
        assertTrue(tf[0].contains("Vehicle = ( van1)"));
        assertTrue(tf[0].contains("Truck = ( lorry1)"));
        assertTrue(tf[0].contains("always {road depot city} = true;\n"));
        assertTrue(tf[0].contains("resource_units litre = volume;\n\nresource_types\n  fuel_tank {resource lorry1} = litre;\n"));
        assertTrue(tf[0].contains("task Wait;\n  expands {deliver ?truck};\n  nodes 1 action {act1};\n\nend_task;\n"));
        // Each node key becomes its number: act1 is 3 and act2 is 4. Patterns are wrapped in
        // braces, held passes unchanged, and Finished is left whole while act2 inside it becomes
        // 4.
        assertTrue(tf[0].contains("schema Deliver;\n"
            + "  ?truck;\n"
            + "  nodes 2 finish,\n"
            + "        1 start,\n"
            + "        3 action {{load ?truck}},\n"
            + "        4 action {{drive ?truck city}};\n"
            + "  orderings end_of 1 ---> begin_of 3, end_of 3 ---> begin_of 2, end_of 3 ---> begin_of 4;\n"
            + "  conditions only_use_if {at ?truck depot} at 4,\n"
            + "             held,\n"
            + "             {4 Finished} at 4;\n"
            + "  only_use_for_effects {delivered ?truck} = true;\n"
            + "  resources consumes fuel 5;\n"
            + "\nend_schema;\n"));
        // act12 turns into 14 as a whole and not into 3 followed by 2, although it begins with the
        // key act1.
        assertTrue(tf[0].contains("  conditions held at 14;\n"));
    }

    @Test
    public void exportActWritesClassesAndPlots() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        String act[] = new String[2];
        EditorFixture.onEdt(() -> {
            buildDomain(cpe);
            CpeDomainPane d = cpe.domainPane;
            d.addInstance("van2", EditorFixture.child(d.types, "Vehicle"));
            DefaultMutableTreeNode top = EditorFixture.child(d.levels, "Top_Level");
            CpeProcess drive = d.addAct("Drive", ((CpeLevelsItem) top.getUserObject()).getAction(top)).process;
            drive.addActivity();
            drive.popupPoint = new Point(150, -20);
            drive.addActivity();
            drive.setStartFinishFlag(false);
            drive.addEdge("act1", false, "act2", true);
            act[0] = EditorFixture.write(cpe, 'A');
            // Two exports of the same domain, so that the only difference left between them is the
            // generated-on line.
            act[1] = EditorFixture.write(cpe, 'A');
        });
        // A second export writes the same, but for its date.
        assertEquals(act[0].replaceAll("generated on: .*", ""), act[1].replaceAll("generated on: .*", ""));
        assertTrue(act[0].startsWith(";;; Domain: Domain:_New_Domain\n"));
        assertTrue(act[0].contains("CLASS: "));
        assertTrue(act[0].contains("Truck\nINSTANCES: lorry1\n"));
        // van2, added after van1, is listed before it.
        assertTrue(act[0].contains("Vehicle\nINSTANCES: van2 van1\n"));
        // each process's preconditions are its own only_use_if conditions
        assertTrue(act[0].contains("(DELIVER\n  (ENVIRONMENT\n    (PRECONDITIONS ((AT(?TRUCK, DEPOT, AT, "));
        assertTrue(act[0].contains("(DRIVE\n  (ENVIRONMENT\n    (SETTING  (TEST (AND\n"));
        assertTrue(act[0].contains("    (SETTING  (TEST (AND\n                          (?TRUCK)\n"));
        assertTrue(act[0].contains("    (RESOURCES (USE-RESOURCE\n                 (CONSUMES FUEL 5)\n"));
        // Deliver is a Start-Finish process: P1 concludes with its effects, and the orderings
        // follow its links from P2 onward.
        assertTrue(act[0].contains("  (PLOT\n"
            + "    (P1 (TYPE PARALLEL)\n"
            + "      (ORDERINGS ())\n"
            + "      (CONCLUDE (AND(\n"
            + "                 ({DELIVERED ?TRUCK} = TRUE)\n"
            + "      )\n"
            + "    (P2 (TYPE PARALLEL)\n"
            + "      (ORDERINGS (NEXT (P3)))\n"
            + "    (P3 (TYPE PARALLEL)\n"
            + "      (ORDERINGS ((NEXT(P4))\n"
            + "    (P4 (TYPE PARALLEL)\n"
            + "      (ORDERINGS ((NEXT (P1))(NEXT (P5))))\n"));
        // A Begin-End process's actions take the plot numbers from 1.
        assertTrue(act[0].contains("    (P2 (TYPE PARALLEL)\n      (ORDERINGS ((NEXT (P3))))\n"
            + "    (P3 (TYPE PARALLEL)\n      (ORDERINGS ((NEXT(P4))\n"));
        // A task is no ACT process.
        assertTrue(!act[0].contains("(WAIT"));
    }

    @Test
    public void aMalformedFileShowsAnErrorInTheMessageArea() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            EditorFixture.read(cpe, "%define-domain(Broken\ndomain-level.label(L1)=\"Top\"\n");
            EditorFixture.read(cpe, "domain-level.label(L1)=\"Top\"\n@\n");
        });
        String messages = cpe.messageArea.getText();
        // Both failures reach the message area behind Error!, and opening continues after the
        // first.
        assertTrue(messages, messages.contains("Error! Encountered") && messages.contains("at line 2, column 1."));
        assertTrue(messages, messages.contains("Error! Lexical error at line 2, column 1."));
    }

    @Test
    public void theLocalFileChoiceTellsOfAFileItCannotWrite() throws Throwable
    {
        Cpe cpe = EditorFixture.startEditor();
        EditorFixture.onEdt(() -> {
            buildDomain(cpe);
            // /dev/full opens for writing but fails on write, so the save reports Unable to write
            // and never reports Save completed!.
            local('S', "/dev/full");
            local('S', "/no/such/folder/domain.cpd");
            local('T', "/no/such/folder/domain.tf");
            local('A', "/no/such/folder/domain.act");
        });
        String messages = cpe.messageArea.getText();
        assertTrue(messages, messages.contains("ERR Unable to write /dev/full\n"));
        assertTrue(messages, !messages.contains("Save completed!"));
        // A missing folder throws FileNotFoundException for a save, a TF export and an ACT export
        // alike; three hits split the text into 4 pieces.
        assertEquals(messages, 4, messages.split("ERR java.io.FileNotFoundException: /no/such/folder/").length);
    }

    /** The file dialog of this type with the name typed and Local left chosen, then its OK. */
    static void local(char type, String name)
    {
        // The dialog is made directly rather than through the toolbar, and the Local choice it
        // starts with is left as it is.
        CpeFileFTPDialog dialog = new CpeFileFTPDialog("File", type, Cpe.sharedInstance().domainPane.tree);
        dialog.m_fileName.setText(name);
        dialog.btnOK.doClick();
    }

    /**
     * The tree as text, a line a node in tree order, with every process's nodes, links, text and
     * lists and every instance's resource properties.
     */
    static String describe(DefaultMutableTreeNode node)
    {
        Object item = node.getUserObject();
        String text = item.toString();
        if (item instanceof CpeActionItem)
        {
            CpeProcess p = ((CpeActionItem) item).process;
            text += " [";
            for (int i = 0; i < p.m_nodes.size(); i++)
            {
                CpeNode n = (CpeNode) p.m_nodes.elementAt(i);
                // The pattern is written only when it is not empty, so nodes without one show
                // label, position and class alone.
                text += (i > 0 ? ", " : "") + n.m_lbl + " " + n.m_x + "," + n.m_y + " "
                    + (n.pattern.equals("") ? "" : n.pattern + " ") + n.getClass().getName();
            }
            text += "] [";
            for (Enumeration e = p.m_edges.elements(); e.hasMoreElements();)
            {
                CpeEdge edge = (CpeEdge) e.nextElement();
                // true is the beginning of a node and false its end, as in addEdge.
                text += edge.getClass().getName() + " " + edge.m_from.m_lbl + (edge.fromPosition ? ".beg" : ".end")
                    + " " + edge.m_to.m_lbl + (edge.toPosition ? ".beg" : ".end") + "; ";
            }
            for (Enumeration e = p.m_text.elements(); e.hasMoreElements();)
            {
                CpeText t = (CpeText) e.nextElement();
                text += "text " + t.m_lbl + " " + t.m_x + "," + t.m_y + "; ";
            }
            String conditions = p.preconditions.toString();
            for (Enumeration e = p.m_nodes.elements(); e.hasMoreElements();)
            {
                CpeNode n = (CpeNode) e.nextElement();
                // Conditions refer to nodes by key, and an open may give new keys, so keys are
                // swapped for labels to keep the text comparable across a save and an open.
                conditions = conditions.replace(n.m_key, n.m_lbl);
            }
            text += "] " + p.variables + conditions + p.effects + p.resources
                + " expands " + p.expands + " task " + p.taskProcess + " exec " + p.execProcess;
        }
        if (item instanceof CpeInstanceItem)
        {
            CpeInstanceItem ii = (CpeInstanceItem) item;
            // Every instance writes its three resource fields, and only a resource adds the word
            // resource.
            text += (ii.isResource ? " resource " : " ") + ii.resourceType + " " + ii.units + " " + ii.unitType;
        }
        for (Enumeration e = node.children(); e.hasMoreElements();)
            text += "\n" + describe((DefaultMutableTreeNode) e.nextElement());
        return text;
    }
}
