/*
 * Shows a channel description as restricted HTML, collapsed to three faded lines behind a tappable
 * "more" area when it runs longer. The content is built only when no recycled view is passed in; a
 * recycled view is returned unchanged and keeps the text it was built with. The line count is
 * known only after layout, so the collapse is decided in a one-shot pre-draw listener. That
 * listener also installs the click handler that switches between collapsed and full text.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import live.free.tv.R;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppUtils;

public final class DescriptionItem implements InfoItem {
    Context context;
    private String description;

    public DescriptionItem(Context context, String description) {
        this.context = context;
        this.description = description;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.DESCRIPTION - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_description, null);

            LinearLayout descriptionRl = view.findViewById(R.id.fragment_channel_info_description_rl);
            TextView contentTv = view.findViewById(R.id.fragment_channel_info_description_content_tv);
            RelativeLayout moreLayout = view.findViewById(R.id.fragment_channel_info_description_more);

            // Reduce the description HTML to basic formatting tags and paragraphs
            AppUtils.setHtmlTextWithLinks(this.context, contentTv,
                    Jsoup.clean(this.description, Whitelist.basic().addTags("p")));

            // An empty string hides the whole block, though the pre-draw listener below is still
            // attached.
            descriptionRl.setVisibility(this.description.equals("") ? View.GONE : View.VISIBLE);

            contentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed straight away so the check runs once, since pre-draw fires before
                    // every frame.
                    contentTv.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (contentTv.getLineCount() > 3) {
                        // Vertical gradient over the first 60dp, from the primary text color to
                        // the theme's primary color. CLAMP holds the end color below that point,
                        // so the text fades toward the theme color by the third line.
                        LinearGradient shader = new LinearGradient(0f, 0f, 0f, AppUtils.dpToPx(DescriptionItem.this.context, 60),
                                ThemeUtils.getAttrColor(DescriptionItem.this.context, R.attr.textColorPrimary),
                                ThemeUtils.getAttrColor(DescriptionItem.this.context, R.attr.themeColorPrimary),
                                Shader.TileMode.CLAMP);

                        contentTv.setMaxLines(3);
                        contentTv.getPaint().setShader(shader);
                        moreLayout.setVisibility(View.VISIBLE);

                        descriptionRl.setOnClickListener(v -> {
                            int maxLines = contentTv.getMaxLines();
                            // Integer.MAX_VALUE marks the expanded state. When expanded, a tap
                            // returns to 3 lines with the fade and "more"; when collapsed, a tap
                            // opens fully without them.
                            boolean expanded = maxLines == Integer.MAX_VALUE;

                            contentTv.getPaint().setShader(expanded ? shader : null);
                            contentTv.setMaxLines(expanded ? 3 : Integer.MAX_VALUE);
                            moreLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
                        });
                    }

                    // Returning true lets the current frame go ahead.
                    return true;
                }
            });
        }

        return view;
    }
}
