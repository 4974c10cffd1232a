/*
 * Writes the current workspace layout as an XML favorites document to a fixed file on external
 * storage. saveDefaultWorkspace walks every screen's cells in order, reads each child view's tag,
 * and writes one element per shortcut or old-style widget. Each element records cell position,
 * span and container as launcher-prefixed attributes. The class also holds the tag and attribute
 * name constants for this format. File and serializer errors are caught and ignored, and the
 * method returns nothing either way.
 */
package com.evvivex.elnevex.util;

import android.content.Intent;
import android.os.Environment;
import android.util.Xml;
import android.view.View;

import com.evvivex.elnevex.ElneVex;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.OldExtraWidgetInfo;
import com.evvivex.elnevex.info.ShortcutInfo;
import com.evvivex.elnevex.view.CellLayout;
import com.evvivex.elnevex.view.Workspace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class WorkspaceLayoutWriter {

    /**
     * Attribute names carry the launcher: prefix literally. With NAMESPACE null the serializer
     * does no prefix mapping, so they match only because the root element writes the
     * xmlns:launcher declaration itself.
     */
    public final static String ATTR_Y = "launcher:y";
    public final static String ATTR_APP_STYLE = "launcher:appstyle";
    public final static String ATTR_DX_WIDGET_ID = "launcher:dxwidgetid";
    public final static String ATTR_PACKAGE_NAME = "launcher:packageName";
    public final static String ATTR_CLASS_NAME = "launcher:className";
    public final static String ATTR_ACTION = "launcher:action";
    public final static String ATTR_URI = "launcher:uri";
    public final static String ATTR_TYPE = "launcher:type";
    public final static String EMPTY = "";
    public final static String ATTR_TITLE = "launcher:title";
    public final static String ATTR_CONTAINER_TITLE = "launcher:containerTitle";
    public final static String ATTR_ICON_NAME = "launcher:iconName";
    public final static String ATTR_BROAD = "launcher:broad";
    public final static String ATTR_DATA = "launcher:data";
    public final static String ATTR_OLD_WIDGET_ID = "launcher:oldwidgetid";
    public final static String PACKAGE_NAME = "packageName";
    public final static String CLASS_NAME = "className";
    public final static String ACTION = "action";
    public final static String CODE = "code";
    public final static String URI = "uri";

    /**
     * Element names for the layout format; saveDefaultWorkspace writes favorites, favorite,
     * dxextrashortcut and oldwidget.
     */
    public final static String TAG_APPS = "apps";

    public final static String TAG_APP = "app";

    public final static String TAG_HIDE_APP = "hideapp";

    public final static String KEY_COMPONENT = "cn";

    public final static String KEY_PACKAGE = "pn";

    public final static String KEY_POSITION = "pos";

    public final static String TAG_FAVORITES = "favorites";

    public final static String TAG_FAVORITE = "favorite";

    public final static String TAG_CLOCK = "clock";

    public final static String TAG_SEARCH = "search";

    public final static String TAG_APP_WIDGET = "appwidget";

    public final static String TAG_SHORTCUT = "shortcut";

    public final static String TAG_DX_WIDGET = "dxwidget";

    public final static String TAG_DX_SHORTCUT = "dxshortcut";

    public final static String TAG_VIRTUAL_APPS = "virtualapps";

    public final static String TAG_VIRTUAL_APP = "virtualapp";

    public final static String TAG_USER_FOLDER = "desktop_userfolder";

    public final static String TAG_USER_FOLDER_FAVORITE = "desktop_userfolder_favorite";

    public final static String TAG_DX_EXTRA_SHORTCUT = "dxextrashortcut";

    public final static String TAG_HIDE_APPS = "hideapps";

    public final static String TAG_OLD_WIDGET = "oldwidget";

    public final static String ATTR_CONTAINER = "launcher:container";

    public final static String ATTR_SCREEN = "launcher:screen";

    public final static String ATTR_SPAN_X = "launcher:spanX";

    public final static String ATTR_SPAN_Y = "launcher:spanY";

    public final static String ATTR_X = "launcher:x";

    /**
     * A null namespace leaves every tag and attribute unqualified in the serializer; prefixes come
     * only from the literal names.
     */
    public final static String NAMESPACE = null;

    public static void saveDefaultWorkspace(ElneVex mLauncher, Workspace mWorkspace) {
        File file = null;
        try {
            // mkdirs creates any missing parent folders, and its result is not checked. An
            // IOException from createNewFile is ignored, leaving file set so opening is still
            // attempted.
            File foder = new File(Environment.getExternalStorageDirectory()+"/jjzm/ElneVex");
            if (!foder.exists()) {
            	foder.mkdirs();
            }
            file = new File(foder,"default_workspace.xml");
            if (!file.exists()) {
            	file.createNewFile();
            }
        } catch (IOException e) {
        }
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // contents. A FileNotFoundException is ignored and leaves fos null, which the finally
            // block checks before closing.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
        }
        XmlSerializer e = Xml.newSerializer();
        try {
            // The stream encoding and the prolog both declare UTF-8, and the standalone flag is
            // omitted because it is null.
            e.setOutput(fos, "UTF-8");
            e.startDocument("utf-8", null);
            e.startTag(NAMESPACE, TAG_FAVORITES);
            // The prefix is declared by writing xmlns:launcher as an ordinary attribute, which
            // every launcher: attribute below relies on.
            e.attribute(NAMESPACE, "xmlns:launcher",
                    "http://schemas.android.com/apk/res/com.lqsoft.elnevex");

            // Every workspace child is cast to CellLayout, so all children must be cell layouts.
            // Screens are visited in child order and cells in index order.
            int screenCount = mWorkspace.getChildCount();
            for (int i = 0; i < screenCount; i++) {
                CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(i);
                for (int j = 0; j < cellLayout.getChildrenCount(); j++) {
                    View view = cellLayout.getChildAtIndex(j);
                    Object tag = view.getTag();
                    // The tag decides the element. A ShortcutInfo becomes a dxextrashortcut when
                    // itemType is 1004, is skipped when it is a contact, and otherwise becomes a
                    // favorite. An OldExtraWidgetInfo becomes an oldwidget, and any other tag is
                    // skipped.
                    if (tag instanceof ShortcutInfo) {
                        ShortcutInfo item = (ShortcutInfo) tag;
                        if (item.itemType == 1004) {
                            e.startTag(NAMESPACE, TAG_DX_EXTRA_SHORTCUT);
                            // Values are concatenated with the empty string, so a null field is
                            // written as the text null rather than being left out.
                            e.attribute(NAMESPACE, ATTR_ICON_NAME, EMPTY + item.mIconName);
                            e.attribute(NAMESPACE, ATTR_X, EMPTY + item.cellX);
                            e.attribute(NAMESPACE, ATTR_Y, EMPTY + item.cellY);
                            e.attribute(NAMESPACE, ATTR_BROAD, "true");
                            e.attribute(NAMESPACE, ATTR_SPAN_X, EMPTY + item.spanX);
                            e.attribute(NAMESPACE, ATTR_SPAN_Y, EMPTY + item.spanY);
                            e.attribute(NAMESPACE, ATTR_CONTAINER, EMPTY + item.container);
                            e.attribute(NAMESPACE, ATTR_SCREEN, EMPTY + item.screen);
                            // Only an icon named com_android_browser gets a fixed intent URI, data
                            // address and title resource name. Other extra shortcuts carry just
                            // the icon name, position, span, container and screen.
                            if (item.mIconName.equals("com_android_browser")) {
                                e.attribute(NAMESPACE, ATTR_URI,
                                        "#Intent;action=android.intent.action.VIEW;type=text/html;launchFlags=0x10200000;end");
                                e.attribute(NAMESPACE, ATTR_DATA,
                                        "http://wap.partner-portal.example/index.jsp?lc=5007404");
                                e.attribute(NAMESPACE, ATTR_TITLE, "dockbar_browser_title");
                            }
                            e.endTag(NAMESPACE, TAG_DX_EXTRA_SHORTCUT);
                        } else if (item.itemType != ItemInfo.ITEM_TYPE_CONTACT) {
                            Intent intent = item.intent;
                            e.startTag(NAMESPACE, TAG_FAVORITE);
                            // Here the screen attribute comes from mAppSort, whereas the extra
                            // shortcut branch writes item.screen.
                            e.attribute(NAMESPACE, ATTR_SCREEN, EMPTY + item.mAppSort);
                            e.attribute(NAMESPACE, ATTR_X, EMPTY + item.cellX);
                            e.attribute(NAMESPACE, ATTR_Y, EMPTY + item.cellY);
                            // Package and class are read from the intent's component, so each
                            // favorite shortcut needs an explicit component. No span is written
                            // for favorites.
                            e.attribute(NAMESPACE, ATTR_PACKAGE_NAME, EMPTY
                                    + intent.getComponent().getPackageName());
                            e.attribute(NAMESPACE, ATTR_CLASS_NAME, EMPTY
                                    + intent.getComponent().getClassName());
                            e.attribute(NAMESPACE, ATTR_CONTAINER, EMPTY + item.container);
                            e.attribute(NAMESPACE, ATTR_APP_STYLE, EMPTY + item.appStyle);
                            e.endTag(NAMESPACE, TAG_FAVORITE);
                        }

                    } else if (tag instanceof OldExtraWidgetInfo) {
                        OldExtraWidgetInfo widgetInfo = (OldExtraWidgetInfo) tag;
                        // Old widgets record their widget id plus position, span and container,
                        // with screen again taken from mAppSort.
                        e.startTag(NAMESPACE, TAG_OLD_WIDGET);
                        e.attribute(NAMESPACE, ATTR_OLD_WIDGET_ID, EMPTY + widgetInfo.appWidgetId);
                        e.attribute(NAMESPACE, ATTR_SCREEN, EMPTY + widgetInfo.mAppSort);
                        e.attribute(NAMESPACE, ATTR_X, EMPTY + widgetInfo.cellX);
                        e.attribute(NAMESPACE, ATTR_Y, EMPTY + widgetInfo.cellY);
                        e.attribute(NAMESPACE, ATTR_SPAN_X, EMPTY + widgetInfo.spanX);
                        e.attribute(NAMESPACE, ATTR_SPAN_Y, EMPTY + widgetInfo.spanY);
                        e.attribute(NAMESPACE, ATTR_CONTAINER, EMPTY + widgetInfo.container);
                        e.endTag(NAMESPACE, TAG_OLD_WIDGET);
                    }

                }
            }

            // Closing the root before endDocument keeps the document well formed; endDocument also
            // flushes the serializer's output.
            e.endTag(NAMESPACE, TAG_FAVORITES);
            e.endDocument();
        } catch (Exception ex) {
        } finally {
            // Any earlier write error skips the remaining elements, so the file can hold a partial
            // document. The stream is closed whenever it was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }
    }

}
