/*
 * Gathers a process specification through callbacks that each set one attribute of an element
 * named by id, then writes it out as Act text. Every element lives in sortElements and is created
 * on first mention, so an attribute may be set before its id is declared; sortDeclaration also
 * files elements by sort into types, always, plans and processes. writeOut must be called after
 * all callbacks: it prints a header, a CLASS and INSTANCES listing per sort, and one block per
 * process. For each process, countConditions fills shared counters that writeEnvironment and
 * writeTheConditions read, so it runs first. writeNodes numbers the included nodes, turns
 * before-orderings into successor lists and prints the PLOT.
 */
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The public callbacks only record data; nothing reaches the output stream until writeOut sets it
 * and runs the write methods.
 */
public class CdeSpecAct extends CdeSpec {
    /**
     * One entry of the types table: a sort name and, in call order, the items declared under it
     * with newType set; writeTypes prints it as a CLASS line followed by an INSTANCES line.
     */
    class SpecTypeItem {
	public String label = "";
	public Vector instances = new Vector();

	SpecTypeItem(String label) {
	    this.label = label;
	}
    }

    /**
     * Base record for every element kind, stored in sortElements under id. type holds the sort
     * name given to sortDeclaration, and the writers branch on it, for example start, finish,
     * action, input-constraint or ordering-constraint.
     */
    class SpecItem {
	public String label = "";
	public String id = "";
	public String type = "";
	public String resourceType = "";
	public boolean isResource = false;
	public String unit = "";

	SpecItem(String id)	{
	    this.id = id;
        }
    }

    /**
     * Kept only in the parents table by entityIsa; parent holds the second id of the isa pair.
     */
    class SpecEntityItem extends SpecItem {
	public String parent = "";

	SpecEntityItem(String id) {
	    super(id);
	}
    }

    /**
     * as links to the activity specification set by processSpec; when it is null the process gets
     * no PLOT and no conditions. expands is compared with action patterns in writeNodes to build
     * ACHIEVE-BY alternatives.
     */
    class SpecProcessItem extends SpecItem {
	public Vector variables = new Vector();
	public String expands = "";
	public String level = "";
	public SpecActSpecItem as;
	public boolean taskProcess = false;
	public boolean execProcess = false;

	SpecProcessItem(String id) {
	    super(id);
	}
    }

    /**
     * Filled by levelLabel, levelNumber and levelContains; processes keeps contained processes in
     * call order, and a process added twice appears twice.
     */
    class SpecLevelItem extends SpecItem {
	public Vector processes = new Vector();
	public int number;
	public boolean processed = false;

	SpecLevelItem(String id) {
	    super(id);
	}
    }

    /**
     * constraints holds constraint items in the order member was called, and every writer walks it
     * in that order, so node and plot numbers follow it.
     */
    class SpecActSpecItem extends SpecItem {
	public Vector constraints = new Vector();

	SpecActSpecItem(String id) {
	    super(id);
	}
    } 

    /**
     * node is set by includeNode for include constraints. relation, tp1 and tp2 are filled by
     * writeNodes from the label, so they only hold values after a write.
     */
    class SpecConstrItem extends SpecItem {
	SpecNodeItem node;
	String tp1 = "";
	String tp2 = "";
	String relation = "";
	int xpos = -1, ypos = -1;
	String key = "";

	SpecConstrItem(String id) {
	    super(id);
	}
    }

    /**
     * Used for activity nodes and also for bare time points created by the activity and tp
     * callbacks. writeNodes sets assignedNumber: 1 for start, 2 for finish, and other nodes
     * counted up from 3 when a start node is included, or from 1 when none is.
     */
    class SpecNodeItem extends SpecItem {
	public String pattern = "";
	public String key = "";
	public String beginTimePoint = "";
	public String endTimePoint = "";
	public int xpos = 10, ypos = 10;
	int assignedNumber;

	SpecNodeItem(String id) {
	    super(id);
	}
    }

    /**
     * Found by a resource's unit id in writeResourceInfo; label and unitType form one
     * resource_units entry.
     */
    class SpecUnitItem extends SpecItem {
	public String unitType = "";

	SpecUnitItem(String id) {
	    super(id);
	}
    }

    /**
     * pos is the value passed to processVariable; writeVariables prints variables in the order
     * they were added, not by pos.
     */
    class SpecVarItem extends SpecItem {
	public int pos;

	SpecVarItem(String id) {
	    super(id);
	}
    }

    /**
     * Sort name to SpecTypeItem, filled only by sortDeclaration calls with newType true.
     */
    Hashtable types = new Hashtable(); 
    /**
     * These three tables are filled by sortDeclaration calls with newType false, keyed by id;
     * writeActs walks only the processes table.
     */
    Hashtable always = new Hashtable(); 
    Hashtable plans = new Hashtable(); 
    Hashtable processes = new Hashtable(); 
    /**
     * Items marked as resources by objectIsResource, keyed by id.
     */
    Hashtable resources = new Hashtable(); 
    Hashtable levels = new Hashtable(); 
    /**
     * Isa records from entityIsa, kept apart from sortElements.
     */
    Hashtable parents = new Hashtable(); 

    /**
     * Registry of every element by id. Each callback looks its id up here and creates the item on
     * first sight; looking an id up as a different item class than the one stored throws
     * ClassCastException.
     */
    Hashtable sortElements = new Hashtable();

    /**
     * Set by writeOut and used by every write method; reset sets it to null, so a write method run
     * outside writeOut throws NullPointerException.
     */
    PrintStream stream;
    String domainName = "";

    /**
     * Counted by countConditions from one process's input constraints before its ENVIRONMENT is
     * written, and read when writing its preconditions and start conditions.
     */
    int initialOnlyUseIfCount;
    /**
     * Like initialOnlyUseIfCount, these are zeroed and refilled per process by countConditions;
     * the ACHIEVE and UNSUPERVISED counts decide the start node's ACHIEVE and WAIT-UNTIL sections.
     */
    int initialAchieveCount;
    int initialUnsupervisedCount;
    int initialSupervisedCount;  // ignore supervised

    CdeSpecAct(){}

    /**
     * Drops all collected data and the stream so the instance can record another specification;
     * the counters are left alone because countConditions zeroes them before each use.
     */
    public void reset() {
        types = new Hashtable(); 
        always = new Hashtable(); 
        plans = new Hashtable(); 
        processes = new Hashtable(); 
        resources = new Hashtable(); 
	levels = new Hashtable();
        parents = new Hashtable(); 
	sortElements = new Hashtable();
	stream = null;

	domainName = "";
    }

    /**
     * The stream must be stored before the writers run, since they all print through the field;
     * sections go out as header, classes, then process blocks.
     */
    public void writeOut(PrintStream stream) {
	this.stream = stream;

	writeHeader();
	writeTypes();
	writeActs();
    }

