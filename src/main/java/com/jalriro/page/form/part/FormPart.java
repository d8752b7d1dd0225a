/*
 * Minimal contract for anything placed in a form: it exposes its inflated root view.
 */
package com.jalriro.page.form.part;

import android.view.View;

public interface FormPart {
    public View getRoot();
}
