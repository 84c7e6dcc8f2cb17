import java.util.Vector;

class actNode {
	int nodeNumber;			//the node number
	/**
	 * nodeType and matchPattern start as empty strings rather than null.
	 */
	String nodeType = "";
	String matchPattern = "";
	int actStartNo;			// The starting activity no for this node
	int actEndNo;			//The ending activity no for this node
	Vector startSucc = new Vector();
	Vector endSucc = new Vector();
	Vector expandsToList = new Vector();
}
