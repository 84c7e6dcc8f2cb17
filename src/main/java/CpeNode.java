import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * m_x and m_y are the centre of the drawn box. m_rect is recomputed on every draw, so hit tests
 * use the last painted size.
 */
class CpeNode
{
    int m_x;
    int m_y;
    Rectangle m_rect;
    String m_lbl;

    String pattern = "";

    String m_key;

    String tempSaveKey = "";

    String expansion = "";

    String rationale = "";

    Vector variables;

    boolean visitedBegin = false;  //Was begin dimension visited
    boolean visitedEnd = false;    //Was end dimension visited
    int beginNumber = 0; //Number of begin backtrack
    int endNumber = 0;   //Number of end backtrack

    boolean m_selected = false;

    boolean hasExpansion = false;
    boolean hasRationale = false;

    /**
     * Index into m_statusColors. It must stay within 0..4 or draw throws, and setStatus does not
     * check the range.
     */
    int m_status = 0;

    final Color m_nodeColor = Color.white;
    final Color m_selectedColor = Color.pink;
    /**
     * Order matches the status choice in the property dialog: Not Yet, Complete, Executing,
     * Possible, Impossible.
     */
    protected Color m_statusColors[] =
    {
        new Color(0xffffff)
      , new Color(0x99ffff)
      , new Color(0x99ff99)
      , new Color(0xffcc66)
      , new Color(0xff6699)
    };

    CpeNode(String lbl, int x, int y)
    {
        // Key and label start equal. Renaming may later change the label only.
        m_lbl = m_key = lbl;
        m_rect = new Rectangle(x, y, 0, 0);
        m_x = x;
        m_y = y;

        variables = new Vector();
    } //end CpeNode(String lbl, int x, int y)

    /**
     * Width of the widest label line. StringTokenizer skips empty lines, and an empty label gives
     * 0.
     */
    public int calcWidth(FontMetrics fm)
    {
        int w = 0;
        Enumeration e = null;

        e = new StringTokenizer(m_lbl, "\n");
        while(e.hasMoreElements())
        {
            String line = (String) e.nextElement();
            if(fm.stringWidth(line) > w)
            {
                w = fm.stringWidth(line);
            } //end if string width longer than current width
        } //end while-move through tab lines

        return w;
    } //end calcWidth(FontMetrics fm)

    public void draw(Graphics g, FontMetrics fm)
    {
        int x = m_x;
        int y = m_y;

        // Example: font height 12 with two lines gives linesize 16 and a box 32 high. A widest
        // line of 40 gives w 50 (5 px padding each side), so the box spans x-25 to x+25.
        int linesize = fm.getHeight() + 4;
        int lines = rowCount();
        int w = calcWidth(fm) + 10;

        m_rect.width = w;
        m_rect.height = linesize * lines;

        m_rect.x = x - (w / 2);
        m_rect.y = y - (m_rect.height / 2);

        if(hasExpansion)
        {
            g.setColor(Color.darkGray);
            // The shadow is drawn first and offset 3 px down-right, so the fill covers all of it
            // except the lower and right edges.
            drawShadow(g, x - (w / 2) + 3, y - (m_rect.height / 2) + 3, w, m_rect.height);
        } //end if drop a shadow

        //bgcolor
        if(m_selected)
        {
            g.setColor(m_selectedColor);
        } //end if set bgcolor based on selected
        else
        {
            g.setColor(m_statusColors[m_status]);
        } //end else

        //fill interior
        drawFill(g, x - (w / 2), y - (m_rect.height / 2), w, m_rect.height);

        //border
        g.setColor(Color.black);

        //draw outline
        drawOutline(g, x - (w / 2), y - (m_rect.height / 2), w - 1, m_rect.height - 1);

        int line = 0;
        Enumeration e = null;
        e = new StringTokenizer(m_lbl, "\n");

        while(e.hasMoreElements())
        {
            String s = (String) e.nextElement();
            // Text starts 5 px inside the left edge. The first baseline sits about 2 px below the
            // top plus the ascent.
            g.drawString(s, x - ((w - 10) / 2), y - ((m_rect.height - 4) / 2) + fm.getAscent() + (line * linesize));
            line++;
        } //end while we have string elements
    } //end public void draw(Graphics g, FontMetrics fm)

    public void drawFill(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }//end public void drawFill(Graphics g, int x, int y, int w, int h)

    public void drawOutline(Graphics g, int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }//end public void drawOutline(Graphics g, int x, int y, int w, int h)

    public void drawShadow(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }//end public void drawShadow(Graphics g, int x, int y, int w, int h)

    //true if the point lies in the left half of the node
    public boolean isBegin(Point p)
    {
        // Integer halving: a box 51 wide has a begin half of 25 px. Before the first draw m_rect
        // is 0 by 0, so this is always false.
        Rectangle r = new Rectangle(m_rect.x
                               , m_rect.y
                               , m_rect.width / 2
                               , m_rect.height);

        return (r.inside(p.x, p.y));
    } //end isBegin(Point p)

    public int rowCount()
    {
        int rows = 0;

        Enumeration e = null;
        e = new StringTokenizer(m_lbl, "\n");

        while(e.hasMoreElements())
        {
            String s = (String) e.nextElement();
            rows++;
        } //end while we have string elements

        return rows;
    } //end public int rowCount ()

    /**
     * Places the left edge at left. Example: widest line 40 gives w 50, and left 100 gives m_x
     * 125.
     */
    public void setLeftPosition(int left, FontMetrics fm)
    {
        m_x = left + ((calcWidth(fm) + 10) / 2);
    }

    public void setPattern(String s)
    {
        pattern = s;
    }

    /**
     * Places the right edge at left. Example: w 50 and left 200 give m_x 175, a box spanning
     * 150..200. Odd widths still land exactly on left.
     */
    public void setRightPosition(int left, FontMetrics fm)
    {
        int w = calcWidth(fm) + 10;
        m_x = left - w + (w / 2);
    }

    public void setStatus(int i)
    {
        m_status = i;
    }

}//end class CpeNode
