// Part of the board's settings provider library (com.norletor.settingsprovider), whose validation
// package the project does not hold: a field's check of a value the Settings app proposes.
package com.norletor.settingsprovider.validation;

public interface FieldValidationCallback {
    ValidationResponse validateField(String fieldKey, Object proposedValue);
}
