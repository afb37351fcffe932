/*
 * Three outcome levels for a message: success, warning or failure.
 */
package org.it.itian.okani.enums;

public enum MessageState{SUCCESS,WARNING,FAILURE};
