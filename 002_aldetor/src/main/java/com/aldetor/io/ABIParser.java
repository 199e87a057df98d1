package com.aldetor.io;

import com.aldetor.event.ErrorHandler;
import com.aldetor.ui.Details;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * An ABIParser is a parser for the proprietary Applied Biosystems
 * format for chromatograms.
 * It provides convenience access to the traces, sequence, basecalls,
 * confidences, and parameter tags in an ABI chromatogram file.
 * 
 */

public class ABIParser extends AppliedBioParser implements TraceParser,SequenceParser,Details{
  /**
   * Trace caches created on first use, one per base. A to T hold processed traces and RA to RT raw
   * ones; an entry equal to Integer.MIN_VALUE has not been read from the resource yet.
   */
  private int[] A,C,G,T,RA,RC,RG,RT;
  /**
   * Basecall positions: u_base from PLOC2 and e_base from the edited PLOC1. Short.MIN_VALUE marks
   * a slot not yet read.
   */
  private short[] u_base,e_base;
  /**
   * Confidence caches, in the same layout. Each stays null when its record is absent or judged
   * invalid by the length getters.
   */
  private short[] u_con,e_con;
  private char[] u_sequence;
  private char[] e_sequence;
  private short[] current;
  private short[] power;
  private short[] temperature;

  public ABIParser(){}

  /**
   * Creates a new ABIParser with the given ReadResource.
   *
   * @param resource the resource to read
   * @exception IOException if the resource can not be read
   */
  public ABIParser(ReadResource resource) throws IOException{
      super(resource);
      initialize();
  }

  /**
   * Both sequences are read in full here. Positions and confidences only get placeholder arrays
   * and are read on demand by the getters.
   */
  protected void initialize() throws IOException{
    super.initialize();
    u_sequence = getCharacterRecord("PBAS2",0,index.getRecordLength("PBAS2"));
    e_sequence = getCharacterRecord("PBAS1",0,index.getRecordLength("PBAS1"));

    // getBaseLength uses the index only while u_base is null, so clearing it first sizes the new
    // array from PLOC2 rather than from an earlier array.
    u_base = null;
    u_base = new short[getBaseLength()];
    Arrays.fill(u_base, Short.MIN_VALUE);

    e_base = null;
    e_base = new short[getEditedBaseLength()];
    Arrays.fill(e_base, Short.MIN_VALUE);

    u_con = null;
    // With no valid confidences, PCON2 is dropped from the index, so later getConfidenceLength
    // calls also return 0 through the contains check.
    if(getConfidenceLength()>0){
      u_con = new short[getConfidenceLength()];
      Arrays.fill(u_con, Short.MIN_VALUE);
    } else
        index.removeRecord("PCON2");

    e_con = null;
    if(getEditedConfidenceLength()>0){
      e_con = new short[getEditedConfidenceLength()];
      Arrays.fill(e_con, Short.MIN_VALUE);
    } else
        index.removeRecord("PCON1");
  }

  /**
   * Replaces the base at the given position of the edited sequence
   *
   * @param index the position of the base
   * @param base the character representation of the base
   */
  public void setBase(int index,char base){
    // enforce edited bases
    if(e_sequence==null || e_sequence.length==0)
        e_sequence=u_sequence.clone();
    // With no edited sequence, a copy of the unedited one is adopted, so getSequence keeps the
    // original calls.
    e_sequence[index] = base;
    fireFileChangedEvent();
  }

