/*
 * Wires a PhotoActivity to its layout. The constructor finds each required view by id, casts it
 * and stores it in the activity's fields, and hooks three clicks to download, wallpaper and share
 * through debouncing listeners. The clicked views are kept in fields so unbind can later detach
 * their listeners and clear every reference held here and in the activity.
 */
package com.dalnoria.frame.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnoria.frame.R;

public class PhotoActivity_ViewBinding<T extends PhotoActivity> implements Unbinder {
  protected T target;

  private View view2131624073;

  private View view2131624077;

  private View view2131624075;

  @UiThread
  public PhotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when a view is missing or has the wrong type. The quoted text
    // names the field in that error.
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_layout, "field 'mLinearLayout'", RelativeLayout.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTextName'", TextView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
    target.mTextDownload = Utils.findRequiredViewAsType(source, R.id.text_download, "field 'mTextDownload'", TextView.class);
    target.mTextShare = Utils.findRequiredViewAsType(source, R.id.text_share, "field 'mTextShare'", TextView.class);
    target.mTextWallpaper = Utils.findRequiredViewAsType(source, R.id.text_wallpaper, "field 'mTextWallpaper'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_download, "method 'download'");
    view2131624073 = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so a double
    // tap does not start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_wallpaper, "method 'wallpaper'");
    view2131624077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wallpaper();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_share, "method 'share'");
    view2131624075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLinearLayout = null;
    target.mTextName = null;
    target.mBottomLayout = null;
    target.mTextDownload = null;
    target.mTextShare = null;
    target.mTextWallpaper = null;

    view2131624073.setOnClickListener(null);
    view2131624073 = null;
    view2131624077.setOnClickListener(null);
    view2131624077 = null;
    view2131624075.setOnClickListener(null);
    view2131624075 = null;

    this.target = null;
  }
}
