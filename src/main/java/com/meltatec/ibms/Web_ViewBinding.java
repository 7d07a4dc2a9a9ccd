/*
 * Connects the Web activity's title bar, progress bar and web view fields to views found by id,
 * and sets them back to null in unbind. Binding must happen after the layout exists, and unbind
 * may run only once per binding.
 */
package com.meltatec.ibms;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltatec.ibms.widget.QSTitleNavigationView;

public class Web_ViewBinding implements Unbinder {
  private Web target;

  @UiThread
  public Web_ViewBinding(Web target) {
    // Searches the window's decor view, so it only finds the views after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Web_ViewBinding(Web target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.qsTitleNavi = Utils.findRequiredViewAsType(source, R.id.qsTitleNavi, "field 'qsTitleNavi'", QSTitleNavigationView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    Web target = this.target;
    // Once target is nulled, a second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qsTitleNavi = null;
    target.progressBar = null;
    target.webview = null;
  }
}
