/*
 * Lists the launcher's apps. Tapping one speaks its title and opens it. When the
 * "lock_toggle_setting" preference is false, a long press or the row's toggle icon opens a dialog
 * that adds or removes the app's home-screen shortcut. onCreate splits the hideapps and topapps
 * resources into paired package/class arrays that loadApps uses to filter and order the model's
 * app list. After each toggle the list is rebuilt, the desktop layout is recorded, and the list
 * scrolls back to the position ScrollListener saved. The key handlers keep a longPressed flag so
 * the release of a held centre, enter or menu key does not also open an app.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.info.ApplicationInfo;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.ShortcutInfo;
import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.record.BeanLayout;
import com.evvivex.elnevex.record.DateUtil;
import com.evvivex.elnevex.record.IconAction;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.PreferenceUtil;
import com.evvivex.elnevex.util.RecordManager;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectAppActivity extends Activity implements OnClickListener {

  public static final int REQUEST_SELECT = 1;

  private static final String TAG = "SelectAppActivity";

  private ListView listView = null;

  /**
   * Index i here and index i in hiddenPackageNames together name one hidden component.
   */
  private String[] hiddenClassNames = null;

  private String[] hiddenPackageNames = null;

  /**
   * Together with topPackageNames, stays null when the topapps resource is empty; findTopAppIndex
   * checks for that.
   */
  private String[] topClassNames = null;

  private String[] topPackageNames = null;

  private ElneVexModel model;

  private List<ApplicationInfo> allApps;

  private List<ApplicationInfo> shownApps;

  private AppAdapter adapter;
  private Context context;
  private LauncherApplication app;

  /**
   * Set only when scrolling stops, and used to put the list back in place after a toggle rebuilds
   * it.
   */
  private int firstVisiblePosition;
  /**
   * Set on a long key press; while it is true, ClickListener ignores item clicks.
   */
  private boolean longPressed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.select_app_list);

    String[] hideapps = getResources().getStringArray(R.array.hideapps);
    // The resource alternates package and class, so entries pair up by two; with 5 entries there
    // are 2 pairs and the fifth is ignored.
    final int hideAppsLen = hideapps.length / 2;
    hiddenClassNames = new String[hideAppsLen];
    hiddenPackageNames = new String[hideAppsLen];

    for (int i = 0; i < hideAppsLen; i++) {
      hiddenPackageNames[i] = hideapps[i * 2];
      hiddenClassNames[i] = hideapps[i * 2 + 1];
    }

    String[] topapps = getResources().getStringArray(R.array.topapps);
    if (topapps != null && topapps.length > 0) {
      final int topAppsLen = topapps.length / 2;
      topClassNames = new String[topAppsLen];
      topPackageNames = new String[topAppsLen];

      for (int i = 0; i < topAppsLen; i++) {
        topPackageNames[i] = topapps[i * 2];
        topClassNames[i] = topapps[i * 2 + 1];
      }
    }

    context = this;
    // Requires the app's Application class to be LauncherApplication; it supplies the model that
    // loadApps reads.
    app = (LauncherApplication) context.getApplicationContext();

    listView = (ListView) findViewById(R.id.list_app_list);

    listView.setOnItemClickListener(new ClickListener());
    listView.setOnItemLongClickListener(new LongClickListener());
    listView.setOnScrollListener(new ScrollListener());
    // Must come after the hidden and top arrays and listView are set, since loadApps uses them
    // all.
    loadApps();
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    // Only fires for keys whose down event called startTracking, which onKeyDown does for centre,
    // enter and menu.
    longPressed = true;
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The default label sits in the middle, but the later case labels still match their own keys.
    // Volume and D-pad up/down are consumed here without any action.
    switch (keyCode) {
    case KeyEvent.KEYCODE_VOLUME_UP:
    case KeyEvent.KEYCODE_VOLUME_DOWN:
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
      break;
    default:
      return super.onKeyDown(keyCode, event);
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_MENU:
      // The first down event starts tracking so onKeyLongPress can fire, and it clears the flag.
      // Auto-repeat events mark the key as held.
      if (event.getRepeatCount() == 0) {
        event.startTracking();
        longPressed = false;
      } else {
        longPressed = true;
      }
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_VOLUME_UP:
    case KeyEvent.KEYCODE_VOLUME_DOWN:
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
      break;
    default:
      return super.onKeyUp(keyCode, event);
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_MENU:
      // The release of a held key only clears the flag. The key is consumed either way, so super
      // never sees it.
      if (longPressed) {
        longPressed = false;
        return true;
      }
    }
    return true;
  }

  private void loadApps() {
    model = app.getModel();

    // This is the model's own list object, so the icon changes below show up wherever that list is
    // used.
    allApps = model.getAllAppsList().data;

    List<ApplicationInfo> tempTopApps = new ArrayList<ApplicationInfo>();
    List<ApplicationInfo> tempShowedApps = new ArrayList<ApplicationInfo>();
    List<ApplicationInfo> tempHasShortcutApp = new ArrayList<ApplicationInfo>();
    // A new list on every call; the adapter built at the end wraps this new list.
    shownApps = new ArrayList<ApplicationInfo>();
    for (int i = 0; i < allApps.size(); i++) {
      ApplicationInfo tempInfo = allApps.get(i);
      AppLogger.info("oyj", "tempInfo.mAppSort : " + tempInfo.mAppSort);
      ComponentName cpName = tempInfo.intent.getComponent();
      // Components whose string form contains "com.zhuoyi" are left out before any other check.
      if (cpName.toString().contains("com.zhuoyi")) {
        continue;
      }
      // Five known classes get a bundled icon in place of their own. This changes the shared
      // ApplicationInfo objects, not copies of them.
      if (tempInfo.intent.getComponent().getClassName().equals("com.evvivex.elnevex.GalleryActivity")) {
        tempInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tuku);
      } else if (tempInfo.intent.getComponent().getClassName().equals("com.evvivex.elnevex.CameraActivity")) {
        tempInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_xiangji);
      } else if (tempInfo.intent.getComponent().getClassName().equals("com.evvivex.elnevex.WifiSettingActivity")) {
        tempInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shangwang);
      } else if (tempInfo.intent.getComponent().getClassName().equals("com.qiyi.video.WelcomeActivity")) {
        tempInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_aiqiyi);
      } else if (tempInfo.intent.getComponent().getClassName().equals("com.readingjoy.iyd.ui.activity.IydLogoActivity")) {
        tempInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_aiyuedu);
      }
      // An app is listed only if it is in neither the hideapps pairs nor PresetLoader's hidden
      // set. It then falls into exactly one bucket.
      if (this.isAppVisible(tempInfo.intent.getComponent())) {
        if (!PresetLoader.isHidden(tempInfo.intent.getComponent())) {
          if (this.findTopAppIndex(tempInfo.intent.getComponent()) != -1) {
            tempTopApps.add(tempInfo);
          } else if (!model.hasShortcutForApp(tempInfo)) {
            tempShowedApps.add(tempInfo);
          } else {
            tempHasShortcutApp.add(tempInfo);
          }
        }
      }
    }
    // The final order is top apps, then apps with a shortcut, then the rest, each keeping allApps
    // order. So with allApps [A, B(top), C(shortcut)] the list reads B, C, A.
    shownApps.addAll(tempTopApps);
    shownApps.addAll(tempHasShortcutApp);
    shownApps.addAll(tempShowedApps);
    // The adapter removes the Gallery and Camera entries from this same list, so adapter positions
    // stay equal to shownApps indexes.
    adapter = new AppAdapter(context, shownApps);
    listView.setAdapter(adapter);
  }

  /**
   * Records the titles of workspace items whose mAppSort is 9 or more, read as ShortcutInfo,
   * together with a formatted time and the user uid from RecordManager.
   */
  private void saveDesktopLayout() {
    List<BeanLayout> beanLayouts = new ArrayList<BeanLayout>();
    List<ItemInfo> workspaceItems = ElneVexModel.workspaceItems;
    int len = workspaceItems.size();
    for (int i = 0; i < len; i++) {
      ItemInfo itemInfo = workspaceItems.get(i);
      int mAppSort = itemInfo.mAppSort;
      if (mAppSort >= 9) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        // Items without a title are left out of the record.
        if (shortcutInfo != null && (shortcutInfo.title != null)) {
          String title = shortcutInfo.title.toString();
          BeanLayout beanLayout = new BeanLayout(title);
          beanLayouts.add(beanLayout);
        }
      }
    }
    String formartTime = DateUtil.getFormartTime();
    RecordManager recordManager = RecordManager.getInstance(getApplicationContext());
    recordManager.doRecord(new IconAction(recordManager.getUserUid(), formartTime, beanLayouts));
  }

  private void showToggleDialog(final ApplicationInfo info) {
    Resources resources = null;
    String title = null;
    final ConfirmDialog dialog;

    // Whether the app already has a shortcut decides the dialog: add when it has none, remove when
    // it has one. Both use the same layout and differ only in text and model call.
    if (!model.hasShortcutForApp(info)) {
      dialog = new ConfirmDialog(SelectAppActivity.this,
          R.layout.dialog_installer, R.style.Theme_dialog);
      dialog.show();

      final Button okButton = (Button) dialog.findViewById(R.id.btn_sure);
      final Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
      final TextView titleView = (TextView) dialog.findViewById(R.id.tv_tittle);
      final TextView subtitleView = (TextView) dialog.findViewById(R.id.tv_mtext);

      resources = this.getResources();
      title = resources.getString(R.string.insert_to_screen);
      subtitleView.setText(String.format(resources.getString(R.string.insert_to_screen_contact_hint), info.title));
      titleView.setText(title);
      okButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          model.addAppShortcut(info);
          adapter.notifyDataSetChanged();
          // The app has moved to another bucket, so the list is rebuilt and a new adapter is set.
          // That resets the scroll position, which the next lines restore.
          loadApps();
          // Runs after the model change, so the recorded titles already include the new shortcut.
          saveDesktopLayout();
          listView.setSelection(firstVisiblePosition);
          ToastHelper.makeToast(context, R.string.insert_to_home_screen_succeed, Toast.LENGTH_SHORT).show();
        }
      });
      cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    } else {
      dialog = new ConfirmDialog(SelectAppActivity.this,
          R.layout.dialog_installer, R.style.Theme_dialog);
      dialog.show();

      final Button okButton = (Button) dialog.findViewById(R.id.btn_sure);
      final Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
      final TextView titleView = (TextView) dialog.findViewById(R.id.tv_tittle);
      final TextView subtitleView = (TextView) dialog.findViewById(R.id.tv_mtext);

      resources = this.getResources();
      title = resources.getString(R.string.delete_to_screen);
      subtitleView.setText(String.format(resources.getString(R.string.remove_from_screen_contact_hint), info.title));
      titleView.setText(title);
      okButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          // Same sequence as the add branch: remove, rebuild, record, then restore the scroll
          // position.
          model.removeShortcutForApp(info);
          adapter.notifyDataSetChanged();
          loadApps();
          saveDesktopLayout();
          listView.setSelection(firstVisiblePosition);
          ToastHelper.makeToast(context, R.string.remove_from_home_screen_succeed, Toast.LENGTH_SHORT).show();
        }
      });
      cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

    }
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      switch (view.getId()) {
      case R.id.item_image:
        // Only the row toggle icons send clicks here; getView stores each row's ApplicationInfo as
        // the view's tag.
        showToggleDialog((ApplicationInfo) view.getTag());
        break;
      }
    }
  }

  class ScrollListener implements OnScrollListener {
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Only the position where scrolling stops is kept.
      if (scrollState == SCROLL_STATE_IDLE)
        firstVisiblePosition = view.getFirstVisiblePosition();
    }
  }

  class ClickListener implements OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (!longPressed) {
        // The position indexes shownApps directly; this holds because the adapter's items list is
        // that same list.
        ApplicationInfo info = shownApps.get(position);
        // The title is spoken before the app is launched.
        SpeechManager.getInstance(getBaseContext()).speak(info.title);
        startActivity(info.intent);
      }
    }
  }

  class LongClickListener implements OnItemLongClickListener {
    private TextView titleView;
    private TextView subtitleView;
    private Button okButton;
    private Button cancelButton;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // A missing preference counts as locked, so the dialog appears only once the setting has
      // been saved as false.
      if (!PreferenceUtil.getBoolean(getApplicationContext(), "lock_toggle_setting", true)) {
        showToggleDialog(shownApps.get(position));
        return true;
      }
      // Locked, the long click is left unconsumed, so its release still opens the app.
      return false;
    }
  }

  class AppAdapter extends BaseAdapter {
    private List<ApplicationInfo> items = null;
    private LayoutInflater inflater = null;
    private ApplicationInfo currentInfo = null;

    /**
     * The constructor changes the list it is given, not a copy.
     */
    public AppAdapter(Context context, List<ApplicationInfo> items) {
      this.items = items;
      // From the end, so a removal does not skip the next entry.
      for (int i = items.size() - 1; i >= 0; i--) {
        ApplicationInfo tempInfo = items.get(i);
        AppLogger.info("oyj", "tempInfo.mAppSort : " + tempInfo.mAppSort);
        if (tempInfo.intent.getComponent().getClassName().equals("com.evvivex.elnevex.GalleryActivity")) {
          this.items.remove(tempInfo);
        } else if (tempInfo.intent.getComponent().getClassName().equals("com.evvivex.elnevex.CameraActivity")) {
          this.items.remove(tempInfo);
        }
      }

      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position as an Integer, not the ApplicationInfo.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // Recycled rows keep their ViewHolder in the tag, which saves looking up the child views
      // again.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.select_app_item, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Overwritten on every getView call, so it only refers to the row being bound.
      currentInfo = items.get(position);
      holder.icon.setImageBitmap(currentInfo.iconBitmap);
      holder.name.setText(currentInfo.title);

      // bind the add/remove toggle button for each application
      if (PreferenceUtil.getBoolean(getApplicationContext(), "lock_toggle_setting",
          true)) {
        // hide this view
        holder.toggle.setVisibility(View.GONE);
      } else {
        // show this view
        holder.toggle.setOnClickListener(SelectAppActivity.this);
        // onClick reads this tag to know which app the toggle belongs to.
        holder.toggle.setTag(currentInfo);
        // Both branches set the icon, the row background and the spoken description, so a recycled
        // row shows the right state.
        if (model.hasShortcutForApp(currentInfo)) {
          holder.toggle.setImageResource(R.drawable.box_btn_remove_normal);
          convertView.setBackgroundResource(R.drawable.old_select_item_delete_bg);
          holder.toggle.setContentDescription(getResources().getString(R.string.delete_to_screen));
        } else {
          holder.toggle.setImageResource(R.drawable.box_btn_insert_normal);
          convertView.setBackgroundResource(R.drawable.old_select_item_add_bg);
          holder.toggle.setContentDescription(getResources().getString(R.string.insert_to_screen));
        }
      }
      return convertView;
    }

    class ViewHolder {
      ImageView icon;
      TextView name;
      ImageView toggle;

      public ViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.item_icon);
        name = (TextView) view.findViewById(R.id.item_name);
        toggle = (ImageView) view.findViewById(R.id.item_image);
      }
    }
  }

  /**
   * Judge whether the Activity is shown in the list.
   * 
   * @param cn the component to check
   * @return false if the component is listed as hidden; true otherwise.
   */
  private boolean isAppVisible(ComponentName cn) {
    if (cn != null) {
      final String className = cn.getClassName();
      final String packageName = cn.getPackageName();
      final int len = hiddenClassNames.length;
      for (int i = 0; i < len; i++) {
        // Class and package must both match at the same index for the component to be hidden.
        if (hiddenClassNames[i].equals(className) && hiddenPackageNames[i].equals(packageName)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns the matching pair's index, or -1 when there is no match or the top arrays are null;
   * loadApps only checks for -1.
   */
  private int findTopAppIndex(ComponentName cn) {
    if (cn != null && topClassNames != null && topPackageNames != null) {
      final String className = cn.getClassName();
      final String packageName = cn.getPackageName();
      final int len = topClassNames.length;
      for (int i = 0; i < len; i++) {
        if (topClassNames[i].equals(className) && topPackageNames[i].equals(packageName)) {
          return i;
        }
      }
    }
    return -1;
  }
  
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
