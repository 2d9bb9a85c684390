/*
 * A LinkedList of String, made through newInstance because the constructor is protected.
 */
package it.beltevo.jupiter.modules.basic.common;

import java.util.LinkedList;

public class StringList extends LinkedList<String> {
    
    public static StringList newInstance() {
        return new StringList();
    }
    
    protected StringList() {
    }
    
}
