// Part of the board's settings provider library (com.norletor.settingsprovider), whose fields
// package the project does not hold: the parts of a field that can change while the Settings app
// shows it, each observed at its own URI.
package com.norletor.settingsprovider.fields;

public enum VariableFieldAttr {
    Value,
    Flags,
    Summary,
    Name
}
