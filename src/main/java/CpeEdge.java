/*
 * A link between two CpeNode objects in a process diagram, each end attached to the left or right
 * side of its node. draw and drawArrow take the ends from the node centres plus or minus half the
 * width from calcWidth, then draw a line or hand the ends to placeArrow for a filled head. getRect
 * and the fromX and toX helpers use the node rectangle width instead. The position flags also
 * choose the bt or et timepoint when CpeActionItem writes the edge as a constraint.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

class CpeEdge
{
	CpeNode	m_from;
	/**
	 * True attaches this end to the left side of m_from, false to the right side; toPosition does
	 * the same for m_to.
	 */
	boolean fromPosition;
	CpeNode	m_to;
	boolean toPosition;
        final Color m_edgeColor= Color.black;
	boolean m_selected= false;

	final Color m_selectedColor= Color.pink;


	CpeEdge( CpeNode from, boolean fromPos, CpeNode to, boolean toPos )
	{
		m_from = from;
                fromPosition= fromPos;
		m_to = to;
                toPosition=toPos;
	}


	public Rectangle getRect()
	{
          if( m_from != null && m_to != null )
          {
            int fromX = fromX();
            int toX = toX();

            int x = (fromX < toX) ? fromX : toX;
            int y = (m_from.m_y < m_to.m_y) ? m_from.m_y : m_to.m_y;
            int width = (fromX < toX) ? toX - fromX : fromX - toX;
            int height = (m_from.m_y < m_to.m_y) ? m_to.m_y - m_from.m_y : m_from.m_y - m_to.m_y;
            
            // A zero size is raised to one, so a vertical or horizontal edge still gives a
            // non-empty rectangle; ends at x 100 and x 100 give width 1.
            if( width == 0 ) width = 1;
            if( height == 0 ) height = 1;

            return new Rectangle( x, y, width, height );
          };

          // With either end missing the edge has an empty rectangle at the origin.
          return new Rectangle( 0, 0, 0, 0 );
	}


	public void draw( Graphics g, FontMetrics fm )
	{
          int x1, x2, y1, y2;

          if( m_from != null && m_to != null )
          {
            y1 = m_from.m_y;
            y2 = m_to.m_y;

            if( m_selected )
              g.setColor( m_selectedColor );
            else g.setColor( m_edgeColor );

            int wFrom = m_from.calcWidth( fm );
            int wTo = m_to.calcWidth( fm );

            // A node of width 60 centred at x 200 gives x1 170 for the left side and 230 for the
            // right.
            if( fromPosition == true )
              x1 = m_from.m_x - wFrom/2;
            else x1 = m_from.m_x + wFrom/2;

            if( toPosition == true )
              x2 = m_to.m_x - wTo/2;
            else x2 = m_to.m_x + wTo/2;

            g.drawLine( x1, y1, x2, y2 );
          };
	}


	public void drawArrow( Graphics g, FontMetrics fm )
	{
          int x1, x2, y1, y2;

          if( m_from != null && m_to != null )
          {
            y1 = m_from.m_y;
            y2 = m_to.m_y;

            if( m_selected )
              g.setColor( m_selectedColor );
            else g.setColor( m_edgeColor );

            int wTo = m_to.calcWidth( fm );
            int wFrom = m_from.calcWidth( fm );

            if( fromPosition == true )
              x1 = m_from.m_x - wFrom/2;
            else x1 = m_from.m_x + wFrom/2;

            if( toPosition == true )
              x2 = m_to.m_x - wTo/2;
            else x2 = m_to.m_x + wTo/2;

            // The head sits at the to end of the line, with size 4.
            placeArrow( g, x1, y1, x2, y2, 4 );
          };
	}

        /**
         * Builds the head in a frame where the line runs along the x axis from a, then rotates
         * each point by the line's angle using sin and cos, and moves it to a.
         */
        public void placeArrow( Graphics g, int ax, int ay, int bx, int by, int r )
        {
          //--- First fill up all of the variables that we need ---//
          int dx = bx - ax;
          int dy = by - ay;
          double length = Math.sqrt( dx*dx + dy*dy );
          double sin = dy / length;
          double cos = dx / length;

          //--- Now compute the points of the node in the arrow: p is the ---//
          //--- tip, l and r the back corners and m the back middle.      ---//
          double px = 0, py = 0; 
          double lx, ly, rx, ry; 
          double mx, my; 
          double tx, ty; 

          // The tip stops r short of b: with r 4 and length 100 the tip is at 96, the back corners
          // at 88 with y plus or minus 4, and the middle at 94, since 3*r/2 is integer division
          // giving 6.
          px = length - r; 
          py = 0; 

          lx = px - 2*r; 
          ly = r; 

          rx = lx; 
          ry = -ly; 

          mx = px - 3*r/2; 
          my = 0; 
 
          //--- Now rotate all of the points around the origin ---//
          tx = px*cos - py*sin; 
          ty = px*sin + py*cos; 
          px = tx; 
          py = ty; 

          tx = lx*cos - ly*sin; 
          ty = lx*sin + ly*cos; 
          lx = tx; 
          ly = ty; 

          tx = rx*cos - ry*sin; 
          ty = rx*sin + ry*cos; 
          rx = tx; 
          ry = ty; 

          tx = mx*cos - my*sin; 
          ty = mx*sin + my*cos; 
          mx = tx; 
          my = ty; 

          //--- Then translate the points to the correct position ---//
          px += ax; py += ay; 
          mx += ax; my += ay; 
          lx += ax; ly += ay; 
          rx += ax; ry += ay; 

          //--- Now build an array to store all of the points out ---//
          int[] xvals = new int[4]; 
          int[] yvals = new int[4]; 

          // The order tip, left corner, middle, right corner gives the head a back edge notched
          // inward.
          xvals[0] = (int) px; 
          xvals[1] = (int) lx; 
          xvals[2] = (int) mx; 
          xvals[3] = (int) rx; 

          yvals[0] = (int) py; 
          yvals[1] = (int) ly; 
          yvals[2] = (int) my; 
          yvals[3] = (int) ry; 

          //--- Finally draw the filled arrow head ---//
          g.fillPolygon( xvals, yvals, 4 ); 
        } 

	public int fromX()
	{
          // The offset is half the rectangle width less 10, so a width of 70 puts the end 30 left
          // or right of m_x.
          if( fromPosition == true )
            return m_from.m_x - (m_from.m_rect.width-10)/2;
          return m_from.m_x + (m_from.m_rect.width-10)/2;
	}

	public int fromY()
	{
          return m_from.m_y;
	}

	public int toX()
	{
          if( toPosition == true )
            return m_to.m_x - (m_to.m_rect.width-10)/2;
          return m_to.m_x + (m_to.m_rect.width-10)/2;
	}

	public int toY()
	{
          return m_to.m_y;
	}
}
