/*
 * Edits and paints one process diagram made of nodes, edges and free text, kept in three Vectors
 * that nearly every method walks in list order. Mouse handlers share state that update reads when
 * painting: the pressed item, the rubber-band rectangle and a pending link line. A link is made in
 * two steps: addLink or addEqLink arms m_linkDrawing, and the next mouseDown finishes it through
 * linkDrawDown. Cut, copy and paste go through lists held by the Cpe shared instance. getLinear
 * merges each node's begin and end points through equals edges, counts ordering constraints from
 * the other edges, and builds a text ordering by repeatedly taking a point with no pending
 * constraints.
 */
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

class CpeRation {
    /**
     * Later elements are painted on top, and mouseDown scans from the end, so the most recently
     * added item under the pointer wins the hit test. m_text holds CpeText items, which the drag
     * and hit-test code also treats as CpeNode.
     */
    Vector m_nodes, m_edges, m_text; // storage

    // Rationale Specific Information

    Vector preconditions;
    Vector effects;
    Vector requirements;
    Vector preferences;
    Vector variables;
    Vector resources;

    /**
     * One point of the ordering graph built by collapsePoints. Its index in the returned Vector
     * equals the beginNumber or endNumber stored on each node point merged into it, and getLinear
     * and calculateInDegree rely on that index.
     */
    class Vertex {
        public String name = "";
        /**
         * Number of ordering constraints entering this point. collapsePoints adds the implicit
         * begin-before-end step of each node, and calculateInDegree adds one for each incoming
         * non-equals edge.
         */
        public int inDegree;

        Vertex(String name) {
            this.name = name;
        }
    }

    /**
     * setKey copies key into label while label is still empty, and setLabel reports a rename to
     * the main panel only once label is non-empty.
     */
    String key = "";
    String label = "";
    String expands = "";
    /**
     * Passed unchanged to the main panel's renameProcess when the label changes.
     */
    boolean topLevelFlag = false;
    /**
     * Chooses which pair of bound node keys is in use: Start/Finish when true, Begin/End when
     * false. addActivity reads it and setStartFinishFlag switches it.
     */
    boolean startFinishFlag = true;

    CpeRationPanel m_panel;        // panel I'm added to
    /**
     * Both dialogs are built on first use and reused afterwards. Each is re-centred every time it
     * is shown.
     */
    CpeRatNodePropertyDialog m_sheet;
    CpeRatProcPropertyDialog processSheet;
    JPopupMenu popup;

    /**
     * Keys of the bound nodes. removeNode never deletes them, and renameNode refuses them as
     * either the old or the new name.
     */
    final static String FINISH_STRING = "Finish";
    final static String START_STRING = "Start";
    final static String BEGIN_STRING = "Begin";
    final static String END_STRING = "End";

    final Color m_edgeColor = Color.black;
    final Color m_linkColor = Color.red;

    /**
     * Refreshed from the panel size in newProcess and selectingUp. selectingUp uses it to clip the
     * selection box.
     */
    Dimension m_dimension;
    Rectangle m_selectingRect;

    /**
     * Numeric suffix for generated keys, shared by every add method. Each call appends the current
     * value and then increments it, so addDummy followed by addOption gives Dummy1 and then
     * Option2.
     */
    long m_nodeCounter = 1;

    boolean hasRationale = false;
    /**
     * Set by addLink or addEqLink and cleared by the next mouseDown, which then completes the
     * link. While it is set, update draws a red line from the source node to m_linkToX/m_linkToY.
     */
    boolean m_linkDrawing = false;
    /**
     * Chooses the class linkDrawDown creates: 0 QO, 1 positive, 2 negative, 3 equals, and any
     * other value a plain CpeEdge.
     */
    int m_linkType;
    /**
     * Side of the source node the link leaves from. True is the begin side, which update draws 10
     * pixels inside the left edge of the node's rectangle; false is the end side, 10 pixels inside
     * the right edge.
     */
    boolean m_linkBegin = false;

    /**
     * Set only by mouseDown's hit test and cleared on mouseUp. It is a separate field from
     * m_panel.m_hitNode, which holds the link source and the node a dialog or popup command acts
     * on.
     */
    CpeNode m_hitNode; // the point of contact so far, if any..
    /**
     * Position of the previous press or drag event. mouseDrag moves the selection by the
     * difference and then resets it, so each drag event applies only the movement since the last
     * one.
     */
    int m_hitx, m_hity; // the last hit x and y position

    boolean m_selecting = false;

    /**
     * Free end of the pending link line. addLink starts it at the source node's m_x/m_y, and
     * mouseMove moves it to the pointer.
     */
    int m_linkToX, m_linkToY;
    /**
     * Where the last popup opened. New nodes and text are placed here, and addLink uses it to pick
     * the side a link leaves from when started from the popup.
     */
    Point popupPoint = new Point();
    String rationale = "";

    /**
     * The panel supplies the size, background and font used for drawing, receives popup menus and
     * repaints, and its mainPanel is told about label changes.
     */
    CpeRation(CpeRationPanel panel, boolean top) {
        m_panel = panel;

        m_nodes = new Vector();
        m_edges = new Vector();
        m_text = new Vector();

        preconditions = new Vector();
        effects = new Vector();
        requirements = new Vector();
        preferences = new Vector();
        variables = new Vector();
        resources = new Vector();

        topLevelFlag = top;
    }

    /**
     * Empties the diagram and the rationale lists. m_nodeCounter, the selection flags and the
     * panel-side state keep their values.
     */
    public void clear() {
        m_edges.removeAllElements();
        m_nodes.removeAllElements();
        m_text.removeAllElements();

        preconditions.removeAllElements();
        effects.removeAllElements();
        requirements.removeAllElements();
        preferences.removeAllElements();
        variables.removeAllElements();
        resources.removeAllElements();
    }

    /**
     * The panel size is recorded before clearing, so later clipping starts from the current panel
     * size.
     */
    public void newProcess() {
        m_dimension = m_panel.size();
        clear();
    }

    /**
     * Appends without checking for an existing key, so callers that need unique keys test
     * locateNode first, as pasteSelected does.
     */
    void addNode(CpeNode node) {
        m_nodes.addElement(node);
    }

    /**
     * Builds a new CpeNode from the key, position, status and label of the given one. The
     * clipboard entry stays untouched and can be pasted again.
     */
    void addNewNode(CpeNode node) {
        CpeNode newNode = new CpeNode(node.m_key, node.m_x, node.m_y);
        newNode.setStatus(node.m_status);
        newNode.m_lbl = node.m_lbl;
        addNode(newNode);
    }

    /**
     * Overload for special nodes. pasteSelected picks it only when the runtime class name is
     * exactly CpeSpecialNode, so the pasted node keeps that class.
     */
    void addNewNode(CpeSpecialNode node) {
        CpeSpecialNode newNode =
            new CpeSpecialNode(node.m_key, node.m_x, node.m_y);
        newNode.setStatus(node.m_status);
        newNode.m_lbl = node.m_lbl;
        addNode(newNode);
    }

    /**
     * Works as a cut: the copy space is emptied, then each selected item is recorded there and
     * removed from the diagram. Nodes go first, so edges attached to a deleted node are already
     * gone when edges are scanned, and only selected edges still present are recorded. Bound nodes
     * are recorded but not removed, because removeNode refuses them.
     */
    void removeSelected() {
        Cpe cpe = Cpe.sharedInstance();
        cpe.clearCopySpace();

        // selected nodes go out, along with their edges

        Vector delNodes = new Vector();
        CpeNode tempNode;
        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if(tempNode.m_selected) {
	            delNodes.addElement(tempNode);
                cpe.cpNodes.addElement(tempNode);
            }
        }