    /**
     * The timestamp comes from new Date() at write time, so two writes of the same data differ in
     * this line.
     */
    public void writeHeader() {
	stream.println(";;; Domain: " + domainName);
	stream.println("");
	stream.println(";;; Common Process Translator CPL-->Act v2.2");
	stream.println(";;; Author: Sam Sample, Example Institute, Example University");
	stream.println(";;; Act Description generated on: " + new Date());
	stream.println("");
    }

    /**
     * Sorts come out in Hashtable enumeration order, not declaration order. i counts instances and
     * sorts together, so only the first sort printed gets the CLASS: form and every later one gets
     * CLASS without the colon. Quote marks in labels become spaces and are trimmed off.
     */
    private void writeTypes() {
	String typeString = "";
	SpecItem obj = null;
	SpecTypeItem item = null;

	int i = 0;
	for(Enumeration e = types.elements(); e.hasMoreElements();) {
	    item = (SpecTypeItem)e.nextElement();
	    if(i == 0) {
		typeString = "CLASS: " + item.label.replace('"', ' ').trim();
	    } else {
		typeString = "CLASS " + item.label.replace('"', ' ').trim();
	    }

	    stream.println(typeString);

	    typeString = "INSTANCES:";
	    for(Enumeration e1 = item.instances.elements(); e1.hasMoreElements();) {
		obj = (SpecItem)e1.nextElement();
		typeString += " " + obj.label.replace('"', ' ').trim();		
		i++;
	    }
	    stream.println(typeString);
	    i++;
	}

	stream.println("");
	}

    /**
     * The first item is prefixed with always and later ones are indented by seven spaces; each
     * line ends with a comma except the last, which ends with a semicolon. With items a and b the
     * output is always a, then the indented b; an empty table prints only a blank line.
     */
    private void writeAlways() {
	String outString = "always ";
	SpecItem obj = null;
	int i = 0;

	for(Enumeration e = always.elements(); e.hasMoreElements();) {
	    obj = (SpecItem)e.nextElement();
	    if(i == 0) {
		outString += obj.label.replace('"', ' ').trim();
	    } else {
		outString = "       " + obj.label.replace('"', ' ').trim();
	    }
       
	    if(e.hasMoreElements() ) {
		outString += ",";
	    } else {
		outString += ";";
	    }

	    stream.println(outString);

	    i++;
	}

	stream.println("");
    }

