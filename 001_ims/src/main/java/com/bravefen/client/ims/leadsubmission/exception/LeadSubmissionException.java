/*
 * A checked exception for a failed lead save, carrying a message and, when there is one, the
 * exception that caused it.
 */
package com.bravefen.client.ims.leadsubmission.exception;

/**
 * A lead could not be saved.
 */
public class LeadSubmissionException extends Exception {

   private static final long serialVersionUID = 1L;

   public LeadSubmissionException(final String message) {
      super(message);
   }

   public LeadSubmissionException(final String message, final Throwable cause) {
      super(message, cause);
   }
}
