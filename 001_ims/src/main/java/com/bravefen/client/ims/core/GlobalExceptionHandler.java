/*
 * Turns six exception types from com.bravefen controllers into HTTP responses whose
 * MpsErrorResponse body carries the same status code as the response and the exception's message.
 * Spring chooses the handler whose declared type is closest to the thrown exception, so a subclass
 * with no handler of its own goes to its parent's handler; other exceptions fall through. The
 * mappings are: patient not found to 404, several matching patients to 300, invalid URL to 400,
 * CCDA result error to 417, CCDA database error to 500, and Noah to 412.
 */
package com.bravefen.client.ims.core;

import com.bravefen.client.ims.noah.exception.NoahException;
import com.bravefen.core.exceptions.InvalidUrlException;
import com.bravefen.core.exceptions.MpsErrorResponse;
import com.bravefen.core.exceptions.ccda.CcdaDbException;
import com.bravefen.core.exceptions.ccda.CcdaResultException;
import com.bravefen.core.exceptions.ccda.MultiplePatientFoundException;
import com.bravefen.core.exceptions.ccda.PatientNotFoundException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Applies only to controllers in com.bravefen packages; exceptions from other controllers keep Spring's
 * default handling.
 */
@RestControllerAdvice(basePackages = {"com.bravefen"})
public class GlobalExceptionHandler {

    @ExceptionHandler(value = PatientNotFoundException.class)
    public ResponseEntity<MpsErrorResponse> handlePatientNotFoundException(final PatientNotFoundException ex) {
        // The body's message is whatever the exception carries, and it is null if the exception
        // was created without one.
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.NOT_FOUND.value(), ex.getMessage()), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(value = MultiplePatientFoundException.class)
    public ResponseEntity<MpsErrorResponse> handleMultiplePatientFoundException(final MultiplePatientFoundException ex) {
        // When more than one patient matches, the response is 300 Multiple Choices, with the code
        // also written into the body.
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.MULTIPLE_CHOICES.value(), ex.getMessage()), HttpStatus.MULTIPLE_CHOICES);
    }

    @ExceptionHandler(value = InvalidUrlException.class)
    public ResponseEntity<MpsErrorResponse> handleInvalidUrlException(final InvalidUrlException ex) {
        // Only InvalidUrlException and its subclasses map to 400 here; other request errors keep
        // Spring's default handling.
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.BAD_REQUEST.value(), ex.getMessage()), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(value = CcdaResultException.class)
    public ResponseEntity<MpsErrorResponse> handleCcdaResultException(final CcdaResultException ex) {
        // A CCDA result failure answers 417 Expectation Failed, unlike the 500 used for CCDA
        // database failures below.
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.EXPECTATION_FAILED.value(), ex.getMessage()), HttpStatus.EXPECTATION_FAILED);
    }

    @ExceptionHandler(value = CcdaDbException.class)
    public ResponseEntity<MpsErrorResponse> handleCcdaDbException(final CcdaDbException ex) {
        // Database-side CCDA failures are the only ones here reported as 500.
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    // A Noah trigger that cannot be made answers 412, in the body and on the HTTP response.
    @ExceptionHandler(value = NoahException.class)
    public ResponseEntity<MpsErrorResponse> handleNoahException(final NoahException ex) {
        return new ResponseEntity<>(new MpsErrorResponse(HttpStatus.PRECONDITION_FAILED.value(), ex.getMessage()), HttpStatus.PRECONDITION_FAILED);
    }

}