    /**
     * Works in four passes over the specification's constraints: count them, number the included
     * nodes and build one actNode plot record per start, finish or action node, turn
     * before-orderings into successor lists, then print the PLOT. allProcesses is searched for
     * processes that expand each action.
     */
    private void writeNodes(SpecActSpecItem as, SpecProcessItem process, Hashtable allProcesses) {
	boolean noShow = false;
	String outString = "";
	SpecConstrItem constr = null;
        int nodeCount = 1;
	int actNodeCount = 1;
	int initialCount = 0;
	int startCount = 0;
	int initialOrderingCount = 0;
	int initialInputCount = 0;
	int initialOutputCount = 0;
	int initialResourceCount = 0;
	int currentNodeCount = 1;
	Vector nodeList = new Vector();
	Vector actNodeList = new Vector();
	String startRelationship = "";
	String endRelationship = "";
	int startNode = 999, endNode = 999;

	// Of these counts, startCount is used below to decide where action numbering begins.
	for(Enumeration e1 = as.constraints.elements(); e1.hasMoreElements();) {
	    constr = (SpecConstrItem)e1.nextElement();
	    if("include-constraint".equals(constr.type)&&("start".equals(constr.node.type)||"finish".equals(constr.node.type)||"action".equals(constr.node.type))) {
		initialCount++;
		if("start".equals(constr.node.type))
		    startCount++;
	    }
	    if("ordering-constraint".equals(constr.type)) {
		initialOrderingCount++;
	    }
	    if("input-constraint".equals(constr.type)) {
		initialInputCount++;
	    }
	    if("output-constraint".equals(constr.type)) {
		initialOutputCount++;
	    }
	    if("resource-constraint".equals(constr.type)) {
		initialResourceCount++;
	    } 
	}

	// Numbers 1 and 2 are reserved for start and finish only when a start node is included.
	if(startCount>0)
	    currentNodeCount = 3;
	// Every included node goes into nodeList for the time-point search, but only start, finish and
	// action nodes get a plot record.
	for(Enumeration e = as.constraints.elements(); e.hasMoreElements();) {
	    constr = (SpecConstrItem)e.nextElement();
	    if("include-constraint".equals(constr.type)) {
		nodeList.addElement(constr.node);
	    }
	    if("include-constraint".equals(constr.type) && ("start".equals(constr.node.type) || "finish".equals(constr.node.type) || "action".equals(constr.node.type))) {
		if("start".equals(constr.node.type.toLowerCase())) {
		    constr.node.assignedNumber = 1;
		}
		else {
		    if("finish".equals(constr.node.type.toLowerCase()))
			constr.node.assignedNumber = 2;
		    else
			constr.node.assignedNumber = currentNodeCount++;
		}

		// Plot numbers come from actNodeCount in constraint order: an action takes two consecutive
		// numbers for its begin and end, start takes one as its end, finish one as its begin. For
		// start, action A, action B, finish in that order: start 1, A 2 and 3, B 4 and 5, finish
		// 6.
		actNode tempActNode = new actNode();
		tempActNode.nodeNumber = constr.node.assignedNumber;
		if("action".equals(constr.node.type)) {
		    tempActNode.nodeType = "N";
		    // A blank pattern falls back to the node label in lower case; a set pattern is kept as
		    // written.
		    if("".equals(constr.node.pattern.replace('"',' ').trim()))
			tempActNode.matchPattern = (constr.node.label.replace('"',' ').trim()).toLowerCase();
		    else
			tempActNode.matchPattern = constr.node.pattern.replace('"',' ').trim();
		    tempActNode.actStartNo = actNodeCount++;
		    tempActNode.actEndNo = actNodeCount++;
		    // Adds the label of every process whose expands value equals this action's pattern,
		    // ignoring letter case, quote marks and outer blanks; these become the ACHIEVE-BY
		    // alternatives.
		    for(Enumeration e4 = allProcesses.elements(); e4.hasMoreElements();) {
			SpecProcessItem expandingProcess = (SpecProcessItem)e4.nextElement();
			if((expandingProcess.expands.toUpperCase().replace('"',' ').trim()).equals((tempActNode.matchPattern.toUpperCase().replace('"',' ').trim()))) {
			    tempActNode.expandsToList.addElement(expandingProcess.label.replace('"',' ').trim());
			}
		    }

		}
		else if("start".equals(constr.node.type)) {
		    tempActNode.matchPattern = "Start";
		    tempActNode.nodeType = "S";
		    tempActNode.actEndNo = actNodeCount++;
		}
		else if("finish".equals(constr.node.type)) {
		    tempActNode.matchPattern = "Finish";
		    tempActNode.nodeType = "F";
		    tempActNode.actStartNo = actNodeCount++;
		}
		actNodeList.addElement(tempActNode);
		nodeCount++;
	    }
	}
	int ordCount = 1;
	String fromPos = "";
	String toPos = "";
	for(Enumeration e3 = as.constraints.elements(); e3.hasMoreElements();) {
	    constr = (SpecConstrItem)e3.nextElement();
	    if("ordering-constraint".equals(constr.type)) {
		// The label is split on parentheses and commas. Cases fall through, so each token is
		// written to every later field and then overwritten by the next; tokens before, a, b give
		// relation before, tp1 a, tp2 b, while only two tokens leave tp2 equal to tp1. Tokens are
		// not trimmed, so a blank after the comma stays in tp2.
		StringTokenizer st = new StringTokenizer(constr.label.replace('"',' ').trim(),"(),");
		int i = 0;
		Enumeration e2 = st;
		while(e2.hasMoreElements()) {
		    String temp = (String)e2.nextElement();
		    switch(i) {
		    case 0: 
			constr.relation = temp;
		    case 1: constr.tp1 = temp;
		    case 2: constr.tp2 = temp;
		    }
		    i++;
		}
		noShow = false;
		// A time point that matches no node leaves 999, which no plot node has.
		startNode = endNode = 999;
		// A begin or end node matching either point hides the constraint. Start and finish nodes
		// are matched on beginTimePoint alone: a point on a start node counts as its end and on a
		// finish node as its begin. Other nodes map a begin point to begin_of and an end point to
		// end_of; when several nodes match, the last one wins.
		for(Enumeration e5 = nodeList.elements(); e5.hasMoreElements();) {
		    SpecNodeItem nodeObj = (SpecNodeItem)e5.nextElement ();
		    if(("end".equals(nodeObj.type)||"begin".equals(nodeObj.type)) && (constr.tp1.equals(nodeObj.beginTimePoint) || constr.tp2.equals(nodeObj.beginTimePoint))) 
			noShow = true;
		    if("finish".equals(nodeObj.type)) {
			if(constr.tp1.equals(nodeObj.beginTimePoint)) {
			    startRelationship = "begin_of";
			    startNode = nodeObj.assignedNumber;
			}
			if(constr.tp2.equals(nodeObj.beginTimePoint)) {
			    endRelationship = "begin_of";
			    endNode = nodeObj.assignedNumber;
			}
		    }
		    else if("start".equals(nodeObj.type)) {
			if(constr.tp1.equals(nodeObj.beginTimePoint)) {
			    startRelationship = "end_of";
			    startNode = nodeObj.assignedNumber;
			}
			if(constr.tp2.equals(nodeObj.beginTimePoint)) {
			    endRelationship = "end_of";
			    endNode = nodeObj.assignedNumber;
			}
		    }
		    else {
			if(constr.tp1.equals(nodeObj.beginTimePoint)) {
			    startRelationship = "begin_of";
			    startNode = nodeObj.assignedNumber;
			}
			else if(constr.tp1.equals(nodeObj.endTimePoint)) {
			    startRelationship = "end_of";
			    startNode = nodeObj.assignedNumber;
			}
			if(constr.tp2.equals(nodeObj.beginTimePoint)) {
			    endRelationship = "begin_of";
			    endNode = nodeObj.assignedNumber;
			}
			else if(constr.tp2.equals(nodeObj.endTimePoint)) {
			    endRelationship = "end_of";
			    endNode = nodeObj.assignedNumber;
			}
		    } 
		}
		// Only before relations add orderings; other relations and hidden constraints leave the
		// successor lists unchanged.
		if(!noShow&&"before".equals(constr.relation)) {
		    // Converts the end node's number to the plot numbers it was given above: actStartNo
		    // for begin_of and actEndNo for end_of.
		    actNode endActNode = null;
		    for(Enumeration e11 = actNodeList.elements(); e11.hasMoreElements();) {
			actNode tempActNode = (actNode)e11.nextElement();
			if(tempActNode.nodeNumber == endNode)
			    endActNode = tempActNode;
		    }
		    //exclude all relations involving the END node
		    for(Enumeration e10 = actNodeList.elements(); e10.hasMoreElements();) {
			actNode tempActNode = (actNode)e10.nextElement();
			// The successor goes on startSucc when the first point is the start node's begin and
			// on endSucc when it is its end; the value is the target's actStartNo or actEndNo.
			// With the numbers above, end of A before begin of B adds 4 to A's endSucc. If either
			// point matched no node, nothing is added.
			if(tempActNode.nodeNumber == startNode && endActNode != null) {
			    if("begin_of".equals(startRelationship)) {
				if("begin_of".equals(endRelationship)) {
				    endNode = endActNode.actStartNo;
				    tempActNode.startSucc.addElement(String.valueOf(endNode)); 
				}
				else {
				    endNode = endActNode.actEndNo;
				    tempActNode.startSucc.addElement(String.valueOf(endNode));
				}
			    }
			    else {
				if("begin_of".equals(endRelationship)) {
				    endNode = endActNode.actStartNo;
				    tempActNode.endSucc.addElement(String.valueOf(endNode));
				}
				else {
				    endNode = endActNode.actEndNo;
				    tempActNode.endSucc.addElement(String.valueOf(endNode));
				}
			    }
			}
		    } 
		    ordCount++;
		}
	    }
	}
	// The start entry lists its endSucc and then the start conditions; the finish entry lists its
	// endSucc and then the effects; an action prints its begin entry with startSucc plus a link to
	// its own end number, any ACHIEVE-BY alternatives, then its end entry with endSucc.
	stream.println("  (PLOT");
	for(Enumeration e10 = actNodeList.elements(); e10.hasMoreElements();) {
	    actNode tempActNode = (actNode)e10.nextElement();
	    if("S".equals(tempActNode.nodeType)) {
		stream.println("    (P" + tempActNode.actEndNo + " (TYPE PARALLEL)");
		Vector tempVec = tempActNode.endSucc;
		String tempStr = "      (ORDERINGS ";
		for(Enumeration succ = tempVec.elements(); succ.hasMoreElements();) {
		    tempStr = tempStr + "(NEXT (P" + succ.nextElement() + "))";
		}
		stream.println(tempStr + ")");
		// Reads the counters countConditions set for this same process earlier in writeActs.
		writeTheConditions(process);
	    }
	    else if("F".equals(tempActNode.nodeType)) {
		stream.println("    (P" + tempActNode.actStartNo + " (TYPE PARALLEL)");
		Vector tempVec = tempActNode.endSucc;
		String tempStr = "      (ORDERINGS (";
		for(Enumeration succ = tempVec.elements(); succ.hasMoreElements();) {
		    tempStr = tempStr + "(NEXT (P" + succ.nextElement() + "))";
		}
		stream.println(tempStr + "))");
		writeTheEffects(process);
	    }
	    else if("N".equals(tempActNode.nodeType)) {
		stream.println("    (P" + tempActNode.actStartNo + " (TYPE PARALLEL)");
		Vector tempVec = tempActNode.startSucc;
		String tempStr = "      (ORDERINGS (";
		for(Enumeration succ = tempVec.elements(); succ.hasMoreElements();) {
		    tempStr = tempStr + "(NEXT (P" + succ.nextElement() + "))";
		}
		tempStr = tempStr + "(NEXT(P" + tempActNode.actEndNo + ")";
		stream.println(tempStr + ")");
		if(!tempActNode.expandsToList.isEmpty()) {
		    // The action's pattern comes first, then each expanding process label in its own
		    // parentheses.
		    stream.print("      (ACHIEVE-BY ((" + tempActNode.matchPattern + ")");
		    tempVec = tempActNode.expandsToList;
		    for(Enumeration expansion = tempVec.elements(); expansion.hasMoreElements();) {
			stream.print("(" + expansion.nextElement() + ")");
		    }
		    stream.println(")");
		}
		stream.println("    (P" + tempActNode.actEndNo + " (TYPE PARALLEL)");
		Vector temp1Vec = tempActNode.endSucc;
		String temp1Str = "      (ORDERINGS (";
		for(Enumeration succ = temp1Vec.elements(); succ.hasMoreElements();) {
		    temp1Str = temp1Str + "(NEXT (P" + succ.nextElement() + "))";
		}
		stream.println(temp1Str + "))");

	    }
	}
	stream.println("  )");
    }


