/*
 * Lists the songs of one category and subcategory fetched from the server and streams the one the
 * user picks. It also offers search suggestions, downloads and a playback notification. Two
 * MediaPlayer objects take turns: SongAdapter.flag names the one started last (true for m1, false
 * for m2), and playOnline stops that one, builds a fresh instance of the other on a worker thread
 * and flips the flag, so the play/pause, focus and phone-state handlers all branch on the same
 * flag. Each player has its own seek-bar updater, which paints progress and mm:ss labels and
 * reposts itself every second only while that player plays, so every start is followed by a call
 * to the matching updater. Row taps, next and previous move current_pos through items and copy the
 * chosen entry into song_url and SongName, which playOnline and MyNotification then read.
 */
package com.brarorex.musicapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own audio focus, touch, buffering and completion listener. requestAudioFocus
 * registers it with the AudioManager, and onCreate attaches it to both starting players and to the
 * seek bar.
 */
public class SongsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, AudioManager .OnAudioFocusChangeListener{

    ListView lv;
    LinearLayout linear;
    /**
     * URL of the song last chosen by a row tap, next, previous or a download button. playOnline
     * streams from it and onRequestPermissionsResult downloads from it.
     */
    String song_url;
    float filelength, filelength1;

    ImageView pause, next, previous;
    ArrayList<String> search_name;
    List<CategoryModel> items = new ArrayList<>();
    SongAdapter mAdapter;
    /**
     * songurl is read only by onClick. fileName is the title a download is saved under, and
     * SongName is the text placed in the notification.
     */
    String songurl, str_dic, SongName, fileName;

    TextView title, starttime, endtime;