  /**
   * Deletes base number call (0-based) from the edited sequence, its position and its confidence,
   * keeping the three aligned. deleteCharAt throws if call is out of range.
   */
  public void removeBase(int call){
    // enforce edited data records
    if(e_sequence==null || e_sequence.length==0){
        e_sequence = u_sequence;
        // Index entries for missing edited records are created here. The fourth value is the byte
        // size, length*2 for PLOC1, which matches getRecordLength below.
        if(!index.contains("PBAS1"))
            index.setRecord("PBAS1",new Integer[]{new Integer(2),new Integer(e_sequence.length),new Integer(0),new Integer(e_sequence.length),new Integer(1)});
    }
    if(e_base==null || e_base.length==0){
        e_base = u_base;
        if(!index.contains("PLOC1"))
            index.setRecord("PLOC1",new Integer[]{new Integer(4),new Integer(e_base.length),new Integer(0),new Integer(e_base.length*2),new Integer(2)});
    }
    // Edited confidences are only set up when unedited ones exist.
    if(u_con!=null && (e_con==null || e_con.length==0)){
        e_con = u_con;
        if(!index.contains("PCON1"))
            index.setRecord("PCON1",new Integer[]{new Integer(2),new Integer(e_con.length),new Integer(0),new Integer(e_con.length),new Integer(1)});
    }

    // remove the sequence data
    StringBuffer buffer = new StringBuffer(new String(e_sequence));
    buffer.deleteCharAt(call);
    e_sequence = buffer.toString().toCharArray();

    // remove the associated basecall
    try{
        // All placeholders must be loaded before shifting. After the copy, the slot indexes no
        // longer match record positions in PLOC1, so an unread slot would later be filled from the
        // wrong position.
        getEditedBase(0,getEditedBaseLength());  // load all the edited bases
        short[] temp_base = new short[e_base.length-1];
        // Example: 5 positions, call 2: elements 0-1 are kept and 3-4 move to 2-3.
        System.arraycopy(e_base,0,temp_base,0,call);
        System.arraycopy(e_base,call+1,temp_base,call,e_base.length-call-1);
        e_base = temp_base;

        // remove the associated confidence value
        if(getEditedConfidenceLength()>0){
            getEditedConfidence(0,getEditedConfidenceLength());  // load all the confidences
            short[] temp_con = new short[e_con.length-1];
            System.arraycopy(e_con,0,temp_con,0,call);
            System.arraycopy(e_con,call+1,temp_con,call,e_con.length-call-1);
            e_con = temp_con;
        }
    } catch(Exception e){
      // Errors are reported, not thrown. The sequence change above is kept even then.
      ErrorHandler.error("Error while removing base "+(call+1)+":",e);
    }
    fireFileChangedEvent();
  }

  /**
   * Inserts a base at trace location bp. Its index is the insertion point in the edited positions,
   * so e_base must be in ascending order.
   */
  public void insertBase(short bp,char base){
    // enforce edited data records
    if(e_sequence==null || e_sequence.length==0){
        e_sequence = u_sequence;
        if(!index.contains("PBAS1"))
            index.setRecord("PBAS1",new Integer[]{new Integer(2),new Integer(e_sequence.length),new Integer(0),new Integer(e_sequence.length),new Integer(1)});
    }
    if(e_base==null || e_base.length==0){
        e_base = u_base;
        if(!index.contains("PLOC1"))
            index.setRecord("PLOC1",new Integer[]{new Integer(4),new Integer(e_base.length),new Integer(0),new Integer(e_base.length*2),new Integer(2)});
    }
    if(u_con!=null && (e_con==null || e_con.length==0)){
        e_con = u_con;
        if(!index.contains("PCON1"))
            index.setRecord("PCON1",new Integer[]{new Integer(2),new Integer(e_con.length),new Integer(0),new Integer(e_con.length),new Integer(1)});
    }
    try{
        getEditedBase(0,getEditedBaseLength());  // load all the base calls before searching them
        // For a bp not in the array, binarySearch returns -(insertion point)-1, so abs(...+1) is
        // the insertion point: {10,20,30} with bp 25 gives -3, so pos is 2. A bp equal to a
        // position goes in after it: bp 20 gives 1, so pos is 2.
        int pos = Math.abs(Arrays.binarySearch(e_base,bp)+1);
        e_sequence = new StringBuffer(new String(e_sequence)).insert(pos,base).toString().toCharArray();
        short[] temp_base = new short[e_base.length+1];
        System.arraycopy(e_base,0,temp_base,0,pos);
        temp_base[pos] = bp;
        System.arraycopy(e_base,pos,temp_base,pos+1,e_base.length-pos);
        e_base = temp_base;

        if(getEditedConfidenceLength()>0){
            getEditedConfidence(0,getEditedConfidenceLength());  // load all the confidence values
            short[] temp_conf = new short[e_con.length+1];
            System.arraycopy(e_con,0,temp_conf,0,pos);
            // The inserted base gets confidence 0.
            temp_conf[pos] = 0;
            System.arraycopy(e_con,pos,temp_conf,pos+1,e_con.length-pos);
            e_con = temp_conf;
        }
    } catch(IOException e){
      ErrorHandler.error("Error while inserting base at trace position "+bp+":",e);
    }
    fireFileChangedEvent();
  }

