import java.awt.Graphics;

/**
 * The rationale's option node, drawn as a hexagon whose points reach 5 pixels past the given box
 * on the left and right.
 */
class CpeONode extends CpeNode{
    
    CpeONode(String key, int x, int y) {
	super(key, x, y);
    }
    
    public void drawFill(Graphics g, int x, int y, int width, int height) {
	g.fillPolygon(xPoints(x, width), yPoints(y, height), 6);
    }
    
    public void drawShadow(Graphics g, int x, int y, int width, int height) {
	g.fillPolygon(xPoints(x, width), yPoints(y, height), 6);
    }
    
    public void drawOutline(Graphics g, int x, int y, int width, int height) {
	g.drawPolygon(xPoints(x, width), yPoints(y, height), 6);
    }

    private int[] xPoints(int x, int width) {
	int points[] = {x - 5, x + 5, x + width - 5, x + width + 5, x + width - 5, x + 5};
	return points;
    }

    private int[] yPoints(int y, int height) {
	int points[] = {y + height / 2, y, y, y + height / 2, y + height, y + height};
	return points;
    }
}
