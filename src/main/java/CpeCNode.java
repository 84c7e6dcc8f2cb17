import java.awt.Graphics;

/**
 * The rationale's criteria node, drawn as a parallelogram leaning right, 5 pixels past the given
 * box on each side.
 */
class CpeCNode extends CpeNode{
    
    CpeCNode(String key, int x, int y) {
	super(key, x, y);
    }
    
    public void drawFill(Graphics g, int x, int y, int width, int height) {
	g.fillPolygon(xPoints(x, width), yPoints(y, height), 4);
    }
    
    public void drawShadow(Graphics g, int x, int y, int width, int height) {
	g.fillPolygon(xPoints(x, width), yPoints(y, height), 4);
    }
    
    public void drawOutline(Graphics g, int x, int y, int width, int height) {
	g.drawPolygon(xPoints(x, width), yPoints(y, height), 4);
    }

    private int[] xPoints(int x, int width) {
	int points[] = {x - 5, x + 5, x + width + 5, x + width - 5};
	return points;
    }

    private int[] yPoints(int y, int height) {
	int points[] = {y + height, y, y, y + height};
	return points;
    }
}
