import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Enumeration;

public class CpeActionItem extends CpeTreeItem
{
  CpeProcess process;

  CpeActionItem(String label )
  {
    super( label );
  }

  public void setProcess( CpeProcess process )
  {
    this.process = process;
  }

  /********************************************************************/
  /* Method: createPopup                                              */
  /*                                                                  */
  /* Description: Creates the popup menu for an item that is an       */
  /*   action for a process.                                          */
  /********************************************************************/
  public JPopupMenu createPopup( CpeDomainPane pane )
  {
    String[] labels = new String[] { "Delete", "Cut", "-", "Edit" };
    String[] commands = new String[] { "delproc", "cutproc", "-", "editproc" };
    JPopupMenu popup;
    JMenuItem mi;
    int i;

    popup = new JPopupMenu();
    // An entry of "-" becomes a separator instead of a menu item.
    for( i=0; i<labels.length; i++ )
    {
      if( labels[i].equals( "-" ) )
        popup.addSeparator();
      else 
      {
        mi = new JMenuItem( labels[i] );
        mi.setActionCommand( commands[i] );
        mi.addActionListener( pane );
        popup.add( mi );
      };
    };

    return popup;
  }

  /********************************************************************/
  /* Method: writeOut                                                 */
  /*                                                                  */
  /* Description: Writes to the remote file this actions information. */
  /********************************************************************/
  public void writeOut( FtpModule ftp, DefaultMutableTreeNode node )
  {
    /* Write the process information to the file */
    ftp.writeFunctionStr("process.label", key, label );

    /* If this action is actually a process define the properties of */
    /*   a process to the server.                                    */
    if( process != null )
    {
      /* Write the function that defines if this action is an execution */
      /*   or a possible execution.                                     */
      if( process.taskProcess == true )
        ftp.cpo_plan.addElement( key );
      else ftp.cpo_process.addElement( key );

      /* Write the process activity-spec */
      ftp.cpo_activity_spec.addElement( key + "as" );
      ftp.writeFunctionStr("process.expands", key, process.expands );
      ftp.write2Relation("process.activity-spec", key, key+"as" );

      /* Write the is-executable possiablity */
      ftp.writeFunction("process.is-executable", key, (process.execProcess == true ? "true" : "false") );

      /* Write the two timepoints of the process, but not as members */
      /*   of the activity-spec.                                     */
      ftp.writeFunction("process.start-timepoint", key, key+"st" );
      ftp.cpo_timepoint.addElement( key+"st" );
      ftp.writeFunction("process.finish-timepoint", key, key+"ft" );
      ftp.cpo_timepoint.addElement( key+"ft" );

      /* Write the internal actions */
      writeOutProcess( ftp );
    }
  }

