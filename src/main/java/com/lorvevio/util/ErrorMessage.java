/*
 * Holds a validation error response: a title plus a map from field name to message, filled from
 * Spring FieldError objects at construction or one entry at a time through addErrorMessage.
 */
package com.lorvevio.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.validation.FieldError;

public class ErrorMessage {
    private String title;
    private Map<String, String> errorMessage;

    public ErrorMessage(String title){
        this.title = title;
        this.errorMessage = new HashMap<>();
    }

    public ErrorMessage(String title, List<FieldError> errorList){
        this.title = title;
        this.errorMessage = new HashMap<>();
        // A later error on the same field replaces the earlier one, so each field keeps only its
        // last message.
        errorList.forEach(error -> {
            this.errorMessage.put(error.getField(), error.getDefaultMessage());
        });
    }

    public String getTitle(){
        return this.title;
    }

    public Map<String, String> getErrorMessage(){
        return errorMessage;
    }

    public void addErrorMessage(String fieldName, String fieldMessage){
        this.errorMessage.put(fieldName, fieldMessage);
    }

}
