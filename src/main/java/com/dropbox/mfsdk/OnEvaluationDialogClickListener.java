/*
 * EvaluationDialog calls OK after opening the store, and NO on decline.
 */
package com.dropbox.mfsdk;

public interface OnEvaluationDialogClickListener {
    void onUnopened();

    void onEvaluationOK();

    void onEvaluationNO();
}
