package com.aldetor.io;

import com.aldetor.event.FileEvent;
import com.aldetor.event.FileListener;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An AbstractParser is a base implementation of the Parser interface.
 * It takes care of the majority of the Parser interface specification, and defines
 * much of the common functionality and utility methods in the chromatogram parsers.
 * 
 */

public class AbstractParser implements Parser{
  protected ReadResource resource;
  /**
   * Listeners are notified in registration order.
   */
  protected List fileListeners = new ArrayList();
  protected boolean fileChanged = false;

  public AbstractParser(){}

  public AbstractParser(ReadResource resource){
    this.resource = resource;
  }

  /*
   * Returns the offset into the file that the starting tag is found.
   * The starting tag is THE location of the record that has the tag
   * ID "1".
   *
   */
  public static int getPosition(ReadResource f) throws IOException{
    // A null resource gives offset 0.
    if (f==null) { return 0; }
    // The caller's read position is saved here and restored before returning.
    int savedPosition=(int)f.position();
    int offset=0;
    f.seek(0);
    int tag=f.getInt();
    // The directory is scanned only when the first int equals 333312; otherwise 0 is returned.
    if(tag==333312){
        // The entry count is a short at byte 24. Entries are 12 bytes apart from byte 26, so entry
        // 2 starts at 26+24=50. The int after a matching id is the returned offset.
        short dirs=f.getShort(24);
        for(int i=0;i<dirs;i++){
            f.seek(26 + i*12);
            int cmpr_id=f.getInt();
            if (cmpr_id==1) {
                offset=f.getInt();
                break;
            }
        }
    }
    f.seek(savedPosition);
    return offset;
  }

  public boolean isFileSupported(ReadResource r){
    return false;
  }

  public void addFileListener(FileListener fl){
    fileListeners.add(fl);
  }

  public boolean removeFileListener(FileListener fl){
    int j = fileListeners.indexOf(fl);
    if(j<0) return false;
    fileListeners.remove(j);
    return true;
  }

  protected void fireFileSavedEvent(){
    for(int i=0;i<fileListeners.size();i++)
        ((FileListener)fileListeners.get(i)).fileSaved(new FileEvent(null,this));
  }

  protected void fireFileChangedEvent(){
    // The flag is set before listeners run, so they already see the change.
    fileChanged = true;
    for(int i=0;i<fileListeners.size();i++)
        ((FileListener)fileListeners.get(i)).fileChanged(new FileEvent(null,this));
  }

  /**
   * Always returns the parser itself, whatever flavor is asked for.
   */
  public Object getTransferData(DataFlavor flavor){
    return this;
  }

  public DataFlavor[] getTransferDataFlavors(){
    return new DataFlavor[]{new DataFlavor(Parser.class,"Chromatogram")};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor){
    // Flavors are matched by presentable name only.
    return flavor.getHumanPresentableName().equals("Chromatogram");
  }

  /**
   * Returns the file name of the primary file managed by this parser.
   *
   * @return the file name of the resource
   */
  public String getFileName(){
    return resource.getFileName();
  }

  /**
   * Returns the extensions handled by this parser
   *
   * @return extensions handled by this parser
   */
  public String getExtensions(){
    return null;
  }

  /**
   * Returns the description of this parser
   *
   * @return the description of this parser
   */
  public String getDescription(){
    return null;
  }

  /**
   * Returns the absolute file name of the primary file managed by this parser.
   *
   * @return the absolute file name of the resource
   */
  public String getAbsoluteFileName(){
    return resource.getAbsoluteFileName();
  }

  public String toString(){
    return getFileName();
  }
}
