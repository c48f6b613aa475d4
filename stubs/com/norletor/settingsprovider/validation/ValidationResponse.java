// Part of the board's settings provider library (com.norletor.settingsprovider), whose validation
// package the project does not hold: the answer to a validation query.
package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationResponse {
    private final ValidationContract.ResponseType response;

    public ValidationResponse(ValidationContract.ResponseType response) {
        this.response = response;
    }

    public ValidationContract.ResponseType getResponse() {
        return response;
    }

    /** Columns that the answer carries beside the response code; none for a plain answer. */
    public Map<String, Object> encode() {
        return new LinkedHashMap<>();
    }
}