  /********************************************************************/
  /* Method: writeOutProcess                                          */
  /*                                                                  */
  /* Description: Writes out the actions for this process.  Note that */
  /*   every action gets a unique save key built from the key of this */
  /*   process.                                                       */
  /********************************************************************/
  private void writeOutProcess( FtpModule ftp )
  {
    CpeNode tempNode = null;
    CpeEdge tempEdge = null;
    int count = 0;

    /* Write out the variables of this process */
    writeVariables( ftp );

    /* Walk the enumeration of nodes for this process and write them  */
    /*   out to the server.                                           */
    for( Enumeration en = process.m_nodes.elements(); en.hasMoreElements(); count++ )
    {
      tempNode = (CpeNode) en.nextElement();
      tempNode.tempSaveKey = key + "n" + count;

      /* Write the include-node for this information */
      ftp.writeFunction("include-node", key + "c" + count, tempNode.tempSaveKey);
      ftp.cpo_include_c.addElement( key + "c" + count );
      ftp.write2Relation("member", key + "c" + count, key+"as" );

      /* Write the nodes attribute information */
      ftp.writeFunctionStr("node.label", tempNode.tempSaveKey, tempNode.m_lbl.replace('\n','~') );
      ftp.writeFunction("node.xpos", tempNode.tempSaveKey, "" + tempNode.m_x );
      ftp.writeFunction("node.ypos", tempNode.tempSaveKey, "" + tempNode.m_y );

      /* The first node is the finish node, the second the start node */
      /*   and all others are activities.                             */
      if( count == 0 )
      {
        // The finish node has only a "bt" timepoint and the start node only an "et" one. Edges
        // that point to the other suffix of these nodes name a timepoint that is never declared.
        ftp.writeFunction("finish.timepoint", tempNode.tempSaveKey, (tempNode.tempSaveKey+"bt") );
        ftp.cpo_timepoint.addElement( tempNode.tempSaveKey + "bt" );
        if( process.startFinishFlag == true )
          ftp.cpo_finish.addElement( tempNode.tempSaveKey );
        else ftp.cpo_end.addElement( tempNode.tempSaveKey );
      }
      else if( count == 1 )
      {
        ftp.writeFunction("start.timepoint", tempNode.tempSaveKey, (tempNode.tempSaveKey+"et") );
        ftp.cpo_timepoint.addElement( tempNode.tempSaveKey + "et" );
        if( process.startFinishFlag == true )
          ftp.cpo_start.addElement( tempNode.tempSaveKey );
        else ftp.cpo_begin.addElement( tempNode.tempSaveKey );
      }
      else
      {
        ftp.cpo_action.addElement( tempNode.tempSaveKey );

        /* Write the pattern of this guy */
        ftp.writeFunctionStr("activity.pattern", key + "n" + count, tempNode.pattern );

        /* Write this nodes timepoints to the file. */
        ftp.writeFunction("activity.begin-timepoint", tempNode.tempSaveKey, (tempNode.tempSaveKey+"bt") );
        ftp.cpo_timepoint.addElement( tempNode.tempSaveKey + "bt" );
        ftp.writeFunction("activity.end-timepoint", tempNode.tempSaveKey, (tempNode.tempSaveKey+"et") );
        ftp.cpo_timepoint.addElement( tempNode.tempSaveKey + "et" );
      };

    };

    /* Walk the enumeration of edges for this process and write them */
    /*   out to the server.                                          */
    for( Enumeration en = process.m_edges.elements(); en.hasMoreElements(); count++ )
    {
      tempEdge = (CpeEdge) en.nextElement();
      ftp.cpo_ordering_c.addElement( key + "c" + count );

      /* Equal edges are written as equal constraints, all other */
      /*   edges as before constraints.                          */
      if( "CpeEqEdge".equals( tempEdge.getClass().getName() ) )
        ftp.writeFunctionStr("constraint.expression", key + "c" + count, 
           "equal(" + tempEdge.m_from.tempSaveKey + (tempEdge.fromPosition ? "bt" : "et") + "," + 
                      tempEdge.m_to.tempSaveKey + (tempEdge.toPosition ? "bt" : "et") + ")"  );
      else ftp.writeFunctionStr("constraint.expression", key + "c" + count, 
           "before(" + tempEdge.m_from.tempSaveKey + (tempEdge.fromPosition ? "bt" : "et") + "," + 
                       tempEdge.m_to.tempSaveKey + (tempEdge.toPosition ? "bt" : "et") + ")"  );

      /* Write the relationship between the constraint and the activity spec, */
      /*   this is a member relationship.                                     */
      ftp.write2Relation("member", key + "c" + count, key+"as" );
    };

    /* Write the preconditions for the system */
    writeConditions( ftp );

    /* Write the effects of this process */
    writeEffects( ftp );

    /* Write the resources for this process */
    writeResources( ftp );

    /* Walk the enumeration of text fields and write them each out. */
    count = 0;
    CpeText tempText = null;
    for( Enumeration en = process.m_text.elements(); en.hasMoreElements(); count++ )
    {
      ftp.cpo_annot_c.addElement( key + "ann" + count );
      tempText = (CpeText) en.nextElement();
      ftp.write2Relation("member", key + "ann" + count, key+"as");

      ftp.writeFunction("annotation.xpos", key + "ann" + count, "" + tempText.m_x );
      ftp.writeFunction("annotation.ypos", key + "ann" + count, "" + tempText.m_y );
      ftp.writeFunctionStr("constraint.expression", key + "ann" + count, 
           tempText.m_lbl.replace('\n', '~') );
    };
  }

  /********************************************************************/
  /* Method: writeConditions                                          */
  /*                                                                  */
  /* Description: Writes the contraints out to the server.  These are */
  /* not unlabeled yet, so we must unlable them here.                 */
  /********************************************************************/
  public void writeConditions( FtpModule ftp )
  {
    String tempCondition;
    CpeNode tempNode;

    tempCondition = "";

    int count=0;
    for( Enumeration en = process.preconditions.elements(); en.hasMoreElements(); count++ )
    {
      tempCondition = (String) en.nextElement();

      ftp.cpo_input_c.addElement( key + "inp" + count );
      for( Enumeration nen = process.m_nodes.elements(); nen.hasMoreElements(); )
      {
        tempNode = (CpeNode) nen.nextElement();
        // replaceKey changes one occurrence per call, so it is called until the text stays the
        // same and every occurrence of the node key is replaced.
        for( String before = null; !tempCondition.equals( before ); )
        {
          before = tempCondition;
          tempCondition = replaceKey( tempCondition, tempNode.m_key, tempNode.tempSaveKey );
        };
      };

      ftp.writeFunctionStr("constraint.expression", key + "inp" + count, tempCondition );
      ftp.write2Relation("member", key + "inp" + count, key+"as" );
    };
  }

