package com.example.servicejar.jar.nineoldandroids.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that applies view property values (alpha, rotation, scale, translation, pivot) through
 * its Transformation on every draw. Each setter records the old bounds first, then invalidates the
 * union of old and new bounds.
 */
public final class AnimatorProxy extends Animation
{
	/**
	 * True only below Honeycomb. The version comes from parsing the SDK string.
	 */
	public static final boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK).intValue() < 
			Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Keys are weak, so a cached proxy does not keep its view alive.
	 */
	private static final WeakHashMap<View, AnimatorProxy> proxyCache = 
			new WeakHashMap<View, AnimatorProxy>();

	public static AnimatorProxy wrap(View view)
	{
		AnimatorProxy proxy = proxyCache.get(view);
		// A cached proxy is reused only while it is still the view's current animation. If the
		// view's animation was replaced, a fresh proxy is attached and every value resets to its
		// default.
		if ((proxy == null) || (proxy != view.getAnimation()))
		{
			proxy = new AnimatorProxy(view);
			proxyCache.put(view, proxy);
		}
		return proxy;
	}

	private final WeakReference<View> viewRef;
	private float mAlpha = 1.0F;
	private float rotation;
	private float rotationX;
	private float rotationY;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	private float translationX;
	private float translationY;
	private final RectF viewBounds = new RectF();
	private final RectF invalidateBounds = new RectF();
	private final Matrix transformMatrix = new Matrix();

	private final Camera camera = new Camera();
	private boolean pivotSet;
	private float pivotX;
	private float pivotY;

	private AnimatorProxy(View view)
	{
		// Zero duration with fillAfter keeps the last transformation applied, so set values
		// persist after the animation finishes.
		setDuration(0L);
		setFillAfter(true);
		view.setAnimation(this);
		// The cache value must not hold the view strongly, or the weak key would stay reachable
		// and never be cleared.
		viewRef = new WeakReference<View>(view);
	}

	/**
	 * Step order is rotate about the pivot, then scale about the pivot, then translate. The pivot
	 * defaults to the view centre until a pivot setter runs.
	 */
	private void applyTransform(Matrix m,View view){
		final float viewWidth=view.getWidth();
		final float viewHeight=view.getHeight();
		final float pX=pivotSet?pivotX:viewWidth/2.0F;
		final float pY=pivotSet?pivotY:viewHeight/2.0F;

		final float rX=rotationX;
		final float rY=rotationY;
		final float rZ=rotation;

		if(rX!=0.0F||rY!=0.0F||rZ!=0.0F)
		{
			final Camera camera=this.camera;
			// camera.getMatrix overwrites m, so rotation has to be the first step that writes to
			// m.
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(m);
			camera.restore();
			// Moves the pivot to the origin before rotating and back afterwards, so rotation
			// happens around the pivot.
			m.preTranslate(-pX,-pY);
			m.postTranslate(pX,pY);
		}

		final float sX=scaleX;
		final float sY=scaleY;

		if(sX!=1.0F||sY!=1.0F)
		{
			m.postScale(sX,sY);
			// Shifts the scaled view so the pivot stays in place. Example: width 100, pivot 50,
			// scale 2 gives -0.5 * 100 = -50, so the span 0..200 becomes -50..150 and x=50 stays
			// fixed.
			final float spreadX=(-(pX/viewWidth))*(viewWidth*sX -viewWidth);
			final float spreadY=(-(pY/viewHeight))*(viewHeight*sY-viewHeight);
			m.postTranslate(spreadX,spreadY);
		}
		m.postTranslate(translationX,translationY);
	}

	/**
	 * Maps the view's rectangle through the current transform into parent coordinates. Edges are
	 * then swapped so that left <= right and top <= bottom.
	 */
	private void computeBounds(RectF bounds,View view)
	{
		bounds.set(0.0F,0.0F,view.getWidth(),view.getHeight());
		Matrix matrix=transformMatrix;
		matrix.reset();
		applyTransform(matrix,view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(),view.getTop());

		if(bounds.right<bounds.left)
		{
			float f=bounds.right;
			bounds.right=bounds.left;
			bounds.left=f;
		}

		if(bounds.bottom<bounds.top)
		{
			float f=bounds.top;
			bounds.top=bounds.bottom;
			bounds.bottom=f;
		}
	}
	/**
	 * Must run before a field changes so that viewBounds holds the pre-change area.
	 */
	private void captureBounds(){
		View view = viewRef.get();
		if(null!=view){
			computeBounds(viewBounds, view);
		}
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = viewRef.get();
		if (view != null) {
			// Alpha is applied through the Transformation, not set on the view itself.
			t.setAlpha(mAlpha);
			applyTransform(t.getMatrix(), view);
		}
	}
	private void invalidateChangedArea(){
		final View view=viewRef.get();
		if(null==view||view.getParent()==null) return;
		final RectF bounds=invalidateBounds;
		computeBounds(bounds,view);
		// The union also covers the area the view just left, so the parent repaints both old and
		// new positions.
		bounds.union(viewBounds);

		((View)view.getParent())
		.invalidate((int)Math.floor(bounds.left),(int)Math.floor(bounds.top),(int)Math.ceil(bounds.right),
				(int)Math.ceil(bounds.bottom));
	}
	public float getAlpha()
	{
		return this.mAlpha;
	}
	public float getPivotX()
	{
		return this.pivotX;
	}

	public float getPivotY()
	{
		return this.pivotY;
	}

	public float getRotation()
	{
		return this.rotation;
	}
	public float getRotationX()
	{
		return this.rotationX;
	}

	public float getRotationY()
	{
		return this.rotationY;
	}

	public float getScaleX()
	{
		return this.scaleX;
	}
	public float getScaleY()
	{
		return this.scaleY;
	}
	public int getScrollX()
	{
		View view=viewRef.get();
		if(view==null) return 0;
		return view.getScrollX();
	}
	public int getScrollY()
	{
		View view=viewRef.get();
		if(view==null) return 0;
		return view.getScrollY();
	}
	public float getTranslationX()
	{
		return this.translationX;
	}

	public float getTranslationY()
	{
		return this.translationY;
	}
	/**
	 * Uses left plus translation only; rotation and scale are ignored.
	 */
	public float getX()
	{
		View view=viewRef.get();
		if(view==null) return 0.0F;
		return view.getLeft()+translationX;
	}
	public float getY()
	{
		View view = viewRef.get();
		if(view==null) return 0.0F;
		return view.getTop()+translationY;
	}
	public void setAlpha(float alpha)
	{
		// Alpha does not change the bounds, so only the view itself is invalidated.
		if(mAlpha==alpha)
			return;
		mAlpha=alpha;
		View view=viewRef.get();
		if(view!=null){
			view.invalidate();
		}
	}
	public void setPivotX(float pivotX)
	{
		// The first call always proceeds, even with an equal value, because it switches from the
		// centre default to an explicit pivot. Setting only pivotX then leaves pivotY at 0, not at
		// the centre.
		if(pivotSet&&this.pivotX==pivotX) return;
		captureBounds();
		pivotSet=true;
		this.pivotX=pivotX;
		invalidateChangedArea();
	}
	public void setPivotY(float pivotY)
	{
		if(pivotSet&&this.pivotY==pivotY) return;
		captureBounds();
		pivotSet=true;
		this.pivotY=pivotY;
		invalidateChangedArea();
	}
	public void setRotation(float rotation)
	{
		if(this.rotation==rotation) return;
		captureBounds();
		this.rotation=rotation;
		invalidateChangedArea();
	}
	public void setRotationX(float rotationX)
	{
		if(this.rotationX==rotationX) return;
		captureBounds();
		this.rotationX=rotationX;
		invalidateChangedArea();
	}
	public void setRotationY(float rotationY)
	{
		if(rotationY==this.rotationY) return;
		captureBounds();
		this.rotationY=rotationY;
		invalidateChangedArea();
	}
	public void setScaleX(float scaleX)
	{
		if(this.scaleX==scaleX) return;
		captureBounds();
		this.scaleX=scaleX;
		invalidateChangedArea();
	}
	public void setScaleY(float scaleY)
	{
		if(this.scaleY==scaleY) return;
		captureBounds();
		this.scaleY=scaleY;
		invalidateChangedArea();
	}
	/**
	 * Scroll goes straight to the view, with no bounds capture.
	 */
	public void setScrollX(int value)
	{
		View view=viewRef.get();
		if(view==null) return;
		view.scrollTo(value,view.getScrollY());
	}
	public void setScrollY(int value)
	{
		View view=viewRef.get();
		if(view==null) return;
		view.scrollTo(view.getScrollX(),value);
	}
	public void setTranslationX(float translationX)
	{
		if(this.translationX==translationX) return;
		captureBounds();
		this.translationX=translationX;
		invalidateChangedArea();
	}
	public void setTranslationY(float translationY)
	{
		if(this.translationY==translationY) return;
		captureBounds();
		this.translationY=translationY;
		invalidateChangedArea();
	}
	
	/**
	 * Stored as a translation relative to the view's current left edge.
	 */
	public void setX(float x)
	{
		View view=viewRef.get();
		if(view==null) return;
		setTranslationX(x-view.getLeft());
	}
	public void setY(float y)
	{
		View view=viewRef.get();
		if(view==null) return;
		setTranslationY(y-view.getTop());
	}
}
