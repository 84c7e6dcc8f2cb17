/*
 * Holds one editable process diagram: nodes with a begin and an end point, before and equality
 * edges between those points, and free text. It also handles drawing, mouse interaction,
 * selection, cut/copy/paste and alignment on its panel. The mouse handlers update selection flags
 * and link-drawing state, and update paints from that state. addLink and addEqLink only arm a
 * pending link, which the next mouseDown turns into an edge. Cut, copy and paste go through the
 * copy space of the shared Cpe instance. getLinear turns the diagram into a text ordering:
 * collapsePoints merges points joined by equality edges, calculateInDegree counts before edges,
 * and a topological sort orders the result.
 */
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Edges hold their end nodes as objects (m_from, m_to), so changing a node's key or label leaves
 * its edges attached, while lookups such as locateNode and locateEdge compare keys.
 */
class CpeProcess
{
	/**
	 * Nodes in paint order: later entries are drawn on top, and the hit tests in mouseDown and
	 * linkDrawDown scan from the end so the topmost node wins.
	 */
	Vector				m_nodes;
	Vector				m_edges;
	/**
	 * Free text items; CpeText is handled as a CpeNode in mouseDown and mouseDrag, is painted
	 * after the nodes and is hit-tested before them.
	 */
	Vector				m_text;
	Vector				preconditions;
	Vector				effects;
	Vector				requirements;
	Vector				preferences;
	Vector				variables;
	Vector				resources;

	/**
	 * One point of the order graph built by collapsePoints; its index in that Vector equals the
	 * beginNumber or endNumber of every node point merged into it, and inDegree counts the points
	 * that must come before it.
	 */
	class Vertex
	{
		public String	name;
		public int			inDegree;

		Vertex(String name)
		{
			this.name = name;
		}
	}

	String		key;
	String		label;
	String		expands;
	
	CpeActionItem	actionItem;
	
	/**
	 * When set, requestUp does nothing, as there is no parent process to show.
	 */
	boolean	topLevelFlag;
	/**
	 * Chooses the bound node names, Start and Finish when true, Begin and End when false;
	 * newProcess, addActivity, removeInitialOrdering and setStartFinishFlag all follow it.
	 */
	boolean	startFinishFlag;
	
	boolean	taskProcess;
	boolean	execProcess;

	/**
	 * Owning panel: it supplies size, background and font, receives popup menu commands as their
	 * action listener, and holds m_hitNode, the source node that link drawing reads.
	 */
	CpeProcessPanel			m_panel;
	/**
	 * Both property sheets are created on first use and then reused.
	 */
	CpeNodePropertyDialog		m_sheet;
	CpeProcPropertyDialog	processSheet;
	
	JPopupMenu					popup;
	
	/**
	 * Bound node names, used both as key and as label; removeNode and renameNode refuse to touch
	 * nodes with these names.
	 */
	static final String	FINISH_STRING	= "Finish";
	static final String	START_STRING	= "Start";
	static final String	BEGIN_STRING	= "Begin";
	static final String	END_STRING		= "End";
		
	final Color	m_edgeColor	= Color.black;
	final Color	m_linkColor	= Color.red;
	Dimension	m_dimension;
	Rectangle	m_selectingRect;
 
	/**
	 * Suffix counter shared by addDummy and addActivity, so generated names such as act1 and
	 * Dummy2 do not repeat within this object; clear does not reset it.
	 */
	long		m_nodeCounter			= 1;
	boolean		hasRationale			= false;
	
	// '' ACTIVE NODE VARS ''
	boolean		m_linkDrawing			= false;
	/**
	 * With m_linkDrawing and m_linkBegin, describes the pending link: equality or before edge, and
	 * whether it leaves the source node's begin (true) or end (false).
	 */
	boolean		m_linkEq				= false;
	boolean		m_linkBegin				= false;
	/**
	 * Node or text under the last mouseDown, or null; it drives dragging and the popup choice and
	 * is cleared on mouseUp, while link drawing uses m_panel.m_hitNode instead.
	 */
	CpeNode		m_hitNode;
	/**
	 * Last pointer position while dragging; mouseDrag moves the selection by the difference and
	 * then stores the new position, so each move is incremental.
	 */
	int			m_hitx;
	int			m_hity;
	/**
	 * True while a rubber-band selection is being dragged; update draws the box only while it is
	 * set.
	 */
	boolean		m_selecting				= false;
	/**
	 * Free end of the rubber link line, following the pointer in mouseMove.
	 */
	int			m_linkToX;
	int			m_linkToY;
	// PopupMenu
	Point		popupPoint				= new Point();
	// Rationale
	String		rationale				= "";

	/**
	 * Starts with empty lists, Start/Finish naming and empty key, label and expands; newProcess
	 * must still be called to get the bound nodes.
	 */
	CpeProcess(CpeProcessPanel panel, boolean top)
	{
		super();
		this.key = "";
		this.label = "";
		this.expands = "";
		this.topLevelFlag = false;
		this.startFinishFlag = true;
		this.taskProcess = false;
		this.execProcess = false;
		
		this.m_panel		= panel;
		this.m_nodes		= new Vector();
		this.m_edges		= new Vector();
		this.m_text			= new Vector();
		this.preconditions	= new Vector();
		this.effects		= new Vector();
		this.requirements	= new Vector();
		this.preferences	= new Vector();
		this.variables		= new Vector();
		this.resources		= new Vector();

		this.topLevelFlag = top;
	}

	/**
	 * Empties every list but leaves key, label, flags and m_nodeCounter unchanged.
	 */
	public void clear()
	{
		this.m_edges.removeAllElements();
		this.m_nodes.removeAllElements();
		this.m_text.removeAllElements();
		this.preconditions.removeAllElements();
		this.effects.removeAllElements();
		this.requirements.removeAllElements();
		this.preferences.removeAllElements();
		this.variables.removeAllElements();
		this.resources.removeAllElements();
	}

	public void newProcess()
	{
		// Resets to an empty diagram holding only the two bound nodes joined by one before edge.
		this.m_dimension = m_panel.size();
		this.clear();
		if ( this.startFinishFlag )
		{
			// Both nodes are added before addEdge because it resolves keys with locateNode and
			// adds nothing if one is missing; the edge runs from the left bound's end (false) to
			// the right bound's begin (true).
			addNode(new CpeSpecialNode(FINISH_STRING, 200, 50));
			addNode(new CpeSpecialNode(START_STRING, 25, 50));
			addEdge(START_STRING, false, FINISH_STRING, true);
		}
		else
		{
			addNode(new CpeSpecialNode(END_STRING, 200, 50));
			addNode(new CpeSpecialNode(BEGIN_STRING, 25, 50));
			addEdge(BEGIN_STRING, false, END_STRING, true);
		}
		
	}

	/**
	 * Appends at the end, so the node is drawn on top and found first by the reverse hit tests.
	 */
	void addNode(CpeNode node)
	{
		m_nodes.addElement(node);
	}

	// '' COPY NODE ''
	void addNewNode(CpeNode node)
	{
		// Builds a separate node with the same key, position, status, label and pattern, so the
		// pasted node is not the object held in the copy space.
		CpeNode newNode = new CpeNode (node.m_key, node.m_x, node.m_y);
		newNode.setStatus (node.m_status);
		newNode.m_lbl = node.m_lbl;
		newNode.pattern = node.pattern;
		addNode(newNode);
	}

