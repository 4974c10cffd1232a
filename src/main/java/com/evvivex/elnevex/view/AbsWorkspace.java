/*
 * Base class for launcher workspaces that share edit-mode handling. The constructor takes the
 * launcher activity, icon cache and model from the context. setupViews then wires the four
 * edit-bar buttons to one click listener, and it must run before getEditLayout or setButtonEnable.
 * setMode switches between normal and edit mode through the subclass's enterEditMode or
 * exitEditMode, while the deletion checks read each view's ItemInfo tag and show a toast when
 * removal is refused. animateScale grows a view to 1.07 times over 300 ms on a custom decelerating
 * curve, or shrinks it back to 1.
 */
package com.evvivex.elnevex.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.AnimationUpdateListener;
import com.evvivex.elnevex.IconCache;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.ElneVex;
import com.evvivex.elnevex.ElneVexModel;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.ShortcutInfo;

public abstract class AbsWorkspace extends ViewGroup {

	ElneVex launcher;
	LinearLayout editLayout = null;
	IconCache iconCache;
	ElneVexModel model = null;
	LayoutInflater inflater;
	
	static final int SNAP_SLOP = 2;
	static final int DRAG_SLOP = 4;
	static final int ALPHA_THRESHOLD = 230;
	public static final int MODE_NORMAL = 1;
	public static final int MODE_EDIT = 2;
	int mode = MODE_NORMAL;
	static final int STATE_IDLE = 1;
	static final int STATE_EDITING = 2;

	View selectedView = null;
	int[] downPosition = new int[2];
	int[] lastPosition = new int[2];

	private final DecelerateEaseInterpolator interpolator = new DecelerateEaseInterpolator();
	
	public AbsWorkspace(Context context) {
		this(context, null);
	}
	
	public AbsWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AbsWorkspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be the ElneVex activity, and its application a LauncherApplication,
		// or these casts fail.
		launcher = (ElneVex)context;
		final LauncherApplication app = ((LauncherApplication) context.getApplicationContext());
		iconCache = app.getIconCache();
		model = app.getModel();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setupViews(View.OnClickListener listener) {

		editLayout = (LinearLayout) launcher.findViewById(R.id.layout_item_edit);
		editLayout.findViewById(R.id.btn_up).setOnClickListener(listener);
		editLayout.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		editLayout.findViewById(R.id.btn_delete).setOnClickListener(listener);
		editLayout.findViewById(R.id.btn_down).setOnClickListener(listener);
		editLayout.findViewById(R.id.btn_up).setOnKeyListener(new ItemKeyListener());
		editLayout.findViewById(R.id.btn_cancel).setOnKeyListener(new ItemKeyListener());
		editLayout.findViewById(R.id.btn_delete).setOnKeyListener(new ItemKeyListener());
		editLayout.findViewById(R.id.btn_down).setOnKeyListener(new ItemKeyListener());
	}
	
	public abstract void refreshItems();
	public abstract void setEditable(boolean editable);
	public abstract void enterEditMode();
	public abstract void exitEditMode();
	public abstract void onItemSelected(View selectedView);
	public abstract void onDataChanged();
	
	/**
	 * Lays out nothing here; placing children is left to subclasses.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public ViewGroup getEditLayout() {
		// Returns null while the bar is not visible; editLayout must already have been set by
		// setupViews.
		if(editLayout.getVisibility() == View.VISIBLE)
			return editLayout;
		else
			return null;
	}

	/**
	 * Cancel is left out, so it stays usable while the other three are disabled.
	 */
	public void setButtonEnable(boolean enabled){

		editLayout.findViewById(R.id.btn_up).setEnabled(enabled);
		editLayout.findViewById(R.id.btn_delete).setEnabled(enabled);
		editLayout.findViewById(R.id.btn_down).setEnabled(enabled);

	}

	protected void animateScale(final View view, final boolean enlarge) {
		if (view != null) {
			ValueAnimator animator = ValueAnimator.ofFloat(0,1).setDuration(300);
			// Only growth uses the custom curve; shrinking keeps the animator's default
			// interpolator.
			if(enlarge) animator.setInterpolator(interpolator);
			// Starting from the current scale, not a fixed value, means a reversal begins wherever
			// the view is.
			final float startScaleX = view.getScaleX();
			final float startScaleY = view.getScaleY();
			final float endScaleX = scaleFor(enlarge);
			final float endScaleY = scaleFor(enlarge);
			animator.addUpdateListener(new AnimationUpdateListener(){
				@Override
				public void onUpdate(float value, float ratio) {
					// Frames with ratio 0 are skipped; otherwise the start scale is weighted by
					// value and the end scale by ratio.
					if (ratio != 0) {
						view.setScaleX(startScaleX * value + endScaleX * ratio);
						view.setScaleY(startScaleY * value + endScaleY * ratio);
					}
				}
			});
			animator.start();
		}
	}
	
