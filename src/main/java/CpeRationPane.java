import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Content pane of a rationale frame: its scroll pane, holding the rationale panel, fills it.
 */
class CpeRationPane extends JPanel {
    public CpeRationScrollPane scroll;

    public CpeRationPane(CpeMainPanel mainPanel, int layer, boolean top) {
	setLayout(new BorderLayout());
	scroll = new CpeRationScrollPane(mainPanel, layer, top);
	add(scroll, "Center");
    }
}
