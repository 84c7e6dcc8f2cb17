import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Content pane of a process frame: its scroll pane, holding the process panel, fills it.
 */
class CpeChildPane extends JPanel {
    public CpeScrollPane scroll;

    public CpeChildPane(CpeMainPanel mainPanel, int layer, boolean top) {
	setLayout(new BorderLayout());
	scroll = new CpeScrollPane(mainPanel, layer, top);
	add(scroll, "Center");
    }
}
