package aldetor.read;

import java.util.Calendar;

/**
 * The interface for all file readers that will be used by SeqFileRecord to
 * retrieve trace information. All file readers must be able to retrieve the
 * four base traces, as well as the base calls. The interface also prescribes
 * some methods which can be used to retrieve relevant metadata about runs
 * associated with each file, such as date of sequencing reaction, and
 * sequence machine dye strength.
 *
 */

public interface SeqRead
{
  /**
   * edited selects the edited base calls instead of the original ones.
   */
  public int[] getBaseCalls(boolean edited);

  public int getBase(boolean edited, int index);

  public int[] getATrace();

  public int[] getCTrace();

  public int[] getGTrace();

  public int[] getTTrace();

  public String getMachine();

  public String getPrimer();

  public String getComment();

  public Calendar getDate(boolean after);

  public String getStartDate();

  public String getEndDate();

  public String getFileName();

  public String getSequence();

  public String getSample();

  public String getTube();

  /**
   * SeqFileRecord treats a negative strength as unavailable and keeps its previous value.
   */
  public int getAStrength();

  public int getCStrength();

  public int getGStrength();

  public int getTStrength();

  /**
   * SeqFileRecord reports a value of zero or less as unknown.
   */
  public int getFirstPeak();
}
