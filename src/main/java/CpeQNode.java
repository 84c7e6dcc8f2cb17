/*
 * Node that draws itself as an oval 5 pixels larger on each side than the box it is given; fill
 * and shadow fill the same oval and the outline traces it.
 */
import java.awt.Graphics;

class CpeQNode extends CpeNode{
    
    CpeQNode(String key, int x, int y) {
	super(key, x, y);
    }
    
    public void drawFill(Graphics g, int x, int y, int width, int height) {
	// Example: a box at (100, 50) of size 40 x 20 becomes an oval at (95, 45) of size 50 x 30.
	g.fillOval(x - 5, y - 5, width + 10, 
		   height + 10);
    }
    
    public void drawShadow(Graphics g, int x, int y, int width, int height) {
	g.fillOval(x - 5, y - 5, width + 10, 
		   height + 10);
    }
    
    public void drawOutline(Graphics g, int x, int y, int width, int height) {
	g.drawOval(x - 5, y - 5, width + 10, 
		   height + 10);
    }
}
