/*
 * Node used for free text, drawn with no fill or shadow; only its outline hook draws anything.
 */
import java.awt.Color;
import java.awt.Graphics;

class CpeText extends CpeNode {
    
    CpeText(String key, int x, int y) {
	super(key, x, y);
    }

    public void drawFill(Graphics g, int x, int y, int width, int height)
    {
    }

    public void drawShadow(Graphics g, int x, int y, int width, int height)
    {
    }

    public void drawOutline(Graphics g, int x, int y, int width, int height)
    {
	// A pink box appears only when the node is selected; the colour is then set back to black for
	// whatever is drawn next.
	if (m_selected)
	{
	    g.setColor(Color.pink);
	    g.drawRect(x, y, width, height);
	    g.setColor(Color.black);
	}
    }
}
