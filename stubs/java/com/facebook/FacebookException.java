/*
 * Stand-in for Facebook's FacebookException (com.facebook), which can't be had here: the error a
 * FacebookCallback may report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