    /**
     * Plot record built in writeNodes: nodeNumber links back to SpecNodeItem.assignedNumber,
     * nodeType is S, N or F, and both successor lists hold plot numbers as strings.
     */
    private class actNode{
	int nodeNumber; // number assigned to the node in the spec
	String nodeType = "";
	String matchPattern = "";
	int actStartNo;			// The starting activity no for this node
	int actEndNo;			//The ending activity no for this node
	Vector startSucc = new Vector();
	Vector endSucc = new Vector();
	Vector expandsToList = new Vector(); 
   }

    class nodeStore {
	String node_key = "";
	String pattern = "";
	Vector list_of_expansions = new Vector();
	String act_start_node = "";
	String act_end_node = "";
	Vector act_start_node_succ = new Vector();
	Vector act_end_node_succ = new Vector();
    }


    /**
     * Each input constraint becomes one line, the first prefixed with conditions and later ones
     * aligned beneath. A line gets a comma while count is below initialCount, so initialCount must
     * equal the number of input constraints for the last line to end in a semicolon. Node numbers
     * are only filled in after writeNodes has run for this specification.
     */
    private void writeConditions(int initialCount, SpecActSpecItem as, Vector nodeList) {
	int count = 1;
	SpecConstrItem constr = null;
	SpecNodeItem nodeObj = null;
	String tempCondition = "";
	String outString = "";

	// no conditions - don't print anything!

	if(initialCount == 0) {
	   return;
	}

        for(Enumeration e = as.constraints.elements(); e.hasMoreElements();) {
	    constr = (SpecConstrItem)e.nextElement();
		if("input-constraint".equals(constr.type)) {
		    if (count == 1)
			outString = "  conditions ";		
		    else
			outString = "             ";		
		    tempCondition = constr.label.replace('"',' ').trim();
		    for(Enumeration e1 = nodeList.elements(); e1.hasMoreElements();) {
			nodeObj = (SpecNodeItem)e1.nextElement ();
			// Ids are tried in nodeList order, and each is replaced at its first occurrence only.
			tempCondition = replaceKey(tempCondition, nodeObj.id, new Integer(nodeObj.assignedNumber).toString());
		    }
		    outString += tempCondition;
						
		    if(initialCount > count)
			outString += ",";
		    else
			outString += ";";
		    stream.println(outString);
		    count++;
		}
	    }
    }	


    /**
     * Same separator rule as writeConditions, over output constraints listed under
     * only_use_for_effects.
     */
    private void writeEffects(int initialCount, SpecActSpecItem as) {
	int count = 1;
	SpecConstrItem constr = null;
	String outString = "";
	
	if(initialCount == 0) {
	    return;
	}
	for(Enumeration e = as.constraints.elements(); e.hasMoreElements();) {
	    constr = (SpecConstrItem)e.nextElement();
	    if("output-constraint".equals(constr.type)) {
		if (count == 1) { 
		    outString = "  only_use_for_effects ";
		}
		else
		    outString = "                       ";
		outString += constr.label.replace('"',' ').trim();
		if(initialCount > count) 
		    outString += ",";
		else
		    outString += ";";
		stream.println(outString);
		count++;
	    }
	}
    }

    /**
     * Same separator rule as writeConditions, over resource constraints listed under resources.
     */
    private void writeResources(int initialCount, SpecActSpecItem as) {
	int count = 1;
	SpecConstrItem constr = null;
	String outString = "" ;

	if(initialCount == 0) {
	    return;
	}
	for(Enumeration e = as.constraints.elements(); e.hasMoreElements();) {
	    constr = (SpecConstrItem)e.nextElement();
	    if("resource-constraint".equals(constr.type)) {
		if (count == 1) {
		    outString = "  resources ";
		}
		else 
		    outString = "            ";
		outString += constr.label.replace('"',' ').trim();
		if(initialCount > count)
		    outString += ",";
		else
		    outString += ";";
		stream.println(outString);
		count++;
	    }
	}
    }

    /**
     * Drops the first token, uses the second without its brace as the functor, and appends the
     * rest without braces. Commas follow each token until an = is seen, which is itself skipped.
     * ONLY_USE_IF {ON A B} = TRUE gives ON(A, B, TRUE). Fewer than two tokens throws
     * NoSuchElementException.
     */
    private String fromTFExprToACTExpr(String tfExpression) {
	String actExpr = "";
	StringTokenizer tokenizer = new StringTokenizer(tfExpression);
	String token = tokenizer.nextToken();
	token = tokenizer.nextToken().replace('{',' ').trim();
	actExpr = token + "(";
	boolean lastCharWasEquals = false;
	while(tokenizer.hasMoreTokens()) {
	    token = tokenizer.nextToken().replace('{',' ').trim();
	    token = token.replace('}',' ').trim();
	    if(!token.equals("=")) {
		actExpr += token;
		if(!lastCharWasEquals) 
		    actExpr += ", ";
	    }
	    else
		lastCharWasEquals = true;
	}
	actExpr += ")";
	return actExpr;
    }
		

