/**
 * The parser of the ACT export. It runs the one static cpd grammar with the callbacks going to a
 * CdeSpecAct: a second static parser would share cpd's static SimpleCharStream.
 */
public class cpdAct
{
  static CdeSpecAct spec = new CdeSpecAct();

  public static void ReInit(java.io.InputStream stream)
  {
    cpd.ReInit(stream);
  }

  /**
   * cpd's own spec is set back after the parse, whether or not it failed.
   */
  public static void CompilationUnit() throws ParseException
  {
    CdeSpec parseSpec = cpd.spec;
    cpd.spec = spec;
    try
    {
      cpd.CompilationUnit();
    }
    finally
    {
      cpd.spec = parseSpec;
    }
  }
}
