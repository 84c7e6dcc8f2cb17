/*
 * Draws an edge between two nodes as two parallel lines, putting each end half its node's width
 * left of the node's x when that end's position flag is true, right of it otherwise.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

//************************************************************************
//	Purpose:	A class which handles the equivalence edges.
//************************************************************************
class CpeEqEdge extends CpeEdge			
{
	CpeEqEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos)
	{
		super(from, fromPos, to, toPos);
	}

	public void draw(Graphics g, FontMetrics fm)
	{
		int x1, x2, y1, y2;

		if (m_from == null || m_to == null) return;
		
		y1 = m_from.m_y;
		y2 = m_to.m_y;
				
		if (m_selected)
			g.setColor(m_selectedColor);
		else
			g.setColor(m_edgeColor);

		int wFrom = m_from.calcWidth(fm), wTo = m_to.calcWidth(fm);	
		
		if (fromPosition) {
			x1 = m_from.m_x - wFrom/2;
		}
		else {
			x1 = m_from.m_x + wFrom/2;
		}
		
		if (toPosition) {
			x2 = m_to.m_x - wTo/2;
		}
		else {
			x2 = m_to.m_x + wTo/2;
		}
	
		// The lines are shifted by +1 and -1 on both axes so they straddle the true line, e.g.
		// from (10,20) to (50,20) they run at y=21 and y=19.
		g.drawLine(x1+1, y1+1, x2+1, y2+1);
		g.drawLine(x1-1, y1-1, x2-1,y2-1);
	}
	
	public void drawArrow(Graphics g, FontMetrics fm) {}
}
