/*
 * A checked exception carrying only a message, for failures that callers must handle.
 */
package org.it.itian.okani.utl;

public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}
