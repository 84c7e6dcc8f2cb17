/*
 * Edge drawn as one straight line between the side edges of two nodes, at each node's centre
 * height, with no arrowhead.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class CpeQOEdge extends CpeEdge {
    
    CpeQOEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos) {
	super(from, fromPos, to, toPos);
    }
    
    public void draw(Graphics g, FontMetrics fm) {
	// An edge with a missing endpoint draws nothing.
	if ((m_from == null) || (m_to == null))
	    return;
	int y1 = m_from.m_y;
	int y2 = m_to.m_y;
	
	if (m_selected) {
	    g.setColor(m_selectedColor);
	} else {
	    g.setColor(m_edgeColor);
	}
	
	int wFrom = m_from.calcWidth(fm);
	int wTo = m_to.calcWidth(fm);
	int x1;
	// A true flag attaches at the node's left edge, false at its right; for m_x = 100 and width
	// 40, that gives 80 or 120.
	if (fromPosition)
	    x1 = m_from.m_x-(wFrom/2);
	else
	    x1 = m_from.m_x+(wFrom/2);
	int x2;
	if (toPosition)
	    x2 = m_to.m_x-(wTo/2);
	else
	    x2 = m_to.m_x+(wTo/2);
	//(start x, start y, end x, end y).
	g.drawLine(x1, y1, x2, y2);
	return;
    }
    /**
     * Left empty, so this edge type never draws an arrowhead.
     */
    public void drawArrow(Graphics g, FontMetrics fm) {
    }
}
