import java.awt.Graphics;

/**
 * A bound node (Start, Finish, Begin, End) or a dummy, drawn as a rounded box so that it stands
 * apart from the activities.
 */
class CpeSpecialNode extends CpeNode{
    
    CpeSpecialNode(String key, int x, int y) {
	super(key, x, y);
    }
    
    public void drawFill(Graphics g, int x, int y, int width, int height) {
	g.fillRoundRect(x, y, width, height, 12, 12);
    }
    
    public void drawShadow(Graphics g, int x, int y, int width, int height) {
	g.fillRoundRect(x, y, width, height, 12, 12);
    }
    
    public void drawOutline(Graphics g, int x, int y, int width, int height) {
	g.drawRoundRect(x, y, width, height, 12, 12);
    }
}