        // Removal runs over a separate list because removing from a Vector while enumerating it
        // would skip the element that follows each removed one.
        e = delNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
	        removeNode(tempNode);
        }
        delNodes = null;

        // Selected edges that survived the node removals above are recorded and then removed,
        // again in two passes.
        Vector delEdges = new Vector();
        CpeEdge tempEdge;
        e = m_edges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            if(tempEdge.m_selected) {
                delEdges.addElement(tempEdge);
                cpe.cpEdges.addElement(tempEdge);
            }
        }
        e = delEdges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            m_edges.removeElement(tempEdge);
        }
        delEdges = null;

        // Selected text items are recorded and removed in the same two-pass way.
        Vector delText = new Vector();
        CpeText tempText;
        e = m_text.elements();
        while(e.hasMoreElements()) {
            tempText = (CpeText)e.nextElement();
            if(tempText.m_selected) {
                delText.addElement(tempText);
                cpe.cpText.addElement(tempText);
            }
        }
        e = delText.elements();
        while(e.hasMoreElements()) {
            tempText = (CpeText)e.nextElement();
            m_text.removeElement(tempText);
        }
        delText = null;
    }

    /**
     * Fills the copy space with references to the selected live items without removing them.
     * pasteSelected later builds new nodes, edges and text from those references.
     */
    public void copySelected() {
        Cpe cpe = Cpe.sharedInstance();
        cpe.clearCopySpace();

        // selected nodes are put into the cpNodes list of the Cpe

        CpeNode tempNode;
        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if(tempNode.m_selected) {
                cpe.cpNodes.addElement(tempNode);
            }
        }

        // selected edges are put into the cpEdges list of the Cpe

        Vector auxEdges = new Vector();
        CpeEdge tempEdge;
        e = m_edges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            if(tempEdge.m_selected) {
                cpe.cpEdges.addElement(tempEdge);
            }
        }

        Vector auxText = new Vector();
        CpeText tempText;
        e = m_text.elements();
        while(e.hasMoreElements()) {
            tempText = (CpeText)e.nextElement();
            if(tempText.m_selected) {
                cpe.cpText.addElement(tempText);
            }
        }
    }

    /**
     * The copy space is not cleared, so the same content can be pasted many times. A node is
     * skipped when its key already exists here, so pasting into the diagram it was copied from
     * adds no nodes. An edge is added only when both endpoint keys exist here after the node pass
     * and no edge with the same keys and sides is present. Text is always added.
     */
    public void pasteSelected() {
        Cpe cpe = Cpe.sharedInstance();

        // locate existing nodes first

        CpeNode tempNode;
        Enumeration e = cpe.cpNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (locateNode(tempNode.m_key) == null) {
                // The test compares the exact runtime class name, which for a class in the default
                // package is its simple name. Instances of any other class, subclasses included,
                // take the CpeNode path.
                if("CpeSpecialNode".equals(tempNode.getClass().getName()))
                    addNewNode((CpeSpecialNode)tempNode);
                else
                    addNewNode(tempNode);
            }
        }

        CpeEdge tempEdge;
        e = cpe.cpEdges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            // Endpoints are matched by key, so a pasted edge attaches to whichever node in this
            // diagram carries that key, including a node that existed before the paste.
            if (locateNode(tempEdge.m_from.m_key) != null &&
                locateNode(tempEdge.m_to.m_key) != null &&
                locateEdge(tempEdge) == null) {
                    // Only an exact CpeEqEdge keeps the equals kind. Every other class goes
                    // through addEdge(CpeEdge), which builds a CpeEdge.
                    if("CpeEqEdge".equals(tempEdge.getClass().getName()))
                        addEdge((CpeEqEdge)tempEdge);
                    else
                        addEdge(tempEdge);
            }
        }

        CpeText tempText;
        e = cpe.cpText.elements();
        while(e.hasMoreElements()) {
            tempText = (CpeText)e.nextElement();
            // Text is rebuilt from its key and position alone. No duplicate check is made, so each
            // paste adds another copy.
            m_text.addElement(new CpeText(tempText.m_key,
                                          tempText.m_x,
                                          tempText.m_y));
        }
    }

    // remove a given node, along with its edges

    void removeNode(CpeNode node) {
        // Nodes with an empty key and the four bound nodes are left in place. Matching is by key,
        // not by object.
        if(node.m_key.equals(""))
            return;

        if(node.m_key.equals(START_STRING))
            return;

        if(node.m_key.equals(BEGIN_STRING))
            return;

        if(node.m_key.equals(END_STRING))
            return;

        if(node.m_key.equals(FINISH_STRING))
            return;

        // also, my edges included

        Vector delEdges = new Vector();
        // Every edge whose source or target key equals this node's key is collected, then removed,
        // so no edge is left pointing at a removed node.
        CpeEdge tempEdge;
        Enumeration e = m_edges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            if( (tempEdge.m_from.m_key.equals(node.m_key)) ||
                (tempEdge.m_to.m_key.equals(node.m_key)) ) {
                delEdges.addElement(tempEdge);
            }
        }
        e = delEdges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            m_edges.removeElement(tempEdge);
        }

        // The node itself is removed only after its edges, and removeElement drops just the first
        // occurrence of this object.
        m_nodes.removeElement(node);

        delEdges = null;
    }

    // changes the label of the node keyed "from"; bound nodes and taken names are refused
    void renameNode(String from, String to) {
        // Only m_lbl changes and the key stays the same, so edges and later lookups by key are
        // unaffected. When no node has the key `from`, nothing changes.
        if(from.equals(""))
            return;

        if(to.equals(""))
            return;

        if(from.equals(START_STRING))
            return;

        if(to.equals(START_STRING))
            return;

        if(from.equals(FINISH_STRING))
            return;

        if(to.equals(FINISH_STRING))
            return;

        if(from.equals(BEGIN_STRING))
            return;

        if(to.equals(BEGIN_STRING))
            return;

        if(from.equals(END_STRING))
            return;

        if(to.equals(END_STRING))
            return;

        // locateNode compares keys, so the refusal happens only when `to` equals an existing key.
        // A label equal to another node's label is still accepted.
        if(locateNode(to) != null)
            return;

        CpeNode temp;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            temp = (CpeNode)e.nextElement();
            // Only the first node with a matching key is relabelled.
            if(temp.m_key.equals(from)) {
                temp.m_lbl = to;
                break;
            }
        }
    }

    // find a node by its key
    CpeNode locateNode(String key) {
        // Linear scan in list order. It returns the first node whose key equals `key`, or null
        // when none does.
        CpeNode found = null, temp;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            temp = (CpeNode)e.nextElement();
            if(temp.m_key.equals(key)) {
                found = temp;
                break;
            }
        }

        return found;
    }

    /**
     * The edge is rebuilt from its endpoint keys and sides, so the new edge refers to this
     * diagram's node objects rather than those of the edge passed in.
     */
    void addEdge(CpeEdge edge) {
        addEdge(edge.m_from.m_key,
                edge.fromPosition,
                edge.m_to.m_key,
                edge.toPosition);
    }

    void addEdge(CpeEqEdge edge) {
        addEqEdge(edge.m_from.m_key,
                edge.fromPosition,
                edge.m_to.m_key,
                edge.toPosition);
    }

    /**
     * Endpoints are looked up by key, and both keys are expected to exist: the other edge scans
     * read m_from.m_key and m_to.m_key, which would fail on a missing endpoint. No duplicate check
     * is made here; linkDrawDown and pasteSelected call locateEdge first. A true side flag means
     * the begin side of that node, false the end side.
     */
    void addEdge(String from, boolean fromBegin, String to, boolean toBegin) {
        CpeNode nodeFrom, nodeTo;

        nodeFrom = locateNode(from);
        nodeTo = locateNode(to);

        m_edges.addElement(new CpeEdge(nodeFrom, fromBegin, nodeTo, toBegin));
    }

    /**
     * Same as addEdge but creates an equals edge. collapsePoints uses such edges to merge points,
     * and getLinear and calculateInDegree do not count them as ordering constraints.
     */
    void addEqEdge(String from, boolean fromBegin, String to,
            boolean toBegin) {
        CpeNode nodeFrom, nodeTo;

        nodeFrom = locateNode(from);
        nodeTo = locateNode(to);

        m_edges.addElement(new CpeEqEdge(nodeFrom, fromBegin, nodeTo, toBegin));
    }

    /**
     * Same construction for the edge class linkDrawDown uses for m_linkType 0. addPosEdge and
     * addNegEdge below do the same for types 1 and 2.
     */
    void addQOEdge(String from, boolean fromBegin, String to, boolean toBegin) {
        CpeNode nodeFrom, nodeTo;

        nodeFrom = locateNode(from);
        nodeTo = locateNode(to);

        m_edges.addElement(new CpeQOEdge(nodeFrom, fromBegin, nodeTo, toBegin));
    }

    void addPosEdge(String from, boolean fromBegin, String to, boolean toBegin) {
        CpeNode nodeFrom, nodeTo;

        nodeFrom = locateNode(from);
        nodeTo = locateNode(to);

        m_edges.addElement(new CpePosEdge(nodeFrom, fromBegin, nodeTo, toBegin));
    }

    void addNegEdge(String from, boolean fromBegin, String to, boolean toBegin) {
        CpeNode nodeFrom, nodeTo;

        nodeFrom = locateNode(from);
        nodeTo = locateNode(to);

        m_edges.addElement(new CpeNegEdge(nodeFrom, fromBegin, nodeTo, toBegin));
    }

    /**
     * Removes the first edge matching both keys and both side flags, whatever its class. When
     * nothing matches, nothing happens; addActivity relies on that.
     */
    public void removeEdge(String from, boolean fromBegin, String to,
            boolean toBegin) {
        CpeEdge temp;

        Enumeration e = m_edges.elements();
        while(e.hasMoreElements()) {
            temp = (CpeEdge)e.nextElement();
            if ( (temp.m_from.m_key.equals(from)) &&
                (temp.fromPosition == fromBegin) &&
                (temp.toPosition == toBegin) &&
                (temp.m_to.m_key.equals(to)) ) {
                m_edges.removeElement(temp);
                // Stopping right after the removal keeps the enumeration from running on over a
                // Vector that has just shifted.
                break;
            }
        }
    }

    public CpeEdge locateEdge(CpeEdge edge) {
        return locateEdge(edge.m_from.m_key,
                          edge.fromPosition,
                          edge.m_to.m_key,
                          edge.toPosition);
    }

    /**
     * Matches on the two keys and the two side flags only, not on the class. So any existing edge
     * between the same points, a positive one for example, blocks a new equals edge there in
     * linkDrawDown.
     */
    public CpeEdge locateEdge(String from,
                            boolean fromBegin,
                            String to,
                            boolean toBegin) {
        CpeEdge found = null, temp;

        Enumeration e = m_edges.elements();
        while(e.hasMoreElements()) {
            temp = (CpeEdge)e.nextElement();
            if ((temp.m_from.m_key.equals(from)) &&
                (temp.fromPosition == fromBegin) &&
                (temp.m_to.m_key.equals(to)) &&
                (temp.toPosition == toBegin)) {
                found = temp;
                break;
            }
        }

        return found;
    }

