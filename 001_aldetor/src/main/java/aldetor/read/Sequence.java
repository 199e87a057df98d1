/*
 * Holds a read's originally called bases and an optional edited copy as char arrays. An edited
 * array is kept only when it differs from the original, so getFinal falls back to the original
 * when edited is null.
 */
package aldetor.read;

import aldetor.event.SequenceListener;

import java.util.Arrays;

import javax.swing.event.EventListenerList;

/**
 * The Sequence class is a container class which wraps two fields (the original
 * sequence data, and any edited sequence data).
 *
 */


public class Sequence {

  private EventListenerList listeners;

  protected char[] sequence;
  protected char[] edited;

  public Sequence() {
  }

  public Sequence(char[] s) {
    sequence = s;
  }
  public Sequence(char[] s, char[] e) {
    this(s);
    if (!Arrays.equals(s,e)) edited = e;
  }

  public void setEdited(char[] e) {
    if (!Arrays.equals(sequence,e)) edited = e;
  }

  public void setSequence(char[] s) {
    sequence = s;
  }

  public char[] getEdited() { return edited; }
  public char[] getSequence() { return sequence; }
  public char[] getFinal() { return (edited != null) ? edited : sequence; }

  public void addSequenceListener(SequenceListener l) {
    if(listeners == null) {
      listeners = new EventListenerList();
    }
    listeners.add(SequenceListener.class,l);
  }

  public MutableSequence getMutableSequence() {
    return new MutableSequence(this);
  }

  /**
   * Overloads rather than overrides Object.equals, so it is only chosen for arguments typed as
   * Sequence; both slots are compared with Arrays.equals, under which two nulls match.
   */
  public boolean equals(Sequence s) {
    if (Arrays.equals(sequence,s.getSequence()) &&
      Arrays.equals(edited,s.getEdited()))
      return true;
    else return false;
  }

}
