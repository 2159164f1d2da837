/*
 * Defines a checked exception that extends IOException, so any handler that catches IOException
 * also catches it; each of its four constructors only passes its message and cause on to
 * IOException.
 */
package com.dorlatro.client.skysoft.api.file;

import java.io.IOException;

/**
 * Exception signalling that part of a Skyrec file was skipped.
 *
 */
public class SkyrecSkipException extends IOException {
  private static final long serialVersionUID = -7500721053247198579L;
  
  public SkyrecSkipException() {
    super();
  }
  
  public SkyrecSkipException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public SkyrecSkipException(String message) {
    super(message);
  }
  
  public SkyrecSkipException(Throwable cause) {
    super(cause);
  }
  
}