    /**
     * The two alternating players; which one is current is held in mAdapter.flag, not here.
     * playOnline releases and replaces these objects, so code should read the fields each time
     * rather than keep an older instance.
     */
    MediaPlayer m1;
    MediaPlayer m2;
    /**
     * Handler to update UI timer, progress bar etc,.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBarProgress;
    private AudioManager audioManager;
    private boolean mResumeOnFocusGain = false;
    /**
     * The first length belongs to m2 and the second to m1. Each feeds its own player's progress
     * fraction in the updaters and its seek position in onTouch.
     */
    private int mediaFileLengthInMilliseconds, mediaFileLengthInMilliseconds1; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    AutoCompleteTextView Edsearch;
    ImageView imsearch, ic_arrows, search_back;
    Intent intent;
    String categoryid, subcat_id, subcat_name;
    String text;
    /**
     * Index into items of the song last chosen. next and previous wrap it around both ends of the
     * list.
     */
    int current_pos;
    /**
     * start is true when playOnline last started m2 and false when it started m1, telling
     * onPostExecute which updater to run. gotFocus keeps the most recent focus result from the
     * buttons.
     */
    boolean start,gotFocus;
    AudioManager am = null;
    PhoneStateListener phoneStateListener;
    // Made by GetList in onCreate; the suggestions reuse it rather than start new threads.
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_songs);

        lv = findViewById(R.id.listview);
        linear = findViewById(R.id.linear);
        pause = findViewById(R.id.playpause);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.back);
        starttime = findViewById(R.id.starttime);
        endtime = findViewById(R.id.endtime);

        title = findViewById(R.id.heading);
        // Focus is requested here, and again by the play/pause, next and previous buttons before
        // they start a song, since pausing or reaching the end gives it up.
        gotFocus = requestAudioFocus(this);



        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        title.setTypeface(typeface);
        imsearch = findViewById(R.id.search);
        search_back = findViewById(R.id.search_back);
        ic_arrows = findViewById(R.id.ic_arrows);
        Edsearch = findViewById(R.id.searched);
        search_name = new ArrayList<String>();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // icon3 is the image used whenever nothing plays and icon4 whenever a song plays; the
        // screen opens in the not-playing state.
        pause.setImageResource(R.drawable.icon3);

        seekBarProgress = findViewById(R.id.seekBar2);
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);

        // Both starting players send buffering progress to onBufferingUpdate and completion to
        // onCompletion. The fresh instances that playOnline creates are not given these two
        // listeners.
        m1 = new MediaPlayer();
        m1.setOnBufferingUpdateListener(this);
        m1.setOnCompletionListener(this);

        m2 = new MediaPlayer();
        m2.setOnBufferingUpdateListener(this);
        m2.setOnCompletionListener(this);

        // Paints the labels once for each player. Each updater reposts itself only while its
        // player plays, so neither keeps running from here.
        primarySeekBarProgressUpdater();
        primarySeekBarProgressUpdater1();


        // categoryid and subcat_id are posted by GetList; subcat_name is shown under every row.
        Intent p = getIntent();
        categoryid = p.getStringExtra("categoryid");
        subcat_id = p.getStringExtra("subcat_id");
        subcat_name = p.getStringExtra("subcatname");

        // The search field and its back arrow start hidden; the search icon swaps them in for the
        // title and the exit arrow.
        Edsearch.setVisibility(View.GONE);
        search_back.setVisibility(View.GONE);

        // Closes the screen and, if either player is sounding, gives up focus and stops and resets
        // it. m2 is checked first and at most one player is stopped.
        ic_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if(m2.isPlaying()){
                    removeAudioFocus();
                    m2.stop();
                    m2.reset();
                }
                else if (m1.isPlaying())
                {
                    removeAudioFocus();
                    m1.stop();
                    m1.reset();

                }


            }
        });

        // Leaves search mode by reversing the swap done by the search icon.
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Edsearch.setVisibility(View.GONE);
                search_back.setVisibility(View.GONE);
                imsearch.setVisibility(View.VISIBLE);
                ic_arrows.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);

            }
        });

        imsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Edsearch.setVisibility(View.VISIBLE);
                search_back.setVisibility(View.VISIBLE);
                imsearch.setVisibility(View.GONE);
                ic_arrows.setVisibility(View.GONE);
                title.setVisibility(View.GONE);


            }
        });

        // Toggles the current player chosen by mAdapter.flag, then reruns that player's updater so
        // the labels follow the new state and the one-second refresh restarts after a resume.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing also abandons audio focus, so resuming requests it again.
                if (mAdapter.flag) {
                    if (m1.isPlaying()) {
                        m1.pause();
                        removeAudioFocus();
                        pause.setImageResource(R.drawable.icon3);
                    } else {
                        gotFocus = requestAudioFocus(SongsActivity.this);
                        if(gotFocus)
                        {
                            m1.start();
                            pause.setImageResource(R.drawable.icon4);
                        }
                    }
                    primarySeekBarProgressUpdater1();

                } else {
                    if (m2.isPlaying()) {
                        m2.pause();
                        removeAudioFocus();

                        pause.setImageResource(R.drawable.icon3);

                    } else {
                        gotFocus = requestAudioFocus(SongsActivity.this);
                        if (gotFocus) {
                            m2.start();
                            pause.setImageResource(R.drawable.icon4);
                        }

                    }
                    primarySeekBarProgressUpdater();
                }

            }
        });

        // Advances to the next row, wrapping from the last back to the first: with 5 songs and
        // current_pos 4 it plays index 0. current_pos, song_url and SongName change before focus
        // is asked for, so a refusal leaves the index moved without any playback.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current_pos < items.size() - 1) {
                    int nextIndex = current_pos + 1;
                    CategoryModel nextmodel = items.get(nextIndex);
                    current_pos = current_pos + 1;
                    song_url = nextmodel.getSong();
                    SongName = nextmodel.getTitle();
                    gotFocus = requestAudioFocus(SongsActivity.this);

                    if(gotFocus)
                    {
                        new playOnline().execute();
                        new MyNotification(SongsActivity.this);

                    }
                } else {
                    current_pos = 0;
                    CategoryModel nextmodel = items.get(current_pos);
                    song_url = nextmodel.getSong();
                    SongName = nextmodel.getTitle();
                    gotFocus = requestAudioFocus(SongsActivity.this);
                    if(gotFocus)
                    {
                        new playOnline().execute();
                        new MyNotification(SongsActivity.this);

                    }
                }
            }
        });

        // Steps back one row, wrapping from the first to the last: with 5 songs and current_pos 0
        // it plays index 4, and with current_pos 3 it plays index 2.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current_pos <= 0) {
                    current_pos = items.size() - 1;
                    CategoryModel nextmodel = items.get(current_pos);
                    song_url = nextmodel.getSong();
                    SongName = nextmodel.getTitle();
                    gotFocus = requestAudioFocus(SongsActivity.this);
                    if (gotFocus)
                    {
                        new playOnline().execute();
                        new MyNotification(SongsActivity.this);


                    }
                } else if (current_pos <= items.size()) {
                    int prevIndex = current_pos - 1;
                    CategoryModel nextmodel = items.get(prevIndex);
                    current_pos = current_pos - 1;
                    song_url = nextmodel.getSong();
                    SongName = nextmodel.getTitle();
                    gotFocus = requestAudioFocus(SongsActivity.this);
                    if(gotFocus)
                    {
                        new playOnline().execute();
                        new MyNotification(SongsActivity.this);
                    }
                }

            }
        });

        // Every text change lowercases the query with the default locale and passes it to
        // show_result, so one request goes out per change.
        Edsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                str_dic = Edsearch.getText().toString().toLowerCase(Locale.getDefault());
                show_result(str_dic);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Picking a suggestion opens SubCategoryActivity with the field text under searchsong,
        // closes this screen and stops whichever player is sounding, checking m2 first.
        Edsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                text = Edsearch.getText().toString();

                Intent intent = new Intent(SongsActivity.this, SubCategoryActivity.class);
                intent.putExtra("searchsong", text);
                startActivity(intent);
                finish();
                if(m2.isPlaying()){
                    removeAudioFocus();
                    m2.stop();
                    m2.reset();
                }
                else if (m1.isPlaying())
                {
                    removeAudioFocus();
                    m1.stop();
                    m1.reset();

                }


            }
        });

        // The adapter reads items directly, so GetList only has to append rows and notify it.
        mAdapter = new SongAdapter(SongsActivity.this, items);
        lv.setAdapter(mAdapter);


        // A row tap records the position and song, shows the linear container, and plays and posts
        // the notification only when focus is granted.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                current_pos = position;
                song_url = items.get(position).getSong();
                SongName = items.get(position).getTitle();
                showToolbar();

                // This local gotFocus hides the field, so the field keeps its earlier value after
                // a row tap.
                boolean gotFocus = requestAudioFocus(SongsActivity.this);
                if (gotFocus) {
                    showToolbar();
                    new playOnline().execute();
                    new MyNotification(SongsActivity.this);

                }

            }
        });

        // TelephonyManager object
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Create Listner
        phoneStateListener = new PhoneStateListener() {
            // While the phone rings or a call is off-hook, the current player is toggled: paused
            // if it is playing, started otherwise, with the icon and the matching updater set to
            // follow. The idle state only shows a toast.
            public void onCallStateChanged(int state, String incomingNumber) {
                // If phone ringing
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    if (mAdapter.flag) {
                        if (m1.isPlaying()) {
                            m1.pause();

                            pause.setImageResource(R.drawable.icon3);
                        } else {

                            m1.start();
                            pause.setImageResource(R.drawable.icon4);
                        }
                        primarySeekBarProgressUpdater1();

                    } else {
                        if (m2.isPlaying()) {

                            m2.pause();

                            pause.setImageResource(R.drawable.icon3);
                        } else {

                            m2.start();
                            pause.setImageResource(R.drawable.icon4);
                        }
                        primarySeekBarProgressUpdater();
                    }
                }
                // If a call is in progress
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                    if (mAdapter.flag) {
                        if (m1.isPlaying()) {
                            m1.pause();
                            pause.setImageResource(R.drawable.icon3);
                        } else {
                            m1.start();
                            pause.setImageResource(R.drawable.icon4);
                        }
                        primarySeekBarProgressUpdater1();

                    } else {
                        if (m2.isPlaying()) {
                            m2.pause();
                            pause.setImageResource(R.drawable.icon3);
                        } else {
                            m2.start();
                            pause.setImageResource(R.drawable.icon4);
                        }
                        primarySeekBarProgressUpdater();
                    }

                }
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Toast.makeText(getApplicationContext(), "phone is neither ringing nor in a call", Toast.LENGTH_LONG).show();

                }


            }
        };
        // Register listener for LISTEN_CALL_STATE
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Runs after the adapter is attached, so rows appear as soon as the response is parsed.
        GetList();


    }

    /**
     * Asks for long-lived focus on the music stream with this activity as the change listener and
     * returns true only when it is granted. It also stores audioManager, which removeAudioFocus
     * needs, so a request must come before any release; onCreate makes the first one.
     */
    private boolean requestAudioFocus(Context context) {
        boolean rValue=false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
            rValue=true;
        } else {
            Log.d("AudioFocus", "Audio focus NOT received");

            rValue=false;
        }
        return rValue;
    }

    /**
     * Abandons the focus held through this listener and returns true when the system reports the
     * request granted; callers ignore the result.
     */
    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    /**
     * Applies focus changes to the player chosen by mAdapter.flag. A transient loss pauses it,
     * regaining focus starts it again if it is idle and sets full volume, and a permanent loss
     * stops it. Each branch reruns the matching updater so the labels catch up and the one-second
     * refresh resumes after a restart.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            if (mAdapter.flag) {
                if (m1.isPlaying()) {
                    m1.pause();
                }
                primarySeekBarProgressUpdater1();

            } else {
                if (m2.isPlaying()) {
                    m2.pause();

                }
                primarySeekBarProgressUpdater();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Resume playback or Raise it back to normal
            if (mAdapter.flag) {
                if (m1 == null) {
                    new playOnline().execute();
                } else if (!m1.isPlaying()) {
                    m1.start();
                }
                m1.setVolume(1.0f, 1.0f);
                primarySeekBarProgressUpdater1();
            } else {
                if (m2 == null) {
                    new playOnline().execute();
                } else if (!m2.isPlaying()) {
                    m2.start();
                }
                m2.setVolume(1.0f, 1.0f);
                primarySeekBarProgressUpdater();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Stop playback
            if (mAdapter.flag) {
                if (m1.isPlaying())
                    m1.stop();
                primarySeekBarProgressUpdater1();
            } else {
                if (m2.isPlaying())
                    m2.stop();
                primarySeekBarProgressUpdater();
            }


        }

    }


    /**
     * Posts category_id and subcat_id to the song endpoint. A reply containing no_data shows a
     * toast; otherwise each object of the JSON array gives id, songname and a file name appended
     * to BaseClass.songURL to form the stream URL, and the row is appended to items. On a
     * malformed reply the rows parsed before the fault stay, and network errors produce no
     * message.
     */
    private void GetList() {
        String url1 = BaseClass.mainURL + "android_song.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response.replaceAll("\\n", "");
                // Carriage returns are stripped before the text goes to the JSON parser.
                String result = response.replaceAll("\\r", "");
                if (result.contains("no_data")) {
                    Toast.makeText(getApplication(), "There are no songs", Toast.LENGTH_LONG).show();
                } else {
                    JSONArray jArray;
                    try {
                        jArray = new JSONArray(result);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            int songid = json_data.getInt("id");
                            String songname = json_data.getString("songname");
                            String file = BaseClass.songURL + json_data.getString("file");
                            CategoryModel categoryModel = new CategoryModel(songid, songname, file);
                            items.add(categoryModel);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", categoryid);
                params.put("subcat_id", subcat_id);

                return params;
            }
        };
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Posts key to the filter endpoint and rebuilds items from the reply. Because the list is
     * cleared inside the loop, only the last object of the array remains afterwards, and an empty
     * array leaves the list as it was.
     */
    private void show_searchresult(final String text) {
        String url1 = BaseClass.mainURL + "android_filter.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response.replaceAll("\\n", "");
                String result = response.replaceAll("\\r", "");

                JSONArray jArray;
                try {
                    jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        int songid = json_data.getInt("id");
                        String songname = json_data.getString("songname");
                        String file = BaseClass.songURL + json_data.getString("file");
                        // Overwrites the shared subtitle, so every row shows this subcategory name
                        // on its next bind.
                        subcat_name = json_data.getString("subname");


                        CategoryModel categoryModel = new CategoryModel(songid, songname, file);
                        items.clear();
                        items.add(categoryModel);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", text);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Refreshes the seek bar and both time labels from m2. Progress is the played fraction times
     * 100: 90000 ms of 180000 gives 50. Times print as mm:ss from whole minutes and the seconds
     * left over: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so 02:05.
     */
    private void primarySeekBarProgressUpdater() {
        seekBarProgress.setProgress((int) (((float) m2.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        int duration = m2.getDuration();

        String songduration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        endtime.setText(songduration);

        int starttimemilli = m2.getCurrentPosition();
        String songposition = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(starttimemilli),
                TimeUnit.MILLISECONDS.toSeconds(starttimemilli) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttimemilli))
        );

        starttime.setText(songposition);

        // When the position label matches the length label the play icon is shown; both are
        // compared at whole-second resolution.
        if (songposition.contains(songduration)) {
            pause.setImageResource(R.drawable.icon3);
        }

        // Reposts itself after 1000 ms only while m2 plays; once m2 pauses or ends the chain
        // stops, and a later start has to call this method again.
        if (m2.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * Performs the same refresh for m1 with its own length field. Reaching the end also abandons
     * audio focus.
     */
    private void primarySeekBarProgressUpdater1() {

        seekBarProgress.setProgress((int) (((float) m1.getCurrentPosition() / mediaFileLengthInMilliseconds1) * 100));  // This math construction give a percentage of "was playing"/"song length"
        int duration = m1.getDuration();
        String songduration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        endtime.setText(songduration);

        int starttimemilli = m1.getCurrentPosition();
        String songposition = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(starttimemilli),
                TimeUnit.MILLISECONDS.toSeconds(starttimemilli) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttimemilli))
        );

        starttime.setText(songposition);

        // At the end of the song the play icon returns and focus is released, so the next start
        // must request focus again.
        if (songposition.equals(songduration)) {
            pause.setImageResource(R.drawable.icon3);
            removeAudioFocus();


        }

        if (m1.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater1();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }


    /**
     * Converts the bar position into a time for whichever player is playing, checking m2 first.
     * With a length of 180000 ms each step is 180000 / 100 = 1800 ms, so progress 50 seeks to
     * 90000. Integer division drops the remainder of the length, so steps are slightly short.
     * Nothing happens when neither player plays, and returning false leaves the touch to the
     * SeekBar.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.seekBar2) {
            if (m2.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                m2.seekTo(playPositionInMilliseconds);
            } else if (m1.isPlaying()) {
                SeekBar sb1 = (SeekBar) v;
                int playPositionInMilliseconds1 = (mediaFileLengthInMilliseconds1 / 100) * sb1.getProgress();
                m1.seekTo(playPositionInMilliseconds1);
            }

        }


        return false;
    }

    /**
     * Has no body, so a song ending on a player that still has this activity as its completion
     * listener changes nothing here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }


    /**
     * Acts only for a view with the listview id. It loads songurl into the player that is not
     * current, prepares it on the calling thread, flips mAdapter.flag, stores that player's length
     * and refreshes its labels. The flag flips only when setDataSource and prepare succeed.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.listview) {

            if (mAdapter.flag) {
                try {
                    m2.setDataSource(songurl);
                    m2.prepare(); // might take long! (for buffering, etc)
                    mAdapter.flag = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mediaFileLengthInMilliseconds = m2.getDuration(); // gets the song length in milliseconds from URL
                filelength = m2.getDuration();


                primarySeekBarProgressUpdater();
            } else {
                try {
                    m1.setDataSource(songurl);
                    m1.prepare(); // might take long! (for buffering, etc)
                    mAdapter.flag = true;


                } catch (Exception e) {
                    e.printStackTrace();
                }

                mediaFileLengthInMilliseconds1 = m1.getDuration(); // gets the song length in milliseconds from URL
                primarySeekBarProgressUpdater1();
            }


        }


    }

    /**
     * MediaPlayer onBufferingUpdateListener for remote file
     *
     *
     * */

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 while the bar's max is 99, so a fully buffered stream fills
        // the whole secondary track.
        seekBarProgress.setSecondaryProgress(percent);
    }





    /**
     * Only finishes the activity; neither player is stopped here.
     */
    public void backClick(View view)
    {

        finish();


    }

    /**
     * Makes the linear container visible; row taps call it before playback starts.
     */
    private void showToolbar() {
        linear.setVisibility(View.VISIBLE);
    }


    /**
     * Stops and resets the player named by the flag whether or not it is playing, then releases
     * focus. The other player is left untouched.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (mAdapter.flag) {
            if (m1.isPlaying()) {
                m1.stop();
                m1.reset();
                removeAudioFocus();


            } else {
                m1.stop();
                m1.reset();
                removeAudioFocus();


            }
        } else {
            if (m2.isPlaying()) {
                m2.stop();
                m2.reset();
                removeAudioFocus();
            } else {
                m2.stop();
                m2.reset();
                removeAudioFocus();

            }
        }


    }


    /**
     * Binds items to list rows and carries flag, the shared switch naming the current player: true
     * means m1 was started last and false means m2. flag starts false, so the first playOnline run
     * uses m1.
     */
    public class SongAdapter extends BaseAdapter {
        Context con;
        boolean flag;
        private List<CategoryModel> songList;

        /**
         * Keeps the same list object as items, so rows added to items show after
         * notifyDataSetChanged.
         */
        public SongAdapter(SongsActivity listActivity, List<CategoryModel> items) {
            songList = items;
            con = listActivity;
        }


        @Override
        public int getCount() {
            return songList.size();
        }

        @Override
        public Object getItem(int position) {
            return songList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            LinearLayout linear;
            public TextView textcategory;
            public TextView aaaa;
            public TextView subcatname;
            public TextView download;

        }

        /**
         * Reuses a recycled row through its ViewHolder tag, then sets the title and the shared
         * subcategory name. Both fonts are loaded from assets on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;


            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listsong, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textcategory = convertView.findViewById(R.id.song);
                viewHolder.aaaa = convertView.findViewById(R.id.aaaa);
                viewHolder.subcatname = convertView.findViewById(R.id.subcatname);
                viewHolder.download = convertView.findViewById(R.id.download1);
                viewHolder.linear = convertView.findViewById(R.id.linear1);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CategoryModel model = (CategoryModel) getItem(position);
            viewHolder.textcategory.setText(model.getTitle());
            Typeface typeface = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Bold.ttf");
            viewHolder.textcategory.setTypeface(typeface);
            viewHolder.subcatname.setText(subcat_name);

            Typeface typeface1 = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Light.ttf");
            viewHolder.subcatname.setTypeface(typeface1);


            // Copies this row's URL and title into the activity fields before the permission
            // check, because onRequestPermissionsResult starts the download from those fields
            // after the user answers.
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    song_url = model.getSong();
                    fileName = model.getTitle();
                    if (checkPermission()) {
                        Toast.makeText(getApplicationContext(), "Downloading Started..", Toast.LENGTH_LONG).show();
                        new DownloadFileFromURL().execute(song_url);
                    } else {
                        requestPermission();

                    }

                }
            });

            return convertView;
        }


    }

    /**
     * Switches playback to song_url on a worker thread. It stops the current player, discards the
     * other and prepares a new instance on the stream, then starts it and flips mAdapter.flag. The
     * progress dialog cannot be cancelled and stays up until onPostExecute.
     */
    private class playOnline extends AsyncTask<Void, Void, Void> {
        String responsefromserver = null;
        // Set by doInBackground when the stream can't be prepared; onPostExecute shows it.
        String error = null;
        HashMap<String, String> nameValuePairs;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SongsActivity.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            endtime.setText("00:00");
            starttime.setText("00:00");


        }

        /**
         * prepare blocks until enough of the stream has loaded, which is why this runs off the
         * main thread. The flag and start change only after playback begins, so an IOException
         * leaves the earlier player choice in place.
         */
        protected Void doInBackground(Void... unused) {

            if (mAdapter.flag) {

                try {
                    m1.stop();
                    m1.reset();
                    // The completion listener goes on the player being stopped, replacing the
                    // activity listener. When it fires it resets that player, zeroes both labels
                    // and sets icon4.
                    m1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();


                            endtime.setText("00:00");
                            starttime.setText("00:00");
                            pause.setImageResource(R.drawable.icon4);

                        }
                    });
                    // The other player is released and replaced rather than reset, so listeners
                    // set on the old instance do not carry over.
                    m2.release();
                    m2 = new MediaPlayer();
                    m2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    m2.setDataSource(song_url);
                    m2.prepare();
                    m2.start();
                    start = true;
                    mediaFileLengthInMilliseconds = m2.getDuration();

                    mAdapter.flag = false;

                } catch (IOException e) {
                    error = e.toString();
                }


            } else {


                try {
                    m2.stop();
                    m2.reset();
                    // The same listener swap as the branch above, with m1 and m2 exchanged.
                    m2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            m2.reset();
                            endtime.setText("00:00");
                            starttime.setText("00:00");
                            pause.setImageResource(R.drawable.icon4);

                        }
                    });
                    m1.release();
                    m1 = new MediaPlayer();
                    m1.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    m1.setDataSource(song_url);
                    m1.prepare();
                    m1.start();
                    start = false;
                    mediaFileLengthInMilliseconds1 = m1.getDuration();
                    mAdapter.flag = true;
                } catch (IOException e) {
                    error = e.toString();
                }


            }
            return null;
        }

        /**
         * Dismisses the loading dialog before reporting, so a failure toast is never hidden behind
         * it.
         */
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();

            // Runs on the main thread after preparation. A failure is shown here and leaves the
            // play icon; otherwise this starts the one-second refresh for the player that began.
            if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                pause.setImageResource(R.drawable.icon3);
            } else if (start) {
                pause.setImageResource(R.drawable.icon4);
                primarySeekBarProgressUpdater();
            } else {
                pause.setImageResource(R.drawable.icon4);
                primarySeekBarProgressUpdater1();
            }


        }

    }

    /**
     * Posts the query as key to the subcategory search endpoint and turns the subname of each
     * returned object into a suggestion. The list is cleared only once the reply parses as an
     * array, so a malformed reply keeps the old suggestions. The adapter is rebuilt on every pass,
     * so the one left holds every name, and threshold 1 shows suggestions after one typed
     * character.
     */
    private void show_result(final String str_dic) {

        String url1 = BaseClass.mainURL + "android_sub_search.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response.replaceAll("\\n", "");
                String result = response.replaceAll("\\r", "");

                JSONArray jArray;
                try {

                    jArray = new JSONArray(result);
                    search_name.clear();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        // These values are discarded, but a missing or non-numeric field throws
                        // and ends the loop, leaving only the names read so far.
                        json_data.getInt("subcat_id");
                        String name = json_data.getString("subname");
                        json_data.getString("cat_id");
                        search_name.add(name);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SongsActivity.this, R.layout.search, R.id.txt_search, search_name);

                        Edsearch.setAdapter(adapter);
                        Edsearch.setThreshold(1);

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", str_dic);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true only when write access to external storage is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(SongsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both codes equal 1. Only PERMISSION_REQUEST_CODE is used to ask, and
     * onRequestPermissionsResult matches that value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_READ_PHONE_STATE = 1;

    private void requestPermission() {
        ActivityCompat.requestPermissions(SongsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Starts the pending download when write permission was granted. song_url and fileName still
     * name the row whose button was tapped, unless another tap changed them in the meantime. Other
     * request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Downloading Started..", Toast.LENGTH_LONG).show();
                    new DownloadFileFromURL().execute(song_url);
                } else {
                    Toast.makeText(getApplicationContext(), "Please allow permission", Toast.LENGTH_SHORT).show();

                    //not granted
                }
                break;
        }
    }

    /**
     * Saves one URL to a .mp3 file named after the song title in a fixed folder under the external
     * storage root. It returns null on success or the exception text on failure, and onPostExecute
     * shows the outcome.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        // The title chosen when the download was asked for; a later tap changes only the field.
        String fileName = SongsActivity.this.fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                File cacheDir = new File(Environment.getExternalStorageDirectory(), "Sruthi");
                // The folder is created on the first download and reused afterwards.
                if (!cacheDir.exists())
                    cacheDir.mkdirs();
                File f = new File(cacheDir, fileName + ".mp3");
                // Rejects titles that resolve outside the folder: a title of ../x gives a
                // canonical path in the parent directory, which fails the prefix test. The input
                // is then closed and an IOException is thrown before any file is opened. Appending
                // the separator also rejects a sibling folder whose name merely starts with the
                // same text.
                if (!f.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }

                OutputStream output = new FileOutputStream(f);

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1 KB chunks until read returns -1; total counts the bytes written.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including a rejected name, is logged and returned for
                // onPostExecute to show; a finished download returns null.
                Log.e("Error: ", e.toString());
                return e.toString();
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * A non-null result is the error text from doInBackground and replaces the success
         * message.
         */
        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                return;
            }
            // fileName here is the task's own copy, so the message names the song this task saved.
            Toast.makeText(getApplicationContext(), "Downloaded Successfully to Storage/Sruthi/" + fileName, Toast.LENGTH_LONG).show();
        }

    }

    public static final int progress_bar_type = 0;

    /**
     * For id 0 it builds a horizontal download dialog with a 0 to 100 range, shows it and keeps it
     * in pDialog. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    private ProgressDialog pDialog;

    /**
     * Posts a custom notification showing the current song title. Every row tap, next and previous
     * builds a new instance after setting SongName.
     */
    public class MyNotification extends Notification {
        private Context ctx;
        private NotificationManager mNotificationManager;

        @SuppressLint("NewApi")
        public MyNotification(Context ctx) {
            this.ctx = ctx;
            String ns = NOTIFICATION_SERVICE;
            mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

            // The id is fixed, so each new instance replaces the notification posted before it
            // instead of adding another.
            final int NOTIFICATION_ID = 548853;
            CharSequence tickerText = "Shortcuts";
            long when = System.currentTimeMillis();
            Notification.Builder builder = new Notification.Builder(ctx);
            builder.setAutoCancel(false);
            Notification notification = builder.getNotification();
            notification.when = when;
            notification.tickerText = tickerText;
            notification.icon = R.drawable.appicon;

            RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification2);
            setListeners(contentView);
            notification.contentView = contentView;
            // SongName must be set before construction, which every caller does before creating
            // the instance.
            notification.contentView.setTextViewText(R.id.songtext, SongName);

            mNotificationManager.notify(NOTIFICATION_ID, notification);

        }

        /**
         * Tapping the layout view opens HelperActivity with DO set to radio. With request code 1
         * and flags 0, a later call for an equal intent gets back the PendingIntent made earlier.
         */
        public void setListeners(RemoteViews view) {
            Intent volume = new Intent(ctx, HelperActivity.class);
            volume.putExtra("DO", "radio");
            PendingIntent pVolume = PendingIntent.getActivity(ctx, 1, volume, 0);
            view.setOnClickPendingIntent(R.id.layout, pVolume);
        }
    }

}
