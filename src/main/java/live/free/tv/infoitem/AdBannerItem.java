/*
 * Shows the shared native banner in a channel-info row, but only when the hosting context is a
 * MainPage with ads enabled; otherwise the row stays collapsed. getView inflates the row once and
 * keeps its container in an AdHolder tagged on the view. On every bind it hides the container and
 * records this channel on the BannerAds singleton. It then moves the banner's view out of any
 * earlier parent and into this container.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.ads.BannerAds;
import live.free.tv.player.InfoItemAdapter;

public final class AdBannerItem implements InfoItem {
    private Context context;
    private String channelId;

    public AdBannerItem(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.AD - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        AdHolder adHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_ad, null);

            adHolder = new AdHolder();
            adHolder.adContainer = view.findViewById(R.id.infoitem_ad_container);

            view.setTag(R.id.view_tag_holder, adHolder);
        } else {
            adHolder = (AdHolder) view.getTag(R.id.view_tag_holder);
        }

        // Hidden first on every bind, so a recycled row shows nothing when ads are off, when the
        // context is not a MainPage, or when no native banner is loaded.
        adHolder.adContainer.setVisibility(View.GONE);

        if (context instanceof MainPage) {
            MainPage mainPage = (MainPage) context;

            if (!mainPage.adState.adsDisabled) {
                BannerAds bAds = BannerAds.getInstance();
                // The singleton is shared, so it holds the channel of whichever row was bound
                // last.
                bAds.channelId = channelId;

                View adView = null;

                if ("channelInfoBannerNative".equals("channelInfoBannerNative")) {
                    if (bAds.nativeBanner != null) {
                        adView = bAds.nativeBanner.getView();
                        bAds.nativeBanner.show();
                    }
                }
                if (adView != null) {
                    // An Android view can have only one parent, and addView throws if the view is
                    // still attached elsewhere. The banner is therefore detached from whatever
                    // container showed it before.
                    ViewGroup adParent = (ViewGroup) adView.getParent();
                    if (adParent != null) {
                        adParent.removeView(adView);
                    }
                }

                if (adView != null) {
                    // Clearing first keeps the container to a single child when the same row is
                    // rebound.
                    adHolder.adContainer.removeAllViews();
                    adHolder.adContainer.addView(adView);
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    static final class AdHolder {
        FrameLayout adContainer;

        private AdHolder() {
        }
    }
}