    /**
     * Counts the input constraints of one process by the first word of their upper-cased label. A
     * blank label throws NoSuchElementException here.
     */
    private void countConditions(SpecActSpecItem as) {
	initialOnlyUseIfCount = 0;
	initialAchieveCount = 0;
	initialUnsupervisedCount = 0;
	initialSupervisedCount = 0;
	// A process without an activity specification has no conditions.
	if(as == null)
	    return;
	// Only the first word is compared, so input constraints starting with any other word add to no
	// counter.
	for(Enumeration e1 = as.constraints.elements(); e1.hasMoreElements();) {
	    SpecConstrItem constr = (SpecConstrItem)e1.nextElement();
	    if("input-constraint".equals(constr.type)) {
		String constraintLabel = constr.label.replace('"',' ').toUpperCase().trim();
		StringTokenizer tokenizer = new StringTokenizer(constraintLabel);
		String token = tokenizer.nextToken();
		if("ONLY_USE_IF".equals(token)) {
		    initialOnlyUseIfCount++;
		}
		if("ACHIEVE".equals(token)) {
		    initialAchieveCount++;
		}
		if("UNSUPERVISED".equals(token)) {
		    initialUnsupervisedCount++;
		}
		if("SUPERVISED".equals(token)) {
		    initialSupervisedCount++;
		}
	    }
	}
    }

    /**
     * Processes come out in Hashtable order. The name has blanks turned to hyphens, quotes dropped
     * and letters upper-cased; processLabel already turned hyphens to underscores, so my-task step
     * becomes MY_TASK-STEP. countConditions must precede writeEnvironment and writePlot, which
     * read its counters.
     */
    private void writeActs() {
	String outString = "";
	SpecProcessItem obj = null;

	for(Enumeration e = processes.elements(); e.hasMoreElements();) {
	    obj = (SpecProcessItem)e.nextElement();

	    stream.println("(" + obj.label.replace(' ','-').replace('"',' ').toUpperCase().trim());
	    
	    countConditions(obj.as);
	    writeEnvironment(obj);
	    writePlot(obj, processes);

	    stream.println(")");
	    stream.println("");
	}
    }

    /**
     * The CUE line is skipped when expands is empty or just a pair of quote marks. PRECONDITIONS
     * prints each ONLY_USE_IF constraint through fromTFExprToACTExpr, wrapped in AND when there is
     * more than one; the counters are zero without an activity specification, so obj.as is only
     * read when set. SETTING, RESOURCES and PROPERTIES are printed every time, even when empty.
     */
    private void writeEnvironment(SpecProcessItem obj) {
	stream.println("  (ENVIRONMENT");
	if((!obj.expands.equals("\"\"")) && (!obj.expands.equals("")))
	    stream.println("    (CUE (ACHIEVE (" + obj.expands.replace('"',' ').toUpperCase().trim() + ")))" );
	if(initialOnlyUseIfCount > 0) {
	    stream.print("    (PRECONDITIONS (");
	    if(initialOnlyUseIfCount > 1) {
		stream.print(" AND (");
	    }
	    SpecConstrItem constr = null;
	    for(Enumeration e1 = obj.as.constraints.elements(); e1.hasMoreElements();) {
		constr = (SpecConstrItem)e1.nextElement();
		if("input-constraint".equals(constr.type)) {
		    // look thru inputs

		    String constraintLabel = constr.label.replace('"',' ').toUpperCase().trim();
		    StringTokenizer tokenizer = new StringTokenizer(constraintLabel);
		    String token = tokenizer.nextToken();
		    if("ONLY_USE_IF".equals(token)) {
			stream.println("(" + fromTFExprToACTExpr(constr.label.replace('"',' ').toUpperCase().trim()) + ")");
		    }
		}
	    }
	    if(initialOnlyUseIfCount > 1) {
		stream.print(" )");
	    }
	    stream.println("     ))");
	}
	stream.println("    (SETTING  (TEST (AND");
	writeVariables(obj);
	stream.println("     )))");
	stream.println("    (RESOURCES (USE-RESOURCE");
	writeTheResources(obj);
	stream.println("     ))");
	stream.println("    (PROPERTIES");
	stream.println("      (AUTHORING-SYSTEM CDE)");
	stream.println("    )");
	stream.println("  ) ");
    }

    /**
     * A process without an activity specification gets no PLOT section.
     */
    private void writePlot(SpecProcessItem obj, Hashtable allProcesses) {
	if(obj.as != null) {
	    writeNodes(obj.as, obj, allProcesses);
	}
    }

    /**
     * Each resource constraint label is printed upper-cased inside USE-RESOURCE; nothing is
     * printed without an activity specification.
     */
    private void writeTheResources(SpecProcessItem obj) {
	SpecConstrItem constr = null;
	if(obj.as == null)
	    return;
	for(Enumeration e1 = obj.as.constraints.elements(); e1.hasMoreElements();) {
	    constr = (SpecConstrItem)e1.nextElement();
	    if("resource-constraint".equals(constr.type)) 
		stream.println("                 (" + constr.label.replace('"',' ').toUpperCase().trim() + ")");
	}
    }

    /**
     * Prints ACHIEVE for ACHIEVE input constraints and WAIT-UNTIL for UNSUPERVISED ones, each
     * wrapped in and when its count exceeds one. Reached only from writeNodes, where obj.as is
     * set.
     */
    private void writeTheConditions(SpecProcessItem obj) {
	SpecConstrItem constr = null;
	if(initialAchieveCount > 0) {
	    stream.print("      (ACHIEVE (");
	    if(initialAchieveCount > 1)
		stream.print("(and");
	    for(Enumeration e1 = obj.as.constraints.elements(); e1.hasMoreElements();) {
		constr = (SpecConstrItem)e1.nextElement();
		if("input-constraint".equals(constr.type)) {
		    // look thru inputs
		    String constraintLabel = constr.label.replace('"',' ').toUpperCase().trim();
		    StringTokenizer tokenizer = new StringTokenizer(constraintLabel);
		    String token = tokenizer.nextToken();
		    if("ACHIEVE".equals(token)){
			stream.println("(" + fromTFExprToACTExpr(constr.label.replace('"',' ').toUpperCase().trim()) + ")");
		    }
		}
	    }
	    if(initialAchieveCount > 1)
		stream.print(")");
	    stream.println(")");
	} 
	if(initialUnsupervisedCount > 0) {
	    stream.print("      (WAIT-UNTIL (");
	    if(initialUnsupervisedCount > 1)
		stream.print("(and");
	    for(Enumeration e1 = obj.as.constraints.elements(); e1.hasMoreElements();) {
		constr = (SpecConstrItem)e1.nextElement();
		if("input-constraint".equals(constr.type)) {
		    // look thru inputs

		    String constraintLabel = constr.label.replace('"',' ').toUpperCase().trim();
		    StringTokenizer tokenizer = new StringTokenizer(constraintLabel);
		    String token = tokenizer.nextToken();
		    if("UNSUPERVISED".equals(token)) {
			stream.println("(" + fromTFExprToACTExpr(constr.label.replace('"',' ').toUpperCase().trim()) + ")");

		    }
		}
	    }
	    if(initialUnsupervisedCount > 1)
		stream.print(")");
	    stream.println(")");
	}
    }