// Draw update
    void update(Graphics g) {
        // clear screen first -- bad style but...
        Dimension d = m_panel.size();
        // The whole panel is repainted from its background colour, so nothing from the previous
        // frame remains.
        g.setColor(m_panel.getBackground());
        g.fillRect(0,0,d.width, d.height);

        // do edges last for arrows

        FontMetrics fm = g.getFontMetrics();

        // Edge lines are drawn first so that nodes cover the ends of the lines.
        Enumeration e = m_edges.elements();
        while(e.hasMoreElements())
            ((CpeEdge)e.nextElement()).draw(g, fm);

        e = m_nodes.elements();
        while(e.hasMoreElements())
            ((CpeNode)e.nextElement()).draw(g, fm);

        // Arrowheads are drawn after the nodes so that no node hides them. Text, the pending link
        // and the selection box are drawn last, on top of everything.
        e = m_edges.elements();
        while(e.hasMoreElements())
            ((CpeEdge)e.nextElement()).drawArrow(g, fm);

        e = m_text.elements();
        while(e.hasMoreElements())
            ((CpeText)e.nextElement()).draw(g, fm);

        // only draw this if that flag is set, of course
        if(m_linkDrawing) {
            g.setColor(m_linkColor);
            // The source comes from m_panel.m_hitNode, which addLink's callers set. The line
            // starts from the side recorded in m_linkBegin at the node's m_y.
            if(m_linkBegin)
                g.drawLine(m_panel.m_hitNode.m_rect.x+10,
                           m_panel.m_hitNode.m_y,
                           m_linkToX,
                           m_linkToY);
            else
                g.drawLine(m_panel.m_hitNode.m_rect.x+m_panel.m_hitNode.m_rect.width-10,
                       m_panel.m_hitNode.m_y,
                       m_linkToX,
                       m_linkToY);
        }

        if( m_selecting ) {
            // The rectangle is normalised and clipped first, since dragging up or left leaves a
            // negative width or height. Drawing with width-1 and height-1 keeps the outline inside
            // the box.
            Rectangle box = getDrawableRect(m_selectingRect,d);

            g.setColor(m_linkColor);
            g.drawRect(box.x, box.y, box.width-1, box.height-1);
        }
    }

