// Stand-in for the ReactButton library (not served by any registry): a Button that shows the
// current reaction, toggles "Like" on tap and offers the six reactions in a dialog on long press.
package com.amrdeveloper.reactbutton;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ReactButton extends Button {
    private static final Reaction[] REACTIONS = {
        new Reaction("Like", "#0366d6", 0),
        new Reaction("Love", "#f0716b", 0),
        new Reaction("Smile", "#fde99c", 0),
        new Reaction("Wow", "#f0ba15", 0),
        new Reaction("Sad", "#fde99c", 0),
        new Reaction("Angry", "#f15268", 0),
    };

    private final Reaction defaultReaction = new Reaction("Me gusta", "#616770", 0);
    private Reaction currentReaction;

    public ReactButton(Context context) {
        this(context, null);
    }

    public ReactButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCurrentReaction(defaultReaction);
    }

    public Reaction getDefaultReaction() { return defaultReaction; }

    public Reaction getCurrentReaction() { return currentReaction; }

    /** Shows the given reaction; null means the default one. */
    public void setCurrentReaction(Reaction reaction) {
        currentReaction = reaction == null ? defaultReaction : reaction;
        setText(currentReaction.getReactText());
        setTextColor(Color.parseColor(currentReaction.getReactTextColor()));
        setCompoundDrawablesWithIntrinsicBounds(currentReaction.getReactIconId(), 0, 0, 0);
    }

    public boolean isDefaultReaction() { return currentReaction == defaultReaction; }

    /** A tap toggles between the default and "Like", then notifies the listener. */
    public void setReactClickListener(final View.OnClickListener listener) {
        setOnClickListener(v -> {
            setCurrentReaction(isDefaultReaction() ? REACTIONS[0] : defaultReaction);
            if (listener != null) listener.onClick(this);
        });
    }

    /** A long press lists the reactions; choosing one sets it, then notifies the listener. */
    public void setReactDismissListener(final View.OnLongClickListener listener) {
        setOnLongClickListener(v -> {
            String[] names = new String[REACTIONS.length];
            for (int i = 0; i < names.length; i++) names[i] = REACTIONS[i].getReactText();
            new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> {
                    setCurrentReaction(REACTIONS[which]);
                    if (listener != null) listener.onLongClick(this);
                })
                .show();
            return true;
        });
    }
}