    /**
     * The CONCLUDE block is printed even when the specification has no output constraints.
     */
    private void writeTheEffects(SpecProcessItem obj) {
	SpecConstrItem constr = null;
	stream.println("      (CONCLUDE (AND(");
	for(Enumeration e1 = obj.as.constraints.elements(); e1.hasMoreElements();) {
	    constr = (SpecConstrItem)e1.nextElement();
	    if("output-constraint".equals(constr.type)) {
		stream.println("                 (" + constr.label.replace('"',' ').toUpperCase().trim() + ")");
	    }
	}
	stream.println("      )");
    }

    /**
     * Variable labels come out upper-cased with quote marks dropped, one per line.
     */
    private void writeVariables(SpecProcessItem proc) {
	SpecVarItem obj = null;
	for(Enumeration e = proc.variables.elements(); e.hasMoreElements();) {
	    obj = (SpecVarItem)e.nextElement();
	    stream.println("                          (" + obj.label.replace('"',' ').toUpperCase().trim() + ")");
	}
    }

    /**
     * The first pass counts all resources and those whose unit id finds an item in sortElements.
     * The second prints a resource_units line for each resource with a non-empty unit; the third
     * prints resource_types, one line per resource, adding the unit label when it resolves.
     * Separators follow the writeConditions count rule.
     */
    private void writeResourceInfo() {
	SpecItem obj = null;
	SpecUnitItem tempUnit = null;

	int initialResourceCount = 0;
	int initialResourceUnitCount = 0;

	int resourceCount = 1;
	int resourceUnitCount = 1;
	
	for(Enumeration e = resources.elements(); e.hasMoreElements();) {
	    obj = (SpecItem)e.nextElement();
	    initialResourceCount++;
	    if(!"".equals(obj.unit)) {
		tempUnit = (SpecUnitItem)sortElements.get(obj.unit);
		if(tempUnit != null)
		    initialResourceUnitCount++;
	    } 
	}

	String outString = "";
	for(Enumeration e1 = resources.elements(); e1.hasMoreElements();) {
	    obj = (SpecItem)e1.nextElement();
	    if(!"".equals(obj.unit)) {
		tempUnit = (SpecUnitItem)sortElements.get(obj.unit);
		if(tempUnit != null) {
		    
		    if(resourceUnitCount == 1)
			outString = "resource_units ";
		    else
			outString = "               ";
		    outString += tempUnit.label.replace('"',' ').trim() + " = " + tempUnit.unitType.replace('"',' ').trim();
		}
		if(initialResourceUnitCount > resourceUnitCount)
		    outString += ",";
		else {
		    outString += ";";
		} 
		stream.println(outString);
		resourceUnitCount++;
	    }
	}
	
    	outString = "";
	if(initialResourceCount > 0) {
	    stream.println("");
	    stream.println("resource_types");
	}
	

	for(Enumeration e2 = resources.elements(); e2.hasMoreElements();) {
	    obj = (SpecItem)e2.nextElement();
	    tempUnit = null;
	    if(!"".equals(obj.unit))
		tempUnit = (SpecUnitItem)sortElements.get(obj.unit);
	    // Resource type R, label crane and a unit labelled tons give the line R {resource crane} =
	    // tons, indented by two spaces.
	    outString = "  " + obj.resourceType + " {resource " + obj.label.replace('"',' ').trim() + "}";
	    if(tempUnit != null)
		outString += " = " + tempUnit.label.replace('"',' ').trim();

	    if(initialResourceCount > resourceCount)
		outString += ",";
	    else {
		outString += ";";
	    }
	    stream.println(outString);
	    resourceCount++;
	}
	
	stream.println("");
    }

    // interface call backs
    public void activityPattern(String id, String val) {
	SpecNodeItem item = null;
	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.pattern = val;
    }
    
    public void activitySpec(String id, String val) {
    }

    public void activityExpands(String id, String val) {
    }

    public void activityVariable(String id, String val, int pos) {
    }   

    /**
     * Also registers the time-point id as a bare node under its own id; the node refers to it by
     * id in beginTimePoint, which writeNodes compares with ordering-constraint tokens.
     */
    public void activityBegin(String id, String val) {
	SpecNodeItem item = null;
	SpecItem tp = null;
	item = (SpecNodeItem)sortElements.get(id);

	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	
	// check for existence of time point and add if necessary
	tp = (SpecItem)sortElements.get(val);
	if(tp == null) {
	    tp = new SpecNodeItem(val);
	    sortElements.put(val, tp);
	}

	item.beginTimePoint = val;
    }
    
    /**
     * Same as activityBegin but sets endTimePoint.
     */
    public void activityEnd(String id, String val) {
	SpecNodeItem item = null;
	SpecItem tp = null;
	item = (SpecNodeItem)sortElements.get(id);

	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	
	// check for existence of time point and add if necessary
	tp = (SpecItem)sortElements.get(val);
	if(tp == null) {
	    tp = new SpecNodeItem(val);
	    sortElements.put(val, tp);
	}

	item.endTimePoint = val;
    }

    public void comIncludeDomain(String domain) {
    }

    /**
     * The name appears on the header's Domain line.
     */
    public void comDomainDef(String domain) {
	domainName = domain;
    }
    
    /**
     * The expression becomes the constraint label, which writeNodes splits for orderings and the
     * condition and effect writers print.
     */
    public void constrExpression(String id, String val) {
	SpecConstrItem item = null;
	item = (SpecConstrItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecConstrItem(id);
	    sortElements.put(id, item);
	}
	item.label = val;
    }

    public void constrAddedBy(String id, String val) {}

    /**
     * Hyphens become underscores and quote marks are dropped before storing.
     */
    public void levelLabel(String id, String val) {
	SpecLevelItem item = null;
	item = (SpecLevelItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecLevelItem(id);
	    levels.put(id, item);
	    sortElements.put(id, item);
	}

	item.label = val.replace('-','_').replace('"',' ').trim();
    }

    /**
     * A non-numeric value throws NumberFormatException after the level has been registered,
     * leaving its number unchanged.
     */
    public void levelNumber(String id, String val) {
	SpecLevelItem item = null;
	item = (SpecLevelItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecLevelItem(id);
	    levels.put(id, item);
	    sortElements.put(id, item);
	}
	item.number = Integer.valueOf(val).intValue();
    }

