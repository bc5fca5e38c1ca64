package live.free.tv.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import live.free.tv.MainPage;
import live.free.tv.R;

import unnamed.Analytics;
import unnamed.Channel;
import unnamed.EventLogger;
import unnamed.FavoritesStore;
import unnamed.ViewUtils;

/**
 * The lint suppression covers setJavaScriptEnabled(true) in onCreateView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends Fragment {

    @BindView(R.id.fragment_web_info_layout)
    public RelativeLayout mInfoRelativeLayout;

    @BindView(R.id.fragment_web_detail_iv)
    public ImageView mDetailImageView;

    @BindView(R.id.fragment_web_episode_iv)
    public ImageView mEpisodeImageView;

    @BindView(R.id.fragment_web_wv)
    public WebView wv;

    @BindView(R.id.fragment_web_prevbtn_iv)
    public ImageView mButtonPrev;

    @BindView(R.id.fragment_web_nextbtn_iv)
    public ImageView mButtonNext;

    @BindView(R.id.fragment_web_refreshbtn_iv)
    public ImageView mButtonRefresh;

    @BindView(R.id.fragment_web_closebtn_iv)
    public ImageView mButtonClose;

    @BindView(R.id.fragment_web_channel_name_tv)
    public TextView mChannelNameTextView;

    @BindView(R.id.fragment_web_favorite_iv)
    public ImageView mFavoriteImageView;

    @BindView(R.id.fragment_web_loading_progressbar)
    public ProgressBar mLoadingProgressBar;


    /**
     * Set from the arguments in onCreate and loaded once the view exists.
     */
    private String url = "";
    private Context activity;

    /**
     * The address goes into the arguments bundle, which Android keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static WebFragment newInstance(String url) {
        WebFragment myFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; without arguments, getArguments
        // returns null.
        url = getArguments().getString("url");
        activity = getActivity();
    }

    @Override
    public void onPause() {
        // Pauses the WebView along with the fragment; onResume resumes it.
        wv.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        wv.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ButterKnife.bind(this, view);


        WebSettings websettings = wv.getSettings();
        websettings.setJavaScriptEnabled(true);

        wv.setWebChromeClient(new WebChromeClient());

        wv.setPadding(0, 0, 0, 0);
        // Uses the same display setup as the news page: fit-to-width layout, pinch zoom without
        // on-screen buttons, and from API 17 media that plays without a tap.
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= 17) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

        wv.setWebViewClient(new WebViewClient() {

            // Per-client flags. A normal finish sets firstLoad back to true. A second in-app
            // navigation before any finish sets reset, which stops the next onPageFinished from
            // doing so.
            boolean firstLoad = true;
            boolean reset = false;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // for Facebook link
                boolean ret = true;
                if (url.contains("fb://")) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse(url));
                    startActivity(intent2);
                }  else if (url.contains("://play.google.com/store/apps/details?id=")) {
                    try {
                        // naming format is in: "....https://play.google.com/store/apps/details?id=name&something=....",
                        String[] tempSplittedString = url.split("id=");
                        // try to redirect Google Play store app
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + tempSplittedString[1]));
                        startActivity(marketIntent);
                    } catch (Exception e){
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                        httpIntent.setData(Uri.parse(url));
                        startActivity(httpIntent);
                    }
                } else if (url.contains("market://details?id=")) {
                    // A market link is tried as it is. If starting it fails, the package part
                    // after "id=" is put into a web store address.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e){
                        String[] tempSplittedString = url.split("id=");
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                        httpIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + tempSplittedString[1]));
                        startActivity(httpIntent);
                    }
                }
                else {
                    // Any other link loads in this WebView after the flags are updated.
                    if(!firstLoad){
                        reset = true;
                    }
                    firstLoad = false;
                    view.loadUrl(url);
                    ret = false;
                }

                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Alpha goes back to 1 because hideProgressRunnable left the bar faded out, though
                // still VISIBLE, after the last page.
                mLoadingProgressBar.setAlpha(1);
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                // Restarts the simulated progress from 0 before the first tick is posted.
                progress = 0;
                progressHandler.post(progressRunnable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the climb, then after 1000 ms fills and fades the bar.
                progressHandler.removeCallbacks(progressRunnable);
                hideHandler.postDelayed(hideProgressRunnable, 1000);

                if(!reset) {
                    // a normal load marks the next navigation as the first one again
                    firstLoad = true;
                }
                reset = false;
            }

        });

        // Starts the first load of the address taken from the arguments.
        wv.loadUrl(url);


        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each button logs action:button_pressed with its own name before acting.
                Map<String, String> involveds = new HashMap<>();
                involveds.put("button", "prev");
                EventLogger.logEvent("action:button_pressed", involveds);

                ((MainPage) activity).player.playPrevious();
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> involveds = new HashMap<>();
                involveds.put("button", "next");
                EventLogger.logEvent("action:button_pressed", involveds);

                ((MainPage) activity).player.playNext();
            }
        });

        mButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> involveds = new HashMap<>();
                involveds.put("button", "refresh");
                EventLogger.logEvent("action:button_pressed", involveds);

                wv.reload();
            }
        });

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> involveds = new HashMap<>();
                involveds.put("button", "close");
                EventLogger.logEvent("action:button_pressed", involveds);

                ((MainPage) activity).closeWebPage();
            }
        });


        // Read once per view; both the name label and the favorite listener use this channel.
        final Channel channel = ((MainPage)activity).player.getPlayingChannel();

        // load fragment status
        mInfoRelativeLayout.setVisibility(View.VISIBLE);
        // The info bar starts with the detail icon hidden and the episode icon drawn unclickable.
        mDetailImageView.setVisibility(View.GONE);
        ViewUtils.setColor(mEpisodeImageView, getResources().getColor(R.color.freetv_button_unclickable));
        mChannelNameTextView.setText(channel.name);

        boolean isFavorite = FavoritesStore.isFavorite(activity, channel);

        mFavoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the state after the click. Example: a channel already stored as a favorite
                // gives false here, so it is removed, favorites_remove is logged and the outline
                // star is shown.
                boolean isFavorite = false;

                if (!FavoritesStore.isFavorite(activity, channel))
                    isFavorite = true;

                if (isFavorite) {
                    Map<String, Object> involveds = new HashMap<>();
                    involveds.put("channels", channel.id);
                    Analytics.logEvent("action:favorites_add", involveds);
                    FavoritesStore.addFavorite(activity, channel);
                } else {
                    Map<String, Object> involveds = new HashMap<>();
                    involveds.put("channels", channel.id);
                    Analytics.logEvent("action:favorites_remove", involveds);
                    FavoritesStore.removeFavorite(activity, channel);
                }

                // The icon follows the new state, then MainPage refreshes its channel lists so
                // they show the change.
                updateFavoriteIcon(isFavorite);
                ((MainPage) activity).refreshChannels();
            }
        });

        // The initial star comes from the stored state, read before any click.
        updateFavoriteIcon(isFavorite);


        return view;

    }

    /**
     * Shows a filled yellow star for a favorite and a white outline otherwise.
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            ViewUtils.setColor(mFavoriteImageView, getResources().getColor(R.color.freetv_yellow));
            ViewUtils.setIcon(mFavoriteImageView, GoogleMaterial.Icon.gmd_star);
        } else {
            ViewUtils.setColor(mFavoriteImageView, getResources().getColor(R.color.white));
            ViewUtils.setIcon(mFavoriteImageView, GoogleMaterial.Icon.gmd_star_border);
        }
    }

    // float loading bar
    Handler progressHandler = new Handler();
    /**
     * Shared by onPageStarted, which resets it, and progressRunnable, which raises it.
     */
    private int progress = 0;

    Runnable progressRunnable =new Runnable() {
        @Override
        public void run() {

            mLoadingProgressBar.setProgress(progress);

            // rnum is 1 to 3. While a step stays within 85, the bar rises by rnum every 100 ms.
            // Past that, it gains 1 only when rnum is 2 and reruns every 1000 ms until progress
            // passes 90. Example: at 84 a roll of 2 would overshoot 85, so slow ticking begins.
            // Once progress reaches 91, that run shows 91 and posts nothing more, so the climb
            // stops.
            int rnum = new Random().nextInt(3) + 1;
            if( progress + rnum <= 85){
                progress += rnum;
                progressHandler.postDelayed(progressRunnable, 100);
            } else if (progress <= 90){
                if (rnum % 2 == 0)
                    progress++;
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        }
    };


    // loading bar goes to disappear
    Handler hideHandler = new Handler();
    Runnable hideProgressRunnable =new Runnable() {
        @Override
        public void run() {

            // Jumps to 100, then fades alpha from 1 to 0 with a duration argument of 500, leaving
            // the bar visible but transparent.
            mLoadingProgressBar.setProgress(100);
            ViewUtils.animateAlpha(mLoadingProgressBar, 500, 1, 0);

        }
    };
}
