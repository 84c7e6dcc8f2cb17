import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The rationale's negative link: like the positive one it joins the left or right sides of two
 * nodes without an arrowhead, but it is drawn dashed.
 */
class CpeNegEdge extends CpeEdge {
    
    CpeNegEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos) {
	super(from, fromPos, to, toPos);
    }
    
    public void draw(Graphics g, FontMetrics fm) {
	if ((m_from == null) || (m_to == null))
	    return;
	
	if (m_selected) {
	    g.setColor(m_selectedColor);
	} else {
	    g.setColor(m_edgeColor);
	}
	
	int wFrom = m_from.calcWidth(fm);
	int wTo = m_to.calcWidth(fm);
	int x1;
	if (fromPosition)
	    x1 = m_from.m_x - wFrom/2;
	else
	    x1 = m_from.m_x + wFrom/2;
	int x2;
	if (toPosition)
	    x2 = m_to.m_x - wTo/2;
	else
	    x2 = m_to.m_x + wTo/2;
	int y1 = m_from.m_y;
	int y2 = m_to.m_y;
	
	// Dashes of 4 pixels with gaps of 4 pixels along the line.
	int length = (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	for (int i = 0; i < length; i += 8) {
	    int j = Math.min(i + 4, length);
	    g.drawLine(x1 + (x2 - x1) * i / length, y1 + (y2 - y1) * i / length,
		       x1 + (x2 - x1) * j / length, y1 + (y2 - y1) * j / length);
	}
    }
    
    /**
     * Left empty so this edge has no arrow.
     */
    public void drawArrow(Graphics g, FontMetrics fm) {
    }
}