    /**
     * Links both ways: the process records the level id and the level appends the process,
     * creating either one if unseen.
     */
    public void levelContains(String id, String val) {
	SpecProcessItem process = null;
	SpecLevelItem level = null;
	level = (SpecLevelItem)sortElements.get(id);
	if(level == null) {
	    level = new SpecLevelItem(id);
	    levels.put(id, level);
	    sortElements.put(id, level);
	}
	
	process = (SpecProcessItem)sortElements.get(val);
	if(process == null) {
	    process = new SpecProcessItem(val);
	    sortElements.put(val, process);
	}
	process.level = id;
	level.processes.addElement(process);
    }

    public void nodeLabel(String id, String val) {
	SpecNodeItem item = null;
	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.label = val;
    }

    /**
     * Non-numeric values throw NumberFormatException here and in nodeYPos.
     */
    public void nodeXPos(String id, String val) {
	SpecNodeItem item = null;
	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.xpos = Integer.valueOf(val).intValue();
    }

    public void nodeYPos(String id, String val) {
	SpecNodeItem item = null;
	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.ypos = Integer.valueOf(val).intValue();
    }

    /**
     * A later isa call for the same id overwrites the parent.
     */
    public void entityIsa(String id1, String id2) {
	SpecEntityItem item = null;
	
	item = (SpecEntityItem)parents.get(id1);
	if(item == null) {
	    item = new SpecEntityItem(id1);
	    parents.put(id1, item);
	}
	item.parent = id2;
    }

