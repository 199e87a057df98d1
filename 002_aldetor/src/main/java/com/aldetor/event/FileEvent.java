/*
 * Pairs the source of a file event with the affected file's parser, which getFile returns.
 */
package com.aldetor.event;

import com.aldetor.io.Parser;

public class FileEvent {
    
    private Parser parser;
    private Object source;
    
    public FileEvent(Object source, Parser parser) {
    	this.parser = parser;
        this.source = source;
    }
    
    public Parser getFile() {
        return parser;
    }
    
    public Object getSource(){
        return source;
    }
}
