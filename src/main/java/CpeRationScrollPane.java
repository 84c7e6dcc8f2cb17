/*
 * Scroll pane that puts a new CpeRationPanel inside a transparent BorderLayout holder panel in its
 * viewport, so the panel's 800 x 800 preferred size sets the scroll extent.
 */
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

class CpeRationScrollPane extends JScrollPane {
    public CpeMainPanel mainPanel;
    public CpeRationPanel panel;

    public CpeRationScrollPane(CpeMainPanel mainPanel, int layer, boolean top) {
	this.mainPanel = mainPanel;
	JPanel p = new JPanel();
	p.setSize(800, 800);
	// The holder and the drawing panel are both non-opaque, so the background shows through behind
	// the diagram.
	p.setOpaque(false);  //show background through the panel
	p.setLayout(new BorderLayout());
	panel = new CpeRationPanel(mainPanel, top);
	panel.setOpaque(false);
	p.add(panel, "Center");
	getViewport().add(p);
    }

    /**
     * The small 25 x 25 minimum lets the enclosing layout shrink this pane far below the diagram's
     * size.
     */
    public Dimension getMinimumSize() {
	return new Dimension(25, 25);
    }

    /**
     * The pane itself reports opaque even though its contents are transparent.
     */
    public boolean isOpaque() {
	return true;
    }
}
