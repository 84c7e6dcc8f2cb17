/*
 * Collects a process-domain model delivered as a stream of small callbacks, each naming an element
 * id and one attribute, then either writes it out as Task Formalism text or loads it into the
 * editor's domain pane. Every callback fetches or creates the item for its id in the shared
 * sortElements table, so attributes may arrive in any order and still land on one object.
 * sortDeclaration and a few other callbacks also file items in the typed tables (types, always,
 * plans, processes, resources, levels, parents). writeOut walks those tables to print the header,
 * types, always facts, resources, tasks and schemas. importer instead rebuilds levels, actions,
 * types and always expressions in the pane, and reset empties every table for a fresh load.
 */
import javax.swing.tree.DefaultMutableTreeNode;

import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CdeSpec
{
  /**
   * Groups every instance declared under one sort name by sortDeclaration with newType set; label
   * is that sort name, and instances keep declaration order.
   */
  class SpecTypeItem
  {
    public String     label     = "";
    public Vector     instances = new Vector();

    SpecTypeItem( String l )
    {
       label = l;
    }

  }

  /**
   * Base record for any element id. id is the table key, and type is the sort name given by
   * sortDeclaration. label and the other strings hold raw callback values, often still wrapped in
   * double quotes, which readers remove at output or import time by turning quote characters into
   * spaces and trimming.
   */
  class SpecItem
  {
    public String label = "";
    public String id      = "";
    public String type    = "";
    public String resourceType  = "";
    public boolean isResource  = false;
    /**
     * Holds the id of a unit item, not its label; writers and importTypesSub look it up in
     * sortElements and skip the unit when the lookup finds nothing.
     */
    public String unit  = "";

    SpecItem( String i )
    {
        id = i;
    }

  }

  /**
   * Subtype link recorded by entityIsa and kept only in the parents table; parent is the id of the
   * supertype entity.
   */
  class SpecEntityItem extends SpecItem
  {
      public String parent    = "";


      SpecEntityItem( String l )
      {
        super( l );
      }

  }

  /**
   * Shared by plans and processes. sortDeclaration sets taskProcess to true for a plan and false
   * for a process, and importActionConstraints copies both flags to the editor's process.
   */
  class SpecProcessItem extends SpecItem
  {
      public Vector variables = new Vector();
      public String expands   = "";
      /**
       * Id of the containing level, set by levelContains; a process still holding its initial
       * empty value is treated as an orphan by importOtherActions.
       */
      public String level     = "";
      /**
       * Activity specification linked by processSpec. When it is null, no nodes, orderings or
       * conditions are written or imported for this process.
       */
      public SpecActSpecItem as;
      public boolean taskProcess = false;
      public boolean execProcess = false;


      SpecProcessItem( String l )
      {
        super( l );
      }

  }

  /**
   * Level holding processes in the order levelContains added them. number comes from levelNumber,
   * stays 0 if never given, and sets the import order, highest first.
   */
  class SpecLevelItem extends SpecItem
  {
      public Vector processes = new Vector();
      public int number;
      public boolean processed = false;

      SpecLevelItem( String l )
      {
        super( l );
      }
  }

  /**
   * Activity specification whose constraints vector lists member constraints in the order member
   * was called; every writer and importer walks it in that order.
   */
  class SpecActSpecItem extends SpecItem
  {
      public Vector constraints = new Vector();


      SpecActSpecItem( String l )
      {
        super( l );
      }
  }

  /**
   * One constraint of an activity specification. node is set by includeNode for include
   * constraints. relation, tp1 and tp2 stay empty until writeNodes or importActionConstraints
   * parses an ordering label, and xpos and ypos stay -1 unless annotation positions arrive.
   */
  class SpecConstrItem extends SpecItem
  {
      SpecNodeItem node;
      String tp1 = "";
      String tp2 = "";
      String relation = "";
      int xpos = -1;
      int ypos = -1;
      String key = "";


      SpecConstrItem( String l )
      {
        super( l );
      }
  }

  /**
   * Node or time point. key equals the id for items created by the node callbacks, and
   * beginTimePoint and endTimePoint hold the time-point ids that ordering constraints refer to.
   * xpos and ypos default to 10 when no position arrives.
   */
  class SpecNodeItem extends SpecItem
  {
      public String pattern   = "";
      public String key       = "";
      public String beginTimePoint = "";
      public String endTimePoint   = "";
      public int xpos         = 10;
      public int ypos         = 10;
      /**
       * Set by writeNodes for start, finish and action nodes only, then read by the orderings pass
       * and by writeConditions; begin and end nodes are never numbered there.
       */
      int assignedNumber;

      SpecNodeItem( String l )
      {
        super( l );
      }
  }

  class SpecUnitItem extends SpecItem
  {
      public String unitType  = "";


      SpecUnitItem( String l )
      {
        super( l );
      }
  }

  class SpecVarItem extends SpecItem
  {
      /**
       * Position given by processVariable. importActionConstraints adds variables in ascending
       * pos, while writeVariables prints them in vector order.
       */
      public int pos;


      SpecVarItem( String l )
      {
        super( l );
      }
  }


  /**
   * Maps sort name to SpecTypeItem and is filled only by sortDeclaration with newType set.
   */
  Hashtable         types         = new Hashtable();
  /**
   * Maps always-constraint id to its item; the item's label is the expression text.
   */
  Hashtable         always        = new Hashtable();
  /**
   * Maps plan ids to SpecProcessItem; plans are written as task blocks.
   */
  Hashtable         plans         = new Hashtable();
  /**
   * Maps process ids to SpecProcessItem; processes are written as schema blocks.
   */
  Hashtable         processes     = new Hashtable();
  /**
   * Holds items flagged true by objectIsResource, which writeResourceInfo reads.
   */
  Hashtable         resources     = new Hashtable();
  /**
   * Maps level id to SpecLevelItem; each level is also stored in sortElements.
   */
  Hashtable         levels        = new Hashtable();
  /**
   * Maps entity id to SpecEntityItem from entityIsa, separately from sortElements.
   */
  Hashtable         parents       = new Hashtable();
  /**
   * Master table of every other item by id. Callbacks cast what they fetch to the subclass they
   * expect, so an id first stored as another kind makes the cast throw ClassCastException.
   */
  Hashtable         sortElements  = new Hashtable();
  /**
   * Set by writeOut and used by every write method; it is null before writeOut and after reset.
   */
  PrintStream       stream;
  String            domainName    = "";

  CdeSpec()
  {
  }

  /**
   * Replaces each table with a new empty one and drops the stream and domain name, so the next
   * callbacks start a fresh model.
   */
  public void reset()
  {
    types         = new Hashtable();
    always        = new Hashtable();
    plans         = new Hashtable();
    processes     = new Hashtable();
    resources     = new Hashtable();
    levels        = new Hashtable();
    parents       = new Hashtable();
    sortElements  = new Hashtable();
    stream        = null;
    domainName    = "";
  }

  /**
   * Stores the stream first because all write methods print to the field. It then writes sections
   * in a fixed order: header, types, always, resource units and types, tasks from plans and
   * schemas from processes. Within a section, entries follow Hashtable enumeration order, which is
   * not defined.
   */
  public void writeOut( PrintStream stream)
  {
    this.stream = stream;

    writeHeader();
    writeTypes();
    writeAlways();
    writeResourceInfo();
    writeTasks();
    writeSchemas();
  }

  /**
   * Loads the collected model into the shared domain pane. The root label comes from domainName,
   * then levels with their actions and constraint networks are added, then the type tree with
   * instances, then the always expressions.
   */
  public void importer()
  {
     // domain root node
     CpeDomainPane domain = Cpe.sharedInstance().domainPane;
     ((CpeDomainRoot) domain.top.getUserObject()).label = domainName;

     // levels
     importLevels( domain );

     // types
     importTypes( domain );

     // always
     importAlways( domain );
  }

  private void importAlways( CpeDomainPane domain )
  {
      SpecItem item = null;

      for ( Enumeration e = always.elements(); e.hasMoreElements(); )
      {

          item = (SpecItem) e.nextElement();
          // Quotes become spaces and the ends are trimmed, so a label wrapped in quotes is added
          // bare.
          domain.addAlwaysExpression( item.label.replace('"',' ').trim() );
      }
  }

  private void importTypes( CpeDomainPane domain )
  {
      SpecEntityItem    parentItem = null;
      SpecTypeItem      item       = null;

      for ( Enumeration e = parents.elements(); e.hasMoreElements(); )
      {
          parentItem = (SpecEntityItem) e.nextElement();

          // look for child of root
          if ( parentItem.parent.equals("\"cpo-activity-relatable-object\"") )
          {
              // Root types are entities whose parent is the quoted id of the top object. A type
              // item is matched by rebuilding its entity id from its label: a type labelled
              // "truck" matches the entity id "cpo-object-truck", quotes included.
              for ( Enumeration e1 = types.elements(); e1.hasMoreElements(); )
              {
                  item = (SpecTypeItem) e1.nextElement();
                  if (parentItem.id.equals("\"cpo-object-"+item.label.replace('"',' ').trim()+"\""))
                     importTypesSub( domain, item, domain.types );

              }
          }


      }
  }

  /**
   * Adds one type under node, then that type's instances. It then recurses into every entity whose
   * parent is this type's rebuilt entity id and attaches those child types under the new type's
   * node. Each step of depth is a nested call, so parent links must not form a cycle.
   */
  private void importTypesSub(CpeDomainPane domain, SpecTypeItem item, DefaultMutableTreeNode node)
  {
      CpeTypeItem       typeItem      = null;
      SpecTypeItem      newItem       = null;
      SpecEntityItem    parentItem    = null;

     typeItem = domain.addType( item.label.replace('"',' ').trim(), node );

     CpeInstanceItem  instItem;
     SpecItem obj = null;
     for ( Enumeration e2 = item.instances.elements(); e2.hasMoreElements(); )
     {
        obj = (SpecItem) e2.nextElement();
        // Instances go under the new type's node with quotes stripped from their labels, and they
        // carry over the resource flag and resource type.
        instItem = domain.addInstance( obj.label.replace('"',' ').trim(), typeItem.node );
        instItem.resourceType = obj.resourceType;
        instItem.isResource = obj.isResource;
        // A missing or unknown unit id yields null and leaves the instance's unit fields
        // untouched.
        SpecUnitItem unitItem = (SpecUnitItem) sortElements.get( obj.unit );
        if ( unitItem != null )
        {
            instItem.units  = unitItem.label.replace('"',' ').trim();
            instItem.unitType  = unitItem.unitType.replace('"',' ').trim();
        }
     }

     // now add the rest of the tree
     for ( Enumeration e = parents.elements(); e.hasMoreElements(); )
     {
          parentItem = (SpecEntityItem) e.nextElement();

          if ( parentItem.parent.equals("\"cpo-object-"+item.label.replace('"',' ').trim()+"\"") )
          {
              for ( Enumeration e1 = types.elements(); e1.hasMoreElements(); )
              {
                  newItem = (SpecTypeItem) e1.nextElement();
                  if (parentItem.id.equals("\"cpo-object-"+newItem.label.replace('"',' ').trim()+"\""))
                     importTypesSub( domain, newItem, typeItem.node );
              }
          }

      }
  }

  /**
   * Adds levels to the pane in descending number, then collects orphan actions. It finds the
   * highest number and sweeps the table once for each number from there downward. With numbers 3
   * and 1, the sweep at 3 adds the first level, the sweep at 2 adds nothing, and the sweep at 1
   * adds the second. Levels that share a number are added in the same sweep.
   */
  private void importLevels( CpeDomainPane domain )
  {
      SpecLevelItem level        = null;
      int           highestValue = 0;
      int           levelCount   = 0;
      int           processedCount   = 0;

      // get the highest level number
      for ( Enumeration e = levels.elements(); e.hasMoreElements(); )
      {
          level = (SpecLevelItem) e.nextElement();
          if (level.number > highestValue)
            highestValue = level.number;
          levelCount++;
      }

      // Ends because every level number is at most the starting highest value, so the countdown
      // reaches each one.
      while (processedCount < levelCount)
      {
          // add levels one at a time
          for ( Enumeration e = levels.elements(); e.hasMoreElements(); )
          {
              level = (SpecLevelItem) e.nextElement();
              if ( highestValue != level.number )
                continue;

              DefaultMutableTreeNode domLevelNode = domain.addLevel( level.label );
              // need a root node in plans tree for levels and processes
              // populate the node with actions
              importActions( domain, level, domLevelNode);
              // set processed flag
              level.processed = true;
              processedCount++;
          }
          highestValue--;
      }

      // now "harvest" other actions in to level
      importOtherActions( domain );
  }

  /**
   * Adds each process of the level, in the order levelContains listed it, as an action under the
   * level's action node. It then fills in that action's details from its specification.
   */
  private void importActions(CpeDomainPane domain, SpecLevelItem level, DefaultMutableTreeNode domLevelNode)
  {
      CpeLevelsItem     levelItem = (CpeLevelsItem) domLevelNode.getUserObject();
      CpeActionItem     actionItem;
      SpecProcessItem   process = null;

      for ( Enumeration e = level.processes.elements(); e.hasMoreElements(); )
      {
          process = (SpecProcessItem) e.nextElement();
          actionItem = domain.addAct( process.label.replace('"',' ').trim(), levelItem.getAction( domLevelNode ) );
          importActionConstraints( process, actionItem );
      }
  }

  /**
   * Collects processes and plans that no levelContains call placed in a level. It counts them
   * first, so the extra level New_Level is created only when at least one exists. Processes are
   * then added before plans.
   */
  private void importOtherActions(CpeDomainPane domain)
  {
      SpecProcessItem       process;
      int                   orphanCount = 0;

      // check if there are any orphan actions
      for ( Enumeration e = processes.elements(); e.hasMoreElements(); )
      {
          process = (SpecProcessItem) e.nextElement();
          if (process.level=="") orphanCount++;
      }
      // check if there are any orphan plans
      for ( Enumeration e = plans.elements(); e.hasMoreElements(); )
      {
          process = (SpecProcessItem) e.nextElement();
          if (process.level=="") orphanCount++;
      }

      if (orphanCount == 0) return;

      // create a level to store the orphans
      DefaultMutableTreeNode domLevelNode = domain.addLevel( "New_Level" );
      // need a root node in plans tree for levels and processes
      // populate the node with actions
      CpeLevelsItem     levelItem = (CpeLevelsItem) domLevelNode.getUserObject();
      CpeActionItem     actionItem;


      for ( Enumeration e = processes.elements(); e.hasMoreElements(); )
      {
          process = (SpecProcessItem) e.nextElement();

          if (process.level=="")
          {
            actionItem = domain.addAct( process.label.replace('"',' ').trim(), levelItem.getAction( domLevelNode ) );
            importActionConstraints( process, actionItem );
          }

      }

      for ( Enumeration e = plans.elements(); e.hasMoreElements(); )
      {
          process = (SpecProcessItem) e.nextElement();

          if (process.level=="")
          {
            actionItem = domain.addAct( process.label.replace('"',' ').trim(), levelItem.getAction( domLevelNode ) );
            importActionConstraints( process, actionItem );
          }

      }
  }

  /**
   * Copies one process's settings to the editor action, with variables in ascending pos. If there
   * is an activity specification, its constraints are walked three times. The first pass creates
   * nodes and annotations and places start and finish nodes; the second turns orderings into edges
   * between those node keys; the third collects preconditions, effects and resources. Edges need
   * the nodes from the first pass, which fixes this order.
   */
  private void importActionConstraints( SpecProcessItem process, CpeActionItem actionItem)
  {
      SpecConstrItem  constraint;
      Enumeration     e, e1, e2, e5, eps;
      String          temp;
      String          from = "";
      boolean         fromBegin = true;
      String          to   = "";
      boolean         toBegin = true;
      CpeNode         cpeNode;
      Vector          nodeList = new Vector();

      // expands
      actionItem.process.expands = process.expands.replace('"',' ').trim();
      actionItem.process.taskProcess = process.taskProcess;
      actionItem.process.execProcess = process.execProcess;

      // variables - process in correct order

      SpecVarItem varItem = null;
      // The minimum search starts from 999. With positions 2, 0 and 1, the sweeps at 0, 1 and 2
      // add the variables in that order, and equal positions are added in the same sweep. If every
      // position is above 999, counting starts at 999 and rises to them.
      int lowestValue = 999;
      int varCount    = 0;
      int processedCount   = 0;

      for ( eps = process.variables.elements(); eps.hasMoreElements(); )
      {
          varItem = (SpecVarItem) eps.nextElement();
          if (varItem.pos < lowestValue)
            lowestValue = varItem.pos;
          varCount++;
      }

      while (processedCount < varCount)
      {
          // add variables one at a time
          for ( eps = process.variables.elements(); eps.hasMoreElements(); )
          {
              varItem = (SpecVarItem) eps.nextElement();
              if ( lowestValue != varItem.pos )
                continue;

              actionItem.process.variables.addElement( varItem.label.replace('"',' ').trim() );
              processedCount++;
          }
          lowestValue++;
      }

      if ( process.as != null)
      {
          // initially do constraints to get nodes
          for ( e = process.as.constraints.elements(); e.hasMoreElements(); )
          {
              constraint = (SpecConstrItem) e.nextElement();

              // nodes
              if ( "include-constraint".equals(constraint.type) ) nodeList.addElement( constraint.node );
              // Every included node, of any kind, goes into nodeList for the ordering pass, but
              // only action nodes become new editor nodes. A tilde in an action node's label
              // becomes a line break.
              if (( "include-constraint".equals(constraint.type) ) &&
                  ( "action".equals(constraint.node.type)) )
              {
                  cpeNode = new CpeNode(constraint.node.key, constraint.node.xpos, constraint.node.ypos);
                  cpeNode.setPattern( constraint.node.pattern.replace('"',' ').trim() );
                  cpeNode.m_lbl = constraint.node.label.replace('"',' ').replace('~','\n').trim();
                  actionItem.process.addNewNode(cpeNode);
              }

              // annotations
              if ( "annotation-constraint".equals(constraint.type)  )
                actionItem.process.m_text.addElement( new CpeText( constraint.label.replace('"',' ').replace('~','\n').trim(),
                                                   constraint.xpos,
                                                   constraint.ypos ) );

              // start/finish/begin/end nodes
              if (( "include-constraint".equals(constraint.type) ) &&
                  ( ("begin".equals(constraint.node.type)) ||
                   ("end".equals(constraint.node.type)) ) )
              {
                  // Called with false whenever the specification includes a begin or an end node.
                  actionItem.process.setStartFinishFlag(false);
              }

              // Start, finish, begin and end nodes are not created here. changeNodeKey gives the
              // editor's node of that kind the key from the file, and locateNode must then find it
              // by that key, because its result is used to set the position without a null check.
              if (( "include-constraint".equals(constraint.type) ) &&
                  (("begin".equals(constraint.node.type)) ||
                    ( "start".equals(constraint.node.type) ) ||
                    ( "finish".equals(constraint.node.type) ) ||
                    ( "end".equals(constraint.node.type) )) )
              {
                  // change key value for start and finish nodes
                  actionItem.process.changeNodeKey(constraint.node.type, constraint.node.key);
                  // fix up nodes
                  CpeNode tmpNode = actionItem.process.locateNode( constraint.node.key );
                  tmpNode.m_x = constraint.node.xpos;
                  tmpNode.m_y = constraint.node.ypos;
              }


          }

          // now do orderings
          for ( e1 = process.as.constraints.elements(); e1.hasMoreElements(); )
          {
              constraint = (SpecConstrItem) e1.nextElement();

              // orderings

              if ( "ordering-constraint".equals(constraint.type) ) {


                // Splits the label on parentheses and commas, so before(t1,t2) gives the tokens
                // before, t1 and t2. Each case falls through to the next: token 0 is written to
                // all three fields, token 1 then overwrites tp1 and tp2, and token 2 overwrites
                // tp2. The result is relation, tp1 and tp2 holding the three tokens in order.
                StringTokenizer st = new StringTokenizer(
                                            constraint.label.replace('"',' ').trim(), "(),");
                int i = 0;
                for ( e2 = st; e2.hasMoreElements(); i++) {
                  temp = (String)(e2.nextElement());
                  switch (i) {
                    case 0 :
                       constraint.relation=temp;
                    case 1 :
                       constraint.tp1=temp;
                    case 2 :
                       constraint.tp2=temp;
                  }
                }

                // now do from and to nodes
                for ( e5 = nodeList.elements(); e5.hasMoreElements(); )
                {
                    SpecNodeItem nodeObj = (SpecNodeItem) e5.nextElement();

                    // from
                    if (constraint.tp1.equals(nodeObj.beginTimePoint) )
                    {
                      // When tp1 matches a node's begin point, the edge starts at that node's
                      // begin, except for begin and start nodes, whose single time point is
                      // treated as their end. When tp1 matches the end point, the edge starts at
                      // the end.
                      from = nodeObj.key;
                      fromBegin = true;
                      if ( ("begin".equals(nodeObj.type)) ||
                           ("start".equals(nodeObj.type))  ) fromBegin = false;

                    }
                    else
                    if (constraint.tp1.equals(nodeObj.endTimePoint) )
                    {
                      from = nodeObj.key;
                      fromBegin = false;
                    }

                    // to
                    if (constraint.tp2.equals(nodeObj.beginTimePoint) )
                    {
                      // When tp2 matches a begin point, the edge ends at that node's begin, and at
                      // its end for an end point; unlike the from side, no node kind is treated
                      // specially.
                      to = nodeObj.key;
                      toBegin = true;
                    }
                    else
                    if (constraint.tp2.equals(nodeObj.endTimePoint) )
                    {
                      to = nodeObj.key;
                      toBegin = false;
                    }
                }

                // now add orderings if necessary
                if ("before".equals(constraint.relation) )
                  {
                   // A before relation adds an ordinary edge, and any other relation adds an
                   // equality edge. A constraint whose two ends resolve to the same node key adds
                   // nothing.
                   if (!from.equals(to))
                     actionItem.process.addEdge( from, fromBegin, to, toBegin );
                  }
                else {
                  if (!from.equals(to))
                    actionItem.process.addEqEdge( from, fromBegin, to, toBegin );
                }
              }
          }

          // now do other bits

          for ( e2 = process.as.constraints.elements(); e2.hasMoreElements(); )
          {
              // The third pass appends input, output and resource constraints, quotes stripped, to
              // preconditions, effects and resources in constraint order; other kinds are ignored
              // here.
              constraint = (SpecConstrItem) e2.nextElement();

              // fix up precons
              if ( "input-constraint".equals(constraint.type) ) actionItem.process.preconditions.addElement(  constraint.label.replace('"',' ').trim() );
              else
              // fix up effects
              if ( "output-constraint".equals(constraint.type) ) actionItem.process.effects.addElement(  constraint.label.replace('"',' ').trim() );
              else
              // fix up resources
              if ( "resource-constraint".equals(constraint.type) ) actionItem.process.resources.addElement(  constraint.label.replace('"',' ').trim() );
          }
      }

      // clean up before we leave
      actionItem.process.removeInitialOrdering();
  }

  /**
   * Prints the domain name and the generation time from new Date() as lines starting with ;;;,
   * separated by blank lines. It reads the stream field, so writeOut must have set it first.
   */
  public void writeHeader()
  {
    stream.println(";;; Domain: "+domainName);
    stream.println("");
    stream.println(";;; Common Process Translator CPL<-->TF v2.3");
    stream.println(";;; Author: Alex Sample, Example Lab");
    stream.println(";;; Task Formalism generated on: "+new Date());
    stream.println("");
  }

  /**
   * Prints one types statement with a line per sort. The first line starts with types and the
   * later ones are indented. Sort truck with instances t1 and t2 followed by sort city with c1
   * prints "types truck = ( t1 t2)," and then an indented "city = ( c1);". The comma or semicolon
   * depends on whether the enumeration has more sorts.
   */
  private void writeTypes()
  {
    String typeString = "types ";
    SpecItem  obj     = null;
    SpecTypeItem  item  = null;
    int i = 0;

    for ( Enumeration e = types.elements(); e.hasMoreElements(); )
    {
        item = (SpecTypeItem) e.nextElement();
        // i rises after every instance and after every sort, so it is 0 only for the first sort.
        if ( i == 0 )
          typeString = typeString + item.label.replace('"',' ').trim() + " = (";
        else
          typeString = "      " + item.label.replace('"',' ').trim() + " = (";

        for ( Enumeration e1 = item.instances.elements(); e1.hasMoreElements(); )
        {
          obj = (SpecItem) e1.nextElement();
          typeString = typeString + " " + obj.label.replace('"',' ').trim();
          i++;
        }

        typeString = typeString + ")";
        if ( e.hasMoreElements() ) typeString = typeString + ",";
        else typeString = typeString + ";";
        stream.println(typeString);
        i++;
    }
    stream.println("");
  }

  /**
   * Prints each always expression on its own line, the first after the always keyword and the rest
   * indented. All but the last end with a comma and the last with a semicolon; an empty table
   * prints only a blank line.
   */
  private void writeAlways()
  {
    String      outString = "always ";
    SpecItem  obj     = null;
    int i = 0;

    for ( Enumeration e = always.elements(); e.hasMoreElements(); )
    {
        obj = (SpecItem) e.nextElement();
        if ( i == 0 )
            outString = outString + obj.label.replace('"',' ').trim();
        else
            outString = "       " + obj.label.replace('"',' ').trim();

        if ( e.hasMoreElements() ) outString = outString + ",";
        else outString = outString + ";";
        stream.println(outString);
        i++;
    }
    stream.println("");
  }

  /**
   * Writes each plan as a task block: its name, its variables, an expands line unless the value is
   * empty or a bare pair of quotes, the node network when there is a specification, and then
   * end_task.
   */
  private void writeTasks()
  {
      String outString = "task ";
      SpecProcessItem obj = null;

      for ( Enumeration e = plans.elements(); e.hasMoreElements(); )
      {
          obj = (SpecProcessItem) e.nextElement();
          // Spaces become underscores before the quotes are stripped, so the quoted label "load
          // truck" prints as load_truck while the quote characters become spaces that trim
          // removes.
          stream.println(outString+obj.label.replace(' ','_').replace('"',' ').trim()+";");
          writeVariables( obj );

          if (!obj.expands.equals("\"\"") && !obj.expands.equals(""))
             stream.println("  expands {"+obj.expands.replace('"',' ').trim()+"};");

          if (obj.as != null) writeNodes( obj.as );
          stream.println("end_task;");
          stream.println("");
      }
      stream.println("");
  }

  /**
   * Prints the nodes, orderings, conditions, effects and resources of one specification. A first
   * pass counts start, finish and action nodes and each constraint kind, so later lines know which
   * entry is last and needs a semicolon instead of a comma. The second pass numbers and prints the
   * nodes and fills nodeList, which the orderings pass and writeConditions then use.
   */
  private void writeNodes(SpecActSpecItem as)
  {
    boolean     noShow = false;
    String      outString = "";
    SpecConstrItem  constr = null;
    int         nodeCount       = 1;
    int         initialCount    = 0;
    int         startCount      = 0;
    int         initialOrderingCount = 0;
    int         initialInputCount = 0;
    int         initialOutputCount = 0;
    int         initialResourceCount = 0;
    int         currentNodeCount = 1;

    Vector nodeList = new Vector();     // stores all nodes in current activity spec

    // work out how many constraints there are.

    for( Enumeration e1 = as.constraints.elements(); e1.hasMoreElements(); ) {
      constr = (SpecConstrItem) e1.nextElement();
      if (( "include-constraint".equals(constr.type) ) &&
         (( "start".equals(constr.node.type)) ||
          ( "finish".equals(constr.node.type)) ||
           ("action".equals(constr.node.type)) )) {
          initialCount++;
          if ("start".equals(constr.node.type)) startCount++;
      }
      if ( "ordering-constraint".equals(constr.type) ) initialOrderingCount++;
      if ( "input-constraint".equals(constr.type) ) initialInputCount++;
      if ( "output-constraint".equals(constr.type) ) initialOutputCount++;
      if ( "resource-constraint".equals(constr.type) ) initialResourceCount++;

    }

    // numbers 1 and 2 are kept for the start and finish nodes
    if (startCount > 0) currentNodeCount=3;

    // assign and print nodes

    for ( Enumeration e = as.constraints.elements(); e.hasMoreElements(); )
    {
        constr = (SpecConstrItem) e.nextElement();

        if ( "include-constraint".equals(constr.type) ) nodeList.addElement( constr.node );

        if (( "include-constraint".equals(constr.type) ) &&
           (( "start".equals(constr.node.type)) ||
            ( "finish".equals(constr.node.type)) ||
             ("action".equals(constr.node.type)) ))
        {
            // Start is always 1 and finish always 2. Actions take numbers from currentNodeCount,
            // which begins at 3 when any start node exists and at 1 otherwise. With a start, a
            // finish and two actions, the actions get 3 and 4.
            if ( "start".equals( constr.node.type.toLowerCase() ) )
            {
                constr.node.assignedNumber = 1;
            }
            else
            if ( "finish".equals( constr.node.type.toLowerCase() ) )
            {
                constr.node.assignedNumber = 2;
            }
            else
            {
                constr.node.assignedNumber = currentNodeCount++;
            }

            // Only the first node line carries the nodes keyword and the rest are indented;
            // comparing nodeCount with initialCount chooses the comma or the final semicolon.
            if (nodeCount == 1) outString = "  nodes ";
            else outString = "        ";
            outString = outString+constr.node.assignedNumber+" ";

            // An action prints as action {…}, holding its pattern, or its lowercased label when
            // the pattern is empty after stripping quotes, for example "3 action {drive}". Start
            // and finish nodes print their lowercased label.
            if ( "action".equals(constr.node.type)) {
                outString = outString+"action {";
                if ("".equals(constr.node.pattern.replace('"',' ').trim()))
                   outString = outString+constr.node.label.replace('"',' ').trim().toLowerCase();
                else
                   outString = outString+constr.node.pattern.replace('"',' ').trim();
            }
            else
               outString = outString+constr.node.label.replace('"',' ').trim().toLowerCase();

            if ( "action".equals(constr.node.type)) outString = outString+"}";

            if (initialCount>nodeCount) outString = outString + "," ;
            else outString = outString + ";";

            stream.println(outString);
            nodeCount++;
        }
    }

    // now do orderings - always save begin_of and end_of

    outString = "  orderings ";
    int ordCount      = 1;
    String fromPos    = "";
    String toPos      = "";

    for ( Enumeration e3 = as.constraints.elements(); e3.hasMoreElements(); )
    {
        constr = (SpecConstrItem) e3.nextElement();
        if ( "ordering-constraint".equals(constr.type) ) {

           // unpack order
           int i = 0;
           // Uses the same parsing as importActionConstraints: because the cases fall through,
           // before(t1,t2) leaves relation before, tp1 t1 and tp2 t2.
           StringTokenizer st = new StringTokenizer(
                                       constr.label.replace('"',' ').trim(), "(),");
           for ( Enumeration e2 = st; e2.hasMoreElements(); i++) {
              String temp = (String)(e2.nextElement());
              switch (i) {
                case 0 :
                   constr.relation=temp;
                case 1 :
                   constr.tp1=temp;
                case 2 :
                   constr.tp2=temp;
              }
           }

           // now do stuff
           noShow = false;
           // Maps each time point to node text. For finish nodes the time point reads as begin_of
           // n, for start nodes as end_of n, and for other nodes the begin point gives begin_of n
           // and the end point end_of n. A begin or end node whose begin point is either end of
           // the ordering sets noShow, and that ordering is then left out.
           for ( Enumeration e5 = nodeList.elements(); e5.hasMoreElements(); )
            {
                SpecNodeItem nodeObj = (SpecNodeItem) e5.nextElement();

                // check if we bother - orderings touching a begin or end node are not shown
                if ( ("end".equals(nodeObj.type)) ||
                     ("begin".equals(nodeObj.type))  )
                        if ((constr.tp1.equals(nodeObj.beginTimePoint))  ||
                            (constr.tp2.equals(nodeObj.beginTimePoint)) )

                            noShow = true;

                if ( "finish".equals(nodeObj.type) )
                {
                          if (constr.tp1.equals(nodeObj.beginTimePoint)) {
                            fromPos = "begin_of "+nodeObj.assignedNumber;
                          }
                          if (constr.tp2.equals(nodeObj.beginTimePoint)) {
                            toPos = "begin_of "+nodeObj.assignedNumber;
                          }
                }
                else if ( "start".equals(nodeObj.type) )
                {
                          if (constr.tp1.equals(nodeObj.beginTimePoint)) {
                            fromPos = "end_of "+nodeObj.assignedNumber;
                          }
                          if (constr.tp2.equals(nodeObj.beginTimePoint)) {
                            toPos = "end_of "+nodeObj.assignedNumber;
                          }
                }
                else         // action and other nodes
                {
                          if (constr.tp1.equals(nodeObj.beginTimePoint)) {
                            fromPos = "begin_of "+nodeObj.assignedNumber;
                          }
                          else if (constr.tp1.equals(nodeObj.endTimePoint)) {
                            fromPos = "end_of "+nodeObj.assignedNumber;
                          }

                          if (constr.tp2.equals(nodeObj.beginTimePoint))
                            toPos = "begin_of "+nodeObj.assignedNumber;
                          else if (constr.tp2.equals(nodeObj.endTimePoint)) {
                            toPos = "end_of "+nodeObj.assignedNumber;
                          }
                }
           }
           // Only before relations are printed, joined by commas on one line, as in "orderings
           // end_of 1 ---> begin_of 3, end_of 3 ---> begin_of 2;". When none is printed, the
           // orderings line is skipped.
           if (!noShow) {
              if ( "before".equals(constr.relation) ) {
                 if (ordCount != 1) outString = outString +", ";
                 outString = outString + fromPos + " ---> " + toPos;
                 ordCount++;
              }
           }
        }
    }

    if (ordCount > 1) {
      outString = outString + ";";
      stream.println(outString);
    }

    // Each helper returns at once when its counted total is zero, so a section with no constraints
    // of its kind prints nothing.
    writeConditions( initialInputCount, as, nodeList);
    writeEffects( initialOutputCount, as );
    writeResources( initialResourceCount, as );

    stream.println("");
  }

  /**
   * Prints every input constraint as one entry of a conditions statement, the first after the
   * keyword and the rest indented. Entries are comma-separated, with a semicolon after entry
   * number initialCount.
   */
  private void writeConditions(int initialCount, SpecActSpecItem as, Vector nodeList )
  {
    int     count = 1;
    SpecConstrItem constr = null;
    SpecNodeItem nodeObj = null;
    String tempCondition = "";
    String outString = "";

    if (initialCount == 0) return;

    for ( Enumeration e = as.constraints.elements(); e.hasMoreElements(); )
    {
        constr = (SpecConstrItem) e.nextElement();
        if ( "input-constraint".equals(constr.type) ) {
            if (count == 1) outString = "  conditions ";
            else outString = "             ";

            // xlate labels to nodes
            tempCondition = constr.label.replace('"',' ').trim();
            // Each node id in the condition text is replaced by that node's assigned number, which
            // writeNodes must set first; replaceKey replaces one occurrence a call, so it is called
            // until the text stays the same.
            for ( Enumeration e1 = nodeList.elements(); e1.hasMoreElements(); )
            {
                nodeObj = (SpecNodeItem) e1.nextElement();
                // With node act1 numbered 3, the text "at act12 act1" becomes "at act12 3". A
                // second call then finds no other whole act1, the text stays the same, and the
                // loop stops.
                for ( String before = null; !tempCondition.equals(before); )
                {
                    before = tempCondition;
                    tempCondition =
                      replaceKey(tempCondition, nodeObj.id,
                                 new Integer(nodeObj.assignedNumber).toString());
                }
            }
            outString = outString+tempCondition;

            if (initialCount > count) outString = outString + "," ;
            else outString = outString + ";";

            stream.println(outString);

            count++;
        }
    }
  }

  /**
   * Uses the same layout as writeConditions for output constraints under the only_use_for_effects
   * keyword; the text is copied with quotes stripped and no node numbering.
   */
  private void writeEffects(int initialCount, SpecActSpecItem as )
  {
    int     count = 1;
    SpecConstrItem constr = null;
    String outString = "";

    if (initialCount == 0) return;

      for ( Enumeration e = as.constraints.elements(); e.hasMoreElements(); )
    {
        constr = (SpecConstrItem) e.nextElement();
        if ( "output-constraint".equals(constr.type) ) {
            if (count == 1) outString = "  only_use_for_effects ";
            else outString = "                       ";

            outString = outString+constr.label.replace('"',' ').trim();

            if (initialCount > count) outString = outString + "," ;
            else outString = outString + ";";

            stream.println(outString);

            count++;
        }
    }
  }

  /**
   * Uses the same layout as writeEffects for resource constraints under the resources keyword.
   */
  private void writeResources(int initialCount, SpecActSpecItem as )
  {
    int     count = 1;
    SpecConstrItem constr = null;
    String outString = "";

    if (initialCount == 0) return;

      for ( Enumeration e = as.constraints.elements(); e.hasMoreElements(); )
    {
        constr = (SpecConstrItem) e.nextElement();
        if ( "resource-constraint".equals(constr.type) ) {
            if (count == 1) outString = "  resources ";
            else outString = "            ";

            outString = outString+constr.label.replace('"',' ').trim();

            if (initialCount > count) outString = outString + "," ;
            else outString = outString + ";";


            stream.println(outString);

            count++;
        }
    }
  }

  /**
   * Writes each process as a schema block laid out like writeTasks, ending with end_schema; unlike
   * writeTasks, it prints no extra blank line after the last block.
   */
  private void writeSchemas()
  {
      String outString = "schema ";
      SpecProcessItem obj = null;

      for ( Enumeration e = processes.elements(); e.hasMoreElements(); )
      {
          obj = (SpecProcessItem) e.nextElement();
          stream.println(outString+obj.label.replace(' ','_').replace('"',' ').trim()+";");
          writeVariables( obj );

          if (!obj.expands.equals("\"\"") && !obj.expands.equals(""))
             stream.println("  expands {"+obj.expands.replace('"',' ').trim()+"};");
          if (obj.as != null) writeNodes( obj.as );
          stream.println("end_schema;");
          stream.println("");
      }

  }

  /**
   * Prints one line per variable in the order processVariable added them, without sorting by pos.
   */
  private void writeVariables( SpecProcessItem proc )
  {
    SpecVarItem      obj;

    for ( Enumeration e = proc.variables.elements(); e.hasMoreElements(); )
    {
        obj = (SpecVarItem) e.nextElement();
        stream.println("  "+obj.label.replace('"',' ').trim()+";");
    }
  }

  /**
   * Prints a resource_units statement for resources whose unit id resolves to a unit item, then a
   * resource_types statement listing every resource as "type {resource name} = unit". A resource
   * whose unit does not resolve is listed without the "= unit" part. The first pass counts both
   * groups so that the last entry of each ends with a semicolon.
   */
  private void writeResourceInfo()
  {

      SpecItem      obj;
      SpecUnitItem  tempUnit;
      int           initialResourceCount = 0;
      int           initialResourceUnitCount = 0;
      int           resourceCount        = 1;
      int           resourceUnitCount    = 1;

      // count resources and units

      for ( Enumeration e = resources.elements(); e.hasMoreElements(); )
      {
        obj = (SpecItem) e.nextElement();
        initialResourceCount++;
        if (!"".equals(obj.unit)) {
            tempUnit = (SpecUnitItem) sortElements.get( obj.unit );

            // Counts only units that resolve, which matches the lines the next loop prints.
            if ( tempUnit != null ) initialResourceUnitCount++;
        }
      }

      // now start printing stuff out

      String outString = "";

      for ( Enumeration e = resources.elements(); e.hasMoreElements(); )
      {
          obj = (SpecItem) e.nextElement();

          if (!"".equals(obj.unit)) {
            // get units for this resource
            tempUnit = (SpecUnitItem) sortElements.get( obj.unit );

            if ( tempUnit != null )
            {
                if ( resourceUnitCount == 1 ) outString = "resource_units ";
                else outString = "               ";

                outString = outString +tempUnit.label.replace('"',' ').trim()
                                      +" = "+tempUnit.unitType.replace('"',' ').trim();

                if (initialResourceUnitCount > resourceUnitCount) outString = outString + "," ;
                else outString = outString + ";";

                stream.println(outString);
                resourceUnitCount++;
            }
          }
      }

      // now resources

      outString = "";
      // The resource_types keyword goes on its own line, and only when at least one resource
      // exists.
      if (initialResourceCount>0) {
         stream.println("");
         stream.println("resource_types");
      }

      for ( Enumeration e = resources.elements(); e.hasMoreElements(); )
      {
          obj = (SpecItem) e.nextElement();
          tempUnit = null;
          outString = "  ";

          if (!"".equals(obj.unit)) {
            tempUnit = (SpecUnitItem) sortElements.get( obj.unit );
          }

          // resourceType is printed as stored, since objectResourceType already stripped its
          // quotes.
          outString = outString+obj.resourceType+" {resource "+obj.label.replace('"',' ').trim()+"}";
          if (tempUnit != null)
             outString = outString + " = "+tempUnit.label.replace('"',' ').trim();
          if (initialResourceCount > resourceCount) outString = outString + "," ;
          else outString = outString + ";";
          stream.println(outString);
          resourceCount++;
      }

      stream.println("");

  }


  /**
   * Sets the pattern on the node for id, creating it with key equal to id if no item exists yet.
   * writeNodes prints a non-empty pattern in place of the label.
   */
  public void activityPattern(String id, String val ){
      SpecNodeItem item = null;

      item = (SpecNodeItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecNodeItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      item.pattern = val;
  }

  public void activitySpec(String id, String val ){
  }

  public void activityExpands(String id, String val ){
  }

  public void activityVariable(String id, String val, int pos ){

  }

  /**
   * Records val as the node's begin time point. A placeholder node is also created under the time
   * point's own id, so later callbacks for that id find an item.
   */
  public void activityBegin(String id, String val ){
      SpecNodeItem item = null;
      SpecItem tp = null;

      item = (SpecNodeItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecNodeItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      tp = (SpecItem) sortElements.get( val );
      if ( tp == null ) {
          tp = new SpecNodeItem( val );
          sortElements.put( val, tp );
      }

      item.beginTimePoint = val;
  }

  /**
   * Mirrors activityBegin for the end time point.
   */
  public void activityEnd(String id, String val ){
      SpecNodeItem item = null;
      SpecItem tp = null;

      item = (SpecNodeItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecNodeItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      tp = (SpecItem) sortElements.get( val );
      if ( tp == null ) {
          tp = new SpecNodeItem( val );
          sortElements.put( val, tp );
      }

      item.endTimePoint = val;
  }

  public void comIncludeDomain(String domain){

  }

  /**
   * The name is printed in the header and becomes the label of the pane's root on import.
   */
  public void comDomainDef(String domain){
    domainName = domain;
  }

  /**
   * The expression text becomes the label. Ordering constraints parse it into a relation and time
   * points, while condition, effect and resource constraints print it.
   */
  public void constrExpression(String id, String val ){
      SpecConstrItem item ;

      item = (SpecConstrItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecConstrItem( id );
          sortElements.put( id, item );
      }

      item.label = val;
  }

  public void constrAddedBy(String id, String val ){

  }


  /**
   * A level is created by whichever of levelLabel, levelNumber or levelContains comes first, and
   * it is put in both levels and sortElements. Hyphens become underscores and quotes are stripped,
   * so "top-level" becomes top_level.
   */
  public void levelLabel(String id, String val ){
      SpecLevelItem item ;

      item = (SpecLevelItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecLevelItem( id );
          levels.put( id, item );
          sortElements.put( id, item );
      }

      item.label = val.replace('-','_').replace('"',' ').trim();
  }

  /**
   * Parses the value with new Integer, which throws NumberFormatException for text that is not a
   * plain integer.
   */
  public void levelNumber(String id, String val ){
      SpecLevelItem item ;

      item = (SpecLevelItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecLevelItem( id );
          levels.put( id, item );
          sortElements.put( id, item );
      }

      item.number = new Integer( val ).intValue();
  }

  /**
   * Links both ways: the process records the level id, which takes it out of the orphans, and the
   * level appends the process. Calling it twice for the same pair appends the process twice.
   */
  public void levelContains(String id, String val ){
      SpecProcessItem process   = null;
      SpecLevelItem   level     = null;

      level = (SpecLevelItem) sortElements.get( id );
      if ( level == null ) {
          level = new SpecLevelItem( id );
          levels.put( id, level );
          sortElements.put( id, level );
      }

      process = (SpecProcessItem) sortElements.get( val );
      if ( process == null ) {
          process = new SpecProcessItem( val );
          sortElements.put( val, process );
      }

      process.level = id;
      level.processes.addElement( process );
  }

  /**
   * Keeps the raw label. Writers strip its quotes and lowercase it, while import strips quotes and
   * turns tildes into line breaks for action nodes.
   */
  public void nodeLabel(String id, String val ){
    SpecNodeItem item ;

    item = (SpecNodeItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecNodeItem( id );
        item.key = id;
        sortElements.put( id, item );
    }

    item.label = val;
  }

  /**
   * Uses the same integer parsing as levelNumber; positions are copied to editor nodes on import
   * and are not written out.
   */
  public void nodeXPos(String id, String val ){
    SpecNodeItem item ;

    item = (SpecNodeItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecNodeItem( id );
        item.key = id;
        sortElements.put( id, item );
    }

    item.xpos = new Integer( val ).intValue();
  }

  /**
   * Same as nodeXPos for the vertical position.
   */
  public void nodeYPos(String id, String val ){
    SpecNodeItem item ;

    item = (SpecNodeItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecNodeItem( id );
        item.key = id;
        sortElements.put( id, item );
    }

    item.ypos = new Integer( val ).intValue();
  }

  /**
   * Records in parents only that id1 is a subtype of id2; a repeated call for id1 replaces its
   * parent.
   */
  public void entityIsa(String id1, String id2 ){
      SpecEntityItem item ;

      item = (SpecEntityItem) parents.get( id1 );
      if ( item == null ) {
          item = new SpecEntityItem( id1 );
          parents.put( id1, item );
      }

      item.parent = id2;
  }

  /**
   * Keeps the position on the constraint item, where import uses it to place the annotation text.
   */
  public void annotationXPos(String id, String val ){
      SpecConstrItem item ;

      item = (SpecConstrItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecConstrItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      item.xpos = new Integer( val ).intValue();
  }

  /**
   * Same as annotationXPos for the vertical position.
   */
  public void annotationYPos(String id, String val ){
      SpecConstrItem item ;

      item = (SpecConstrItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecConstrItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      item.ypos = new Integer( val ).intValue();
  }

  /**
   * The raw name becomes the label that types, always and resource output print with quotes
   * stripped.
   */
  public void objectName(String id, String val ){
      SpecItem item ;

      item = (SpecItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecItem( id );
          sortElements.put( id, item );
      }

      item.label = val;
  }


  /**
   * The comparison ignores case, so True and TRUE both count. A false value clears the flag but
   * does not remove an item that is already in resources.
   */
  public void objectIsResource(String id, String val ){
      SpecItem item ;
      boolean isResource = false;

      item = (SpecItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecItem( id );
          sortElements.put( id, item );
      }

      isResource = "true".equals(val.toLowerCase());
      item.isResource = isResource;
      if (isResource) resources.put( id, item );      // we'll report on this later
  }

  /**
   * Quotes are stripped here, so writeResourceInfo prints the value unchanged.
   */
  public void objectResourceType(String id, String val ){
      SpecItem item ;

      item = (SpecItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecItem( id );
          sortElements.put( id, item );
      }

      item.resourceType = val.replace('"',' ').trim();
  }

  /**
   * Stores a unit id, which is resolved later through sortElements.
   */
  public void objectUnit(String id, String val ){
      SpecItem item ;

      item = (SpecItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecItem( id );
          sortElements.put( id, item );
      }

      item.unit = val;
  }

  /**
   * Hyphens become underscores here; quotes stay and are stripped when the label is written or
   * imported.
   */
  public void processLabel(String id, String val ){
      SpecProcessItem item ;

      item = (SpecProcessItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecProcessItem( id );
          sortElements.put( id, item );
      }

      item.label = val.replace('-','_');
  }

  /**
   * Links the process to its activity specification, creating either item if missing, so
   * constraints added through member later are reachable from the process.
   */
  public void processSpec(String id, String val ){
      SpecProcessItem item ;
      SpecActSpecItem asItem ;

      item = (SpecProcessItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecProcessItem( id );
          sortElements.put( id, item );
      }

      asItem = (SpecActSpecItem) sortElements.get( val );
      if ( asItem == null ) {
          asItem = new SpecActSpecItem( val );
          sortElements.put( val, asItem );
      }

      item.as = asItem;
  }

  /**
   * Uses the same case-insensitive true check as objectIsResource.
   */
  public void processIsExec(String id, String val )
  {
      SpecProcessItem item ;

      item = (SpecProcessItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecProcessItem( id );
          sortElements.put( id, item );
      }

      item.execProcess = "true".equals(val.toLowerCase());
  }

  /**
   * Keeps the raw value; writers skip it when it is empty or a bare pair of quotes.
   */
  public void processExpands(String id, String val ){
      SpecProcessItem item ;

      item = (SpecProcessItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecProcessItem( id );
          sortElements.put( id, item );
      }

      item.expands = val;
  }

  /**
   * Variable items are shared by id, so a variable named by two processes is one object and keeps
   * the last pos given.
   */
  public void processVariable(String id, String val, int pos ){
      SpecProcessItem item ;
      SpecVarItem varItem ;

      item = (SpecProcessItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecProcessItem( id );
          sortElements.put( id, item );
      }

      varItem = (SpecVarItem) sortElements.get( val );
      if ( varItem == null ) {
          varItem = new SpecVarItem( val );
          sortElements.put( val, varItem );
      }

      varItem.pos = pos;
      item.variables.addElement( varItem );
  }

  public void processStart(String id, String val ){

  }

  public void processFinish(String id, String val ){

  }

  /**
   * Creates the item for a new id with the subclass its sort name calls for, or a plain SpecItem
   * for other names, and sets type even on an existing item. With newType set, the item only joins
   * its sort's instance list in types. Otherwise always constraints, plans and processes are filed
   * in their tables, and plans are flagged as tasks.
   */
  public void sortDeclaration( String type, String id, boolean newType ){
      SpecItem instItem ;
      SpecTypeItem item;

      instItem = (SpecItem) sortElements.get( id );
      if ( instItem == null ) {

          if ( "always-constraint".equals(type) ) instItem = new SpecItem( id );
          else
          if ( "plan".equals(type) )
            instItem = new SpecProcessItem( id );
          else
          if ( "action".equals(type) ) {
            instItem = new SpecNodeItem( id );
            ((SpecNodeItem) instItem ).key = id;
          }
          else
          if ( "unit".equals(type) ) instItem = new SpecUnitItem( id );
          else
          if ( "entity-variable".equals( type)) instItem = new SpecVarItem( id );
          else
          if ( "start".equals(type) ) instItem = new SpecNodeItem( id );
          else
          if ( "finish".equals(type) ) instItem = new SpecNodeItem( id );
          else
          if ( "begin".equals(type) ) instItem = new SpecNodeItem( id );
          else
          if ( "end".equals(type) ) instItem = new SpecNodeItem( id );
          else
          if ( "process".equals(type) ) instItem = new SpecProcessItem( id );
          else
          if ( "activity-specification".equals(type) ) instItem = new SpecActSpecItem( id );
          else
          if ( "include-constraint".equals(type) ) instItem = new SpecConstrItem( id );
          else
          if ( "ordering-constraint".equals(type) ) instItem = new SpecConstrItem( id );
          else
          instItem = new SpecItem( id );
          sortElements.put( id, instItem );
      }
      instItem.type = type;

      if ( newType )
      {
          // A new sort name gets a SpecTypeItem holding this item as its first instance, while a
          // known one appends, so a repeated declaration lists the item twice.
          item = (SpecTypeItem) types.get( type );
          if ( item != null ) item.instances.addElement( instItem );
          else
          {
              item = new SpecTypeItem( type );
              item.instances.addElement( instItem );
              types.put( type, item );
          }
      }
      else if ( "always-constraint".equals(type) ) always.put( id, instItem );
      else
        if ( "plan".equals(type) ) {
        plans.put( id, instItem );
        ((SpecProcessItem) instItem).taskProcess = true;
      }
      else
        if ( "process".equals(type) ) {
        processes.put( id, instItem );
        ((SpecProcessItem) instItem).taskProcess = false;
      }
  }

  /**
   * Records nothing; it only prints a message to standard error.
   */
  public void sortRangeDeclaration( String type, String id, boolean newType ){
    System.err.println("Range expressions not currently supported!");
  }

  /**
   * Points the constraint at the node for val, creating either item if missing. The node key is
   * val, so the ordering and condition code can refer to it.
   */
  public void includeNode(String id, String val ){
      SpecConstrItem    cItem ;
      SpecNodeItem      nItem ;

      cItem = (SpecConstrItem) sortElements.get( id );
      if ( cItem == null )
      {
          cItem = new SpecConstrItem( id );
          sortElements.put( id, cItem );
      }

      nItem = (SpecNodeItem) sortElements.get( val );
      if ( nItem == null )
      {
          nItem = new SpecNodeItem( val );
          nItem.key = val;
          sortElements.put( val, nItem );
      }

      cItem.node = nItem;
  }

  /**
   * Appends the constraint to the specification's list, creating either item if missing; a
   * repeated call appends it again, and writers then print it twice.
   */
  public void member(String memberStr, String setStr ){
      SpecActSpecItem   asItem ;
      SpecConstrItem    cItem ;

      asItem = (SpecActSpecItem) sortElements.get( setStr );
      if ( asItem == null )
      {
          asItem = new SpecActSpecItem( setStr );
          sortElements.put( setStr, asItem );
      }

      cItem = (SpecConstrItem) sortElements.get( memberStr );
      if ( cItem == null )
      {
          cItem = new SpecConstrItem( memberStr );
          sortElements.put( memberStr, cItem );
      }

      asItem.constraints.addElement( cItem );
  }

  /**
   * A start node has one time point, stored as both its begin and its end, which is why the
   * ordering code reads only its begin point.
   */
  public void tpStart(String id, String val ){
      SpecNodeItem item ;
      SpecItem tp ;

      item = (SpecNodeItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecNodeItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      tp = (SpecItem) sortElements.get( val );
      if ( tp == null ) {
          tp = new SpecNodeItem( val );
          sortElements.put( val, tp );
      }

      item.beginTimePoint = val;
      item.endTimePoint = val;
  }

  /**
   * Same as tpStart, for finish nodes.
   */
  public void tpFinish(String id, String val ){
      SpecNodeItem item ;
      SpecItem tp ;

      item = (SpecNodeItem) sortElements.get( id );
      if ( item == null ) {
          item = new SpecNodeItem( id );
          item.key = id;
          sortElements.put( id, item );
      }

      tp = (SpecItem) sortElements.get( val );
      if ( tp == null ) {
          tp = new SpecNodeItem( val );
          sortElements.put( val, tp );
      }

      item.beginTimePoint = val;
      item.endTimePoint = val;
  }

  /**
   * Keeps the raw label; quotes are stripped when it is printed or imported.
   */
  public void unitLabel(String id, String val ){
    SpecUnitItem item ;

    item = (SpecUnitItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecUnitItem( id );
        sortElements.put( id, item );
    }

    item.label = val ;
  }

  /**
   * Keeps the raw type; quotes are stripped when it is printed or imported.
   */
  public void unitType(String id, String val ){
    SpecUnitItem item ;

    item = (SpecUnitItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecUnitItem( id );
        sortElements.put( id, item );
    }

    item.unitType = val;
  }

  /**
   * Keeps the raw label; writeVariables and importActionConstraints strip its quotes.
   */
  public void varLabel(String id, String val ){
    SpecVarItem item ;

    item = (SpecVarItem) sortElements.get( id );
    if ( item == null ) {
        item = new SpecVarItem( id );
        sortElements.put( id, item );
    }

    item.label = val ;
  }


    /**
        Searches for the first occurrence of the string pattern within
        the string text, standing as a whole word.  If it locates it,
        newPattern replaces pattern at that position.
        @param text The text to look in
        @param pattern The pattern to be found
        @param newPattern The replacement for pattern
        @return The new string with the replacement, or text if pattern was not found
    */

    public String replaceKey(String text, String pattern, String newPattern)
    {
      String    outString = "";
      long      h1, h2, dM;
      int       i;
      // Hash modulus. Every hash stays below it, so shifting left five bits, which multiplies by
      // 32, and adding a character fits easily in a long.
      long      q          = 2113929255L;
      long      d          = 32;
      long      d_bits     = 5;
      int       hit        = 0;

      char a[] = text.toCharArray();
      char p[] = pattern.toCharArray();

      int         M = p.length;
      int         N = a.length;

      // A text shorter than the pattern cannot hold it.
      if (N < M) return text;

      h1 = h2 = 0;

      // dM becomes 32 to the power M-1 modulo q, the weight of the window's first character, which
      // is used to remove that character as the window slides.
      dM = 1;
      for (i=0; i<M-1; i++) dM = (dM << d_bits) % q;

      // h1 hashes the pattern and h2 the first M characters of the text, each as a base-32 number
      // reduced modulo q.
      for (i=0; i<M; i++) {
        h1 = ((h1 << d_bits) + p[i]) % q;
        h2 = ((h2 << d_bits) + a[i]) % q;
      }

      i = 0;
      // Slides the window one character at a time; the last window tried starts at N-M, so every
      // start position from 0 to N-M is covered. Equal hashes are a match only where the pattern
      // stands there whole.
      while ((h1 != h2 || !isWholeKey(text, i, pattern)) && i< N-M) {
          // Removes the leading character a[i] (weighted by dM, reduced modulo q so that the
          // hash stays positive) from the window hash; the next line shifts in a[i+M] as the new
          // low-order term.
          h2 = (h2 + (q << d_bits) - a[i]*dM%q)%q;	/* subtract lead term, add new lower term */
          h2 = ((h2 << d_bits) + a[i + M])%q;
          i++;
      }

      // After the loop, i is either the first whole match or N-M. The test is repeated because the
      // loop also stops at N-M when there is no match.
      if (h1 != h2 || !isWholeKey(text, i, pattern))
      {
            hit=-1;
            return text;
      }
      else
      {
            hit = i;
            // replaceKey("at act12 act1", "act1", "3") skips the window at index 3, where the
            // hashes match but isWholeKey fails because 2 follows. It replaces at index 9 and
            // returns "at act12 3".
            outString = text.substring(0, i)+newPattern+text.substring(i+M);
      }

      return outString;
    }

    /**
        Tells whether key stands at index at of text with no letter, digit or underscore joined
        to either end, so that act1 is not found in act12, nor Finish in Finished.
    */
    static boolean isWholeKey(String text, int at, String key)
    {
      int end = at + key.length();

      // regionMatches returns false when the key would run past the end of text, and the chain
      // stops there, so the charAt calls after it stay in range.
      return text.regionMatches(at, key, 0, key.length())
          && (at == 0 || !Character.isJavaIdentifierPart(text.charAt(at - 1)))
          && (end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end)));
    }

}
