// Part of the board's settings provider library (com.norletor.settingsprovider), whose validation
// package the project does not hold: an answer that asks the user to confirm the change first.
package com.norletor.settingsprovider.validation;

import android.content.Context;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.Map;

public class PromptValidationResponse extends ValidationResponse {
    private final String title;
    private final String message;

    public PromptValidationResponse(Context context, int titleRes, int messageRes) {
        super(ValidationContract.ResponseType.Prompt);
        title = context.getString(titleRes);
        message = context.getString(messageRes);
    }

    @Override
    public Map<String, Object> encode() {
        Map<String, Object> encoded = super.encode();
        encoded.put("title", title);
        encoded.put("message", message);
        return encoded;
    }
}
