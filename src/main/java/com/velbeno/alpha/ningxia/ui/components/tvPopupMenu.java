/*
 * Holds popup menu entries as MenuItem objects and forwards clicks on the menu's list to an
 * OnMenuItemClickListener. itemClickListener uses the clicked row position as the index into
 * menuItems, so rows must be shown in list order. Clicks on separator or disabled entries do
 * nothing. Other clicks notify the listener and then dismiss the popup, unless the entry's title
 * matches the scan string resource.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velbeno.alpha.ningxia.R;

import java.util.ArrayList;
import java.util.List;

public class tvPopupMenu {
    private Context context;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private OnMenuItemClickListener menuItemClickListener = null;
    private List<MenuItem> menuItems;

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener){
        this.menuItemClickListener=menuItemClickListener;
    }


    public  tvPopupMenu(Context context){
        this.context=context;
        inflater= LayoutInflater.from(context);
        menuItems =new ArrayList<MenuItem>();
    }

   /**
    * A clickable entry needs a non-null title, because the click handler calls equals on it; the
    * listener's boolean result does not affect dismissal.
    */
   public class MenuItem {
        String title;
        boolean separator;
        boolean disabled;

    }

     public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            com.velbeno.alpha.ningxia.ui.components.tvPopupMenu.MenuItem menuItem= menuItems.get(i);
            if(!menuItem.separator && !menuItem.disabled){
                if(menuItemClickListener!=null){
                    menuItemClickListener.onMenuItemClick(menuItems.get(i));
                }
                Log.d("PopupMenu","onItemClick");
                // the scan entry keeps the popup open
                if(!menuItem.title.equals(context.getString(R.string.tvhelpmain_scan_title)))
                popupWindow.dismiss();
            }
        }
    };
}