// mouse work

    public boolean mouseDown(MouseEvent evt) {
        // Order matters: a pending link is completed first at the press point, then text and then
        // nodes are hit-tested. m_hitNode is cleared before linkDrawDown runs, which is why the
        // link source is read from m_panel.m_hitNode.
        m_hitNode = null;
        boolean hitText = false;

        int x = evt.getX();
        int y = evt.getY();

        int index;

        // The flag is cleared before linkDrawDown, so one press ends link mode whether or not it
        // lands on a node.
        if(m_linkDrawing) {
            m_linkDrawing = false;
            linkDrawDown(x, y);
        }

        // Check text and nodes

        index = m_text.size();
        CpeNode temp;
        // Scanning from the last element picks the item drawn on top when several overlap.
        while(index > 0) {
            temp = (CpeText)m_text.elementAt(index-1);
            if(temp.m_rect.inside(x, y) ) {
                m_hitNode = temp;
                hitText = true;
                m_hitx = x;
                m_hity = y;
                break;
            }
            --index;
        }

        // Nodes are tested only when no text was hit, so text lying over a node takes the press.
        if (!hitText) {
            index = m_nodes.size();
            while(index > 0) {
                temp = (CpeNode)m_nodes.elementAt(index-1);
                if(temp.m_rect.inside(x, y)) {
                    m_hitNode = temp;
                    m_hitx = x;
                    m_hity = y;
                    break;
                }

                --index;
            }
        }

        // Either test catches the secondary button. A right press on text opens no popup and falls
        // through to selection. Otherwise the popup holds node commands when a node was hit and
        // diagram commands when not, and the method returns without changing the selection.
        if((evt.isMetaDown() || SwingUtilities.isRightMouseButton(evt)) && !hitText) {
            createPopup();

            popup.show(m_panel, x, y);
            popupPoint.x = x; popupPoint.y = y;

            return true;
        }

        // A press on a node adds it to the selection without clearing the others, so a following
        // drag moves the whole selection.
        if(m_hitNode != null) {
            // in this case, it could be a drag?
            m_hitNode.m_selected = true;
        }
        else {
            // A press on empty space clears all selection and anchors a zero-size rubber band at
            // the press point.
            deselectAll();
            m_selecting = true;
            m_selectingRect = new Rectangle(x, y, 0, 0);
        }

        m_panel.repaint();
        return true;
    }

    public boolean mouseDrag(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();

        // Drag events outside the panel are ignored, but a repaint is still requested.
        if(m_panel.inside(x, y)) {
            // The rubber band is resized from its fixed anchor, so width and height go negative
            // when dragging up or left; getDrawableRect handles that later.
            if(m_selecting)
                m_selectingRect.resize(x-m_selectingRect.x, y-m_selectingRect.y);
            else if(m_hitNode != null) {
                // Drags with the secondary button move nothing.
                if (!evt.isMetaDown()) {
                    CpeNode tempNode = null;

                    Enumeration e = m_nodes.elements();
                    while (e.hasMoreElements()) {
                        tempNode = (CpeNode)e.nextElement();
                        if(tempNode.m_selected) {
                            // Every selected node and text item shifts by the movement since the
                            // last event. For example, a press at (100,50) followed by drags to
                            // (105,52) and (110,60) moves them by (5,2) and then by (5,8).
                            tempNode.m_x += (x-m_hitx); tempNode.m_y += (y-m_hity);
                        }
                    }

                    e = m_text.elements();
                    while (e.hasMoreElements()) {
                        tempNode = (CpeNode)e.nextElement();
                        if(tempNode.m_selected) {
                            tempNode.m_x += (x-m_hitx); tempNode.m_y += (y-m_hity);
                        }
                    }

                    // Resetting the anchor makes the next delta relative to this event, not to the
                    // original press.
                    m_hitx = x; m_hity = y;
                }
            }
        }

        m_panel.repaint();
        return true;
    }

    public boolean mouseMove(MouseEvent evt) {
        // if selecting, no more, and box goes away

        if(m_selecting) {
            // A plain move ends any rubber band left open, for example after a release outside the
            // panel. The box disappears without selecting anything.
            m_selecting = false;

            m_panel.repaint();
        }

        // While a link is pending, the free end of the red line follows the pointer.
        if(m_linkDrawing) {
            m_linkToX = evt.getX();
            m_linkToY = evt.getY();

            m_panel.repaint();
        }

        return true;
    }

    public boolean mouseUp(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();

        // The rubber-band selection is applied only when the button is released inside the panel.
        if(m_panel.inside(x, y)) {
            if(m_selecting) {
                m_selecting = false;
                selectingUp(x, y);
            }
        }
        // Cleared on every release, so a drag that did not begin with a press on a node moves
        // nothing.
        m_hitNode = null;

        m_panel.repaint();
        return true;
    }

// Mouse helpers
    void linkDrawDown(int x, int y) {
        // Finds the topmost node under the click and links from m_panel.m_hitNode (side
        // m_linkBegin) to whichever side of the target isBegin reports. m_linkType 0, 1, 2 and 3
        // give QO, positive, negative and equals edges; any other value gives a plain edge. A click
        // on empty space adds nothing.
        int index;

        // Scanned from the end so that the topmost node under the click becomes the target.
        index = m_nodes.size();

        boolean toBegin;

        CpeNode tempNode;
        while(index > 0) {
            tempNode = (CpeNode)m_nodes.elementAt(index-1);
            if(tempNode.m_rect.inside(x, y)) {
                // isBegin chooses the target side from where inside the node the click landed.
                toBegin = tempNode.isBegin(new Point(x, y));

                // don't allow duplicate lines
                if(locateEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                        tempNode.m_key, toBegin) == null) {
                    if(m_linkType == 0)
                        addQOEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                            tempNode.m_key, toBegin);
                    else if(m_linkType == 1)
                        addPosEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                            tempNode.m_key, toBegin);
                    else if(m_linkType == 2)
                        addNegEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                            tempNode.m_key, toBegin);
                    else if(m_linkType == 3)
                        addEqEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                            tempNode.m_key, toBegin);
                    else
                        addEdge(m_panel.m_hitNode.m_key, m_linkBegin,
                                tempNode.m_key, toBegin);
                }
                // The loop stops at the first node hit, even when a duplicate edge meant nothing
                // was added.
                break;
            }
            --index;
        }
    }

    void selectingUp(int x, int y) {
        // The panel size is refreshed so the box is clipped to the current drawing area. Items
        // already selected stay selected; mouseDown cleared the selection when the band started.
        m_dimension = m_panel.size();
        Rectangle box = getDrawableRect(m_selectingRect,m_dimension);

        // nodes
        Enumeration e = m_nodes.elements();
        CpeNode tempNode;
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            // Nodes and text are selected when their rectangle touches the box at all, not only
            // when fully enclosed.
            if(tempNode.m_rect.intersects(box))
                tempNode.m_selected = true;
        }

        // text
        Enumeration e2 = m_text.elements();
        CpeText tempText;
        while(e2.hasMoreElements()) {
            tempText = (CpeText)e2.nextElement();
            if(tempText.m_rect.intersects(box))
                tempText.m_selected = true;
        }

        // edges
        CpeEdge tempEdge;
        e = m_edges.elements();
        while(e.hasMoreElements()) {
            tempEdge = (CpeEdge)e.nextElement();
            // The cheap bounding-rectangle test runs first, and only edges passing it are walked
            // point by point in checkEdgeHit.
            if((tempEdge.getRect()).intersects(box))
                if(checkEdgeHit(tempEdge, box)) // more computation for edges
                    tempEdge.m_selected = true;
        }
    }

    public void addDummy() {
        String newString = "Dummy";
        // The key is the prefix followed by the counter, and the node is placed where the popup
        // opened. addQuestion, addOption and addCriteria follow the same pattern with their own
        // node classes.
        newString = newString.concat(Long.toString(m_nodeCounter));
        addNode(new CpeSpecialNode(newString, popupPoint.x, popupPoint.y));

        m_nodeCounter += 1;
    }

    public void addQuestion() {
        String newString = "Question";
        newString = newString.concat(Long.toString(m_nodeCounter));
        addNode(new CpeQNode(newString, popupPoint.x, popupPoint.y));

        m_nodeCounter += 1;
    }

    public void addOption() {
        String newString = "Option";
        newString = newString.concat(Long.toString(m_nodeCounter));
        addNode(new CpeONode(newString, popupPoint.x, popupPoint.y));

        m_nodeCounter += 1;
    }

    public void addCriteria() {
        String newString = "Criteria";
        newString = newString.concat(Long.toString(m_nodeCounter));
        addNode(new CpeCNode(newString, popupPoint.x, popupPoint.y));

        m_nodeCounter += 1;
    }

    public void addActivity() {
        // similar to before, but creates any needed points as well
        String newString = "act";
        // The post-increment uses the current counter value and advances it in one step, the same
        // as the other add methods.
        newString = newString.concat(Long.toString(m_nodeCounter++));

        String leftBoundString = null;
        String rightBoundString = null;

        // The bound pair is chosen from the flag, so the test below looks for Start/Finish or
        // Begin/End.
        if (startFinishFlag) {
            leftBoundString = START_STRING;
            rightBoundString = FINISH_STRING;
        }
        else {
            leftBoundString = BEGIN_STRING;
            rightBoundString = END_STRING;
        }

        // startFinish or BeginEnd pair

        if((m_nodes.size() < 3) &&
           ((locateNode(leftBoundString) != null) &&
            (locateNode(rightBoundString) != null) ) ) {
            // only the two bound nodes exist: replace their direct link
            // with one through the new activity

            removeEdge(leftBoundString,
                       false,
                       rightBoundString,
                       true);

            // Two distinct keys found among fewer than three nodes means the diagram holds exactly
            // those two bound nodes. The activity is placed midway between them: for example,
            // bounds at (20,100) and (220,140) give (120,120).
            Point pt = new Point();
            pt = getMiddlePoint(locateNode(leftBoundString),
                                locateNode(rightBoundString));

            addNode(new CpeNode(newString, pt.x, pt.y) );

            addEdge(leftBoundString,
                    false,
                    newString,
                    true);
            // The chain runs from the left bound's end side to the activity's begin side, then
            // from the activity's end side to the right bound's begin side.
            addEdge(newString,
                    false,
                    rightBoundString,
                    true);
        }
        else {
            // In any other diagram the activity is placed at the popup point with no edges.
            addNode(new CpeNode(newString, popupPoint.x, popupPoint.y) );
        }
    }

    // method to find "the correct rect", make the box completely right
    Rectangle getDrawableRect(Rectangle originalRect, Dimension drawingArea) {
        // A rectangle dragged up or left is flipped to positive size, then clipped to the drawing
        // area. For example, (50,40,-20,-10) in a 300x200 area becomes (31,31,20,10); (5,5,-20,0)
        // first flips to x=-14, width 20, then clips to x=0, width 6.
        int x = originalRect.x;
        int y = originalRect.y;
        int width = originalRect.width;
        int height = originalRect.height;

        // The +1 keeps the anchor pixel inside the flipped box. Any part left of zero is cut off
        // by adding the negative x to the width.
        if (width < 0) {
            width = -width;
            x = x - width + 1;
            if (x < 0) {
                width += x;
                x = 0;
            }
        }
        if (height < 0) {
            height = -height;
            y = y - height + 1;
            if (y < 0) {
                height += y;
                y = 0;
            }
        }

        // Width and height are cut back so the box stops at the right and bottom edges of the
        // area.
        if ((x + width) > drawingArea.width) width = drawingArea.width - x;
        if ((y + height) > drawingArea.height) height = drawingArea.height - y;

        return new Rectangle(x, y, width, height);
    }

    /**
     * Clears the selected flag on every node, edge and text item.
     */
    void deselectAll() {
        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements())
            ((CpeNode)e.nextElement()).m_selected = false;

        e = m_edges.elements();
        while(e.hasMoreElements())
            ((CpeEdge)e.nextElement()).m_selected = false;

        e = m_text.elements();
        while(e.hasMoreElements())
            ((CpeText)e.nextElement()).m_selected = false;
    }

    /**
     * Integer midpoint, computed as the smaller coordinate plus half the non-negative difference,
     * so odd gaps round toward the smaller value: x values 10 and 15 give 12.
     */
    private Point getMiddlePoint(CpeNode node1, CpeNode node2) {
        Point pt = new Point();
        if(node1.m_x >= node2.m_x)
          pt.x = node2.m_x + ((node1.m_x - node2.m_x) / 2);
        else
          pt.x = node1.m_x + ((node2.m_x - node1.m_x) / 2);
        if(node1.m_y >= node2.m_y)
          pt.y = node2.m_y + ((node1.m_y - node2.m_y) / 2);
        else
          pt.y = node1.m_y + ((node2.m_y - node1.m_y) / 2);

        return pt;
    }

    public void updateStatus(String message, Color color) {
    }

