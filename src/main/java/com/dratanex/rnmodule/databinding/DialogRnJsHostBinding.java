/*
 * Binds the dialog_rn_js_host layout, a form with host and port text fields, their input layouts,
 * a title and two load buttons. inflate builds the view tree and passes its root to bind, which
 * resolves all seven children in a fixed order and stores them in public final fields. The first
 * child not found stops the lookup and raises a NullPointerException naming its resource, so a
 * binding exists only when every view is present. Callers reach the views through the fields and
 * use getRoot for the whole tree.
 */
package com.dratanex.rnmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.viewbinding.ViewBindings;
import com.dratanex.iot.connect.R;

import androidx.viewbinding.ViewBinding;

public final class DialogRnJsHostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnLoadJsServer;

  @NonNull
  public final AppCompatButton btnLoadLocalJs;

  @NonNull
  public final TextInputEditText hostEditText;

  @NonNull
  public final TextInputLayout hostInputLayout;

  @NonNull
  public final TextInputEditText portEditText;

  @NonNull
  public final TextInputLayout portInputLayout;

  @NonNull
  public final AppCompatTextView titleTextView;

  private DialogRnJsHostBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnLoadJsServer, @NonNull AppCompatButton btnLoadLocalJs,
      @NonNull TextInputEditText hostEditText, @NonNull TextInputLayout hostInputLayout,
      @NonNull TextInputEditText portEditText, @NonNull TextInputLayout portInputLayout,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.btnLoadJsServer = btnLoadJsServer;
    this.btnLoadLocalJs = btnLoadLocalJs;
    this.hostEditText = hostEditText;
    this.hostInputLayout = hostInputLayout;
    this.portEditText = portEditText;
    this.portInputLayout = portInputLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRnJsHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRnJsHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root without attaching it; with
    // attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_rn_js_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRnJsHostBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is named in the error.
    int id;
    // Lookups run in declaration order and break leaves the block at once, so when several views
    // are missing only the first one is reported, for example btnLoadJsServer ahead of
    // portEditText.
    missingId: {
      id = R.id.btnLoadJsServer;
      AppCompatButton btnLoadJsServer = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnLoadJsServer == null) {
        break missingId;
      }

      id = R.id.btnLoadLocalJs;
      AppCompatButton btnLoadLocalJs = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnLoadLocalJs == null) {
        break missingId;
      }

      id = R.id.hostEditText;
      TextInputEditText hostEditText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (hostEditText == null) {
        break missingId;
      }

      id = R.id.hostInputLayout;
      TextInputLayout hostInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (hostInputLayout == null) {
        break missingId;
      }

      id = R.id.portEditText;
      TextInputEditText portEditText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (portEditText == null) {
        break missingId;
      }

      id = R.id.portInputLayout;
      TextInputLayout portInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (portInputLayout == null) {
        break missingId;
      }

      // The resource id is title_text_view while the field is titleTextView, so renaming the view
      // in the layout means changing this lookup.
      id = R.id.title_text_view;
      AppCompatTextView titleTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new DialogRnJsHostBinding((ConstraintLayout) rootView, btnLoadJsServer, btnLoadLocalJs,
          hostEditText, hostInputLayout, portEditText, portInputLayout, titleTextView);
    }
    // getResourceName returns the full package:type/entry form, so a missing port field is
    // reported with a name ending in id/portEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
