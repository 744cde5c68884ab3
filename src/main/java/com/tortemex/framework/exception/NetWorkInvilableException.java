/*
 * Marker exception with only the implicit no-argument constructor, so no message or cause.
 */
package com.tortemex.framework.exception;

public class NetWorkInvilableException extends MyBaseException {
}
