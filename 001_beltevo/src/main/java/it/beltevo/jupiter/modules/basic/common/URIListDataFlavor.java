/*
 * A DataFlavor for text/uri-list data delivered as a String, with one shared INSTANCE; a
 * ClassNotFoundException from DataFlavor is rethrown unchecked.
 */
package it.beltevo.jupiter.modules.basic.common;

import java.awt.datatransfer.DataFlavor;

public class URIListDataFlavor extends DataFlavor {

    public static final URIListDataFlavor INSTANCE = newInstance();

    public static URIListDataFlavor newInstance() {
        try {
            return new URIListDataFlavor();
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected URIListDataFlavor() throws ClassNotFoundException {
        super("text/uri-list;class=java.lang.String");
    }
}