  /**
   * Returns the number of basecalls in the resource
   *
   * @return the number of basecalls
   */
  public int getBaseLength(){
    // Once the cache exists its length wins over the index.
    if(u_base!=null) return u_base.length;
    return index.getRecordLength("PLOC2");
  }

  /**
   * Returns the number of edited basecalls in the resource
   *
   * @return the number of basecalls
   */
  public int getEditedBaseLength(){
    if(e_base!=null) return e_base.length;
    return index.getRecordLength("PLOC1");
  }

  /**
   * Returns the basecalls[] array starting at the given position and having the given length.
   *
   * @param pos the start position for the array
   * @param len the length of the array
   *
   * @return a short[] with length <i>len</i> containing the basecalls starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getBase(int pos,int len) throws IOException{
    // Only placeholder slots are read, one value per call. A stored value that really is
    // Short.MIN_VALUE is read again on every call.
    for(int i=0;i<len;i++)
        if(u_base[pos+i]==Short.MIN_VALUE)
            u_base[pos+i] = getShortRecord("PLOC2",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(u_base,pos,temp,0,len);
    return temp;
  }

  /**
   * Returns the index of the unedited basecall nearest to trace location loc. u_base must be
   * sorted ascending.
   */
  public int getBaseAt(short loc){
    int pos = Arrays.binarySearch(u_base,loc);
    if(pos<0){
        // Example: {10,20,30} with loc 14 gives insertion point 1. Since |14-10| < |14-20| the
        // result is 0. Equal distances keep the later index, and a loc past the last call maps to
        // the last index.
        pos = -pos-1;
        if(pos>getBaseLength())
            pos = -1;
        else if(pos==getBaseLength())
            pos = getBaseLength()-1;
        else if(pos>0 && Math.abs(loc-u_base[pos-1])<Math.abs(loc-u_base[pos]))
            pos--;
    }
    return pos;
  }

  /**
   * Returns the e_base[] array starting at the given position and having the given length.
   *
   * @param pos the start position for the array
   * @param len the length of the array
   *
   * @return a short[] with length <i>len</i> containing the basecalls starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getEditedBase(int pos,int len) throws IOException{
    for(int i=0;i<len;i++)
        if(e_base[pos+i]==Short.MIN_VALUE)
            e_base[pos+i] = getShortRecord("PLOC1",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(e_base,pos,temp,0,len);
    return temp;
  }

  /**
   * Same nearest-call lookup as getBaseAt, on the edited positions.
   */
  public int getEditedBaseAt(short loc){
    int pos = Arrays.binarySearch(e_base,loc);
    if(pos<0){
        pos = -pos-1;
        if(pos>getEditedBaseLength())
            pos = -1;
        else if(pos==getEditedBaseLength())
            pos = getEditedBaseLength()-1;
        else if(pos>0 && Math.abs(loc-e_base[pos-1])<Math.abs(loc-e_base[pos]))
            pos--;
    }
    return pos;
  }

