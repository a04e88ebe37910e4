/*
 * Shows a full-screen chat popup menu with four fixed entries, reporting each tap through an
 * AdapterView.OnItemClickListener. Entries get positions 0 to 3, and tapping an entry or the
 * background closes the popup.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quataren.common.R;

public class ChatMenu extends PopupWindow {

    private AdapterView.OnItemClickListener onItemClick;
    private View thisView;

    @SuppressWarnings("deprecation")
    public ChatMenu(Context context, ViewGroup parentView) {
        // FILL_PARENT is the deprecated alias of MATCH_PARENT, so the popup covers the whole
        // window in both directions; the annotation silences that deprecation warning.
        super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with parentView only supplies layout params without attaching, and the
        // inflated layout root becomes the popup content.
        thisView = inflater.inflate(R.layout.layout_chat_menu, parentView, false);
        this.setContentView(thisView);
        // Making the popup focusable lets it take input focus, so key events such as back go to
        // the popup rather than the window underneath.
        this.setFocusable(true);
        initialize();
    }

    private void initialize() {
        // A tap on the root view, outside any entry, dismisses the menu; the entries have their
        // own listeners, so their taps are handled separately.
        thisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View vAddMember = thisView.findViewById(R.id.tvAddMember);
        vAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow this fixed order: tvAddMember 0, tvMember 1, tvTurnWeb 2,
                // tvExit 3.
                onMenuItemClick(v, 0);
            }
        });
        View vMember = thisView.findViewById(R.id.tvMember);
        vMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v, 1);
            }
        });
        View vTurnWeb = thisView.findViewById(R.id.tvTurnWeb);
        vTurnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v, 2);
            }
        });
        View vExit = thisView.findViewById(R.id.tvExit);
        vExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v, 3);
            }
        });
    }

    /**
     * The parent argument is null and the id is 0, so listeners may rely only on the view and the
     * position; the menu closes even when no listener is set.
     */
    private void onMenuItemClick(View v, int position) {
        if (onItemClick != null) {
            onItemClick.onItemClick(null, v, position, 0);
        }
        dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

}