// popup menu

    private void createPopup() {
        // The two arrays are parallel: the label at index i fires the command at index i, and "-"
        // entries become separators. Indexes 0 to 10 form the node menu and 11 to 18 the diagram
        // menu, so "Properties" at 10 sends nodeprop while the one at 18 sends procprop, and the
        // two "Edit Rationale" items send nration and pration.
        String menuLabels[] = {"Add Before Link",
                               "Add Equals Link",
                               "Add Expansion",
                               "-",
                               "Show Expansion",
                               "Edit Rationale",
                               "-",
                               "Delete Expansion",
                               "Delete Node",
                               "-",
                               "Properties",
                               "Add Activity",
                               "Add Dummy",
                               "Add Text",
                               "-",
                               "Delete Selection",
                               "Edit Rationale",
                               "-",
                               "Properties"};
        String menuCommands[] = {"addlink",
                                 "addeqlink",
                                 "addexp",
                                 "-",
                                 "showexp",
                                 "nration",
                                 "-",
                                 "delexp",
                                 "delnode",
                                 "-",
                                 "nodeprop",
                                 "newact",
                                 "newdummy",
                                 "addtext",
                                 "-",
                                 "delsel",
                                 "pration",
                                 "-",
                                 "procprop"};

        int ibegin, iend;

        popup = new JPopupMenu();

        // A press on a node shows the node commands and copies the node to m_panel.m_hitNode,
        // where the panel's command handling and linkDrawDown find it.
        if(m_hitNode != null) {
            ibegin = 0;
            iend = 10;
            m_panel.m_hitNode = m_hitNode;
        }
        else {
            // A press on empty space shows the diagram commands, from index 11 to the end.
            ibegin = 11;
            iend = menuLabels.length - 1;
        }

        for(int i=ibegin;i<=iend;i++) {
            if(menuLabels[i].equals("-"))
                popup.addSeparator();
            else {
                JMenuItem mi = new JMenuItem(menuLabels[i]);
                mi.setActionCommand(menuCommands[i]);
                mi.addActionListener(m_panel);
                popup.add(mi);
            }
        }
        // A new menu is built and added to the panel on every right press. Each item reports its
        // command to m_panel as the action listener.
        m_panel.add(popup);
    }

