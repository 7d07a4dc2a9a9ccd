/*
 * Looks up the notificationsettings TextView in the given source view, which is the activity's
 * decor view by default, and stores it in tvNotificationsettings. Construction fails if the view
 * is absent or is not a TextView. unbind clears the field and throws if it is called a second
 * time.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NotificationSettings_ViewBinding implements Unbinder {
  private NotificationSettings target;

  public NotificationSettings_ViewBinding(NotificationSettings target) {
    this(target, target.getWindow().getDecorView());
  }

  public NotificationSettings_ViewBinding(NotificationSettings target, View source) {
    this.target = target;

    target.tvNotificationsettings = Utils.findRequiredViewAsType(source, R.id.notificationsettings, "field 'tvNotificationsettings'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNotificationsettings = null;
  }
}
