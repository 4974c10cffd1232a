/*
 * Base activity that writes titles into a custom title view, shows the options menu as a popup
 * list in place of the system menu, and reports resume and pause to the Umeng analytics agent.
 * When the menu opens, the current Menu is wrapped in a MenuAdapter and shown in a reused popup. A
 * row click hands the tagged MenuItem to onOptionsItemSelected and closes the popup.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

    /**
     * Returns false, so the touch is not consumed and the view's normal touch handling still runs.
     */
    protected View.OnTouchListener noTouchListener = new View.OnTouchListener () {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Needs a content view that contains title_textview; without it findViewById returns null and
     * this throws NullPointerException.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title_textview)).setText(title);
    }
    
    @Override
    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.title_textview)).setText(resId);
    }
    
    private ListPopupMenu menuPopup;
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu.size() == 0)
            return false;
        // The popup is built and wired only once. Later openings just swap in a fresh adapter, so
        // items added or removed since then are shown.
        if (menuPopup == null) {
            menuPopup = new ListPopupMenu(this);
            menuPopup.setOnItemClickListener(itemClickListener);
            menuPopup.setAdapter(new MenuAdapter(menu));
            menuPopup.show();
        } else {
            menuPopup.setAdapter(new MenuAdapter(menu));
            menuPopup.show();
        }
        // Returning false stops the system menu from opening, so only the popup appears.
        return false;
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // getView stores each row's MenuItem as its tag, so the click is handled like a normal
            // menu selection.
            onOptionsItemSelected((MenuItem) view.getTag());
            menuPopup.dismiss();
        }
        
    };
    class MenuAdapter extends BaseAdapter {

        private Menu menu;
        private LayoutInflater inflater;
        
        public MenuAdapter(Menu menu) {
            this.menu = menu;
            inflater = LayoutInflater.from(BaseActivity.this);
        }

        @Override
        public int getCount() {
            return menu.size();
        }

        @Override
        public Object getItem(int position) {
            return menu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only new rows are inflated and given the selector background; text and tag are set
            // on every call so a recycled row shows its new item.
            if (view == null) {
                view = inflater.inflate(R.layout.dialoglist_item, null);
                view.setBackgroundResource(R.drawable.menu_select_bg);
            }
            MenuItem item = menu.getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(Color.DKGRAY);
            textView.setText(item.getTitle());
            view.setTag(item);
            return view;
        }
        
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees each resume and pause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
}
