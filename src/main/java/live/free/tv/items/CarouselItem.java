/*
 * Shows a horizontally scrolling row of cards, built by CarouselAdapter from one JSON feed entry,
 * inside a recycled list row. createView binds the shared row view: it sets the height, the view
 * pool and the snap helper, and, depending on "style", adds indicator dots or a close button whose
 * dismissal is stored in AppPrefs. A Handler owned by each item drives auto-rotation:
 * startAutoRotate posts rotateRunnable, which scrolls one card and reposts itself until
 * stopAutoRotate or release clears it. The scroll listener pauses rotation while the user drags,
 * records the first visible card and its offset when idle, and recolours the dots; the next bind
 * restores that saved position.
 */
package live.free.tv.items;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import live.free.tv.R;
import live.free.tv.classes.EdgeSnapHelper;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class CarouselItem  implements FeedItem {
    /**
     * Built once in the constructor from the same JSON, so the card count and height stay fixed
     * for this item's life.
     */
    CarouselAdapter adapter;

    private JSONObject json;
    private Context context;
    private int itemHeight;
    RecyclerView recyclerView;
    private FeedItem.ItemListener listener;
    private ViewGroup rootLayout;
    private RelativeLayout closeLayout;
    LinearLayout indicatorLayout;
    /**
     * Seconds between automatic scrolls, read from config.rotateInterval; 0, the default and the
     * value when config is absent, turns rotation off.
     */
    private int rotateInterval = 0;
    /**
     * Feed position of the last bind. rotateRunnable compares it with the RecyclerView's position
     * tag, so once the row view is rebound to another position this item stops moving it.
     */
    int position = 0;
    /**
     * Saved on each idle scroll and reapplied in createView, so the carousel reopens where the
     * user left it for as long as this item object lives.
     */
    int scrollPosition = 0;
    int scrollOffset = 0;

    //for banner autorotate
    LinearLayoutManager layoutManager;
    /**
     * Each item has its own Handler on the main thread, so removeCallbacksAndMessages(null) in
     * start and stop clears only this item's pending rotation.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs after each interval and reschedules itself at the end in every case, so the timer keeps
     * ticking while the row is off screen; it simply doesn't scroll then.
     */
    private Runnable rotateRunnable = () -> {
        if (recyclerView.isShown() //Only auto scroll if visible
                && (int) recyclerView.getTag(R.id.view_tag_position) == position) { //check if that card is the one being scrolled
            try {
                // Steps to the card after the first fully visible one and wraps to 0 at the end.
                // With 4 cards, index 3 gives 3 + 1 >= 4, so it returns to 0. When no card is
                // fully visible the index is -1, which also targets 0.
                int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (currentIndex + 1 >= adapter.getItemCount())
                    recyclerView.smoothScrollToPosition(0);
                else
                    recyclerView.smoothScrollToPosition(currentIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        startAutoRotate();


    };

    public CarouselItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
        adapter = new CarouselAdapter(this.context, this.json);
        adapter.listener = listener;
        itemHeight = adapter.itemHeight;

        JSONObject config = this.json.optJSONObject("config");
        if (config != null) {
            // optInt yields 0 when the key is missing or not numeric, which disables
            // auto-rotation.
            rotateInterval = config.optInt("rotateInterval");
        }
    }


    @Override
    public final int getViewType() {

        return ItemListAdapter.ViewType.CAROUSEL - 1;
    }

    @Override
    public final View createView(final LayoutInflater inflater, View convertView, int position) {
        // Only the banner, large and text styles get a snap helper and the alignment nudge, and
        // only they can auto-rotate.
        boolean canSetConfig = false;
        if (json.optString("style").equals("banner")
                || json.optString("style").equals("large")
                || json.optString("style").equals("text")) {

            canSetConfig = true;
        }

        boolean canAutoRotate = false;
        // Rotation needs a nonzero interval and at least two cards; with one card there is nothing
        // to rotate to.
        if (canSetConfig  && rotateInterval != 0 && adapter.getItemCount() > 1) {
            canAutoRotate = true;
        }

        ViewHolder holder;

        // A reused convertView brings the holder from its first inflation, so every per-style
        // setting below has to be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vectoritem_carousel, null);
            holder = new ViewHolder();
            holder.recyclerView = convertView.findViewById(R.id.vectoritem_carousel_rv);
            holder.root = convertView.findViewById(R.id.vectoritem_carousel_root_cl);
            holder.closeLayout = convertView.findViewById(R.id.vectoritem_carousel_close_rl);
            holder.indicatorLayout = convertView.findViewById(R.id.vectoritem_carousel_indicator_ll);
            holder.layoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        recyclerView = holder.recyclerView;
        // The adapter is set on every bind because the recycled RecyclerView may still hold
        // another carousel's adapter.
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Portrait and medium rows get the fixed height from the adapter; other styles size to
        // their content.
        if (json.optString("style").equals("portrait") || json.optString("style").equals("medium")) {
            recyclerView.getLayoutParams().height = itemHeight;
        } else {
            recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        layoutManager = holder.layoutManager;

        // Pool sharing stays on unless the stored settings set "enable" to false; a missing key
        // counts as enabled.
        if (AppPrefs.getRecyclerViewPoolSettings(context).optBoolean("enable", true)) {
            RecyclerView.RecycledViewPool viewPool = AppUtils.getMainViewPool();
            recyclerView.setRecycledViewPool(viewPool);
            layoutManager.setRecycleChildrenOnDetach(true);
        }

        // The tag follows the view and the field follows this item; rotateRunnable compares the
        // two to detect that the view was rebound.
        recyclerView.setTag(R.id.view_tag_position, position);
        this.position = position;


        if (canAutoRotate) {
            startAutoRotate();
        }

        boolean finalCanSetConfig = canSetConfig;
        boolean finalCanAutoRotate = canAutoRotate;

        rootLayout = holder.root;
        // These visibility defaults are reset because a recycled view may still carry another
        // item's hidden root, close button or dots.
        rootLayout.setVisibility(View.VISIBLE);

        closeLayout = holder.closeLayout;
        closeLayout.setVisibility(View.GONE);

        indicatorLayout = holder.indicatorLayout;
        indicatorLayout.setVisibility(View.GONE);

        if (json.optString("style").equals("banner")) { //banner
            showIndicators();

            JSONObject config = json.optJSONObject("config");
            if (config != null) {
                JSONObject bannerConfig = config.optJSONObject("banner");
                if (bannerConfig != null) {
                    boolean removable = bannerConfig.optBoolean("removable");
                    // optLong yields 0 when the id is absent, and the close button appears only
                    // for a removable banner whose id is above 0.
                    long id = bannerConfig.optLong("id"); //if dismiss, need to use id

                    closeLayout.setVisibility(removable && id > 0 ? View.VISIBLE : View.GONE);
                    closeLayout.setOnClickListener(view -> dismissBanner(id, view));

                    // A removable banner already stored as closed stays hidden; a non-removable
                    // banner always shows.
                    boolean visible = !removable || !AppPrefs.isBannerClosed(context, id);
                    rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        } else if (json.optString("style").equals("large")) {
            JSONObject config = json.optJSONObject("config");
            if (config != null) {
                JSONObject largeConfig = config.optJSONObject("large");
                if (largeConfig != null) {
                    boolean fullWidth = largeConfig.optBoolean("fullWidth");
                    // The large style shows dots only when config.large.fullWidth is true.
                    if (fullWidth)
                        showIndicators();
                }
            }

        } else if (json.optString("style").equals("text")) {
            JSONObject config = json.optJSONObject("config");
            if (config != null) {
                JSONObject textConfig = config.optJSONObject("text");
                if (textConfig != null) {
                    boolean removable = textConfig.optBoolean("removable");
                    String title = "";
                    try {
                        // The first card's mainTitle is the key under which a closed text item is
                        // stored. If any field is missing the title stays empty, which hides the
                        // close button.
                        title = json.getJSONArray("items")
                                .getJSONObject(0)
                                .getJSONObject("appearance")
                                .getString("mainTitle");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    closeLayout.setVisibility(removable && !title.equals("") ? View.VISIBLE : View.GONE);
                    String finalTitle = title;
                    closeLayout.setOnClickListener(view -> dismissText(finalTitle, view));

                    boolean visible = !removable || !AppPrefs.isNewsClosed(context, title);
                    rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Clearing first stops listeners from earlier binds of this recycled view from stacking up
        // and acting on other items' state.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag stops rotation and the idle state that follows restarts the full
                // interval, so an automatic scroll never fires just after a swipe.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (finalCanAutoRotate)
                        stopAutoRotate();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (finalCanAutoRotate)
                        startAutoRotate();

                    if (layoutManager != null && layoutManager.getChildCount() > 0) {
                        // The offset is the left edge of the first attached child, in pixels
                        // relative to the RecyclerView.
                        scrollPosition = layoutManager.findFirstVisibleItemPosition();
                        View closestView = layoutManager.getChildAt(0);
                        scrollOffset = closestView.getLeft();
                    } else {
                        scrollPosition = 0;
                        scrollOffset = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager != null && indicatorLayout.isShown()) {
                    int activePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Returns early when no card is fully visible (-1) or when the active index
                    // has no matching dot.
                    if (activePosition < 0 || activePosition >= indicatorLayout.getChildCount()) return;

                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                        if (i == activePosition) {
                            AppUtils.setIconColor(((ImageView) indicatorLayout.getChildAt(i)), context.getResources().getColor(R.color.freetv_yellow));
                        } else {
                            AppUtils.setIconColor(((ImageView) indicatorLayout.getChildAt(i)), context.getResources().getColor(R.color.white_alpha45));
                        }
                    }

                }
            }
        });

        if (layoutManager != null) {
            // A card partly off the left edge has a negative offset and is pushed a further half
            // spacing left. For example, an offset of -40 px with a half spacing of 8 px is
            // restored as -48 px.
            int scrollOffset = this.scrollOffset;
            if (scrollOffset < 0)
                scrollOffset -= (int) context.getResources().getDimension(R.dimen.item_horizontal_spacing_half);

            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }

        // SnapHelper.attachToRecyclerView throws IllegalStateException when the RecyclerView
        // already has an OnFlingListener, so the previous helper is detached first. Styles without
        // config are left with no snapping.
        if (holder.snapHelper != null) {
            holder.snapHelper.attachToRecyclerView((RecyclerView) null);
        }

        if (finalCanSetConfig) {
            holder.snapHelper = new EdgeSnapHelper();
            holder.snapHelper.attachToRecyclerView(recyclerView);
        }

        //re-check the alignment of the first and last item once laid out, then update the indicators
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so the count here is of laid-out children; an empty layout
                // leaves nothing to align or mark.
                if (layoutManager.getChildCount() == 0) return;
                /*
                Account for item center alignment
                Condition:
                1. Make sure first/last item are not currently the first or last
                2. Calculate difference between first/last and recyclerView width
                3. If the difference is more than 10, scroll by 1 pixel to fix the alignment
                 */
                if (finalCanSetConfig && layoutManager.findFirstCompletelyVisibleItemPosition() != 0 &&
                        layoutManager.findLastCompletelyVisibleItemPosition() != adapter.getItemCount() - 1) {
                    View firstItem = layoutManager.getChildAt(0);
                    View lastItem = layoutManager.getChildAt(layoutManager.getChildCount() - 1);

                    // These values measure how much of the first and last attached cards shows.
                    // With a width of 1080, a first right edge of 100 and a last left edge of 900,
                    // they are 100 and 180; they differ by 80, so a 1 px smooth scroll starts.
                    int firstDifference = firstItem.getRight();
                    int lastDifference = recyclerView.getWidth() - lastItem.getLeft();
                    if (Math.abs(firstDifference - lastDifference) > 10) {
                        recyclerView.smoothScrollBy(1, 0);
                    }
                }


                if (indicatorLayout.isShown()) {
                    // Uses the same dot colouring as onScrolled, so the dots are right before any
                    // scroll happens.
                    int activePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (activePosition < 0 || activePosition >= indicatorLayout.getChildCount()) return;

                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                        if (i == activePosition) {
                            AppUtils.setIconColor(((ImageView) indicatorLayout.getChildAt(i)), context.getResources().getColor(R.color.freetv_yellow));
                        } else {
                            AppUtils.setIconColor(((ImageView) indicatorLayout.getChildAt(i)), context.getResources().getColor(R.color.white_alpha45));
                        }
                    }

                }
            }
        });


        return convertView;
    }

    /**
     * Hides the whole row at once and stores the id, so later binds of this banner stay hidden
     * through isBannerClosed.
     */
    private void dismissBanner(long id, View view) {
        rootLayout.setVisibility(View.GONE);
        AppPrefs.addClosedBannerId(context, id);
    }

    /**
     * The id here is the first card's mainTitle, which later binds check through isNewsClosed.
     */
    private void dismissText(String id, View view) {
        rootLayout.setVisibility(View.GONE);
        AppPrefs.addClosedNews(context, id);
    }

    @Override
    public final JSONObject getData() {
        return json;
    }

    @Override
    public final void release() {
        // Clears any pending rotation so the handler stops reposting.
        stopAutoRotate();
    }

    @Override
    public final void setListener(ItemListener listener) {
        // Passed on to the adapter so that card clicks reach the same listener.
        this.listener = listener;

        if (adapter != null)
            adapter.listener = listener;
    }


    /**
     * Views found once at inflation and kept on the row view's tag. snapHelper lets the next bind
     * detach the helper the previous bind attached.
     */
    static final class ViewHolder {
        public RecyclerView recyclerView;
        public LinearLayoutManager layoutManager;
        public androidx.recyclerview.widget.SnapHelper snapHelper;
        public ViewGroup root;
        public RelativeLayout closeLayout;
        public LinearLayout indicatorLayout;
    }


    private void showIndicators() {
        /*Set up indicators*/
        if (adapter.getItemCount() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorLayout.removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                IconicsImageView icon = new IconicsImageView(context);
                icon.setIcon(new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_brightness_1)
                        .color((context.getResources().getColor(R.color.white_alpha45)))
                        .paddingDp(3));
                // Each dot is 11 dp square with 3 dp padding and uses the inactive colour until a
                // scroll or the post-layout pass marks the active one.
                RelativeLayout.LayoutParams iparams=new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 11), AppUtils.dpToPx(context, 11));
                icon.setLayoutParams(iparams);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setAdjustViewBounds(true);
                indicatorLayout.addView(icon);
            }
        }
    }

    final void stopAutoRotate() {
        handler.removeCallbacksAndMessages(null);
    }

    final void startAutoRotate() {
        handler.removeCallbacksAndMessages(null);
        // Any pending run is cancelled before posting, so repeated calls never queue more than one
        // rotation; a rotateInterval of 5 gives a 5000 ms delay.
        handler.postDelayed(rotateRunnable, rotateInterval * 1000);
    }


}