// Edge hit testing
    private boolean checkEdgeHit(CpeEdge edge, Rectangle box) {
        int x1, x2, y1, y2;

        // Endpoint coordinates come from the edge itself. An endpoint inside the box counts as a
        // hit without walking the line.
        x1 = edge.fromX();
        y1 = edge.fromY();
        x2 = edge.toX();
        y2 = edge.toY();

        // quick endpoint check

        if(box.inside(x1, y1) || box.inside(x2, y2))
            return true;

        // now travel the edge

        if(x1-x2==0) {
            // Vertical lines have no finite slope, so they are walked one pixel at a time along y.
            return checkEdgeHity(y1, y2, x1, box);
        }

        // Slope from the integer differences converted to double. A zero slope means a horizontal
        // line, walked along x.
        double m = (y1-y2);
        m /= ((double)(x1-x2));

        if(m==0) {
            return checkEdgeHitx(x1, x2, y1, box);
        }

        // Intercept of y = m*x + b through the first endpoint. The walk below recovers x from y
        // with this equation.
        double b = y1 - (m * x1);

        double tempY, ystart, yend;
        double tempX;

        // The start and end are chosen so the walk always moves from ystart toward yend in steps
        // of m: upward when m is positive, downward when m is negative, matching the two loops
        // below.
        if(m>0) {
            if(y1<y2) {
                ystart = y1;
                yend = y2;
            }
            else {
                ystart = y2;
                yend = y1;
            }
        }
        else {
            if(y1>y2) {
                ystart = y1;
                yend = y2;
            }
            else {
                ystart = y2;
                yend = y1;
            }
        }

        tempY = ystart;
        boolean hitEdge = false;

        // Each y step of m moves x by exactly 1, so about one point is sampled per pixel of x. For
        // example, from (0,0) to (10,20) gives m=2, b=0 and samples (0,0), (1,2) up to (10,20).
        if(tempY > yend) {
            while(tempY >= yend) {
                // x is recovered from the line equation, and both coordinates are truncated to
                // ints for the containment test.
                tempX = (tempY-b)/m;

                if(box.inside((int)tempX, (int)tempY)) {
                    hitEdge = true;
                    break;
                }

                tempY += m;
            }
        }
        else {
            while(tempY <= yend) {
                tempX = (tempY-b)/m;

                if(box.inside((int)tempX, (int)tempY)) {
                    hitEdge = true;
                    break;
                }

                tempY += m;
            }
        }

        return hitEdge;
    }

    /**
     * Horizontal-line case: every integer x between the endpoints, both included, is tested at the
     * fixed y.
     */
    private boolean checkEdgeHitx(int x1, int x2, int y, Rectangle box) {
        // better points
        int beginx, endx;

        if(x1 < x2) {
            beginx = x1;
            endx = x2;
        }
        else {
            beginx = x2;
            endx = x1;
        }

        boolean hitEdge = false;
        // The loop runs in ascending order whichever endpoint came first, and stops at the first
        // pixel inside the box.
        for(int i=beginx; i<= endx; i++) {
            if(box.inside(i, y)) {
                hitEdge = true;
                break;
            }
        }

        return hitEdge;
    }

    /**
     * Vertical-line case: every integer y between the endpoints, both included, is tested at the
     * fixed x.
     */
    private boolean checkEdgeHity(int y1, int y2, int x, Rectangle box) {
        // better points
        int beginy, endy;

        if(y1 < y2) {
            beginy = y1;
            endy = y2;
        }
        else {
            beginy = y2;
            endy = y1;
        }

        boolean hitEdge = false;
        for(int i=beginy; i<= endy; i++)
            if(box.inside(x, i)) {
                hitEdge = true;
                break;
            }

        return hitEdge;
    }

    /**
     * Starts a QO link from the single selected node. With zero or several nodes selected,
     * getSingleSelectedNode has already warned and nothing starts. requestPos and requestNeg do
     * the same with types 1 and 2.
     */
    public void requestLink() {
        CpeNode selectedNode = null;

        selectedNode = getSingleSelectedNode();

        if (selectedNode != null) {
            m_panel.m_hitNode = selectedNode;
            m_linkType = 0;
            addLink(selectedNode, true);
        }
    }

    public void requestPos() {
        CpeNode selectedNode = null;

        selectedNode = getSingleSelectedNode();

        if (selectedNode != null) {
            m_panel.m_hitNode = selectedNode;
            m_linkType = 1; // pos
            addLink(selectedNode, true);
        }
    }

    public void requestNeg() {
        CpeNode selectedNode = null;

        selectedNode = getSingleSelectedNode();

        if (selectedNode != null) {
            m_panel.m_hitNode = selectedNode;
            m_linkType = 2; // neg
            addLink(selectedNode, true);
        }
    }

    /**
     * addEqLink sets the equals type itself, so m_linkType is not assigned here.
     */
    public void requestNewEqual() {
        CpeNode selectedNode = null;

        selectedNode = getSingleSelectedNode();

        if (selectedNode != null) {
            m_panel.m_hitNode = selectedNode;
            addEqLink(selectedNode, true);
        }
    }

    /**
     * Needs exactly one selected node. showExpansion only repaints, and only when that node has an
     * expansion.
     */
    public void requestExpansion() {
        CpeNode selectedNode = null;

        selectedNode = getSingleSelectedNode();

        if (selectedNode != null) {
            m_panel.m_hitNode = selectedNode;
            showExpansion(selectedNode);
        }
    }

    public void requestUp() {
    }

    /**
     * Counts selected nodes and stops with a warning at the second. No selection opens the process
     * dialog, one opens the node dialog for that node, and more than one opens nothing after the
     * warning. Text items are not counted.
     */
    public void requestProperties() {
        CpeNode tmpNode = null;
        CpeNode selectedNode = null;

        Enumeration e;
        int count = 0;

        e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tmpNode = (CpeNode)e.nextElement();

            if (tmpNode.m_selected) {
                selectedNode = tmpNode;
                count++;
            }

            // Breaking at the second node means the warning is shown once, however many nodes are
            // selected.
            if(count > 1) {
                JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                                          "You must select only one node.",
                                          "CPE Message",
                                          JOptionPane.WARNING_MESSAGE);
                break;
            }
        }

        // The node dialog is reached only after m_panel.m_hitNode has been set to the chosen node.
        if(count == 0)
            showProcessPropertyDialog();
        else if(count == 1) {
            m_panel.m_hitNode = selectedNode;

            showNodePropertyDialog();
        }
    }

    /**
     * Same count as requestProperties, but zero selected nodes also gives a warning. The node is
     * returned only when exactly one is selected; every other case returns null after one warning.
     */
    public CpeNode getSingleSelectedNode() {
        CpeNode tmpNode = null;
        CpeNode selectedNode = null;

        Enumeration e;
        int count = 0;

        e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tmpNode = (CpeNode)e.nextElement();

            if (tmpNode.m_selected) {
                selectedNode = tmpNode;
                count++;
            }

            if(count > 1) {
                JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                                          "You must select only one node.",
                                          "CPE Message",
                                          JOptionPane.WARNING_MESSAGE);
                break;
            }
        }

        // This branch and the too-many case both end by returning null below.
        if (count == 0) {
            JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                                          "You must first select a node.",
                                          "CPE Message",
                                          JOptionPane.WARNING_MESSAGE);
            selectedNode = null;
        }
        else if (count == 1) {
            // valid condition exists
            return selectedNode;
        }
        // we only get here in error
        selectedNode = null;

        return selectedNode;
    }

    /**
     * Arms link mode and fixes the source side. m_linkType is not touched here, so callers set it
     * before the next press completes the link.
     */
    public void addLink(CpeNode node, boolean fromToolbar) {
        m_linkDrawing = true;
        // Start always links from its end side and Finish from its begin side, whatever the entry
        // path.
        if(node.m_key.equals(START_STRING))
            m_linkBegin = false;
        else if(node.m_key.equals(FINISH_STRING))
            m_linkBegin = true;
        else if(fromToolbar) {
            // From the toolbar, a link always leaves the end side. From the popup, isBegin decides
            // from where the right press landed.
            m_linkBegin = false;
        }
        else
            m_linkBegin = node.isBegin(popupPoint);
        // The red line starts as a point at the node's position until mouseMove moves its free
        // end.
        m_linkToX = node.m_x;
        m_linkToY = node.m_y;
    }

    /**
     * Same side rules as addLink, but the link type is forced to equals.
     */
    public void addEqLink(CpeNode node, boolean fromToolbar) {
        m_linkDrawing = true;
        if(node.m_key.equals(START_STRING))
            m_linkBegin = false;
        else if(node.m_key.equals(FINISH_STRING))
            m_linkBegin = true;
        else if(fromToolbar) {
            m_linkBegin = false;
        }
        else
            m_linkBegin = node.isBegin(popupPoint);
            
        // Setting the type here means every equals link becomes a CpeEqEdge whichever path started
        // it.
        m_linkType = 3;
        m_linkToX = node.m_x;
        m_linkToY = node.m_y;
    }

    /**
     * The dialog is built once, with the panel as its owner, then re-centred and shown on each
     * call.
     */
    public void showNodePropertyDialog() {
        if (m_sheet == null) {
            m_sheet = new CpeRatNodePropertyDialog(m_panel, "Node Property Sheet...");
        }

        m_sheet.setLocation(Cpe.sharedInstance().getCenteringPoint(m_sheet));
        m_sheet.show();
    }

    /**
     * Same lazy build, re-centre and show pattern for the process dialog.
     */
    public void showProcessPropertyDialog() {
        if (processSheet == null) {
            processSheet =
            new CpeRatProcPropertyDialog(m_panel, "Process Property Sheet...");
        }

        processSheet.setLocation(Cpe.sharedInstance().getCenteringPoint(processSheet));
        processSheet.show();
    }

    /**
     * Collects the selected nodes and moves each to the smallest m_y among them, leaving x
     * unchanged. Text items are not aligned.
     */
    public void alignTop() {
        CpeNode tempNode;

        Vector selNodes = new Vector();
        // Starting at Integer.MAX_VALUE lets the first selected node set the minimum. With nothing
        // selected, nothing moves.
        int top = Integer.MAX_VALUE;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (tempNode.m_selected) {
                selNodes.addElement(tempNode);
                if(tempNode.m_y < top) top = tempNode.m_y;
            }
        }

        e = selNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            tempNode.m_y = top;
        }

        selNodes = null;
    }

    /**
     * Moves every selected node to the largest m_y among them, leaving x unchanged.
     */
    public void alignBottom() {
        CpeNode tempNode;

        Vector selNodes = new Vector();
        int bottom = 0;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (tempNode.m_selected) {
                selNodes.addElement(tempNode);
                if(tempNode.m_y > bottom) bottom = tempNode.m_y;
            }
        }

        e = selNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            tempNode.m_y = bottom;
        }

        selNodes = null;
    }

    /**
     * Aligns on the left edge of each node's drawn rectangle rather than its m_x, using the
     * smallest rect.x among the selected nodes.
     */
    public void alignLeft() {
        CpeNode tempNode;

        Vector selNodes = new Vector();
        int left = Integer.MAX_VALUE;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (tempNode.m_selected) {
                selNodes.addElement(tempNode);
                if(tempNode.m_rect.x < left) left = tempNode.m_rect.x;
            }
        }

        // Each node is handed the target edge and the panel's font metrics, and setLeftPosition
        // places it from those.
        FontMetrics fm = m_panel.getFontMetrics(m_panel.getFont());
        e = selNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            tempNode.setLeftPosition(left,fm);
        }

        selNodes = null;
    }

    /**
     * Aligns on right edges: the target is the largest rect.x + rect.width among the selected
     * nodes, passed to setRightPosition with the panel's font metrics.
     */
    public void alignRight() {
        CpeNode tempNode;

        Vector selNodes = new Vector();
        int right = 0;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (tempNode.m_selected) {
                selNodes.addElement(tempNode);
                if(tempNode.m_rect.x + tempNode.m_rect.width > right)
                    right = tempNode.m_rect.x + tempNode.m_rect.width;
            }
        }

        FontMetrics fm = m_panel.getFontMetrics(m_panel.getFont());
        e = selNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            tempNode.setRightPosition(right,fm);
        }

        selNodes = null;
    }

    /**
     * Moves every selected node to the average m_x of the selection, leaving y unchanged.
     */
    public void alignCenter() {
        CpeNode tempNode;

        Vector selNodes = new Vector();
        int avg = 0;
        int count = 0;

        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            if (tempNode.m_selected) {
                selNodes.addElement(tempNode);
                avg += tempNode.m_x;
                count++;
            }
        }

        // The count test avoids dividing by zero when nothing is selected. Integer division
        // truncates: x values 10, 20 and 25 average to 55/3 = 18.
        if(count != 0) avg /= count;

        e = selNodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            tempNode.m_x = avg;
        }
    }

    /**
     * A node holds at most one expansion. A second request is refused with a warning, and
     * otherwise the flag is set and the panel repainted.
     */
    public void addExpansion(CpeNode node) {
        if (node.hasExpansion) {
            JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                                      "You must first remove the existing expansion.",
                                      "CPE Message",
                                      JOptionPane.WARNING_MESSAGE);
            return;
        }
        node.hasExpansion = true;

        m_panel.repaint();
    }

    public void delExpansion(CpeNode node) {
        JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                                      "Deleting an expansion is not supported yet",
                                      "CPE Message",
                                      JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Only repaints, and only when the node has an expansion.
     */
    public void showExpansion(CpeNode node) {
        if (node.hasExpansion) {
            m_panel.repaint();
        }
    }

    /**
     * The first key also becomes the label while no label has been set.
     */
    public void setKey(String key) {
        this.key = key;
        if(this.label.equals("")) this.label = key;
    }

    /**
     * The rename is reported before the assignment so that the old label is passed. The first
     * naming, from an empty label, is not reported.
     */
    public void setLabel(String label) {
        if(!this.label.equals(""))
            m_panel.mainPanel.renameProcess(m_panel, this.label, label, topLevelFlag);

        this.label = label;
    }

    /**
     * The label is stored as the text item's key and placed at the popup point.
     */
    public void addText(String label) {
        m_text.addElement(new CpeText(label, popupPoint.x, popupPoint.y));
    }

    /**
     * Switches the bound pair between Start/Finish and Begin/End. Each bound node of the old pair
     * gets the new name as both key and label; for example, turning the flag off renames Start to
     * Begin and Finish to End. Edges point to node objects, so they stay attached.
     */
    public void setStartFinishFlag(boolean flag) {
        String oldLeftBoundString = null;
        String oldRightBoundString = null;
        String newLeftBoundString = null;
        String newRightBoundString = null;

        // Calling with the current value changes nothing and skips the repaint.
        if(startFinishFlag == flag) return;

        startFinishFlag = flag;

        if (startFinishFlag) {
            oldLeftBoundString = BEGIN_STRING;
            oldRightBoundString = END_STRING;
            newLeftBoundString = START_STRING;
            newRightBoundString = FINISH_STRING;
        }
        else {
            oldLeftBoundString = START_STRING;
            oldRightBoundString = FINISH_STRING;
            newLeftBoundString = BEGIN_STRING;
            newRightBoundString = END_STRING;
        }

        // insert new label names and change keys

        CpeNode tempNode;
        Enumeration e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();
            // The two tests are independent, but no new name equals the other old name, so a node
            // is renamed at most once.
            if (oldLeftBoundString.equals(tempNode.m_key)) {
                tempNode.m_key = newLeftBoundString;
                tempNode.m_lbl = newLeftBoundString;
            }
            if (oldRightBoundString.equals(tempNode.m_key)) {
                tempNode.m_key = newRightBoundString;
                tempNode.m_lbl = newRightBoundString;
            }
        }
        m_panel.repaint();
    }

    // Topological ordering of the collapsed begin/end points

    String getLinear() {
        // Kahn-style ordering over collapsed points. For Start, act1 and Finish joined
        // end-to-begin, the counts are [0,1,1,1,1,1] for Start.beg, Start.end, act1.beg, act1.end,
        // Finish.beg, Finish.end. Each pick clears the next point, giving "Start.beg", "->
        // Start.end", "-> act1.beg" and so on, one per line. Names use node labels.
        String ordering = "";

        Vector v;

        // collapsePoints must run first: it assigns the beginNumber/endNumber values that
        // calculateInDegree and the loop below use as Vertex indexes.
        v = collapsePoints();

        v = calculateInDegree(v);

        // initialize alg work table
        int[] algDegree;

        // Working copy of the in-degrees, indexed the same way as the Vertex vector.
        algDegree = new int[v.size()];
        Enumeration e2;
        int x=0;
        e2 = v.elements();
        while(e2.hasMoreElements()) {
            Vertex tempVert = (Vertex)e2.nextElement();
            algDegree[x]=tempVert.inDegree;
            ++x;
        }

        for(int vertexCount=0; vertexCount < v.size(); vertexCount++) {
            // start of the algorithm
            int i;
            // Picks the lowest-index point whose constraints are all satisfied.
            for(i=0; i < v.size(); i++) {
                if(algDegree[i] == 0)
                    break;
            }
            // No point with zero pending constraints while some remain untaken means the
            // constraints form a cycle, so no ordering exists.
            if(i == v.size())
                return "No Solution!";

            // Dropping the taken point to -1 keeps the == 0 test from picking it again.
            algDegree[i]--;

            // do our work

            if (vertexCount == 0)
                ordering = ((Vertex)v.elementAt(i)).name;
            else
                ordering += "\n-> " + ((Vertex)v.elementAt(i)).name;

        // make all edges coming out of it "go away"
            CpeEdge tempEdge;
            Enumeration e;
            // Each non-equals edge leaving the taken point releases one constraint on the point it
            // enters, found through that side's number.
            e = m_edges.elements();
            while(e.hasMoreElements()) {
                tempEdge = (CpeEdge)e.nextElement();

                // Notice that Eq Edges don't come out of the point!

                boolean found = false;

                // Do I have an edge connected to us?
                if("CpeEqEdge".equals(tempEdge.getClass().getName())) {

                }
                else if(tempEdge.fromPosition) {
                // A merged point shares one number across nodes, so an edge leaving any node point
                // merged into vertex i is matched here.
                if(tempEdge.m_from.beginNumber == i) found = true;
                }
                else {
                    if(tempEdge.m_from.endNumber == i) found = true;
                }

                // Selects the begin or end number of the edge's target side.
                if(found) {
                    if(tempEdge.toPosition) {
                        algDegree[tempEdge.m_to.beginNumber]--;
                    }
                    else {
                        algDegree[tempEdge.m_to.endNumber]--;
                    }
                }
            }

        // make edge of node work as well

            CpeNode tempNode;
            // Taking a node's begin point releases the implicit step to its end point. A begin
            // point shared by several nodes releases each of their end points.
            e = m_nodes.elements();
            while(e.hasMoreElements()) {
                tempNode = (CpeNode)e.nextElement();

                if(i == tempNode.beginNumber) {
                    algDegree[tempNode.endNumber]--;
                }
            }
        }
        return ordering;
    }

    /**
     * Gives each begin and end point a vertex number in node order, merging points joined directly
     * by equals edges into one vertex. Each new number is added to the Vector in the same step, so
     * element n is the vertex numbered n.
     */
    private Vector collapsePoints() {
        Vector v = new Vector();

        int pointCounter=0;

        CpeNode tempNode;
        Enumeration e;

        // Visited flags and numbers are reset on every node first, so results from an earlier call
        // cannot leak in.
        e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();

            tempNode.visitedBegin = false;
            tempNode.visitedEnd = false;

            tempNode.beginNumber = 0;
            tempNode.endNumber = 0;
        }

        // A point already merged into an earlier vertex is marked visited and gets no vertex of
        // its own. For example, an equals edge from A.end to B.beg yields one vertex named
        // "A.end/B.beg".
        e = m_nodes.elements();
        while(e.hasMoreElements()) {
            tempNode = (CpeNode)e.nextElement();

            // The begin point gets the next number, and the vertex starts with this node's label
            // plus ".beg".
            if(!tempNode.visitedBegin) {
                tempNode.visitedBegin = true;
                tempNode.beginNumber = pointCounter++;
                // collapse now

                Vertex tempVert = new Vertex(tempNode.m_lbl+".beg");
                Enumeration e2;

                CpeEdge tempEdge;
                e2 = m_edges.elements();
                while(e2.hasMoreElements()) {
                    tempEdge = (CpeEdge)e2.nextElement();

                    if("CpeEqEdge".equals(tempEdge.getClass().getName())) {
                        // An equals edge entering this begin side gives its source point the same
                        // number and appends that point's name to the vertex.
                        if((tempEdge.m_to.m_key == tempNode.m_key) && (tempEdge.toPosition)) {
                            if(tempEdge.fromPosition) {
                                tempEdge.m_from.visitedBegin = true;
                                tempEdge.m_from.beginNumber = pointCounter-1;

                                tempVert.name += "/"+tempEdge.m_from.m_key+".beg";
                            }
                            else {
                                tempEdge.m_from.visitedEnd = true;
                                tempEdge.m_from.endNumber = pointCounter-1;
                                // its begin-to-end order, which getLinear removes per node
                                tempVert.inDegree += 1;

                                tempVert.name += "/"+tempEdge.m_from.m_key+".end";
                            }
                        }

                        // pick up outward facing ones too

                        if((tempEdge.m_from.m_key == tempNode.m_key) && (tempEdge.fromPosition)) {
                            // An equals edge leaving this begin side merges its target point the
                            // same way.
                            if(tempEdge.toPosition) {
                                tempEdge.m_to.visitedBegin = true;
                                tempEdge.m_to.beginNumber = pointCounter-1;

                                tempVert.name += "/"+tempEdge.m_to.m_key+".beg";
                            }
                            else {
                                tempEdge.m_to.visitedEnd = true;
                                tempEdge.m_to.endNumber = pointCounter-1;
                                // its begin-to-end order, which getLinear removes per node
                                tempVert.inDegree += 1;

                                tempVert.name += "/"+tempEdge.m_to.m_key+".end";
                            }
                        }
                    }
                }

                // Appended right after pointCounter advanced, keeping the vector index equal to
                // the number.
                v.addElement(tempVert);
            }

            // The end point gets the next number unless an equals edge from an earlier node
            // already merged it.
            if(!tempNode.visitedEnd) {
                tempNode.visitedEnd = true;
                tempNode.endNumber = pointCounter++;
                // collapse now

                Vertex tempVert = new Vertex(tempNode.m_lbl+".end");
                Enumeration e2;

                CpeEdge tempEdge;
                e2 = m_edges.elements();
                while(e2.hasMoreElements()) {
                    tempEdge = (CpeEdge)e2.nextElement();

                    if("CpeEqEdge".equals(tempEdge.getClass().getName())) {
                        // Equals edges touching this end side merge their other point into this
                        // vertex, mirroring the begin-side pass.
                        if((tempEdge.m_to.m_key == tempNode.m_key) && (!tempEdge.toPosition)) {
                            if(tempEdge.fromPosition) {
                                tempEdge.m_from.visitedBegin = true;
                                tempEdge.m_from.beginNumber = pointCounter-1;

                                tempVert.name += "/"+tempEdge.m_from.m_key+".beg";
                            }
                            else {
                                tempEdge.m_from.visitedEnd = true;
                                tempEdge.m_from.endNumber = pointCounter-1;
                                // its begin-to-end order, which getLinear removes per node
                                tempVert.inDegree += 1;

                                tempVert.name += "/"+tempEdge.m_from.m_key+".end";
                            }
                        }

                        // pick up outward facing ones too

                        if((tempEdge.m_from.m_key == tempNode.m_key) && (!tempEdge.fromPosition)) {
                            if(tempEdge.toPosition) {
                                tempEdge.m_to.visitedBegin = true;
                                tempEdge.m_to.beginNumber = pointCounter-1;

                                tempVert.name += "/"+tempEdge.m_to.m_key+".beg";
                            }
                            else {
                                tempEdge.m_to.visitedEnd = true;
                                tempEdge.m_to.endNumber = pointCounter-1;
                                // its begin-to-end order, which getLinear removes per node
                                tempVert.inDegree += 1;

                                tempVert.name += "/"+tempEdge.m_to.m_key+".end";
                            }
                        }
                    }
                }

                // Counts the implicit begin-to-end order inside the node, as for every end point
                // joined to a vertex above. getLinear removes it when the node's begin point is
                // taken.
                tempVert.inDegree += 1;

                // Appended in step with the number assigned at the top of this block.
                v.addElement(tempVert);
            }
        }
        // The returned vertices hold only the counts from equals merges and the implicit node
        // steps; calculateInDegree adds the edge counts.
        return v;
    }

    /**
     * Each non-equals edge adds one to the vertex of the point it enters, the begin or end side
     * chosen by toPosition. It reads numbers from the latest collapsePoints call and returns the
     * same Vector, changed in place.
     */
    Vector calculateInDegree(Vector v) {
        Enumeration e = m_edges.elements();
        while(e.hasMoreElements()) {
            CpeEdge tempEdge = (CpeEdge)e.nextElement();

            // equals edges don't contribute to the partial-order,
            // they are used in collapsing the nodes

            if("CpeEqEdge".equals(tempEdge.getClass().getName())) {

            }
            else if(tempEdge.toPosition) {
                ((Vertex)v.elementAt(tempEdge.m_to.beginNumber)).inDegree++;
            }
            else {
                ((Vertex)v.elementAt(tempEdge.m_to.endNumber)).inDegree++;
            }
        }
        // The vector passed in is returned unchanged in identity, so getLinear can reassign it
        // without a copy.
        return v;
    }
}
