/*
 * Shows an image announcement dialog configured from a settings JSON object. The image URL falls
 * back to a fixed default, and the close icon is tinted with closeColor, which is white by
 * default. A tap on the content view cancels the dialog, logs fenneTiaEnterIaaDialogPositive and
 * routes to the fennetia page with from=dialogIaa, while the close icon only cancels.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

/**
 * Image announcement dialog. Tapping anywhere on the content opens the fennetia page, and the
 * close icon only cancels.
 */
public class FenneTiaEnterIaaDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_fennetia_enter_iaa_iv)
    ImageView mImageView;
    @BindView(R.id.dialog_fennetia_enter_iaa_close_iv)
    ImageView mCloseImageView;

    public FenneTiaEnterIaaDialog(Context context, JSONObject settings) {
        super(context, "fenneTiaEnterIaa");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fennetia_enter_iaa, null);
        setView(view);

        ButterKnife.bind(this, view);
        String imageUrl = settings.optString("image",
                "https://static.example/iaa/announcement/close_player.png");
        AppUtils.loadImage(context, imageUrl, mImageView, -1, null, null);

        String colorStr = settings.optString("closeColor", "#ffffff");
        // An explicitly empty closeColor skips tinting and keeps the icon's own color. Any other
        // text must be a color that Color.parseColor accepts, such as "#ffffff", or the
        // constructor throws.
        if(!colorStr.isEmpty()) {
            int iconColor = Color.parseColor(colorStr);
            AppUtils.setIconColor(mCloseImageView, iconColor);
        }
        mCloseImageView.setOnClickListener(this::onCloseClick);
        // The close icon has its own click listener, so a tap on the icon is handled there and
        // does not reach this content listener.
        view.setOnClickListener(view1 -> onActionClick(context, view1));
    }

    private void onCloseClick(View view) {
        cancel();
    }

    private void onActionClick(Context context, View view) {
        cancel();
        TvAnalytics.logEvent(context, "fenneTiaEnterIaaDialogPositive", (Map) null);
        String uriString = "mbfreetv://navigate?type=page&page=fennetia&from=dialogIaa";
        Uri uri = Uri.parse(uriString);
        SchemeRouter.handleUri(context, uri);
    }
}
