/*
 * Fills each row of a theme store list from a ThemeItem and handles the row's buy, apply and
 * preview buttons. getView reuses recycled row views through a ViewHolder, recolours and refills
 * them from the item's style, and shows either the apply button (owned) or the buy button with its
 * price. Buying first checks the stored point balance, then asks the server to consume points; on
 * success it marks the item owned and reloads the balance. Apply and preview hand the item's theme
 * name id to the hosting MainPage, so the adapter's context must be that activity.
 */
package live.free.tv.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeListAdapter extends ArrayAdapter<ThemeItem>
{
	/**
	 * Used to inflate rows and read colours, and cast to MainPage in the apply and preview
	 * handlers, so it must be a MainPage for those buttons to work.
	 */
	private Context context;

	/**
	 * Passes 0 as the layout resource because getView always inflates its own row layout and never
	 * uses ArrayAdapter's default view.
	 */
	public ThemeListAdapter(Context context, List items)
    {
        super(context, 0);

        this.context = context;
        addAll(items);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children cached in a ViewHolder kept as the view's tag; recycled rows read that holder
        // back instead.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_theme, null);

            holder = new ViewHolder();

            holder.rootLayout = convertView.findViewById(R.id.listitem_theme_root_rl);
            holder.thumbnail = convertView.findViewById(R.id.listitem_theme_thumbnail_iv);
            holder.titleText = convertView.findViewById(R.id.listitem_theme_info_title_tv);
            holder.contentText = convertView.findViewById(R.id.listitem_theme_info_content_tv);
            holder.buyButton =convertView.findViewById(R.id.listitem_theme_buy_btn);
            holder.applyButton =convertView.findViewById(R.id.listitem_theme_apply_btn);
            holder.previewButton =convertView.findViewById(R.id.listitem_theme_preview_btn);
            holder.priceText =convertView.findViewById(R.id.listitem_theme_price_tv);
            holder.pointImage =convertView.findViewById(R.id.listitem_theme_point_iv);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        final ThemeItem item = getItem(position);

        // With no style, the background falls back to the colour behind the barTextColorSelected
        // theme attribute, resolved against the item's own context.
        holder.rootLayout.setBackgroundColor(context.getResources().getColor(
                item.style == null ?
                        AppUtils.resolveThemeAttrId(item.context, R.attr.barTextColorSelected) :
                        item.style.bgColor
        ));

        holder.titleText.setTextColor(context.getResources().getColor(item.getTextColorRes()));
        holder.contentText.setTextColor(context.getResources().getColor(item.getTextColorRes()));
        holder.priceText.setTextColor(context.getResources().getColor(item.getTextColorRes()));

        AppUtils.setTextOrHide(item.style == null ? "" : item.style.title, holder.titleText);
        AppUtils.setTextOrHide(item.style == null ? "" : item.style.content, holder.contentText);
        AppUtils.setTextOrHide(item.getPrice(), holder.priceText);

        holder.thumbnail.setImageDrawable(item.style == null ? null : item.style.icon);

        // Both branches set every visibility because a recycled row may still show the owned or
        // unowned state of the item it held before.
        if (item.owned)
        {
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);

            holder.priceText.setVisibility(View.GONE);
            holder.pointImage.setVisibility(View.GONE);
        }
        else
        {
            holder.applyButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);

            holder.priceText.setVisibility(View.VISIBLE);
            holder.pointImage.setVisibility(View.VISIBLE);
        }

        final ViewHolder finalHolder = holder;

        // Listeners are reattached on every bind so a click acts on the item now shown at this
        // position, not the one the recycled row held before.
        holder.buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                JSONObject points = AppPrefs.getPointsInfo(context);

                // Compares the cached balance (0 when "points" is missing) with the price, which
                // must parse as an integer; for example 50 points against a price of 80 shows the
                // not-enough-points dialog without any server call.
                if (points.optInt("points", 0) < Integer.parseInt(item.getPrice()))
                {
                    DialogFactory.createNotEnoughPointsDialog(context).show();

                    TvAnalytics.logThemeStoreItemClick(context, "buy", item.style.key, false);
                }
                else
                    ApiClient.consumePoints(context, "appTheme", item.style.key, new ApiCallback(context, true)
                          {
                            @Override
                            public final void reportSuccess(Request call, Response response, String data)
                            {
                                super.reportSuccess(call, response, data);

                                try
                                {
                                    // Expects data shaped like
                                    // {"consumePoints":{"result":{"success":...,"type":...}}}; if
                                    // either object is missing, success stays false and reason
                                    // stays "retryLater", which ends in the retry toast.
                                    JSONObject json = new JSONObject(data);
                                    JSONObject result = json.optJSONObject("consumePoints");
                                    boolean success = false;
                                    String reason = "retryLater";

                                    if (result != null)
                                    {
                                        result = result.optJSONObject("result");

                                        if (result != null)
                                        {
                                            success = result.optBoolean("success");
                                            reason = result.optString("type");
                                        }
                                    }

                                    // The row switches to the owned layout at once, the balance is
                                    // reloaded from the server, and item.owned is set so later
                                    // binds of this item show apply instead of buy.
                                    if (success)
                                    {
                                        finalHolder.buyButton.setVisibility(View.GONE);
                                        finalHolder.applyButton.setVisibility(View.VISIBLE);

                                        finalHolder.priceText.setVisibility(View.GONE);
                                        finalHolder.pointImage.setVisibility(View.GONE);

                                        ApiClient.loadPointsInfo(context);

                                        item.owned = true;
                                    }
                                    else
                                        if (reason.equals("PointNotEnough"))
                                        {
                                            DialogFactory.createNotEnoughPointsDialog(context).show();
                                        }
                                        else
                                            AppUtils.showToast(context, context.getString(R.string.retry_later), Toast.LENGTH_SHORT);

                                    // Logged after the branch, so item.owned records whether this
                                    // purchase went through.
                                    TvAnalytics.logThemeStoreItemClick(context, "buy", item.style.key, item.owned);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public final void reportFailure(Request call, Response response, String errorTag, Throwable errorData)
                            {
                                // A failed call counts as a failed purchase: a retry toast is
                                // shown and the click is logged as not owned.
                                super.reportFailure(call, response, errorTag, errorData);

                                AppUtils.showToast(context, context.getString(R.string.retry_later), Toast.LENGTH_SHORT);

                                TvAnalytics.logThemeStoreItemClick(context, "buy", item.style.key, false);
                            }
                    });
            }
            });

        holder.applyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // The theme is saved before the activity is recreated, so the restarted activity
                // reads the new theme.
                AppPrefs.setThemeNameId(context, item.themeNameId);

                ((MainPage)context).recreate();

                TvAnalytics.logThemeStoreItemClick(context, "apply", item.style.key, true);
            }
        });

        // Preview passes the theme id to MainPage without saving it to preferences, unlike apply.
        holder.previewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                ((MainPage)context).previewTheme(item.themeNameId);

                TvAnalytics.logThemeStoreItemClick(context, "preview", item.style.key, true);
            }
        });

        return convertView;
    }

	/**
	 * Caches the row's child views so a recycled row skips repeated findViewById lookups.
	 */
	static final class ViewHolder
    {
		RelativeLayout rootLayout;
		public ImageView thumbnail;
		public TextView titleText;
		TextView contentText;
		Button buyButton;
		Button applyButton;
		Button previewButton;
		TextView priceText;
		ImageView pointImage;
	}
}
