/*
 * Shows a status page built from option strings passed in at creation: an optional header, an
 * optional message, a spinner only when the spin option is present, and a retry button that calls
 * ConfigStore.initialize and recreates the activity. f(Bundle) reads the options into configArgs,
 * and each lazy getter parses its option on first use and caches it in a boxed field whose null
 * means not yet read. A retry= option above zero seconds swaps the spinner for the retry button
 * after that delay.
 */
package com.lanvanex.x96player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class MessageFragment extends android.support.v4.a.h {
  /**
   * Option strings such as spin, head=Text, msg=Text or retry=N. It is never null once f(Bundle)
   * has run, because an empty array replaces a missing one, and the lookups below depend on that.
   */
  private String[] configArgs;
  private Boolean spinner;
  private String header;
  private String message;
  private Integer retrySeconds;

  static MessageFragment newInstance(final String[] configArgs) {
    final MessageFragment fragment = new MessageFragment();
    final Bundle args = new Bundle();
    args.putStringArray("config", configArgs);
    fragment.b(args);
    return fragment;
  }

  private boolean getSpinner() {
    if (this.spinner == null) {
      this.spinner = hasOption("spin");
    }
    return this.spinner;
  }

  private String getHeader() {
    if (this.header == null) {
      this.header = getOptionValue("head=");
    }
    return header;
  }

  private String getMessage() {
    if (this.message == null) {
      this.message = getOptionValue("msg=");
    }
    return this.message;
  }

  private int getRetrySeconds() {
    if (this.retrySeconds == null) {
      this.retrySeconds = getIntOption("retry=");
    }
    return this.retrySeconds;
  }

  private boolean hasOption(String name) {
    for (final String arg : this.configArgs) {
      if (arg.equals(name)) return true;
    }
    return false;
  }

  /**
   * Returns the text after the first argument that starts with prefix, or "" when none does, which
   * the view code treats as hiding that field; for head=News the result is News.
   */
  private String getOptionValue(String prefix) {
    for (final String arg : this.configArgs) {
      if (arg.startsWith(prefix)) {
        return arg.substring(prefix.length());
      }
    }
    return "";
  }

  /**
   * A value that isn't a valid int, as in retry=abc, gives 0 just like a missing option, and 0
   * turns the retry timer off.
   */
  private int getIntOption(String prefix) {
    for (final String arg : this.configArgs) {
      if (arg.startsWith(prefix)) {
        try {
          return Integer.parseInt(arg.substring(prefix.length()));
        } catch (NumberFormatException e) {
          return 0;
        }
      }
    }
    return 0;
  }

  @Override
  public View a(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.message_fragment, container, false);
    if (!getHeader().isEmpty()) {
      final TextView headerView = view.findViewById(R.id.header);
      headerView.setVisibility(View.VISIBLE);
      headerView.setText(getHeader());
    }
    if (!getMessage().isEmpty()) {
      final TextView messageView = view.findViewById(R.id.message);
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(getMessage());
    }
    if (!this.getSpinner()) {
      view.findViewById(R.id.spinner).setVisibility(View.GONE);
    }

    view.findViewById(R.id.retry)
        .setOnClickListener(
            v -> {
              final Activity activity = f();
              if (activity == null) {
                return;
              }

              ConfigStore.initialize(activity.getApplicationContext());
              activity.recreate();
            });

    if (getRetrySeconds() > 0) {
      new Handler(Looper.getMainLooper())
          .postDelayed(
              () -> {
                final View spinner = view.findViewById(R.id.spinner);
                final View retry = view.findViewById(R.id.retry);
                // The callback fires after the delay whatever has happened to the view since, so a
                // missing child ends it quietly.
                if (spinner == null || retry == null) return;
                spinner.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
              },
              getRetrySeconds() * 1000);
    }

    return view;
  }

  @Override
  public void f(Bundle savedInstanceState) {
    super.f(savedInstanceState);

    final Bundle args = c();
    if (args != null) {
      this.configArgs = args.getStringArray("config");
    }
    if (this.configArgs == null) {
      this.configArgs = new String[0];
    }
  }
}
