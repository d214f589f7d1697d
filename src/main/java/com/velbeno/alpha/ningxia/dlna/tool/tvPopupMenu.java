/*
 * Builds and shows a list-style popup menu from an ordered list of MenuItem entries. Callers add
 * items with addItem or addCaption, then call showAnchored or showPopup, which creates a new
 * PopupWindow whose ListView is backed by MenuAdapter. MenuAdapter reads the shared items list
 * directly, so changes made through clearItems and addItem appear on screen after refresh rebinds
 * the list. Row clicks go to the registered MenuItemClickListener, and every dismissal also calls
 * that listener with null. setScanning and refresh read popupWindow's content view, so a popup
 * must already have been shown before either is called.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

import java.util.ArrayList;
import java.util.List;

public class tvPopupMenu {

    /**
     * Null until the first showPopup call, and replaced with a new window on each later call;
     * isShowing and dismiss check for null.
     */
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Shared with MenuAdapter and both listeners: a ListView position indexes straight into this
     * list.
     */
    private List<MenuItem> items;
    private LayoutInflater inflater;
    private MenuItemClickListener clickListener = null;

   
    /**
     * Clicks on caption or disabled rows do nothing. Any other click is passed to the listener,
     * and the popup then closes unless the row's title equals the scan title string.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            MenuItem item = items.get(position);
            
            // Ignore captions and disabled items
            if (item.disabled || item.caption) {

            } else {
                if (clickListener != null) {
                    clickListener.onMenuItemSelected(items.get(position));
                }
                Log.d("mike", "onItemClick");
                
                // The scan item keeps the menu open
                if (!item.title.equals(context.getString(R.string.tvhelpmain_scan_title))) {
                    // Dismissing fires the OnDismissListener, so the listener receives the chosen
                    // item first and null right after.
                    popupWindow.dismiss();
                }
            }

        }
    };

    public tvPopupMenu(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<MenuItem>();
    }

    /**
     * item is the clicked entry, or null when the popup is dismissed; nothing in this class reads
     * the boolean result.
     */
    public static interface MenuItemClickListener {
        public boolean onMenuItemSelected(MenuItem item);
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        clickListener = listener;
    }

    public void addItem(int id, String title) {
        addItem(id, title, null, false, false, false);
    }

    /**
     * A caption cannot be clicked, gets the caption colours and shows the close button.
     */
    public void addCaption(int id, String title) {
        addItem(id, title, null, true, false, false);
    }

    /**
     * Items are appended in call order, and ids may repeat because nothing here looks items up by
     * id.
     */
    public void addItem(int id, String title, String description,
            boolean caption, boolean disabled, boolean checkable) {
        MenuItem item = new MenuItem(id, title, description, caption, disabled, checkable);

        items.add(item);

    }

    /**
     * The height is the parent's height, shrunk to fit the rows when they need less; the width
     * always comes from a resource. For example, with 48px rows and a 600px parent, 3 items give
     * 144px, while 20 items need 960px, so the height stays 600 and the list scrolls.
     */
    public boolean showAnchored(View parent) {
        if (items.isEmpty())
            return false;

        int height = parent.getHeight();

        int itemheight = context.getResources().getDimensionPixelSize(R.dimen.menu_item_height);
        int width = context.getResources().getDimensionPixelSize(R.dimen.menu_width) ;

        if ((itemheight * items.size()) < height)
            height = itemheight * items.size();
        return showPopup(parent, width, height);
    }

    /**
     * Each call builds a new adapter, content view and window and stores the window in
     * popupWindow; it returns false and shows nothing when there are no items.
     */
    public boolean showPopup(View parent, int width, int height) {

        if (items.isEmpty())
            return false;

        MenuAdapter adapter = new MenuAdapter(this.context);

        View contentView = inflater.inflate(R.layout.dlna_popuptvmenu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listview_menu);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        popupWindow = new PopupWindow(contentView, width, height);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the window take key input, so the list can be driven from the keyboard or
        // a D-pad.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);

        // This runs for every way the window can close: an item click, the close button, or
        // dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (clickListener != null) {
                    clickListener.onMenuItemSelected(null);
                }
                Log.d("mike", "OnDismissListener");
            }
        });

        // The parent view only decides which window the popup attaches to; the popup itself is
        // centred with zero offsets.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0,
                0);
        return true;
    }

    public boolean isShowing() {
        return (popupWindow == null) ? false : popupWindow.isShowing();
    }
    
    public void dismiss() {
        if (popupWindow !=  null) {
            popupWindow.dismiss();
        }    
    }
    
    // Shows or hides the progress bar of the visible scan item
    public void setScanning(boolean scanning) {
        // Only rows that are currently attached as children of the list are checked, and the scan
        // row is found by matching its title text against the scan title string.
        ListView lv = (ListView)popupWindow.getContentView().findViewById(R.id.listview_menu);

        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            
            TextView titleView = (TextView) v
                    .findViewById(R.id.textView_menuitem_title);
            if (titleView != null) {
                if (titleView.getText().equals(context.getString(R.string.tvhelpmain_scan_title))) {


                    ProgressBar progressView = (ProgressBar) v
                            .findViewById(R.id.progressBar_menuitem);
                    if (progressView != null) {
                        if (scanning) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        else {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Only the data is cleared; an open list keeps its old rows until refresh is called.
     */
    public void clearItems() {
        items.clear();
    }
    
    /**
     * A new adapter is bound so the list rebuilds from the current items, and scanning progress is
     * then turned off.
     */
    public void refresh() {
        ListView lv = (ListView)popupWindow.getContentView().findViewById(R.id.listview_menu);
        MenuAdapter adapter = new MenuAdapter(this.context);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(itemClickListener);
        
        setScanning(false);
    }

    /**
     * An inner class, so each item belongs to a tvPopupMenu instance; the listener receives these
     * objects directly.
     */
    public class MenuItem {
        public int itemId = -1;

        String title = null;
        String description = null;
        boolean caption = false;
        boolean disabled = false;
        boolean checkable = false;
        /**
         * Written only by the checkbox listener; getView sets the checkbox from it.
         */
        boolean checked = false;

        MenuItem(int id, String title, String description, boolean caption,
                boolean disabled, boolean checkable) {
            this.itemId = id;
            this.title = title;
            this.description = description;
            this.caption = caption;
            this.disabled = disabled;
            this.checkable = checkable;
        }
    }

    /**
     * Counts and rows come straight from the outer items list, and each row's id is its position.
     */
    public class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater; 
        private Context context;

        public MenuAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A caption takes priority over disabled, so an item that is both gets the caption colour.
         */
        void applyTextColor(MenuItem item, TextView v) {
            if (item.caption) {
                v.setTextColor(context.getResources().getColor(R.color.menuitem_caption_title));
            }
            else if (item.disabled) {
                v.setTextColor(context.getResources().getColor(R.color.menuitem_disable_title));
            }
            else {
                v.setTextColor(context.getResources().getColor(R.color.menuitem_title));
            }
        }
        
        /**
         * Row views are recycled, so every branch below sets each property both ways; otherwise a
         * row would keep visibility, colours or a check state left over from an earlier row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dlna_popuptvmenu_item,
                        null);

            }

            MenuItem item = items.get(position);

            // close button and background
            ImageView btnclose = (ImageView) convertView.findViewById(R.id.dlna_scan_close);
            // Captions and disabled rows show a close button that dismisses the whole popup.
            // Captions get the caption background, disabled rows get the menu background, and
            // normal rows are transparent.
            if (item.caption || item.disabled) {
                btnclose.setVisibility(View.VISIBLE);
                btnclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                if (item.caption)
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.menuitem_caption_bg));
                else
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.menuitem_bg));
            } else {
                btnclose.setVisibility(View.GONE);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }

            TextView txtTitle = (TextView) convertView
                    .findViewById(R.id.textView_menuitem_title);
            if (item.title != null) {
                txtTitle.setText(item.title);
            } else {
                txtTitle.setText("");
            }
            applyTextColor(item, txtTitle);

            TextView txtDesc = (TextView) convertView
                    .findViewById(R.id.textView_menuitem_description);
            // Only null hides the description; an empty string still leaves the view visible.
            if (item.description == null) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(item.description);
                applyTextColor(item, txtDesc);
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_menu);
            if (item.checkable) {
                checkBox.setVisibility(View.VISIBLE);

                CheckedChangeListener ca = new CheckedChangeListener(position);

                // The old listener is detached first, so setting the stored state on a recycled
                // checkbox cannot fire a listener bound to an earlier position and write that
                // state into the wrong item.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.checked);
                checkBox.setOnCheckedChangeListener(ca);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            View v = convertView.findViewById(R.id.view_separator);

            // A row directly below a caption, and not itself a caption, gets the caption separator
            // colour. For [caption, A, B], A at position 1 gets it and B gets the normal colour.
            if ((position > 0) && (!item.caption)
                    && (items.get(position - 1).caption)) {
                v.setBackgroundColor(context.getResources().getColor(
                        R.color.menuitem_caption_separator));
            } else {
                v.setBackgroundColor(context.getResources().getColor(
                        R.color.menuitem_separator));
            }
            return convertView;
        }

        /**
         * Holds the position captured when the row was bound and writes the checkbox state back
         * into that item.
         */
        class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            int position = 0;

            CheckedChangeListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                MenuItem item = items.get(position);

                if (item != null) {
                    item.checked = isChecked;
                }
            }

        }

    }
}