  /**
   * Returns the number of base-calling confidence values in the resource
   *
   * @return the number of base-calling confidence values
   */
  public int getConfidenceLength(){
    // A confidence record counts as valid only if one of its first two bytes is above 1.
    // Otherwise, or on a read error, 0 is returned.
    try{
        if(u_con!=null) return u_con.length;
        if(!index.contains("PCON2"))  // check if the PCON2 record exists
            return 0;

        // check if the records contain valid data
        if(getCharacterRecord("PCON2",0,1)[0]>1 || getCharacterRecord("PCON2",1,1)[0]>1)
            return index.getRecordLength("PCON2");
        return 0;
    } catch(IOException e){
        return 0;
    }
  }

  /**
   * Returns the number of edited base-calling confidence values in the resource
   *
   * @return the number of base-calling confidence values
   */
  public int getEditedConfidenceLength(){
    try{
        if(e_con!=null) return e_con.length;
        if(!index.contains("PCON1"))  // check if the PCON1 record exists
            return 0;

        // check if the records contain valid data
        if(getCharacterRecord("PCON1",0,1)[0]>1 || getCharacterRecord("PCON1",1,1)[0]>1)
            return index.getRecordLength("PCON1");
        return 0;
    } catch(IOException e){
        return 0;
    }
  }

  /**
   * Returns the confidence[] array starting at the given position and having the given length.
   *
   * @param pos the start position for the array
   * @param len the length of the array
   *
   * @return a short[] with length <i>len</i> containing the confidence values starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getConfidence(int pos,int len) throws IOException{
    for(int i=0;i<len;i++)
        if(u_con[pos+i]==Short.MIN_VALUE)
            u_con[pos+i] = (short)getCharacterRecord("PCON2",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(u_con,pos,temp,0,len);
    return temp;
  }

  /**
   * Returns the e_confidence[] array starting at the given position and having the given length.
   *
   * @param pos the start position for the array
   * @param len the length of the array
   *
   * @return a short[] with length <i>len</i> containing the confidence values starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getEditedConfidence(int pos,int len) throws IOException{
    for(int i=0;i<len;i++)
        if(e_con[pos+i]==Short.MIN_VALUE)
            e_con[pos+i] = (short)getCharacterRecord("PCON1",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(e_con,pos,temp,0,len);
    return temp;
  }

  /**
   * Returns the number of reads in the current[] array
   *
   * @return the number of reads in the current[] array
   */
  public int getCurrentLength(){
    return index.getRecordLength("DATA6");
  }

  /**
   * Returns the current[] short[] array starting at a given position and having a given length.
   *
   * @return a short[] with length <i>len</i> containing the current[] starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getCurrent(int pos,int len) throws IOException{
    // Created on first call, sized from the DATA6 record length.
    if(current == null){
        current = new short[getCurrentLength()];
        Arrays.fill(current,Short.MIN_VALUE);
    }
    for(int i=0;i<len;i++)
        if(current[pos+i]==Short.MIN_VALUE)
            current[pos+i] = getShortRecord("DATA6",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(current,pos,temp,0,len);
    return temp;
  }

  /**
   *  Returns the number of bases in the sequence[] char[] array.
   *
   * @return the number of bases in the sequence[] char[] array
   */
  public int getSequenceLength(){
    if(u_sequence!=null) return u_sequence.length;
    return index.getRecordLength("PBAS2");
  }

  /**
   *  Returns a portion of the sequence[] char[] array beginning at position <i>pos</i> and with a length of <i>len</i>
   *
   * @param pos the start position for the array
   * @param len the length of the array
   *
   * @return a portion of the sequence[] char[] array beginning at position <i>pos</i> and with a length of <i>len</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public char[] getSequence(int pos,int len) throws IOException{
    // No lazy loading here: the whole sequence was read in initialize.
    char[] temp = new char[len];
    System.arraycopy(u_sequence,pos,temp,0,len);
    return temp;
  }

  /**
   *  Returns the number of bases in the edited sequence.
   *
   * @return the number of bases in the edited sequence
   */
  public int getEditedSequenceLength(){
    if(e_sequence!=null) return e_sequence.length;
    return index.getRecordLength("PBAS1");
  }

