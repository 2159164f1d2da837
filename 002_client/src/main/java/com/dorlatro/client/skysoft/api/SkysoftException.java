/*
 * Checked exception for Skysoft errors. It takes a message, a cause or both, and its string form
 * adds the cause when one is set.
 */
package com.dorlatro.client.skysoft.api;

/**
 * Skysoft exception.
 * 
 */
public class SkysoftException extends Exception
{

   private static final long serialVersionUID = 5255589336621644845L;
   
   
   public SkysoftException(String message)
   {
      super(message);
   }

   
   public SkysoftException(String message, Throwable cause)
   {
      super(message, cause);
   }

   
   public SkysoftException(Throwable cause)
   {
      super(cause);
   }

   
   @Override
   public String toString()
   {
      String s = super.toString();
      Throwable cause = this.getCause();
      // With a cause, the output is the usual class-and-message text, then " caused by:", a
      // newline, a tab and the cause's own string.
      return (cause == null) ? s : s + " caused by:\n\t" + cause;
   }
}
