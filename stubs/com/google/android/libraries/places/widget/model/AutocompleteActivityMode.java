// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Google
// Places SDK; the served 6.x line dropped this API). How the search screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY,
    FULLSCREEN
}
