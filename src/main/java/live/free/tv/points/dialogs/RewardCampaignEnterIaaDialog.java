/*
 * Builds its content from a details JSON object. "image" is loaded into the image view through
 * AppUtils.loadImage, and "closeColor", when present, tints the close icon. The root view routes
 * to the campaign page with from=enterDialogIaa. The close icon only cancels.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

/**
 * Image-only prompt for the campaign. A tap anywhere on the root view, except the close icon,
 * opens the campaign page.
 */
public class RewardCampaignEnterIaaDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_reward_campaign_enter_iaa_iv)
    ImageView mIaaImageView;

    @BindView(R.id.dialog_reward_campaign_enter_close_iv)
    ImageView mCloseImageView;

    public RewardCampaignEnterIaaDialog(Context context, JSONObject details) {
        super(context, "rewardCampaignEnterIaa");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reward_campaign_enter_iaa, null);
        ButterKnife.bind(this, view);
        setView(view);

        String image = details.optString("image");
        // A missing "image" key passes an empty string to the loader.
        AppUtils.loadImage(context, image, mIaaImageView, -1, null, null);

        String closeColor = details.optString("closeColor");
        if (!closeColor.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing
            // here catches it, so a bad value fails the constructor.
            AppUtils.setIconColor(mCloseImageView, Color.parseColor(closeColor));
        }

        // The listener sits on the whole root view, so taps on the image also open the campaign.
        view.setOnClickListener(view1 -> openRewardCampaign(view1));
        mCloseImageView.setOnClickListener(closeView -> cancel());

    }

    private void openRewardCampaign(View view) {
        cancel();
        String uri = "mbfreetv://navigate?type=page&page=rewardCampaign&from=enterDialogIaa";
        SchemeRouter.handleUri(context, Uri.parse(uri));
    }
}
