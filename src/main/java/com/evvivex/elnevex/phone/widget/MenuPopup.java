/*
 * Bottom sheet menu shown over a dimmed, translucent Dialog. show() opens the Dialog, whose show
 * listener places the PopupWindow at its bottom, and dismissing the popup closes the Dialog.
 * Entries added with addItem are kept in order in items. MenuAdapter draws each entry as a row
 * with its title, and a tap on a row calls that entry's listener without dismissing the menu. The
 * cancel area only dismisses.
 */
package com.evvivex.elnevex.phone.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.ArrayList;
import java.util.List;

public class MenuPopup {

    private Activity activity;
    private PopupWindow popupWindow;
    private ListView listView;
    private View contentView;
    private Dialog dialog;
    private MenuAdapter adapter;
    /**
     * The order of addition is the row order, and a row position indexes straight into this list.
     */
    private List<MenuEntry> items = new ArrayList<MenuEntry>();

    public MenuPopup(Activity activity) {
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.widget_menu_dialog, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set so the focusable popup can be closed by outside touches and
        // the back key on platforms that need one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // Only touches that reach the content view itself, and are not taken by a list row or the
        // cancel area, dismiss the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        listView = (ListView) contentView.findViewById(R.id.listview_menu);
        // Runs the tapped entry's own listener; closing the menu is left to that listener or the
        // caller.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuEntry item = items.get(position);
                item.listener.onClick(view);
            }
        });

        // The cancel area calls no entry listener; it just closes the popup and, through the
        // dismiss listener, the Dialog.
        contentView.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

            }
        });

        // The adapter reads the outer items list directly, so addItem only needs to notify it.
        adapter = new MenuAdapter(activity);
        listView.setAdapter(adapter);


        // Closes the backdrop whenever the popup goes away. The dialog field is assigned below,
        // but this runs only at dismiss time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.dismiss();
            }
        });

        // A translucent Dialog with empty content acts only as a 50% dimmed backdrop and as the
        // anchor window for the popup.
        dialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar);
        final View emptyView = LayoutInflater.from(this.activity).inflate(R.layout.empty, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(emptyView);
        // The popup is placed only once the Dialog's window exists, because showAtLocation needs
        // an attached anchor view.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                popupWindow.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Duplicates are allowed. It can be called before or after show(), since refresh redraws the
     * list.
     */
    public void addItem(String title, View.OnClickListener listener) {
        items.add(new MenuEntry(title, listener));
        adapter.refresh();
    }

    public void show() {
        dialog.show();

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Overwritten on every getView call; it holds the title view of the row bound last.
         */
        private TextView titleView;
        public MenuAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent) {
            // Recycled row views are reused, so everything below is set again on every bind.
            if (converView == null) {
                converView = inflater.inflate(R.layout.item_menu_dialog, null);
            }
            titleView = (TextView) converView.findViewById(R.id.text_title);
            titleView.setText(items.get(position).text);

            // Rebound on each call and captures this position, so a reused view calls the entry it
            // now shows.
            converView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    items.get(position).listener.onClick(v);

                }
            });
            // Only the first two rows get their own background selectors; later rows have none,
            // even on a reused view of the first two.
            switch (position) {
                case 0:
                    titleView.setBackgroundResource(R.drawable.button_addcity_selector);
                    break;
                case 1:
                    titleView.setBackgroundResource(R.drawable.button_removecity_selector);
                    break;
                default:
                    titleView.setBackgroundResource(0);
            }
            return converView;
        }
    }

    /**
     * Pairs one row's title with the listener run when that row is tapped.
     */
    private static class MenuEntry {
        private String text;
        private View.OnClickListener listener;

        private MenuEntry(String text, View.OnClickListener listener) {

            this.text = text;
            this.listener = listener;
        }
    }
}
