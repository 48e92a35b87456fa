/*
 * Binds the activity_react_native layout. inflate builds the view tree and passes its root to
 * bind, which looks up the one required child, rnFrameContainer, and wraps root and child in a
 * binding, or throws naming the missing id. Callers use getRoot for the whole tree and read
 * rnFrameContainer directly.
 */
package com.dratanex.rnmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dratanex.iot.connect.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityReactNativeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout rnFrameContainer;

  private ActivityReactNativeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout rnFrameContainer) {
    this.rootView = rootView;
    this.rnFrameContainer = rnFrameContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReactNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReactNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attaching stays a
    // separate step; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_react_native, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReactNativeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is named in the error.
    int id;
    // A failed lookup breaks out of this block, which skips the return and reaches the throw
    // below.
    missingId: {
      id = R.id.rnFrameContainer;
      FrameLayout rnFrameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rnFrameContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityReactNativeBinding((ConstraintLayout) rootView, rnFrameContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