    /**
     * Annotations are stored as constraint items; both positions stay -1 until set.
     */
    public void annotationXPos(String id, String val) {
	SpecConstrItem item = null;
	item = (SpecConstrItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecConstrItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.xpos = Integer.valueOf(val).intValue();
    }

    public void annotationYPos(String id, String val) {
	SpecConstrItem item = null;

	item = (SpecConstrItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecConstrItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	item.ypos = Integer.valueOf(val).intValue();
    }
    
    public void objectName(String id, String val) {
	SpecItem item = null;
	item = (SpecItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecItem(id);
	    sortElements.put(id, item);
	}
	item.label = val;
    }

    /**
     * Only true, in any letter case, adds the item to resources; a later false clears the flag but
     * leaves the resources entry.
     */
    public void objectIsResource(String id, String val) {
	SpecItem item = null;
	boolean isResource = false;
	    
	item = (SpecItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecItem(id);
	    sortElements.put(id, item);
	}
	isResource = "true".equals(val.toLowerCase());
	item.isResource = isResource;

	if(isResource)
	    resources.put(id, item);
    }

    public void objectResourceType(String id, String val) {
	SpecItem item = null;

	item = (SpecItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecItem(id);
	    sortElements.put(id, item);
	}
	item.resourceType = val.replace('"',' ').trim();
    }

    public void objectUnit(String id, String val) {
	SpecItem item = null;
	
	item = (SpecItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecItem(id);
	    sortElements.put(id, item);
	}
	item.unit = val;
    }
 
    /**
     * Hyphens become underscores; writeActs then turns blanks into hyphens when printing the name.
     */
    public void processLabel(String id, String val) {
	SpecProcessItem item = null;

	item = (SpecProcessItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecProcessItem(id);
	    sortElements.put(id, item);
	}
	item.label = val.replace('-','_');
    }

    /**
     * Creates either side if unseen; member fills the same specification object, so processSpec
     * and member may come in either order.
     */
    public void processSpec(String id, String val) {
	SpecProcessItem item = null;
	SpecActSpecItem asItem = null;

	// check for existance of item
	item = (SpecProcessItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecProcessItem(id);
	    sortElements.put(id, item);
	}
	
	asItem = (SpecActSpecItem)sortElements.get(val);
	if(asItem == null) {
	    asItem = new SpecActSpecItem(val);
	    sortElements.put(val, asItem);
	}
	
	item.as = asItem;
    }

    public void processIsExec(String id, String val) {
	SpecProcessItem item = null;

	item = (SpecProcessItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecProcessItem(id);
	    sortElements.put(id, item);
	}
	item.execProcess = "true".equals(val.toLowerCase());
    }

    /**
     * Stored raw with any quote marks; writeEnvironment and writeNodes strip them when printing or
     * comparing.
     */
    public void processExpands(String id, String val) {
	SpecProcessItem item = null;

	item = (SpecProcessItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecProcessItem(id);
	    sortElements.put(id, item);
	}
	item.expands = val;
    }
	
    /**
     * Variable items are shared by id, so one variable in two processes is the same object in both
     * lists, with pos from the last call.
     */
    public void processVariable(String id, String val, int pos) {
	SpecProcessItem item = null;
	SpecVarItem varItem = null;
	
	// check for existance of item
	item = (SpecProcessItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecProcessItem(id);
	    sortElements.put(id, item);
	}
	
	varItem = (SpecVarItem)sortElements.get(val);
	if(varItem == null) {
	    varItem = new SpecVarItem(val);
	    sortElements.put(val, varItem);
	}

	varItem.pos = pos;
	item.variables.addElement(varItem);
    }  
    
    public void processStart(String id, String val) {}

    public void processFinish(String id, String val) {}

    /**
     * For a new id the item class is chosen from the sort name, and sorts not listed get a plain
     * SpecItem; the type is set either way. With newType the item is listed under its sort in
     * types; otherwise always constraints, plans and processes are filed in their own tables, with
     * taskProcess true for plans and false for processes.
     */
    public void sortDeclaration(String type, String id, boolean newType) {
	SpecItem instItem = null;
	SpecTypeItem item = null;

	// get at the actual entry
	instItem = (SpecItem)sortElements.get(id);
	if(instItem == null) {
	    if("always-constraint".equals(type)) 
		instItem = new SpecItem(id);
	    else if("plan".equals(type)) 
		instItem = new SpecProcessItem(id);
	    else if("action".equals(type)) {
		instItem = new SpecNodeItem(id);
		((SpecNodeItem)instItem).key = id;
	    }
	    else if("unit".equals(type)) 
		instItem = new SpecUnitItem(id);
	    else if("entity-variable".equals(type)) 
		instItem = new SpecVarItem(id);
	    else if("start".equals(type)) 
		instItem = new SpecNodeItem(id);
	    else if("finish".equals(type)) 
		instItem = new SpecNodeItem(id);
	    else if("begin".equals(type)) 
		instItem = new SpecNodeItem(id);
	    else if("end".equals(type)) 
		instItem = new SpecNodeItem(id);
	    else if("process".equals(type)) 
		instItem = new SpecProcessItem(id);
	    else if("activity-specification".equals(type)) 
		instItem = new SpecActSpecItem(id);
	    else if("include-constraint".equals(type)) 
		instItem = new SpecConstrItem(id);
	    else if("ordering-constraint".equals(type)) 
		instItem = new SpecConstrItem(id);
	    else instItem = new SpecItem(id);
	    sortElements.put(id, instItem);
	}
	instItem.type = type;

	if(newType) {
	    item = (SpecTypeItem)types.get(type);
	    if(item != null) {
		item.instances.addElement(instItem);
	    }
	    else {
		item = new SpecTypeItem(type);
		item.instances.addElement(instItem);
		types.put(type, item);
	    }
	}
	else {
	    if("always-constraint".equals(type)) 
		always.put(id, instItem);
	    else if("plan".equals(type)) { 
		plans.put(id, instItem);
		((SpecProcessItem)instItem).taskProcess = true;
	    }
	    else if("process".equals(type)) {
		processes.put(id, instItem);
		((SpecProcessItem)instItem).taskProcess = false;
	    }
	}
    }
	    
    /**
     * Records nothing; only a message on standard error.
     */
    public void sortRangeDeclaration(String type, String id, boolean newType) {
	// range expressions not currently supported
	System.err.println("Range expressions not currently supported!");
    }
    /**
     * Creates the constraint and node if unseen; this link is what writeNodes follows from an
     * include constraint to its node.
     */
    public void includeNode(String id, String val) {
	SpecConstrItem cItem = null;
	SpecNodeItem nItem = null;

	cItem = (SpecConstrItem)sortElements.get(id);
	if(cItem == null) {
	    cItem = new SpecConstrItem(id);
	    sortElements.put(id, cItem);
	}
	nItem = (SpecNodeItem)sortElements.get(val);
	if(nItem == null) {
	    nItem = new SpecNodeItem(val);
	    nItem.key = val;
	    sortElements.put(val, nItem);
	}
	cItem.node = nItem;
    }

    /**
     * Appends on every call, so repeating a pair lists the constraint twice in the specification.
     */
    public void member(String memberStr, String setStr) {
	SpecActSpecItem asItem = null;
	SpecConstrItem cItem = null;

	asItem = (SpecActSpecItem)sortElements.get(setStr);
	if(asItem == null) {
	    asItem = new SpecActSpecItem(setStr);
	    sortElements.put(setStr, asItem);
	}
	cItem = (SpecConstrItem)sortElements.get(memberStr);
	if(cItem == null) {
	    cItem = new SpecConstrItem(memberStr);
	    sortElements.put(memberStr, cItem);
	}
	asItem.constraints.addElement(cItem);
    }

    /**
     * Begin and end are the same id, which is why writeNodes matches start and finish nodes on
     * beginTimePoint alone.
     */
    public void tpStart(String id, String val) {
	SpecNodeItem item = null;
	SpecItem tp = null;

	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	
	// check for existence of time point and add if necessary
	tp = (SpecItem)sortElements.get(val);
	if(tp == null) {
	    tp = new SpecNodeItem(val);
	    sortElements.put(val, tp);
	}
	
	item.beginTimePoint = val;
	item.endTimePoint = val;
    }

    /**
     * Same as tpStart, for the finish node's single time point.
     */
    public void tpFinish(String id, String val) {
	SpecNodeItem item = null;
	SpecItem tp = null;

	item = (SpecNodeItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecNodeItem(id);
	    item.key = id;
	    sortElements.put(id, item);
	}
	
	// check for existence of time point and add if necessary
	tp = (SpecItem)sortElements.get(val);
	if(tp == null) {
	    tp = new SpecNodeItem(val);
	    sortElements.put(val, tp);
	}
	
	item.beginTimePoint = val;
	item.endTimePoint = val;
    }
 
    public void unitLabel(String id, String val) {
	SpecUnitItem item = null;

	item = (SpecUnitItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecUnitItem(id);
	    sortElements.put(id, item);
	}
	item.label = val;
    }
   
    public void unitType(String id, String val) {
	SpecUnitItem item = null;

	item = (SpecUnitItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecUnitItem(id);
	    sortElements.put(id, item);
	}
	item.unitType = val;
    }

    /**
     * writeVariables prints this label upper-cased.
     */
    public void varLabel(String id, String val) {
	SpecVarItem item = null;

	item = (SpecVarItem)sortElements.get(id);
	if(item == null) {
	    item = new SpecVarItem(id);
	    sortElements.put(id, item);
	}
	item.label = val;
    }

   // Replaces the first occurrence of pattern in text, found with a rolling hash.
   public String replaceKey(String text, String pattern, String newPattern) {
       String outString = "";
       // q is the modulus, and shifting left by d_bits multiplies by the radix 32. Before each
       // reduction a hash is below q times 32 plus one char, well within a long.
       long q = 2113929255;

       long d = 32;                     //Radix
       long d_bits = 5;                 //Radix in Bits

       int hit = 0;

       char [] a = text.toCharArray();
       char [] p = pattern.toCharArray();

       int M = p.length;
       int N = a.length;

       // A text shorter than the pattern cannot hold it.
       if (N < M) return text;

          long h1, h2, dM;
          int i;

          //Precompute dM = pow(d,M-1)%q
          dM = 1;
          for (i = 0; i < M-1; i++)
             dM = (dM << d_bits) % q;

          h1 = 0;
          h2 = 0;

          // Hashes the pattern and the first window of text of the same length.
          for (i = 0; i < M; i++)
          {
             h1 = ((h1 << d_bits) + p[i]) %q;    //pattern hash value
             h2 = ((h2 << d_bits) + a[i]) %q;    //string hash value
          }

          // Stops at the first window whose hash equals the pattern's, or after the last window at
          // N-M; a match rests on hash equality alone, with no character comparison. Text n3
          // before n4 with pattern n3 matches at i 0 and becomes 1 before n4 when newPattern is 1.
          for (i = 0; h1 != h2 && i < N - M; )
          {
             // Drops a[i]'s weighted share from the window hash before the next character is
             // shifted in. The share is reduced modulo q first, so it never exceeds the q << d_bits
             // added and the hash stays positive.
             h2 = ( (h2 + (q << d_bits)) - a[i] * dM % q) %q;
             // Shifts the next character into the window.
             h2 = ((h2 << d_bits) + a[i+M]) % q;
       
                i++;

          }
          // No matching window leaves the text unchanged.
          if(h1 != h2) {
              hit = -1; 
              return text;
          }
          else  {
              // An empty pattern gives equal zero hashes at once, so newPattern is inserted at the
              // start of the text.
              hit = i;
              outString = text.substring(0, i) + newPattern + text.substring(i + M);
          }
          return outString;
   }
}
