/*
 * Connects the settings screen's views to a SettingsActivity and sends clicks from eleven views to
 * the activity's single onClick method, which can tell them apart by the view passed in. The
 * constructor looks up each view by id. It stores six of the clickable views and one TextView in
 * the activity's fields, and keeps each clickable view in a field of its own here. unbind reverses
 * this once: it clears the activity's fields, then detaches every listener so the activity is no
 * longer reachable through the views.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. A null value is how unbind detects a second call.
   */
  private SettingsActivity target;

  /**
   * Each view that gets a listener is kept in a field like this one so unbind can remove that
   * listener later.
   */
  private View receiveNotificationsView;

  private View cpuTempUnitCelsiusView;

  private View cpuTempUnitFahrenheitView;

  private View ignoreListView;

  private View notificationToolView;

  private View swipeView;

  /**
   * This field and the four after it hold views that only route clicks and have no matching field
   * on the activity, so these fields are their only reference.
   */
  private View viewFk;

  private View viewFj;

  private View viewFd;

  private View viewFl;

  private View viewFe;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, with this description in the message, when
    // the id is absent from source. The found view is then both assigned to the activity and kept
    // here.
    view = Utils.findRequiredView(source, R.id.fa, "field 'receiveNotificationsPref' and method 'onClick'");
    target.receiveNotificationsPref = view;
    receiveNotificationsView = view;
    // The listener captures the constructor parameter target, not the field. Nulling the field in
    // unbind therefore does not release the activity; removing the listener does.
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fg, "field 'cpuTempUnitCelsiusPref' and method 'onClick'");
    target.cpuTempUnitCelsiusPref = view;
    cpuTempUnitCelsiusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fh, "field 'cpuTempUnitFahrenheitPref' and method 'onClick'");
    target.cpuTempUnitFahrenheitPref = view;
    cpuTempUnitFahrenheitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fi, "field 'ignoreListPref' and method 'onClick'");
    target.ignoreListPref = view;
    ignoreListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.eb, "field 'notificationToolPref' and method 'onClick'");
    target.notificationToolPref = view;
    notificationToolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fc, "field 'swipePref' and method 'onClick'");
    target.swipePref = view;
    swipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // findRequiredViewAsType also checks that the view is a TextView. No click handler is
    // attached, so no local field is kept for it.
    target.mLanguageText = Utils.findRequiredViewAsType(source, R.id.ff, "field 'mLanguageText'", TextView.class);
    // From here on, views are bound for clicks only; the description names just the method.
    view = Utils.findRequiredView(source, R.id.fk, "method 'onClick'");
    viewFk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fj, "method 'onClick'");
    viewFj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fd, "method 'onClick'");
    viewFd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl, "method 'onClick'");
    viewFl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fe, "method 'onClick'");
    viewFe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first makes any later unbind call fail with the
    // exception below.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receiveNotificationsPref = null;
    target.cpuTempUnitCelsiusPref = null;
    target.cpuTempUnitFahrenheitPref = null;
    target.ignoreListPref = null;
    target.notificationToolPref = null;
    target.swipePref = null;
    target.mLanguageText = null;

    // Each listener holds the activity, so detaching all eleven is what breaks the link from the
    // views back to it.
    receiveNotificationsView.setOnClickListener(null);
    receiveNotificationsView = null;
    cpuTempUnitCelsiusView.setOnClickListener(null);
    cpuTempUnitCelsiusView = null;
    cpuTempUnitFahrenheitView.setOnClickListener(null);
    cpuTempUnitFahrenheitView = null;
    ignoreListView.setOnClickListener(null);
    ignoreListView = null;
    notificationToolView.setOnClickListener(null);
    notificationToolView = null;
    swipeView.setOnClickListener(null);
    swipeView = null;
    viewFk.setOnClickListener(null);
    viewFk = null;
    viewFj.setOnClickListener(null);
    viewFj = null;
    viewFd.setOnClickListener(null);
    viewFd = null;
    viewFl.setOnClickListener(null);
    viewFl = null;
    viewFe.setOnClickListener(null);
    viewFe = null;
  }
}
