package com.allator.pro.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a social security number as XXX-XX-XXXX: keeps up to nine digits and puts the dashes
 * after the third and fifth. Used as a text watcher it formats while typing.
 */
public class SSNFormattingTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean isFormatting = false;

    public SSNFormattingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isFormatting || editable == null) {
            return;
        }
        String digits = editable.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 9) {
            digits = digits.substring(0, 9);
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 5) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(editable.toString())) {
            isFormatting = true;
            editable.replace(0, editable.length(), formatted);
            isFormatting = false;
            editText.setSelection(editText.getText().length());
        }
    }
}
