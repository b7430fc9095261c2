// Stand-in for the ReactButton library's Reaction (not served by any registry): an immutable
// reaction with a label, a hex text colour and an optional drawable icon.
package com.amrdeveloper.reactbutton;

public class Reaction {
    private final String reactText;
    private final String reactTextColor;
    private final int reactIconId;

    public Reaction(String reactText, String reactTextColor, int reactIconId) {
        this.reactText = reactText;
        this.reactTextColor = reactTextColor;
        this.reactIconId = reactIconId;
    }

    public String getReactText() { return reactText; }

    public String getReactTextColor() { return reactTextColor; }

    public int getReactIconId() { return reactIconId; }
}
