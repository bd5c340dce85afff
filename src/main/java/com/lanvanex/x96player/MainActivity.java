/*
 * Main screen: a tabbed pager of fragments described by the stored config, an options menu whose
 * items follow MusicService's state, and a scrubber for podcasts. onCreate both starts and binds
 * MusicService and listens for its local broadcasts of position, messages and state changes. Menu,
 * scrubber and label taps call straight into the bound service, each behind a null check because
 * the binding arrives asynchronously. A change to the config's fragment list recreates the whole
 * activity.
 */
package com.lanvanex.x96player;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MainActivity extends android.support.v7.app.c
    implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = Strings.identity("MainActivity");

    // Value reported by the player when a time is not known
    private static final long UNKNOWN_TIME = -9223372036854775807L;

    /**
     * Shared by all instances; the static block fills it with the three service actions that
     * playbackReceiver handles.
     */
    private static final IntentFilter receiverFilter = new IntentFilter();

    private Context appContext;
    private android.support.v4.b.c localBroadcastManager;
    private View scrubberFrame;
    private SeekBar scrubber;
    private TextView scrubberTime;
    private TextView scrubberDuration;
    private ScheduledExecutorService executor;
    /**
     * Hash of the fragment list the pager was built from, compared in onSharedPreferenceChanged to
     * decide whether to recreate.
     */
    private int contentHash;
    /**
     * Kept only until the first service connection, so the first stream is started from it at most
     * once.
     */
    private ConfigPagerAdapter pagerAdapter;

    public MusicService musicService;

    // Set when playback was paused for a scrub, so it resumes after
    // SeekBar#onStopTrackingTouch
    private boolean resumeAfterSeek;

    // Changed as user moves scrubber, applied after SeekBar#onStopTrackingTouch
    private int pendingSeek = -1;

    /**
     * After storing the service, it starts the adapter's first stream only when the service's
     * playbackType is still null, which holds until MusicService.play has been called once.
     * Clearing pagerAdapter afterwards means a reconnection never starts it again.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = ((MusicService.LocalBinder) iBinder).getService();
            d();
            if (musicService.getPlaybackType() == null && pagerAdapter != null) {
                pagerAdapter.playFirstStream(musicService);
            }

            pagerAdapter = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Until a reconnect, every call into the service is skipped by the null checks
            // elsewhere.
            musicService = null;
        }
    };

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", which falls to the default branch
            // instead of throwing inside the string switch.
            String action = String.valueOf(intent.getAction());
            switch (action) {
            case MusicService.CURRENT_POSITION_INTENT_ACTION:
                // A max of 100 means the duration wasn't known yet
                if (scrubber.getMax() == 100 && musicService != null) {
                    long duration = musicService.getDuration();
                    if (duration != UNKNOWN_TIME) {
                        // From here on the max is the duration in milliseconds, so progress,
                        // pendingSeek and the seek sent on release are in milliseconds too.
                        scrubber.setMax((int) duration);
                        scrubberDuration.setText(formatTime(duration));
                    }
                }

                // These broadcasts come from the service's PositionTask, about once a second, only
                // while a podcast is playing.
                long currentPosition = intent.getLongExtra(
                    MusicService.CURRENT_POSITION_KEY, 0);
                scrubber.setProgress((int) currentPosition);
                scrubberTime.setText(formatTime(currentPosition));
                break;

            case MusicService.MESSAGE_INTENT_ACTION:
                showToast(intent.getStringExtra(MusicService.MESSAGE_KEY));
                break;

            case MusicService.STATE_INTENT_ACTION:
                d();
                break;

            default:
                Log.w(TAG, "Unknown intent received: " + action);
            }
        }
    };

    static {
        receiverFilter.addAction(MusicService.CURRENT_POSITION_INTENT_ACTION);
        receiverFilter.addAction(MusicService.MESSAGE_INTENT_ACTION);
        receiverFilter.addAction(MusicService.STATE_INTENT_ACTION);
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives 2 minutes and (125000 - 120000) / 1000 =
     * 5 seconds, so "2:05"; 3725000 ms gives "62:05".
     */
    private String formatTime(long millis) {
        long minutes = millis / 60000;
        long seconds = (millis - minutes * 60000) / 1000;
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Expects "action;uri", as left after onCreateDialog strips the name: an entry "A;B;C" arrives
     * here as "B;C" and starts an Intent with action B and data URI C. Any other number of parts
     * does nothing.
     */
    private void openContactMethod(String contactMethod) {
        String[] parts = contactMethod.split(";");
        if (parts.length != 2) {
            return;
        }

        try {
            startActivity(new Intent(parts[0], Uri.parse(parts[1])));
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.contact_method_not_supported));
        }
    }

    private void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    private void showScrubber() {
        scrubberFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting the max to 100 marks the duration as unknown again, so the next position broadcast
     * reads it afresh and drags are ignored until then.
     */
    private void hideScrubber() {
        scrubberFrame.setVisibility(View.GONE);

        scrubber.setMax(100);
        scrubber.setProgress(0);
    }

    /**
     * Built lazily; synchronized so that concurrent first calls still end up sharing one
     * single-thread executor.
     */
    synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        return executor;
    }

    /**
     * Tapping the elapsed time rewinds and tapping the duration fast-forwards, by the service's
     * 10000 ms step. The label updates at once instead of waiting for the next position broadcast.
     */
    @Override
    public void onClick(View v) {
        if (musicService == null) {
            return;
        }

        long result;
        if (v == scrubberTime) {
            result = musicService.rewind();
        } else if (v == scrubberDuration) {
            result = musicService.fastForward();
        } else {
            return;
        }

        // UNKNOWN_TIME comes back when there is no player or no known duration, and then the label
        // is left alone.
        if (result != UNKNOWN_TIME) {
            scrubberTime.setText(formatTime(result));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        appContext = getApplicationContext();
        localBroadcastManager = android.support.v4.b.c.a(this);

        scrubberFrame = findViewById(R.id.scrubber_frame);
        scrubber = findViewById(R.id.scrubber);
        scrubberTime = findViewById(R.id.scrubber_time);
        scrubberDuration = findViewById(R.id.scrubber_duration);
        scrubber.setOnSeekBarChangeListener(this);
        scrubberTime.setOnClickListener(this);
        scrubberDuration.setOnClickListener(this);

        android.support.v7.app.a actionBar = g();
        if (actionBar != null) {
            actionBar.b(ActionBar.DISPLAY_SHOW_HOME);
            actionBar.a(R.drawable.ic_logo);
        }

        // The list is read once here; keeping its hash lets later config updates that leave this
        // list unchanged pass without a recreate.
        String[] fragments = ConfigStore.getFragments(this);
        contentHash = Arrays.hashCode(fragments);

        // Registered here and unregistered in onDestroy, so preference changes are heard for the
        // activity's whole life, including while it is stopped.
        ConfigStore.getPrefs(this).registerOnSharedPreferenceChangeListener(this);
        ViewPager pager = findViewById(R.id.pager);
        // If the layout has no pager, no adapter exists and the service connection starts nothing.
        if (pager != null) {
            pagerAdapter = new ConfigPagerAdapter(f(), fragments);
            pager.setAdapter(pagerAdapter);
        }

        Resources resources = getResources();
        PagerTabStrip strip = findViewById(R.id.titles);
        if (strip != null) {
            strip.setTabIndicatorColor(resources.getColor(R.color.tab_indicator));
            strip.setTextColor(resources.getColor(R.color.foreground));
        }

        // Started as well as bound, so the unbind in onDestroy leaves playback running;
        // BIND_AUTO_CREATE delivers the service to serviceConnection.
        startService(new Intent(appContext, MusicService.class));
        bindService(
            new Intent(appContext, MusicService.class),
            serviceConnection,
            Context.BIND_AUTO_CREATE);

        // Stays registered for the three service actions until onDestroy.
        localBroadcastManager.a(playbackReceiver, receiverFilter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);

        switch (id) {
        // About dialog; removeDialog on OK or cancel drops the Activity's cached copy, so each
        // showDialog(1) builds it again.
        case 1:
            Dialog dialog = dialogBuilder
                .setTitle(R.string.about)
                .setMessage(Html.fromHtml(
                    String.format(
                        Locale.US,
                        getString(R.string.about_message),
                        "2.0")))
                .setPositiveButton(
                    android.R.string.ok,
                    (dialogInterface, which) -> removeDialog(1))
                .setOnCancelListener(dialogInterface -> removeDialog(1))
                .create();

            // Shown before the message view is looked up, since an AlertDialog installs its
            // content views when first shown; the movement method then makes the links in the HTML
            // message clickable.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
            return dialog;

        case 2:
            // Each entry is "name;action;uri": the name is listed, and the remainder is handed to
            // openContactMethod when tapped. This dialog is not removed, so the Activity keeps
            // reusing the list built the first time.
            String[] contactMethods = ConfigStore.getContactMethods(this);

            String[] names = new String[contactMethods.length];
            String[] urls = new String[contactMethods.length];
            for (int i = 0; i < contactMethods.length; ++i) {
                String[] parts = contactMethods[i].split(";", 2);
                names[i] = parts[0];
                urls[i] = parts[1];
            }

            return dialogBuilder
                .setTitle(R.string.select_contact_method)
                .setItems(names, (dialogInterface, index) -> {
                    dialogInterface.dismiss();
                    openContactMethod(urls[index]);
                })
                .setPositiveButton(
                    android.R.string.cancel,
                    (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        default:
            break;
        }

        // Unknown ids produce no dialog.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (musicService == null) {
            return true;
        }

        switch (musicService.getState()) {
        case BUFFERING:
            MenuItem bufferingItem = menu.findItem(R.id.buffering);
            bufferingItem.setVisible(true);
            // While buffering, the item is shown as a progress indicator instead of a plain
            // action.
            bufferingItem.setActionView(R.layout.indeterminate_progress_action);
            break;

        case PLAYING:
            switch (musicService.getPlaybackType()) {
            case PODCAST:
                menu.findItem(R.id.pause).setVisible(true);
                showScrubber();
                break;

            case STREAM:
                MenuItem stopItem = menu.findItem(R.id.stop);
                stopItem.setVisible(true);
                hideScrubber();
                break;
            }
            break;

        case PAUSED:
            menu.findItem(R.id.play).setVisible(true);
            if (musicService.getPlaybackType() == PlaybackType.PODCAST) {
                showScrubber();
            }
            break;

        case STOPPED:
            MenuItem playItem = menu.findItem(R.id.play);
            playItem.setVisible(true);
            hideScrubber();
            break;

        default:
            break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so this unbinds even before the connection arrives. The service
        // keeps running after this, because it was also started.
        unbindService(serviceConnection);

        localBroadcastManager.a(playbackReceiver);
        ConfigStore.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true even before the service is bound, so such a tap is consumed
        // without effect.
        switch (item.getItemId()) {
        case R.id.about:
            showDialog(1);
            return true;

        case R.id.contact_station:
            showDialog(2);
            return true;

        case R.id.pause:
            if (musicService != null) {
                musicService.pause();
            }
            return true;

        case R.id.play:
            if (musicService != null) {
                musicService.resume();
            }
            return true;

        case R.id.stop:
            if (musicService != null) {
                musicService.stopPlayback();
            }
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A max of 100 means the duration isn't known yet
        if (fromUser && scrubber.getMax() != 100) {
            // Only recorded here, so dragging doesn't seek on every step while the label follows
            // the thumb; the seek itself waits for onStopTrackingTouch.
            pendingSeek = progress;
            scrubberTime.setText(formatTime(progress));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Recreate if the fragments in the config have been updated
        if ("config".equals(key)
            && Arrays.hashCode(ConfigStore.getFragments(this)) != contentHash) {
            // The new instance reads the updated list again in onCreate and rebuilds the pager
            // from it.
            recreate();
            return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses only if actually playing and records that, so a podcast that was already paused
        // stays paused after scrubbing.
        if (musicService != null &&
                musicService.getState() == PlaybackState.PLAYING) {
            resumeAfterSeek = true;
            musicService.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // pendingSeek is -1 when no drag was recorded, so a plain touch sends no seek.
        if (musicService != null && pendingSeek >= 0) {
            musicService.seekTo(pendingSeek);
            pendingSeek = -1;
        }

        // A touch without a drag resumes too.
        if (musicService != null && resumeAfterSeek) {
            resumeAfterSeek = false;
            // Restarts without the network check that resume() performs.
            musicService.startPlayback(false);
        }
    }
}