  public char[] getEditedSequence(int pos,int len) throws IOException{
    char[] temp = new char[len];
    System.arraycopy(e_sequence,pos,temp,0,len);
    return temp;
  }

  /**
   * The caller's array becomes the edited sequence without a copy. Positions and confidences are
   * not resized to match.
   */
  public void setEditedSequence(char[] seq){
    e_sequence = seq;
    fireFileChangedEvent();
  }

  /**
   * Returns the number of values in the power[] array.
   *
   * @return the number of values in the power[] array
   */
  public int getPowerLength(){
    return index.getRecordLength("DATA7");
  }

  /**
   * Returns the power[] short[] array starting at a given position and having a given length.
   *
   * @return a short[] with length <i>len</i> containing the power[] starting at position <i>pos</i>
   *
   * @exception IOException if the read is unsuccessful
   */
  public short[] getPower(int pos,int len) throws IOException{
    if(power == null){
        power = new short[getPowerLength()];
        Arrays.fill(power,Short.MIN_VALUE);
    }
    for(int i=0;i<len;i++)
        if(power[pos+i]==Short.MIN_VALUE)
            power[pos+i] = getShortRecord("DATA7",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(power,pos,temp,0,len);
    return temp;
  }

  public int getTemperatureLength(){
    return index.getRecordLength("DATA8");
  }

  public short[] getTemperature(int pos,int len) throws IOException{
    if(temperature == null){
        temperature = new short[getTemperatureLength()];
        Arrays.fill(temperature,Short.MIN_VALUE);
    }
    for(int i=0;i<len;i++)
        if(temperature[pos+i]==Short.MIN_VALUE)
            temperature[pos+i] = getShortRecord("DATA8",pos+i,1)[0];
    short[] temp = new short[len];
    System.arraycopy(temperature,pos,temp,0,len);
    return temp;
  }

  /**
   * Returns the processed trace data for a particular base color
   *
   * @param base a char representing the base color.  Expected values are 'A', 'C', 'G', or 'T'
   * @param pos the start position for the returned array
   * @param len the length of the returned array
   *
   * @exception IOException if the read is unsuccessful
   */
  public int[] getTrace(char base,int pos,int len) throws IOException{
    // The position of the base in FWO_1 picks the record: DATA9 to DATA12 for processed traces,
    // DATA1 to DATA4 for raw ones. Without FWO_1 the order GATC is used, so 'T' gives index 2 and
    // DATA11.
    String toCheck = "GATC";
    if(index.contains("FWO_1"))
        toCheck = new String(getCharacterRecord("FWO_1"));
    // indexOf is case-sensitive, but the cache is picked by the upper-cased letter found at that
    // index.
    int base_index = toCheck.indexOf(base);
    if(base_index<0) return null;
    int[] trace = null;
    switch(toCheck.toUpperCase().charAt(base_index)){
        case 'A': trace = A; break;
        case 'C': trace = C; break;
        case 'G': trace = G; break;
        case 'T': trace = T; break;
    }
    // if the specified trace hasn't yet been loaded yet, create it's array now
    if(trace==null){
      trace = new int[getTraceLength()];
      Arrays.fill(trace,Integer.MIN_VALUE);
      switch(toCheck.toUpperCase().charAt(base_index)){
        case 'A':  A = trace; break;
        case 'C':  C = trace; break;
        case 'G':  G = trace; break;
        case 'T':  T = trace; break;
      }
    }
    // if we don't have the needed part of the trace, load it now
    for(int i=0;i<len;i++){
        // At the first unread slot, the rest of the requested range is read in one call and
        // stored. Later slots then fail the check, so normally one read happens per call.
        if(trace[pos+i]==Integer.MIN_VALUE){
            String record = "DATA"+(9+base_index);
            short[] dat = getShortRecord(record,pos+i,len-i);
            for(int j=0;j<dat.length;j++)
                trace[j+pos+i] = dat[j];
        }
    }
    int[] temp = new int[len];
    System.arraycopy(trace,pos,temp,0,len);
    return temp;
  }

  public int[] getRawTrace(char base,int pos,int len) throws IOException{
    String toCheck = "GATC";
    if(index.contains("FWO_1"))
        toCheck = new String(getCharacterRecord("FWO_1"));
    int base_index = toCheck.indexOf(base);
    if(base_index<0) return null;
    int[] trace = null;
    switch(toCheck.toUpperCase().charAt(base_index)){
        case 'A':
            trace = RA; break;
        case 'C':
            trace = RC; break;
        case 'G':
            trace = RG; break;
        case 'T':
            trace = RT; break;
    }
    // if the specified trace hasn't yet been loaded yet, create it's array now
    if(trace==null){
        trace = new int[getRawTraceLength()];
        Arrays.fill(trace,Integer.MIN_VALUE);
        switch(toCheck.toUpperCase().charAt(base_index)){
            case 'A':  RA = trace; break;
            case 'C':  RC = trace; break;
            case 'G':  RG = trace; break;
            case 'T':  RT = trace; break;
        }
    }
    // if we don't have the needed part of the trace, load it now
    for(int i=0;i<len;i++){
        if(trace[pos+i]==Integer.MIN_VALUE){
            // Raw traces use the same index, offset from DATA1 instead of DATA9.
            String record = "DATA"+(1+base_index);
            short[] dat = getShortRecord(record,pos+i,len-i);
            for(int j=pos+i;j-pos-i<len-i;j++)
                trace[j] = dat[j-pos-i];
        }
    }
    int[] temp = new int[len];
    System.arraycopy(trace,pos,temp,0,len);
    return temp;
  }

  /**
   *  Returns the Analyze End Point (AEPt) value
   *
   * @return the Analyze End Point (AEPt) value
   *
   * @exception IOException if the read is unsuccessful
   */
  public int getAnalysisEndPoint() throws IOException{
    return getShortRecord("AEPt1")[0];
  }

  /**
   *  Returns the Analyze Start Point (ASPt) value
   *
   * @return the Analyze Start Point (ASPt) value
   *
   * @exception IOException if the read is unsuccessful
   */
  public int getAnalysisStartPoint() throws IOException{
    return getShortRecord("ASPt1")[0];
  }

  public Calendar getPolymerExpiration() throws ParseException,IOException{
    String pe = getStringRecord("SMED1");

    // parse the string to get a Date object
    Date exp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS").parse(pe);
    Calendar cal = Calendar.getInstance();
    cal.setTime(exp);
    return cal;
  }

  public LinkedHashMap getDetails(){
    LinkedHashMap params = super.getDetails();
    // The superclass map must hold "Trace Information" and a section under the file name;
    // otherwise the puts below throw NullPointerException.
    LinkedHashMap traceInfo = (LinkedHashMap)params.get("Trace Information");
    traceInfo.put("Base calls",Integer.toString(getBaseLength()));
    if(getEditedSequenceLength()>0)
        traceInfo.put("Sequence length (Edited)",Integer.toString(getEditedSequenceLength()));
    traceInfo.put("Sequence length (Raw)",Integer.toString(getSequenceLength()));
    if(index.contains("B1Pt2")){
        try{
        traceInfo.put("Start peak",Integer.toString(getShortRecord("B1Pt2")[0]));
        } catch(IOException e){}
    }
    if(index.contains("S/N%1")){
        try{
        short[] sn = getShortRecord("S/N%1");
        // The four values are labelled in a fixed G, A, T, C order, not from FWO_1.
        traceInfo.put("Avg. intensity","G-"+sn[0]+", A-"+sn[1]+", T-"+sn[2]+", C-"+sn[3]);
        } catch(IOException e){}
    }
    LinkedHashMap fileInfo = (LinkedHashMap)params.get(getFileName());
    fileInfo.put("File type","AppliedBiosystems ABI");
    // Putting existing keys back into a LinkedHashMap keeps their original order.
    params.put(getFileName(),fileInfo);
    params.put("Trace Information",traceInfo);
    return params;
  }

  public String getMainSection(){
    return getFileName();
  }

  /**
   * Determines if the given resource is a valid ABI file.
   *
   * @param resource the resource to check
   *
   * @return true is the given resource is vald, false otherwise
   */
  public boolean isFileSupported(ReadResource resource){
      try{
          // Both the int found at getPosition and an .ab1 or .abi extension (any case) are
          // required. Any exception, such as a short file, gives false.
          if(resource.getInt(getPosition(resource))!=0x41424946) return false;
          if(!resource.getFileName().toLowerCase().endsWith(".ab1") && !resource.getFileName().toLowerCase().endsWith(".abi")) return false;

          return true;
      } catch(Exception e){
          return false;
      }
  }

  /**
   * Returns the description of the files handled by this parser
   *
   * @return the description of this parser
   */
  public String getDescription(){
    return "ABI Files (*.ab1,*.abi)";
  }

  public String getExtensions(){
    return "*.ab1,*.abi";
  }

  public int getNumberOfTraces(){
    return 4;
  }

  public int getTraceLength(int trace){
    return getTraceLength();
  }

  public int getRawTraceLength(int trace){
    return getRawTraceLength();
  }

  /**
   * Trace numbers 1-4 map to G, A, T, C; any other number gives null. getTraceColor colours them
   * black, green, red and blue in the same order.
   */
  public int[] getTrace(int trace,int pos,int len) throws IOException{
    switch(trace){
        case 1: return getTrace('G',pos,len);
        case 2: return getTrace('A',pos,len);
        case 3: return getTrace('T',pos,len);
        case 4: return getTrace('C',pos,len);
    }
    return null;
  }

  public int[] getRawTrace(int trace,int pos,int len) throws IOException{
    switch(trace){
        case 1:
            return getRawTrace('G',pos,len);
        case 2:
            return getRawTrace('A',pos,len);
        case 3:
            return getRawTrace('T',pos,len);
        case 4:
            return getRawTrace('C',pos,len);
    }
    return null;
  }

  public Color getTraceColor(int trace){
    switch(trace){
        case 2: return new Color(0,150,0);
        case 3: return Color.RED;
        case 4: return Color.BLUE;
        default: return Color.BLACK;
    }
  }

  /**
   * Every edited value is loaded into memory first, so nothing has to be read from the resource
   * while super.write produces the output.
   */
  public void write(File file) throws IOException{
    // make sure edited data resources are loaded first
    getEditedSequence(0,getEditedSequenceLength());
    getEditedBase(0,getEditedBaseLength());
    if(getEditedConfidenceLength()>0)
        getEditedConfidence(0,getEditedConfidenceLength());
    super.write(file);
  }

  /**
   * Byte sizes of the edited records: 2 per position for PLOC1, 1 per base or confidence. These
   * must equal the counts writeRecord returns.
   */
  protected int getRecordLength(String record) throws IOException{
    if(record.equals("PBAS1"))
        return getEditedSequenceLength();
    else if(record.equals("PLOC1"))
        return 2*getEditedBaseLength();
    else if(record.equals("PCON1"))
        return getEditedConfidenceLength();
    return super.getRecordLength(record);
  }

  /**
   * Returns the number of bytes written for the record. writeBytes keeps only the low byte of each
   * char.
   */
  protected int writeRecord(String record,DataOutputStream out) throws IOException{
    int i = 0;
    if(record.equals("PBAS1")){
        out.writeBytes(new String(getEditedSequence(0,getEditedSequenceLength())));
        i = e_sequence.length;
    } else if(record.equals("PLOC1")){
        out.write(Converter.toByteArray(getEditedBase(0,getEditedBaseLength())));
        i = e_base.length*2;
    } else if(record.equals("PCON1")){
        out.write(Converter.toSingleByteArray(getEditedConfidence(0,getEditedConfidenceLength())));
        i = e_con.length;
    } else
        i = super.writeRecord(record,out);
    return i;
  }
}