	// '' COPY NODE ''
	void addNewNode(CpeSpecialNode node)
	{
		// Same copy as the method above, keeping the CpeSpecialNode type.
		CpeSpecialNode newNode = new CpeSpecialNode (node.m_key, node.m_x, node.m_y);
		newNode.setStatus (node.m_status);
		newNode.m_lbl = node.m_lbl;
		newNode.pattern = node.pattern;
		addNode(newNode);
	}

	void removeSelected()
	{
		// '' COPY ''
		Cpe cpe = Cpe.sharedInstance();
		// Cut: the copy space is replaced by the selected nodes, edges and text, which are then
		// removed here; removal goes through separate lists because removing from a Vector while
		// enumerating it could skip elements.
		cpe.clearCopySpace();
		// '' COPY END ''
		Vector delNodes = new Vector();
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				// '' DELETE ''
				delNodes.addElement(tempNode);
				// '' COPY ''
				cpe.cpNodes.addElement(tempNode);
			}
		}
		for (Enumeration e2 = delNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			// removeNode also drops every edge attached to the node, selected or not, and leaves
			// bound nodes in place even though they were put into the copy space.
			removeNode(tempNode);
		}
		delNodes = null;
		Vector delEdges = new Vector();
		for (Enumeration e3 = m_edges.elements(); e3.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e3.nextElement();
			if (tempEdge.m_selected)
			{
				// '' DELETE ''
				delEdges.addElement(tempEdge);
				// '' COPY ''
				cpe.cpEdges.addElement(tempEdge);
			}
		}
		for (Enumeration e4 = delEdges.elements(); e4.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e4.nextElement();
			// An edge may already be gone through removeNode; removing a missing element from a
			// Vector changes nothing.
			m_edges.removeElement(tempEdge);
		}
		delEdges = null;
		Vector delText = new Vector();
		for (Enumeration e5 = m_text.elements(); e5.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e5.nextElement();
			if (tempText.m_selected)
			{
				// '' DELETE ''
				delText.addElement(tempText);
				// '' COPY ''
				cpe.cpText.addElement(tempText);
			}
		}
		for (Enumeration e6 = delText.elements(); e6.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e6.nextElement();
			m_text.removeElement(tempText);
		}
		delText = null;
	}

	// '' COPY ''
	public void copySelected()
	{
		// '' COPY ''
		Cpe cpe = Cpe.sharedInstance();
		// Fills the shared copy space with the selected items themselves without changing this
		// process; pasteSelected later builds new objects from them.
		cpe.clearCopySpace();
		// '' COPY END ''
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				// '' COPY ''
				cpe.cpNodes.addElement(tempNode);
			}
		}
		Vector delEdges = new Vector();
		for (Enumeration e3 = m_edges.elements(); e3.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e3.nextElement();
			if (tempEdge.m_selected)
			{
				// '' COPY ''
				cpe.cpEdges.addElement(tempEdge);
			}
		}
		Vector delText = new Vector();
		for (Enumeration e5 = m_text.elements(); e5.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e5.nextElement();
			if (tempText.m_selected)
			{
				// '' COPY ''
				cpe.cpText.addElement(tempText);
			}
		}
	}

	// '' COPY ''
	public void pasteSelected()
	{
		// '' COPY ''
		Cpe cpe = Cpe.sharedInstance();
		// Nodes are pasted before edges so that the edge checks below can find both end nodes by
		// key.
		for (Enumeration e = cpe.cpNodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			// A node whose key already exists here is skipped, so pasting into the process it came
			// from adds no node while the original is still present.
			if (locateNode(tempNode.m_key) == null)
			{
				// The exact class name picks the copy method, so a pasted special node keeps its
				// type.
				if ("CpeSpecialNode".equals(tempNode.getClass().getName()))
					addNewNode((CpeSpecialNode)tempNode);
				else
					addNewNode(tempNode);
			}
		}
		for (Enumeration e3 = cpe.cpEdges.elements(); e3.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e3.nextElement();
			// An edge is pasted only when both end keys resolve here and no edge with the same
			// keys and positions exists; it is rebuilt from keys, so it attaches to this process's
			// nodes.
			if (locateNode(tempEdge.m_from.m_key) != null)
				if (locateNode(tempEdge.m_to.m_key) != null)
					if (locateEdge(tempEdge) == null)
					{
						if ("CpeEqEdge".equals(tempEdge.getClass().getName()))
							addEdge((CpeEqEdge)tempEdge);
						else
							addEdge(tempEdge);
					}
		}
		for (Enumeration e5 = cpe.cpText.elements(); e5.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e5.nextElement();
			// Text is always pasted, with no duplicate check; only key and position carry over.
			m_text.addElement (new CpeText (tempText.m_key, tempText.m_x, tempText.m_y));
		}
	}

	void removeNode(CpeNode node)
	{
		// An empty key and the four bound names make this a no-op, so bound nodes can never be
		// removed; otherwise every edge touching the node's key goes first, then the node.
		if (node.m_key.equals(""))
			return;
		if ( node.m_key.equals(START_STRING)
			|| node.m_key.equals(BEGIN_STRING)
			|| node.m_key.equals(END_STRING)
			|| node.m_key.equals(FINISH_STRING) )
		{
			return;
		}
		
		Vector delEdges = new Vector();
		for (Enumeration e1 = m_edges.elements(); e1.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e1.nextElement();
			if (tempEdge.m_from.m_key.equals(node.m_key) || tempEdge.m_to.m_key.equals(node.m_key))
				delEdges.addElement(tempEdge);
		}
		for (Enumeration e2 = delEdges.elements(); e2.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e2.nextElement();
			m_edges.removeElement(tempEdge);
		}
		m_nodes.removeElement(node);
		delEdges = null;
	}
	
	void renameNode(String from, String to)
	{
		// Changes only the label of the first node whose key is from; the key stays, so edges and
		// key lookups are unaffected. Empty names, a bound name on either side, or a target
		// already used as a key make it a no-op.
		if ( from.equals("") || to.equals("") )
		{
			return;
		}
		
		if ( from.equals(START_STRING) || to.equals(START_STRING) ||
			from.equals(FINISH_STRING) || to.equals(FINISH_STRING) ||
			from.equals(BEGIN_STRING) || to.equals(BEGIN_STRING) ||
			from.equals(END_STRING) || to.equals(END_STRING) )
		{
			return;
		}

		// can't rename to nodes that already exist
		if ( locateNode(to) != null )
		{
			return;
		}
		
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode temp = (CpeNode)e.nextElement();
			if (temp.m_key.equals(from))
			{
				temp.m_lbl = to;
				break;
			}
		}
	}

	CpeNode locateNode(String key)
	{
		// Linear search by exact key; returns the first match or null.
		CpeNode found = null;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode temp = (CpeNode)e.nextElement();
			if (temp.m_key.equals(key))
			{
				found = temp;
				break;
			}
		}
		return found;
	}

	CpeNode locateNodeByLabel(String label)
	{
		// Like locateNode, but matches the label exactly, case included.
		CpeNode found = null;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode temp = (CpeNode)e.nextElement();
			if (temp.m_lbl.equals(label))
			{
				found = temp;
				break;
			}
		}
		return found;
	}
	
	// '' COPY ''
	void addEdge(CpeEdge edge)
	{
		// Rebuilds the edge from its end keys and positions, so the result refers to this
		// process's nodes.
		addEdge(edge.m_from.m_key, edge.fromPosition, edge.m_to.m_key, edge.toPosition);
	}

	// '' COPY ''
	void addEdge(CpeEqEdge edge)
	{
		// Same as above, producing an equality edge.
		addEqEdge(edge.m_from.m_key, edge.fromPosition, edge.m_to.m_key, edge.toPosition);
	}

	void addEdge(String from, boolean fromBegin, String to, boolean toBegin)
	{
		// A position of true means the node's begin point and false its end point; if either key
		// is missing an error is printed and nothing is added.
		CpeNode nodeFrom = null;
		CpeNode nodeTo = null;
		nodeFrom = locateNode(from);
		nodeTo = locateNode(to);
		if (nodeFrom == null)
			System.out.println("AddEdge: Error. No from node " + from);
		else if (nodeTo == null)
			System.out.println("AddEdge: Error. No to node " + to);
		else
			m_edges.addElement(new CpeEdge(nodeFrom, fromBegin, nodeTo, toBegin));
	}

	void addEqEdge(String from, boolean fromBegin, String to, boolean toBegin)
	{
		// Resolves both keys and appends an equality edge; collapsePoints later merges the two
		// points it joins into one vertex.
		CpeNode nodeFrom = locateNode(from);
		CpeNode nodeTo = locateNode(to);
		m_edges.addElement(new CpeEqEdge(nodeFrom, fromBegin, nodeTo, toBegin));
	}

	public void removeEdge(String from, boolean fromBegin, String to, boolean toBegin)
	{
		// Removes the first edge matching both keys and both positions; the loop stops right after
		// the removal, so at most one edge goes.
		for (Enumeration e = m_edges.elements(); e.hasMoreElements();)
		{
			CpeEdge temp = (CpeEdge)e.nextElement();
			if (temp.m_from.m_key.equals(from) && temp.fromPosition == fromBegin && temp.toPosition == toBegin && temp.m_to.m_key.equals(to))
			{
					m_edges.removeElement (temp);
					break;
			}
		}
	}
	
	public void removeEdgeByLabels(String from, boolean fromBegin, String to, boolean toBegin)
	{
		// Same as removeEdge, but compares labels ignoring case by upper-casing both sides.
		for (Enumeration e = m_edges.elements(); e.hasMoreElements();)
		{
			CpeEdge temp = (CpeEdge)e.nextElement();
			if (temp.m_from.m_lbl.toUpperCase().equals(from.toUpperCase()) && temp.fromPosition == fromBegin && temp.toPosition == toBegin && temp.m_to.m_lbl.toUpperCase().equals(to.toUpperCase()))
			{
				m_edges.removeElement (temp);
				break;
			}
		}
	}

	// '' COPY ''
	public CpeEdge locateEdge(CpeEdge edge)
	{
		// Delegates by keys and positions, so an edge from another process can be matched here.
		return locateEdge (edge.m_from.m_key, edge.fromPosition, edge.m_to.m_key, edge.toPosition);
	}

	public CpeEdge locateEdge(String from, boolean fromBegin, String to, boolean toBegin)
	{
		// Returns the first edge with equal from key, from position, to key and to position, or
		// null; the edge type is not compared.
		CpeEdge found = null;
		for (Enumeration e = m_edges.elements(); e.hasMoreElements();)
		{
			CpeEdge temp = (CpeEdge)e.nextElement();
			if (temp.m_from.m_key.equals(from) && temp.fromPosition == fromBegin && temp.m_to.m_key.equals(to) && temp.toPosition == toBegin)
			{
				found = temp;
				break;
			}
		}
		return found;
	}

	// '' MULTI-SELECT GRAPHIC ''
	void update(Graphics g)
	{
		// Paints the whole panel in layers: background, edge lines, nodes over them, arrowheads
		// over the nodes, text, then the pending link line and the rubber-band box.
		Dimension d = m_panel.size();
		g.setColor(m_panel.getBackground());
		g.fillRect(0, 0, d.width, d.height);
		FontMetrics fm = g.getFontMetrics();
		for (Enumeration e = m_edges.elements(); e.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e.nextElement();
			tempEdge.draw(g, fm);
		}
		for (Enumeration e1 = m_nodes.elements(); e1.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e1.nextElement();
			tempNode.draw(g, fm);
		}
		for (Enumeration e2 = m_edges.elements(); e2.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e2.nextElement();
			tempEdge.drawArrow(g, fm);
		}
		for (Enumeration e3 = m_text.elements(); e3.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e3.nextElement();
			tempText.draw(g, fm);
		}
		if (m_linkDrawing)
		{
			g.setColor(m_linkColor);
			// The link line starts 10 pixels inside the source node's left side for a begin link
			// or its right side for an end link, at the node's m_y, and ends at the last pointer
			// position.
			if (m_linkBegin)
				g.drawLine(m_panel.m_hitNode.m_rect.x + 10, m_panel.m_hitNode.m_y, m_linkToX, m_linkToY);
			else
				g.drawLine(m_panel.m_hitNode.m_rect.x + m_panel.m_hitNode.m_rect.width - 10, m_panel.m_hitNode.m_y, m_linkToX, m_linkToY);
		}
		if (m_selecting)
		{
			// The drag rectangle may have negative size; getDrawableRect normalizes and clips it
			// before drawing.
			Rectangle box = getDrawableRect(m_selectingRect, d);
			g.setColor(m_linkColor);
			g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
		}
	}
	
	public boolean mouseDown(MouseEvent evt)
	{
		m_hitNode = null;
		boolean hitText = false;
		int x = evt.getX();
		int y = evt.getY();
		// finish a pending link on this click
		if (m_linkDrawing)
		{
			m_linkDrawing = false;
			// A pending link is completed from this click before the hit test; linkDrawDown takes
			// its source from m_panel.m_hitNode, not from m_hitNode, which was just cleared.
			linkDrawDown(x, y);
		}
		// Text is scanned from last to first so the topmost item is hit, and a text hit skips the
		// node scan.
		for (int intSize = m_text.size(); intSize > 0; intSize--)
		{
			CpeNode temp = (CpeText)m_text.elementAt(intSize - 1);
			if (!temp.m_rect.inside(x, y))
				continue;
			m_hitNode = temp;
			hitText = true;
			m_hitx = x;
			m_hity = y;
			break;
		}
		if (!hitText)
			for (int intSize1 = m_nodes.size(); intSize1 > 0; intSize1--)
			{
				CpeNode temp = (CpeNode)m_nodes.elementAt(intSize1 - 1);
				if (!temp.m_rect.inside(x, y))
					continue;
				m_hitNode = temp;
				m_hitx = x;
				m_hity = y;
				break;
			}
		// '' POPUP MENU ''
		if ((evt.isMetaDown() || SwingUtilities.isRightMouseButton(evt)) && !hitText)
		{
			// Right or meta click outside text shows node items if a node was hit, process items
			// otherwise; popupPoint keeps the click for items that place new objects or pick a
			// link end.
			createPopup();
			popup.show(m_panel, x, y);
			popupPoint.x = x;
			popupPoint.y = y;
			return true;
		}
		// A hit adds the item to the selection without clearing the rest; a click on empty space
		// clears the selection and starts a zero-size rubber band at the click.
		if (m_hitNode != null)
			m_hitNode.m_selected = true;
		else
		{
			deselectAll();
			m_selecting = true;
			m_selectingRect = new Rectangle(x, y, 0, 0);
		}
		m_panel.repaint();
		return true;
	}

	public boolean mouseDrag(MouseEvent evt)
	{
		// Pointer positions outside the panel are ignored. While selecting, the band is resized to
		// the pointer, possibly to a negative size. Otherwise every selected node and text moves
		// by the pointer delta, e.g. hit at (50,50), drag to (55,48) moves each by (5,-2).
		int x = evt.getX();
		int y = evt.getY();
		if (m_panel.inside(x, y))
			if (m_selecting)
				m_selectingRect.resize(x - m_selectingRect.x, y - m_selectingRect.y);
			else if (m_hitNode != null && !evt.isMetaDown())
			{
				CpeNode tempNode = null;
				for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
				{
					tempNode = (CpeNode)e.nextElement();
					if (!tempNode.m_selected)
						continue;
					tempNode.m_x += x - m_hitx;
					tempNode.m_y += y - m_hity;
				}
				for (Enumeration e1 = m_text.elements(); e1.hasMoreElements();)
				{
					tempNode = (CpeNode)e1.nextElement();
					if (!tempNode.m_selected)
						continue;
					tempNode.m_x += x - m_hitx;
					tempNode.m_y += y - m_hity;
				}

				m_hitx = x;
				m_hity = y;
			}
		m_panel.repaint();
		return true;
	}
	
	public boolean mouseMove(MouseEvent evt)
	{
		// A plain move means no button is held, so a leftover rubber band is dropped; during link
		// drawing the line follows the pointer.
		if (m_selecting)
		{
			m_selecting = false;
			m_panel.repaint();
		}
		if (m_linkDrawing)
		{
			m_linkToX = evt.getX();
			m_linkToY = evt.getY();
			m_panel.repaint();
		}
		return true;
	}

	public boolean mouseUp(MouseEvent evt)
	{
		int x = evt.getX();
		int y = evt.getY();
		// Completes a rubber-band selection released inside the panel; m_selecting is cleared
		// first so update stops drawing the box.
		if (m_panel.inside(x, y))
			if (m_selecting)
			{
				m_selecting = false;
				selectingUp(x, y);
			}
		m_hitNode = null;
		m_panel.repaint();
		return true;
	}

	void linkDrawDown(int x, int y)
	{
		// Finds the topmost node under the click, asks it which end was hit, and adds a before or
		// equality edge from the source's chosen end unless an identical edge exists. On empty
		// space nothing is added, and since mouseDown already cleared m_linkDrawing the link is
		// dropped.
		int intSize = m_nodes.size();
		while (intSize > 0) 
		{
			CpeNode tempNode = (CpeNode)m_nodes.elementAt(intSize - 1);
			if (!tempNode.m_rect.inside(x, y))
			{
				intSize--;
				continue;
			}
			boolean toBegin = tempNode.isBegin(new Point(x, y));
			if (locateEdge(m_panel.m_hitNode.m_key, m_linkBegin, tempNode.m_key, toBegin) == null)
			{
				if (m_linkEq)
					addEqEdge(m_panel.m_hitNode.m_key, m_linkBegin, tempNode.m_key, toBegin);
				else
					addEdge(m_panel.m_hitNode.m_key, m_linkBegin, tempNode.m_key, toBegin);
			}
			break;
		}
	}

	void selectingUp(int x, int y)
	{
		// Adds to the selection every node and text whose rectangle meets the box, and every edge
		// whose bounding rectangle meets it and whose line passes through it.
		m_dimension = m_panel.size();
		Rectangle box = getDrawableRect(m_selectingRect, m_dimension);
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_rect.intersects(box))
				tempNode.m_selected = true;
		}
		for (Enumeration e2 = m_text.elements(); e2.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e2.nextElement();
			if (tempText.m_rect.intersects(box))
				tempText.m_selected = true;
		}
		for (Enumeration e1 = m_edges.elements(); e1.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e1.nextElement();
			if (tempEdge.getRect().intersects(box) && checkEdgeHit(tempEdge, box))
				tempEdge.m_selected = true;
		}
	}

	public void addDummy()
	{
		// Places a special node named Dummy plus the counter at the last popup point, e.g. counter
		// 4 gives Dummy4.
		String newString = "Dummy";
		newString = newString.concat(Long.toString(m_nodeCounter));
		addNode(new CpeSpecialNode(newString, this.popupPoint.x, this.popupPoint.y));
		m_nodeCounter++;
	}

	public void removeInitialOrdering()
	{
		// Drops the direct edge from the left bound's end to the right bound's begin once the
		// diagram holds more than the two bound nodes, finding the bounds by label.
		String leftBoundString = null;
		String rightBoundString = null;

		if ( this.startFinishFlag )
		{
			leftBoundString = START_STRING;
			rightBoundString = FINISH_STRING;
		}
		else
		{
			leftBoundString = BEGIN_STRING;
			rightBoundString = END_STRING;
		}
		
		// if the process template is empty, leave the bound nodes' ordering
		if (m_nodes.size() <= 2)
		{
			return;
		}

		// leave initial ordering if a bound node is missing
		if (locateNodeByLabel(leftBoundString) == null ||
			locateNodeByLabel(rightBoundString) == null)
		{
			return;
		}

		this.removeEdgeByLabels(leftBoundString, false, rightBoundString, true);
	}
	
	public void addActivity()
	{
		// Names the node act plus the counter. When only the two bound nodes exist, the new node
		// replaces their direct edge: it is placed midway and linked from the left bound's end to
		// its begin and from its end to the right bound's begin. Otherwise it goes to popupPoint
		// with no edges.
		String newString = "act";
		newString = newString.concat(Long.toString(m_nodeCounter++));
		String leftBoundString = null;
		String rightBoundString = null;

		if ( this.startFinishFlag )
		{
			leftBoundString = START_STRING;
			rightBoundString = FINISH_STRING;
		}
		else
		{
			leftBoundString = BEGIN_STRING;
			rightBoundString = END_STRING;
		}
		
		// only the two bound nodes exist: place the activity between them
		if (m_nodes.size() < 3 &&
			locateNode(leftBoundString) != null &&
			locateNode(rightBoundString) != null)
		{
			// remove initial ordering
			this.removeEdge(leftBoundString, false, rightBoundString, true);

			// compute middle point
			Point pt = new Point();
			// E.g. Start at (25,50) and Finish at (200,50) place the activity at (112,50).
			pt = getMiddlePoint(locateNode(leftBoundString), locateNode(rightBoundString));
			addNode(new CpeNode(newString, pt.x, pt.y));

			// add new edges
			this.addEdge(leftBoundString, false, newString, true);
			this.addEdge(newString, false, rightBoundString, true);
		}
		else
		{
			addNode(new CpeNode(newString, this.popupPoint.x, this.popupPoint.y));
		}
	}

	// '' UTIL
	Rectangle getDrawableRect(Rectangle originalRect, Dimension drawingArea)
	{
		// Turns a rectangle with negative width or height into a positive one over the same span,
		// then clips it to 0 and to drawingArea. E.g. x 100, width -30 becomes x 71, width 30; in
		// a 90-wide area that width is cut to 19.
		int x = originalRect.x;
		int y = originalRect.y;
		int width = originalRect.width;
		int height = originalRect.height;
		if (width < 0)
		{
			width = -width;
			x = x - width + 1;
			if (x < 0)
			{
				width += x;
				x = 0;
			}
		}
		if (height < 0)
		{
			height = -height;
			y = y - height + 1;
			if (y < 0)
			{
				height += y;
				y = 0;
			}
		}
		if (x + width > drawingArea.width)
			width = drawingArea.width - x;
		if (y + height > drawingArea.height)
			height = drawingArea.height - y;
		return new Rectangle(x, y, width, height);
	}

	// '' MULTISELECT NODE ''
	void deselectAll()
	{
		// Clears the selection flag on every node, edge and text.
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			tempNode.m_selected = false;
		}
		for (Enumeration e1 = m_edges.elements(); e1.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e1.nextElement();
			tempEdge.m_selected = false;
		}
		for (Enumeration e11 = m_text.elements(); e11.hasMoreElements();)
		{
			CpeText tempText = (CpeText)e11.nextElement();
			tempText.m_selected = false;
		}
	}
	
	// used when adding an activity between the bound nodes
	private Point getMiddlePoint(CpeNode node1, CpeNode node2)
	{
		// Integer midpoint per axis, halving the gap from the smaller coordinate so the argument
		// order does not matter; odd gaps round down, e.g. 25 and 200 give 112.
		Point pt = new Point();
		
		if ( node1.m_x >= node2.m_x )
		{
			pt.x = node2.m_x + (node1.m_x - node2.m_x)/2;
		}
		else
		{
			pt.x = node1.m_x + (node2.m_x - node1.m_x)/2;
		}
		
		if ( node1.m_y >= node2.m_y )
		{
			pt.y = node2.m_y + (node1.m_y - node2.m_y)/2;
		}
		else
		{
			pt.y = node1.m_y + (node2.m_y - node1.m_y)/2;
		}
		
		return pt;
	}

	public void updateStatus(String label, Color color)
	{
	}
	
	// '' POPUP MENU ''
	private void createPopup()
	{
		// Builds a new menu on each call from parallel label and command arrays. Indexes 0 to 8
		// are the node items and 9 to the end the process items; "-" becomes a separator. Each
		// item sends its command string to m_panel.
		int	i;
		JMenuItem	mi;
		String	labels[] =
		{
			"Add Before Link", 
			"Add Equals Link", 
			"-", 
			"Edit Rationale", 
			"-", 
			"Delete Expansion", 
			"Delete Node",
			"-",
			"Properties",
			// end Node Sensitive items
			"Add Activity",
			"Add Dummy",
			"Add Text",
			"-",
			"Delete Selection",
			"Edit Rationale",
			"-",
			"Properties", 
			// end Process Sensitive items
		};
		String	commands[] =
		{
			"addlink", 
			"addeqlink", 
			"-", 
			"nration",
			"-", 
			"delexp", 
			"delnode",
			"-", 
			"nodeprop",
			// end Node Sensitive items
			"newact",
			"newdummy",
			"addtext",
			"-", 
			"delsel",
			"pration",
			"-",
			"procprop", 
			// end Process Sensitive items
		};
		int	ibegin;
		int	iend;
		popup = new JPopupMenu();
		if (m_hitNode != null)
		{
			ibegin = 0;
			iend = 8;
			// The hit node is stored on the panel, where update and linkDrawDown read the link
			// source.
			m_panel.m_hitNode = m_hitNode;
		}
		else
		{
			ibegin = 9;
			// labels.length - 1 is the last index, so this range is inclusive like the node range.
			iend = labels.length - 1;
		}
		for (i = ibegin; i <= iend; i++)
		{
			if (labels[i].equals("-"))
			{
				popup.addSeparator();
				continue;
			}
			mi = new JMenuItem(labels[i]);
			mi.setActionCommand(commands[i]);
			mi.addActionListener(m_panel);
			popup.add(mi);
		}
		m_panel.add(popup);
	}

	private boolean checkEdgeHit(CpeEdge edge, Rectangle box)
	{
		// Tests whether the segment between the edge's ends passes through box: an end inside
		// counts at once, vertical and horizontal segments are scanned pixel by pixel, and other
		// slopes are sampled along y.
		int x1 = edge.fromX();
		int y1 = edge.fromY();
		int x2 = edge.toX();
		int y2 = edge.toY();
		// if either is inside, we've hit it.
		if (box.inside(x1, y1) || box.inside(x2, y2))
			return true;
		// Slope
		if (x1 - x2 == 0)
			return checkEdgeHity(y1, y2, x1, box);
		// Slope of the segment, and below it the intercept b in y = m*x + b through (x1, y1).
		double m = (y1 - y2) / (double)(x1 - x2);
		if (m == 0.0)
			return checkEdgeHitx(x1, x2, y1, box);
		// Determine b
		double b = -1 * (m * x1 - y1);
		// Find ystart, yend.
		double ystart;
		double yend;
		// The start is chosen so that adding m moves tempY toward yend: upward for positive
		// slopes, downward for negative ones.
		if (m > 0)
		{
			if (y1 < y2)
			{
				ystart = y1;
				yend = y2;
			}
			else
			{
				ystart = y2;
				yend = y1;
			}
		}
		else
		{
			if (y1 > y2)
			{
				ystart = y1;
				yend = y2;
			}
			else
			{
				ystart = y2;
				yend = y1;
			}
		}
		// Increment along, by y;
		double tempY;
		double tempX;
		tempY = ystart;
		boolean hitEdge = false;
		// Each sample computes x on the line for tempY; e.g. from (0,0) to (10,20), m is 2 and b
		// is 0, giving (0,0), (1,2), (2,4) and so on up to (10,20).
		if (tempY > yend)
		{
			while (tempY >= yend)
			{
				tempX = (tempY - b) / m;
				if (box.inside((int)tempX, (int)tempY))
				{
					hitEdge = true;
					break;
				}
				tempY += m;
			}
		}
		else
		{
			while (tempY <= yend)
			{
				tempX = (tempY - b) / m;
				if (box.inside((int)tempX, (int)tempY))
				{
					hitEdge = true;
					break;
				}
				tempY += m;
			}
		}
		return hitEdge;
	}

	private boolean checkEdgeHitx(int x1, int x2, int y, Rectangle box)
	{
		// Scans each integer x from the smaller to the larger end at height y and returns true at
		// the first point inside box.
		int beginx;
		int endx;
		boolean hitEdge = false;
		if (x1 < x2)
		{
			beginx = x1;
			endx = x2;
		}
		else
		{
			beginx = x2;
			endx = x1;
		}
		for (int i = beginx; i <= endx; i++)
			if (box.inside(i, y))
			{
				hitEdge = true;
				break;
			}
		return hitEdge;
	}

	private boolean checkEdgeHity(int y1, int y2, int x, Rectangle box)
	{
		// Same scan as checkEdgeHitx, along y at a fixed x for vertical segments.
		int beginy;
		int endy;
		boolean hitEdge = false;
		if (y1 < y2)
		{
			beginy = y1;
			endy = y2;
		}
		else
		{
			beginy = y2;
			endy = y1;
		}
		for (int i = beginy; i <= endy; i++)
			if (box.inside(x, i))
			{
				hitEdge = true;
				break;
			}
		return hitEdge;
	}

	/**	Draw a before edge from the selected node to another node. */
	public void requestLink()
	{
		// Find the selected node.
		CpeNode selectedNode = null;
		selectedNode = getSingleSelectedNode();
		if (selectedNode != null)
		{
			// The source goes on the panel because update and linkDrawDown read it there;
			// fromToolbar true makes the link leave the node's end unless the node is Start or
			// Finish.
			m_panel.m_hitNode = selectedNode;
			addLink(selectedNode, true);
		}
	}

	/** Draw an equals edge from the selected node to another node. */
	public void requestNewEqual()
	{
		// Find the selected node.
		CpeNode selectedNode = null;
		// Same flow as requestLink, but the completed link becomes an equality edge.
		selectedNode = getSingleSelectedNode();
		if (selectedNode != null)
		{
			m_panel.m_hitNode = selectedNode;
			addEqLink(selectedNode, true);
		}
	}

	/** Show the expansion of the selected node. */
	public void requestExpansion()
	{
		// Find the selected node.
		CpeNode selectedNode = null;
		selectedNode = getSingleSelectedNode();
		if (selectedNode != null)
		{
			// showExpansion only repaints when the node has no expansion.
			m_panel.m_hitNode = selectedNode;
			showExpansion(selectedNode);
		}
	}
	
	/** Show the parent process this one expands. */
	public void requestUp()
	{
		// expands is passed to the main panel unchanged.
		if ( ! topLevelFlag )
		{
			m_panel.mainPanel.showExpansion(expands, m_panel);
		}
	}
	
	/** Edit the selected node's properties, or the process's if none is selected. */
	public void requestProperties()
	{
		// Counting stops at the second selected node, after a warning. No selection opens the
		// process sheet, and exactly one makes that node the panel's hit node and opens the node
		// sheet. More than one opens nothing.
		CpeNode tmpNode = null;
		CpeNode selectedNode = null;
		int count = 0;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			tmpNode = (CpeNode)e.nextElement();
			if (tmpNode.m_selected)
			{
				selectedNode = tmpNode;
				count++;
			}

			if (count > 1)
			{
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "You must select only one node.", "CPE Message", JOptionPane.WARNING_MESSAGE);
				break;
			}
		}

		if (count == 0)
		{
			this.showProcessPropertyDialog();
		}
		else if (count == 1)
		{
			m_panel.m_hitNode = selectedNode;
			this.showNodePropertyDialog();
		}
	}

	/** Return a unique selected node. */
	public CpeNode getSingleSelectedNode()
	{
		// Warns and returns null when zero or more than one node is selected; the loop stops at
		// the second selected node.
		CpeNode tmpNode = null;
		CpeNode selectedNode = null;
		int count = 0;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			tmpNode = (CpeNode)e.nextElement();
			if (tmpNode.m_selected)
			{
				selectedNode = tmpNode;
				count++;
			}

			if (count > 1)
			{
				JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "You must select only one node.", "CPE Message", JOptionPane.WARNING_MESSAGE);
				break;
			}
		}

		if (count == 0)
		{
			JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "You must first select a node.", "CPE Message", JOptionPane.WARNING_MESSAGE);
			selectedNode = null;
		}
		else if (count == 1)
		{
			return selectedNode;
		}
		else
		{
			selectedNode = null;
		}

		return selectedNode;
	}

	/**	Add a before link. */
	public void addLink(CpeNode node, boolean fromToolbar)
	{
		// Only arms the link for the next mouseDown. Start always links from its end and Finish
		// from its begin. Other nodes link from the end when called from the toolbar, or otherwise
		// from the end isBegin reports for popupPoint.
		m_linkDrawing = true;

		if ( node.m_key.equals(CpeProcess.START_STRING) )
		{
			m_linkBegin = false;
		}
		else if ( node.m_key.equals(CpeProcess.FINISH_STRING) )
		{
			m_linkBegin = true;
		}
		else if (fromToolbar)
		{
			m_linkBegin = false;
		}
		else
		{
			m_linkBegin = node.isBegin(popupPoint);
		}
		m_linkEq = false;
		// The line starts with zero length at the node's position until mouseMove moves its free
		// end.
		m_linkToX = node.m_x;
		m_linkToY = node.m_y;
	}

	/**	Add an equals link. */
	public void addEqLink(CpeNode node, boolean fromToolbar)
	{
		// Same end choice as addLink; only m_linkEq differs.
		m_linkDrawing = true;

		if ( node.m_key.equals(CpeProcess.START_STRING) )
		{
			m_linkBegin = false;
		}
		else if ( node.m_key.equals(CpeProcess.FINISH_STRING) )
		{
			m_linkBegin = true;
		}
		else if (fromToolbar)
		{
			m_linkBegin = false;
		}
		else
		{
			m_linkBegin = node.isBegin(popupPoint);
		}
		m_linkEq = true;
		m_linkToX = node.m_x;
		m_linkToY = node.m_y;
	}

	public void showNodePropertyDialog()
	{
		// The sheet is created once and re-centred on every show.
		if (m_sheet == null)
		{
			m_sheet = new CpeNodePropertyDialog (m_panel, "Node Property Sheet...");
		}
		m_sheet.setLocation(
			Cpe.sharedInstance().getCenteringPoint(m_sheet)
			);
		m_sheet.show();
	}

	public void showProcessPropertyDialog()
	{
		if (processSheet == null)
		{
			processSheet = new CpeProcPropertyDialog (m_panel, "Process Property Sheet...");
		}
		processSheet.setLocation(
			Cpe.sharedInstance().getCenteringPoint(processSheet)
			);
		processSheet.show();
	}

	/**
	 * Moves every selected node to the smallest m_y among them; text is not aligned, and with
	 * nothing selected nothing moves.
	 */
	public void alignTop()
	{
		Vector selNodes = new Vector();
		int top = Integer.MAX_VALUE;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				selNodes.addElement(tempNode);
				if (tempNode.m_y < top)
					top = tempNode.m_y;
			}
		}
		for (Enumeration e2 = selNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			tempNode.m_y = top;
		}
		selNodes = null;
	}

	/**
	 * Moves every selected node to the largest m_y among them.
	 */
	public void alignBottom()
	{
		Vector selNodes = new Vector();
		int bottom = 0;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				selNodes.addElement(tempNode);
				if (tempNode.m_y > bottom)
					bottom = tempNode.m_y;
			}
		}
		for (Enumeration e2 = selNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			tempNode.m_y = bottom;
		}
		selNodes = null;
	}

	/**
	 * Aligns the left sides of the node rectangles, not m_x; each node repositions itself from
	 * that side using the panel font metrics.
	 */
	public void alignLeft()
	{
		Vector selNodes = new Vector();
		int left = Integer.MAX_VALUE;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				selNodes.addElement(tempNode);
				if (tempNode.m_rect.x < left)
					left = tempNode.m_rect.x;
			}
		}
		FontMetrics fm = m_panel.getFontMetrics(m_panel.getFont());
		for (Enumeration e2 = selNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			tempNode.setLeftPosition(left, fm);
		}
		selNodes = null;
	}

	/**
	 * Aligns the right sides, taken as rectangle x plus width, to the largest among the selected
	 * nodes.
	 */
	public void alignRight()
	{
		Vector selNodes = new Vector();
		int right = 0;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				selNodes.addElement(tempNode);
				if (tempNode.m_rect.x + tempNode.m_rect.width > right)
					right = tempNode.m_rect.x + tempNode.m_rect.width;
			}
		}
		FontMetrics fm = m_panel.getFontMetrics(m_panel.getFont());
		for (Enumeration e2 = selNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			tempNode.setRightPosition(right, fm);
		}
		selNodes = null;
	}

	/**
	 * Sets each selected node's m_x to the integer mean, e.g. 100, 150 and 201 give 150; the zero
	 * check avoids dividing by zero when nothing is selected.
	 */
	public void alignCenter()
	{
		Vector selNodes = new Vector();
		int avg = 0;
		int count = 0;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if (tempNode.m_selected)
			{
				selNodes.addElement(tempNode);
				avg += tempNode.m_x;
				count++;
			}
		}
		if (count != 0)
			avg /= count;
		for (Enumeration e2 = selNodes.elements(); e2.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e2.nextElement();
			tempNode.m_x = avg;
		}
	}

	/**
	 * Allows one expansion per node; the main panel creates it from the key of the panel's
	 * process.
	 */
	public void addExpansion(CpeNode node)
	{
		if (node.hasExpansion)
		{
			JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "You must first remove the existing expansion.", "CPE Message", JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			node.hasExpansion = true;
			node.expansion = m_panel.mainPanel.createExpansion(m_panel.process.key);
			m_panel.repaint();
		}
	}

	public void delExpansion(CpeNode node)
	{
		JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "Deleting an expansion is not supported yet", "CPE Message", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Opens the node's expansion through the main panel if it has one.
	 */
	public void showExpansion(CpeNode node)
	{
		if (node.hasExpansion)
		{
			m_panel.mainPanel.showExpansion(node, m_panel);
		}
		m_panel.repaint();
	}
	
	public void setKey(String key)
	{
		this.key = key;
		
		// default the label to the key when none is set
		if ( this.label.equals("") )
		{
			this.label = key;
		}
	}
	
	/**
	 * actionItem must be set before this is called, since its label is always updated.
	 */
	public void setLabel(String label)
	{
		// let the main panel rename the existing process
		if ( ! this.label.equals("") )
		{
			m_panel.mainPanel.renameProcess(m_panel, this.label, label,
				this.topLevelFlag);
		}
		actionItem.label = label;

		this.label = label;
	}

	public void addText(String label)
	{
		m_text.addElement (new CpeText(label, this.popupPoint.x, this.popupPoint.y));
	}

	/**
	 * Swaps the bound nodes' key and label between the two namings; edges hold node objects, so
	 * they stay attached. Passing the current value does nothing.
	 */
	public void setStartFinishFlag(boolean flag)
	{
		String oldLeftBoundString = null;
		String oldRightBoundString = null;
		String newLeftBoundString = null;
		String newRightBoundString = null;

		if ( this.startFinishFlag == flag )
		{
			return;
		}
		else
		{
			this.startFinishFlag = flag;
		}
		
		if ( this.startFinishFlag )
		{
			oldLeftBoundString = BEGIN_STRING;
			oldRightBoundString = END_STRING;
			newLeftBoundString = START_STRING;
			newRightBoundString = FINISH_STRING;
		}
		else
		{
			oldLeftBoundString = START_STRING;
			oldRightBoundString = FINISH_STRING;
			newLeftBoundString = BEGIN_STRING;
			newRightBoundString = END_STRING;
		}
		
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode tempNode = (CpeNode)e.nextElement();
			if ( oldLeftBoundString.equals(tempNode.m_key) )
			{
				tempNode.m_key = newLeftBoundString;
				tempNode.m_lbl = newLeftBoundString;
			}
			if ( oldRightBoundString.equals(tempNode.m_key) )
			{
				tempNode.m_key = newRightBoundString;
				tempNode.m_lbl = newRightBoundString;
			}
		}
		
		m_panel.repaint();
	}

	// topological ordering of the begin/end points
	String getLinear()
	{
		// Kahn-style topological sort over the merged points. Each round takes the lowest index
		// with in-degree 0 and decrements it to -1 so it is never taken again. It appends that
		// point's name and lowers the in-degree of each point a before edge leads to from it, plus
		// the node's own end when the point is a begin. If no point has in-degree 0, the remaining
		// points form a cycle and No Solution! is returned.
		Vector v = collapsePoints();
		v = calculateInDegree(v);

		String ordering = "";

		// algDegree is a working array
		// being used method-wide.
		int algDegree[] = new int [v.size()];
		int x = 0;
		for (Enumeration e = v.elements(); e.hasMoreElements();)
		{
			Vertex tempVert = (Vertex)e.nextElement();
			algDegree[x] = tempVert.inDegree;
			x++;
		}

		// E.g. after newProcess (Finish added before Start): Finish begin 0, Finish end 1, Start
		// begin 2, Start end 3, degrees [1,1,0,1]. The rounds pick 2, 3, 0 and 1, listing Start's
		// begin, Start's end, Finish's begin and Finish's end one per line.
		for (int z = 0; z < v.size() ; z++)
		{
			// find and remove a node with inDegree of 0
			// if no node is found with inDegree 0, the graph has a cycle.
			int y = 0;
			while ( y < v.size() && algDegree[y] != 0 )
			{
				y++;
			}
			
			if ( y == v.size() )
			{
				return "No Solution!";
			}

			// we know the next node, update the degrees
			algDegree[y]--;

			// output the name of y
			if ( z == 0 )
			{
				ordering += ((Vertex)v.elementAt(y)).name;
			}
			else
			{
				ordering += "\n-> " + ((Vertex)v.elementAt(y)).name;
			}
						
			// update node y's edges
			for (Enumeration e1 = m_edges.elements(); e1.hasMoreElements();)
			{
				CpeEdge tempEdge = (CpeEdge)e1.nextElement();

				// discard equivalence edges
				boolean found = false;
				// Equality edges give no order because their points are already one vertex.
				if ( "CpeEqEdge".equals(tempEdge.getClass().getName()) )
				{
				}
				else
				{
					if (tempEdge.fromPosition)
					{
						if (tempEdge.m_from.beginNumber == y)
						{
							found = true;
						}
					}
					else
					{
						if (tempEdge.m_from.endNumber == y)
						{
							found = true;
						}
					}
				}

				if (found)
				{
					if (tempEdge.toPosition)
					{
						algDegree[tempEdge.m_to.beginNumber]--;
					}
					else
					{
						algDegree[tempEdge.m_to.endNumber]--;
					}
				}
			}

			// also check node fringe edges (begin to end of the same node)
			for (Enumeration e2 = m_nodes.elements(); e2.hasMoreElements();)
			{
				CpeNode tempNode = (CpeNode)e2.nextElement();

			    // Removing a node's begin releases that node's end. This matches the extra
			    // in-degree that collapsePoints gives each node's end point.
			    if ( y == tempNode.beginNumber )
				{
					algDegree[tempNode.endNumber]--;
				}
			}
		} // for z
		return ordering;
	}

	/**
	 * Numbers the begin and end points of the nodes in list order, giving each unnumbered point a
	 * new number and Vertex. Points tied to it by an equality edge touching the current node share
	 * that number and are marked visited. Each pointCounter increment is followed by one
	 * addElement, so vertex index equals point number. E.g. nodes A and B with an equality edge
	 * from A's begin to B's begin: both begins are 0, A's end 1, B's end 2.
	 */
	private Vector collapsePoints()
	{
		Vector v = new Vector();
		Vertex tempVert;
		int pointCounter = 0;
		CpeNode tempNode;
		CpeEdge tempEdge;

		// Initialize all nodes
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			tempNode = (CpeNode)e.nextElement();
			
			// Flags and numbers stay on the nodes from earlier calls, so they are reset here.
			tempNode.visitedBegin = false;
			tempNode.visitedEnd = false;
			tempNode.beginNumber = 0;
			tempNode.endNumber = 0;
		}

		// Traverse all nodes
		for (Enumeration e1 = m_nodes.elements(); e1.hasMoreElements();)
		{
			tempNode = (CpeNode)e1.nextElement();

			// begin
			if ( ! tempNode.visitedBegin )
			{
				tempNode.visitedBegin = true;
				tempNode.beginNumber = pointCounter++;
				tempVert = new Vertex(tempNode.m_lbl + ".beg");

				// look for equivalences
				for (Enumeration e11 = m_edges.elements(); e11.hasMoreElements();)
				{
					tempEdge = (CpeEdge)e11.nextElement();

					// discard non-equivalence edges
					if ( ! "CpeEqEdge".equals(tempEdge.getClass().getName()) )
					{
						continue;
					}

					// An equality edge ending at this node's begin merges its from point into this
					// vertex.
					if (tempEdge.m_to.m_key == tempNode.m_key)
					{
						if ( tempEdge.toPosition )
						{
							if ( tempEdge.fromPosition )
							{
								tempEdge.m_from.visitedBegin = true;
								tempEdge.m_from.beginNumber = pointCounter - 1;
								tempVert.name += "/" + tempEdge.m_from.m_key + ".beg";
							}
							else
							{
								tempEdge.m_from.visitedEnd = true;
								tempEdge.m_from.endNumber = pointCounter - 1;
								// its begin-to-end order, which getLinear removes per node
								tempVert.inDegree++;
								tempVert.name += "/" + tempEdge.m_from.m_key + ".end";
							}
						}
					}
					
					// An equality edge starting at this node's begin merges its to point into this
					// vertex.
					if (tempEdge.m_from.m_key == tempNode.m_key)
					{
						if ( tempEdge.fromPosition )
						{
							if ( tempEdge.toPosition )
							{
								tempEdge.m_to.visitedBegin = true;
								tempEdge.m_to.beginNumber = pointCounter - 1;
								tempVert.name += "/" + tempEdge.m_to.m_key + ".beg";
							}
							else
							{
								tempEdge.m_to.visitedEnd = true;
								tempEdge.m_to.endNumber = pointCounter - 1;
								// its begin-to-end order, which getLinear removes per node
								tempVert.inDegree++;
								tempVert.name += "/" + tempEdge.m_to.m_key + ".end";
							}
						}
					}
				}

				v.addElement(tempVert);
			}
			
			// end
			if ( ! tempNode.visitedEnd )
			{
				tempNode.visitedEnd = true;
				tempNode.endNumber = pointCounter++;
				tempVert = new Vertex(tempNode.m_lbl + ".end");

				// look for equivalences
				for (Enumeration e11 = m_edges.elements(); e11.hasMoreElements();)
				{
					tempEdge = (CpeEdge)e11.nextElement();

					// discard non-equivalence edges
					if ( ! "CpeEqEdge".equals(tempEdge.getClass().getName()) )
					{
						continue;
					}

					// The same two merges for the end point, using edges that end or start at this
					// node's end.
					if (tempEdge.m_to.m_key == tempNode.m_key)
					{
						if ( ! tempEdge.toPosition )
						{
							if ( tempEdge.fromPosition )
							{
								tempEdge.m_from.visitedBegin = true;
								tempEdge.m_from.beginNumber = pointCounter - 1;
								tempVert.name += "/" + tempEdge.m_from.m_key + ".beg";
							}
							else
							{
								tempEdge.m_from.visitedEnd = true;
								tempEdge.m_from.endNumber = pointCounter - 1;
								// its begin-to-end order, which getLinear removes per node
								tempVert.inDegree++;
								tempVert.name += "/" + tempEdge.m_from.m_key + ".end";
							}
						}
					}
					
					if (tempEdge.m_from.m_key == tempNode.m_key)
					{
						if ( ! tempEdge.fromPosition )
						{
							if ( tempEdge.toPosition )
							{
								tempEdge.m_to.visitedBegin = true;
								tempEdge.m_to.beginNumber = pointCounter - 1;
								tempVert.name += "/" + tempEdge.m_to.m_key + ".beg";
							}
							else
							{
								tempEdge.m_to.visitedEnd = true;
								tempEdge.m_to.endNumber = pointCounter - 1;
								// its begin-to-end order, which getLinear removes per node
								tempVert.inDegree++;
								tempVert.name += "/" + tempEdge.m_to.m_key + ".end";
							}
						}
					}
				}
				
				// the end point is always preceded by its own begin point, as is every end point
				// joined to a vertex above
				tempVert.inDegree++;
				v.addElement(tempVert);
			}
		} // for
		return v;
	}


	/**
	 * Adds one in-degree to the target point of each before edge; equality edges are skipped.
	 * Needs the numbers just set by collapsePoints.
	 */
	Vector calculateInDegree(Vector v)
	{
		for (Enumeration e = m_edges.elements(); e.hasMoreElements();)
		{
			CpeEdge tempEdge = (CpeEdge)e.nextElement();

			// discard equivalence edges
			if ( "CpeEqEdge".equals(tempEdge.getClass().getName()) )
			{
				continue;
			}

			if (tempEdge.toPosition)
			{
				((Vertex)v.elementAt(tempEdge.m_to.beginNumber)).inDegree++;
			}
			else
			{
				((Vertex)v.elementAt(tempEdge.m_to.endNumber)).inDegree++;
			}
		}
		return v;
	}


	// '' RATIONALE ''
	public void editRationale(CpeNode node)
	{
		// Creates a rationale only for a node that has none; later calls do nothing.
		if (!node.hasRationale)
		{
			node.hasRationale = true;
			node.rationale = m_panel.mainPanel.createRationale(m_panel.process.key, node.m_key);
			m_panel.repaint();
		}
	}

	// '' RATIONALE ''
	public void editRationale()
	{
		// Works on the panel's process object, creating its rationale once.
		if (!m_panel.process.hasRationale)
		{
			m_panel.process.hasRationale = true;
			m_panel.process.rationale = m_panel.mainPanel.createRationale(m_panel.process.key);
			m_panel.repaint();
		}
	}
	
	/**
	 * Sets the key of the first node whose label matches ignoring case; edges keep the node
	 * object, but lookups by the old key no longer find it.
	 */
	public void changeNodeKey(String label, String key)
	{
		CpeNode found = null;
		for (Enumeration e = m_nodes.elements(); e.hasMoreElements();)
		{
			CpeNode temp = (CpeNode)e.nextElement();
			if (temp.m_lbl.toUpperCase().equals(label.toUpperCase()))
			{
				found = temp;
				found.m_key = key;
				break;
			}
		}
	}
	
}
