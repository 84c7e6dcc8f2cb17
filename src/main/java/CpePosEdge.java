/*
 * An edge that draws a straight line between a side of one node and a side of another. Each
 * endpoint keeps its node's centre y. drawArrow draws nothing, so no head is shown.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class CpePosEdge extends CpeEdge {
    
    CpePosEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos) {
	super(from,fromPos, to, toPos);
    }
    
    public void draw(Graphics g, FontMetrics fm) {
	
	int		tx1 = 0;
	int		tx2 = 0;
	int		ty1 = 0;
	int		ty2 = 0;
	
	// If either end is missing, nothing is drawn.
	if ((m_from == null) || (m_to == null))
	    return;
	    
	ty1 = m_from.m_y;
	ty2  = m_to.m_y;
	
	// This is where we select the foreground colour
	
	if (m_selected) {
	    g.setColor(m_selectedColor);
	} else {
	    g.setColor(m_edgeColor);
	}
	
	
	
	int wFrom = m_from.calcWidth(fm);
	int wTo = m_to.calcWidth(fm);
	
	// True picks the left side and false the right. For example, with m_x 100 and width 40, true
	// gives 80 and false gives 120. Integer halving rounds odd widths down.
	if (fromPosition == true)
	    {
		tx1 = m_from.m_x - wFrom/2;
	    }
	else
	    {
		tx1 =  m_from.m_x + wFrom/2;
	    }
	
	if (toPosition == true)
	    {
		tx2 = m_to.m_x - wTo/2;
	    }
	else
	    {
		tx2 =  m_to.m_x + wTo/2;
	    }
	
	g.drawLine(tx1,ty1,tx2,ty2);
	
    }
    
    public void drawArrow(Graphics g, FontMetrics fm) {
    }
}
