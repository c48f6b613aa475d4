// Stand-in for ML Kit's RemoteModel (com.google.mlkit, not served here): a model that the model
// manager keeps track of.
package com.google.mlkit.common.model;

public abstract class RemoteModel {
}
