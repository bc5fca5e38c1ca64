/*
 * Shows a tappable row with tags. After the user confirms in a redirect-link dialog, the row opens
 * its URL outside the app. The view keeps a RedirectHolder under its plain tag, and each bind
 * rewires the click so it uses this item's URL and title. Opening tries Chrome first and falls
 * back to any app that handles the ACTION_VIEW intent.
 */
package live.free.tv.infoitem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.util.AppUtils;

public final class RedirectItem implements InfoItem {
    Context context;
    private String title;
    String url;
    private String tags;

    public RedirectItem(Context context, String title, String url, String tags) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.tags = tags;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.REDIRECT - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        RedirectHolder redirectHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_redirect, null);

            redirectHolder = new RedirectHolder();
            redirectHolder.root = view.findViewById(R.id.infoitem_redirect_cl);
            redirectHolder.tagsView = view.findViewById(R.id.infoitem_redirect_tags_tv);

            view.setTag(redirectHolder);
        } else {
            redirectHolder = (RedirectHolder) view.getTag();
        }

        AppUtils.setTextOrHide(this.tags, redirectHolder.tagsView);
        // Rewired every bind because the lambda captures this item; a recycled row would otherwise
        // open the previous URL.
        redirectHolder.root.setOnClickListener(v -> openInBrowser(v));

        return view;
    }

    private void openInBrowser(View view) {
        DialogFactory.createRedirectLinkDialog(
                this.context, this.url, this.title, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Starting an activity from a Context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Pinning the package makes startActivity throw ActivityNotFoundException
                        // when Chrome cannot handle the intent, which leads to the fallback.
                        intent.setPackage("com.android.chrome");
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Clearing the package lets the system resolve any app that handles
                            // the URL.
                            intent.setPackage(null);
                            // If no app at all can open the URL, nothing is opened.
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    }
                }
        ).show();
    }

    static final class RedirectHolder {
        ViewGroup root;
        TextView tagsView;

        private RedirectHolder() {
        }
    }
}