	public boolean isEditMode() {
		return mode == MODE_EDIT;
	}
	
	public void setMode(int mode) {
		// Setting the current mode again does nothing, so each hook runs once per real change; any
		// value other than MODE_EDIT counts as leaving edit mode.
		if (mode == this.mode) return;
		
		this.mode = mode;
		if (this.mode == MODE_EDIT) {
			enterEditMode();
		} else {
			exitEditMode();
		}
	}

	boolean isAfter(int[] pos, int[] otherPos) {
		// Index 1 is compared first and index 0 only breaks ties, and equal positions are not
		// after; for example {3,1} is after {0,1} but not after {0,2}.
		if (pos[1] > otherPos[1] || (pos[1] == otherPos[1] && pos[0] > otherPos[0])) {
			return true;
		}
		return false;
	}
	public boolean isOldWidgetView(View view) {
		// The view's tag must be a non-null ItemInfo, or this throws.
		ItemInfo item = (ItemInfo) view.getTag();
		return item.itemType == ItemInfo.ITEM_TYPE_OLD_WIDGET;
	}
	//判断是否是联系人item
	public boolean isContactView(View view) {
		ItemInfo item = (ItemInfo) view.getTag();
		return item.itemType == ItemInfo.ITEM_TYPE_CONTACT;
	}
	//判断是否可以删除系统
	public boolean cannotDeleteSystemApp(View view){
		 ItemInfo itemInfo = (ItemInfo) view.getTag();
		 
		// A null tag, a non-shortcut item or a shortcut without an intent may be deleted; only a
		// component the model reports through isAppComponent is refused, with a toast.
		if (itemInfo != null && itemInfo instanceof ShortcutInfo) {
			  if(((ShortcutInfo)itemInfo).intent == null){
				  return false;
			  }
			 if(model.isAppComponent(((ShortcutInfo)itemInfo).intent.getComponent())){
				 ToastHelper.makeToast(getContext(), getContext().getString(R.string.delete_fail_systemapp), Toast.LENGTH_SHORT).show();
				 return true;
			 }
		}
		 return false;
	 }
	//联系人是否可以删除
	public boolean cannotDeleteContact(ItemInfo itemInfo){
		 // Items whose mAppSort is 7 or less are refused with a toast, so 7 stays and 8 may go.
		 if(itemInfo.mAppSort <= 7){
			 ToastHelper.makeToast(getContext(), getContext().getString(R.string.delete_fail_contact_add), Toast.LENGTH_SHORT).show();
			 return true;
		 }
		  return false;
	}
	private static float scaleFor(boolean enlarge) {
		return enlarge ? 1.07f : 1f;
	}
	
	static class ReverseEaseInterpolator implements TimeInterpolator {
	    private EaseCurveInterpolator curve;

	    public ReverseEaseInterpolator(float tension) {
	    	curve = new EaseCurveInterpolator(tension);
	    }

	    @Override
		public float getInterpolation(float input) {
	        // Reflects the curve through (0.5, 0.5), so the fast-starting curve becomes a
	        // slow-starting one, while 0 and 1 still map to 0 and 1.
	        return 1.0f - curve.getInterpolation(1.0f - input);
	    }
	}
	
	static class EaseCurveInterpolator implements TimeInterpolator {
	    private float tension;
	    public EaseCurveInterpolator(float tension) {
	        this.tension = tension;
	    }

	    @Override
		public float getInterpolation(float input) {
	        // Dividing by b makes 0 map to 0 and 1 to 1; with tension 0.35, an input of 0.5 gives
	        // about 0.588 / 0.741 = 0.794, a fast start that then slows.
	        float a = (1f - tension / (tension + input));
	        float b = (1f - tension / (tension + 1f));
	        return a / b;
	    }
	}
	
	static class DecelerateEaseInterpolator implements TimeInterpolator {
		private final ReverseEaseInterpolator reverseCurve = new ReverseEaseInterpolator(0.35f);
		private final DecelerateInterpolator decelerate = new DecelerateInterpolator(3f);
		@Override
		public float getInterpolation(float input) {
			// The reversed curve feeds DecelerateInterpolator(3), which returns 1 - (1 - x)^6; at
			// input 0.5 the reverse gives about 0.206 and the result is about 0.75.
			return decelerate.getInterpolation(reverseCurve.getInterpolation(input));
		}
	}

}