  /********************************************************************/
  /* Method: writeEffects                                             */
  /*                                                                  */
  /* Description: Writes the effects out to the server.  These are    */
  /*   essentially string constraints and are handled like this.      */
  /********************************************************************/
  public void writeEffects( FtpModule ftp )
  {
    String tempEffect;

    int count=0;
    tempEffect = "";
    for( Enumeration en = process.effects.elements(); en.hasMoreElements(); count++ )
    {
      tempEffect = (String) en.nextElement();
      ftp.cpo_output_c.addElement( key + "out" + count );
      ftp.writeFunctionStr("constraint.expression", key + "out" + count, tempEffect );
      ftp.write2Relation("member", key + "out" + count, key+"as" );
    };
  }


  /********************************************************************/
  /* Method: writeResources                                           */
  /*                                                                  */
  /* Description: Writes the resources out to the server.  These are  */
  /*   essentially string constraints and are handled like this.      */
  /********************************************************************/
  public void writeResources( FtpModule ftp )
  {
    String tempResource;

    int count=0;
    tempResource = "";
    for( Enumeration en = process.resources.elements(); en.hasMoreElements(); count++ )
    {
      tempResource = (String) en.nextElement();
      ftp.cpo_resource_c.addElement( key + "res" + count );
      ftp.writeFunctionStr("constraint.expression", key + "res" + count, tempResource );
      ftp.write2Relation("member", key + "res" + count, key+"as" );
    };
  }


  /********************************************************************/
  /* Method: writeVariables                                           */
  /*                                                                  */
  /* Description: Writes the variables out to the server.  Each       */
  /*   variable is written with its label and its index number in     */
  /*   the process, starting at one.                                  */
  /********************************************************************/
  public void writeVariables( FtpModule ftp )
  {
    String tempVariable;

    // Variables are numbered from 1, giving keys such as "p1var1". The same number is passed as
    // the index in the process.variable relation.
    int count=1;
    tempVariable = "";
    for( Enumeration en = process.variables.elements(); en.hasMoreElements(); count++ )
    {
      tempVariable = (String) en.nextElement();
      ftp.cpo_var.addElement( key + "var" + count );
      ftp.writeFunctionStr("var.label", key + "var" + count, tempVariable );
      ftp.write3Relation("process.variable", key, key + "var" + count, count );
    };
  }


  /********************************************************************/
  /* Method: replaceKey                                               */
  /*                                                                  */
  /* Description: Replaces the first instance of a key with a new key */
  /*   using a rolling hash search. The key must stand as a whole     */
  /*   word, so act1 is not found in act12 nor Finish in Finished.    */
  /********************************************************************/
  public String replaceKey( String text, String pattern, String newPattern )
  {
    String outString = "";

 long  q=2113929255;	/* modulus */
 long d=32;	/* radix */
 long d_bits=5;	/* d = 2 to the d_bits */

 int i;

	  int hit = 0;
          char[] textChars, patternChars;

          /* Make some arrays out of the text and the pattern strings */
          textChars = text.toCharArray();
          patternChars = pattern.toCharArray();

 int M = patternChars.length;
 int N = textChars.length;

        /* A text shorter than the key cannot hold it */
        if ( N < M )
          return text;

 long h1 = 0, h2 = 0;

 /* Precompute d^(M-1) mod q */
 long dM = 1;
        for (i = 0; i < M-1; i++)
          dM = (dM << d_bits) % q;

        /* Precompute M characters */
        for (i = 0; i < M; i++) {
          h1 = ((h1 << d_bits) + patternChars[i]) % q;
          h2 = ((h2 << d_bits) + textChars[i]) % q;
        }

        /* Perform search; equal hashes count as a match only where the */
        /*   key stands in the text as a whole word.                    */
        for (i = 0; (h1 != h2 || !CdeSpec.isWholeKey( text, i, pattern )) && (i < N-M); i++) {
          // This removes the character leaving the window. Its share is reduced modulo q, so
          // adding q<<d_bits before the subtraction keeps the value positive.
          h2 = ((h2 + ( q << d_bits) - textChars[i] * dM % q) % q);
          // This shifts in the character that enters the window at position i+M.
          h2 = ((h2 << d_bits) + textChars[i + M]) % q;
        }

        if( h1 != h2 || !CdeSpec.isWholeKey( text, i, pattern ) )
        {
          hit = -1;

          /* The key was not found, so the text stays as it is */
          outString = text;
        }
        else
        {
          hit = i;

          /* Replace the key in the string, where the key was found */
          outString = text.substring( 0, i );
          outString += newPattern;
          outString += text.substring( i+M );
        }

    /* Always return the string */
    return outString;
  }
}
