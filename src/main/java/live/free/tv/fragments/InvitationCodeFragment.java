/*
 * Shows the user's invitation code and lets them copy it, share it through several apps, and enter
 * a friend's code once. onCreateView does all the setup. It fills in the code from AppPrefs and
 * shows the input row only while the stored inviter reads "null". It also builds one share text
 * that feeds the Line, Twitter and Messenger handlers, while Facebook gets a separate link. Every
 * handler uses the context taken in onCreate, and a successful code entry writes the inviter back
 * into the stored invitation info.
 */
package live.free.tv.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.TvScrollView;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeFragment extends ActionFragment {

    /**
     * Activity captured in onCreate; every listener and API callback below uses it for prefs,
     * strings, toasts and starting intents.
     */
    private Context context;

    @BindView(R.id.share_facebook)
    RelativeLayout mShareFacebookRelativeLayout;
    @BindView(R.id.share_line)
    RelativeLayout mShareLineRelativeLayout;
    @BindView(R.id.share_twitter)
    RelativeLayout mShareTwitterRelativeLayout;
    @BindView(R.id.facebook_share_button)
    ShareButton mFacebookShareButton;
    @BindView(R.id.messenger_share_relative_layout)
    RelativeLayout mMessengerShareRelativeLayout;
    @BindView(R.id.invitation_code_copy_relative_layout)
    RelativeLayout mInvitationCodeCopyRelativeLayout;
    @BindView(R.id.invitation_code_text_view)
    TextView mInvitationCodeTextView;
    @BindView(R.id.invitation_code_share_content_text_view)
    TextView mInvitationCodeShareContentTextView;
    @BindView(R.id.invitation_code_edit_text)
    EditText mInvitationCodeEditText;
    @BindView(R.id.invitation_code_input_relative_layout)
    RelativeLayout mInvitationCodeInputButtonRelativeLayout;
    @BindView(R.id.invitation_code_input_linear_layout)
    LinearLayout mInvitationCodeInputLinearLayout;
    @BindView(R.id.scroll_view)
    TvScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(
                R.layout.fragment_invitation_code, container, false);
        // Must run before any bound field is touched, since ButterKnife fills the @BindView fields
        // from this inflated view.
        ButterKnife.bind(this, view);

        mInvitationCodeTextView.setText(AppPrefs.getUserInvitationCode(context));
        mInvitationCodeCopyRelativeLayout.setOnClickListener(v -> {
            copyInvitationCode(v);
        });

        // The success callback later edits and saves this same JSONObject, so the stored info is
        // updated from this snapshot.
        final JSONObject invitationInfo = AppPrefs.getUserInvitationInfo(context);
        // optString returns "" for an absent key, which is not "null", so a missing inviter key
        // also hides the input row.
        final String inviter = invitationInfo.optString("inviter");

        // An inviter of "null" means no invitation code has been entered yet
        if (!inviter.equals("null")) {
            mInvitationCodeInputLinearLayout.setVisibility(View.GONE);
        } else {
            mInvitationCodeInputLinearLayout.setVisibility(View.VISIBLE);
            mInvitationCodeInputButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code sent is read at click time, but the success path reads the edit
                    // text again when saving, so the stored inviter is whatever the field holds
                    // when the response arrives.
                    ApiClient.inviteFriend(context, mInvitationCodeEditText.getText().toString(), new ApiCallback(context, true) {
                        @Override
                        public void reportSuccess(Request call, Response response, String body) {
                            super.reportSuccess(call, response, body);
                            JSONObject invitationResponse;
                            try {
                                // A body without an inviteFriend object throws here and lands in
                                // the catch, which only prints the trace, so the user sees no
                                // toast in that case.
                                invitationResponse = new JSONObject(body).getJSONObject("inviteFriend");
                                JSONObject invitation = invitationResponse.optJSONObject("invitation");
                                if (invitation != null) {
                                    // Hides the row and keyboard and stores the code as inviter so
                                    // the row stays hidden next time. It then persists the info,
                                    // reloads it from the server and logs the input event.
                                    if (invitation.optBoolean("success")) {
                                        AppUtils.showToast(context, context.getString(R.string.input_friends_invitation_code_success), Toast.LENGTH_SHORT);
                                        mInvitationCodeInputLinearLayout.setVisibility(View.GONE);
                                        AppUtils.hideKeyboard(context, mInvitationCodeEditText.getWindowToken());

                                        invitationInfo.put("inviter", mInvitationCodeEditText.getText().toString());
                                        AppPrefs.setUserInvitationInfo(context, invitationInfo);
                                        ApiClient.loadInvitationInfo(context);

                                        TvAnalytics.logInvitationCodeItemClick(context, "input");
                                    } else {
                                        String toastMsg = context.getString(R.string.input_invalid_invitation_code);
                                        // Every rejection shows the invalid-code text except type
                                        // InvitationIsDisabled, which gets the retry-later text
                                        // instead.
                                        if (invitation.optString("type").equals("InvitationIsDisabled")) {
                                            toastMsg = context.getString(R.string.retry_later);
                                        }
                                        AppUtils.showToast(context, toastMsg, Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    // A response with no invitation object is answered like a
                                    // transient failure.
                                    AppUtils.showToast(context, context.getString(R.string.retry_later), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void reportFailure(Request call, Response response, String body, Throwable throwable) {
                            super.reportFailure(call, response, body, throwable);
                            AppUtils.showToast(context, context.getString(R.string.retry_later), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }

        if (mInvitationCodeShareContentTextView.getText().equals("")) {
            mInvitationCodeShareContentTextView.setVisibility(View.GONE);
        }

        String baseContent = String.format(context.getString(R.string.invitation_code_share_message_jp), mInvitationCodeTextView.getText());
        // The checks here and below test the fixed literal "live.free.tv", which contains none of
        // "_tw", "us", "_us" or "_jp", so the JP message, the generic Android link, the English
        // page, a visible Line row and a hidden Messenger row are what result.
        if ("live.free.tv".contains("_tw")) {
            baseContent = String.format(context.getString(R.string.invitation_code_share_message_tw), mInvitationCodeTextView.getText());
        } else if ("live.free.tv".contains("us")) {
            baseContent = String.format(context.getString(R.string.invitation_code_share_message_us), mInvitationCodeTextView.getText());
        }
        String content;
        if ("live.free.tv".contains("_tw")) {
            content = baseContent + "\nAndroid: https://links.example/android-tw";
            content += "\niOS: http://links.example/ios-tw";
        } else if ("live.free.tv".contains("_us")) {
            content = baseContent + "\nAndroid: https://links.example/android-us";
            content += "\niOS: https://links.example/ios-us";
        } else if ("live.free.tv".contains("_jp")) {
            content = baseContent + "\nAndroid: https://links.example/android-jp";
            content += "\niOS: http://links.example/ios-jp";
        } else {
            content = baseContent + "\nAndroid: https://links.example/android";
        }
        // Encoded once because Line and Twitter append the text directly to a URL query, while
        // Messenger decodes it back; if encoding throws, the raw text is kept and used as is.
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String lineShareText = content;
        // The Line row is hidden only when the "_us" check matches; otherwise it opens a Line
        // message URL carrying the encoded text.
        if ("live.free.tv".contains("_us")) {
            mShareLineRelativeLayout.setVisibility(View.GONE);
        } else {
            mShareLineRelativeLayout.setVisibility(View.VISIBLE);
            mShareLineRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlString = "https://line.me/R/msg/text/?" + lineShareText;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlString));
                    context.startActivity(intent);

                    TvAnalytics.logInvitationCodeItemClick(context, "line");
                }
            });
        }

        final String shareText = content;
        // Opens a tweet-compose URL with the encoded text in its text parameter and logs the
        // twitter event.
        mShareTwitterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = "https://twitter.com/intent/tweet?text=" + shareText;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                context.startActivity(intent);

                TvAnalytics.logInvitationCodeItemClick(context, "twitter");
            }
        });

        // English page is the default; the checks below swap in the Japanese or Chinese page.
        String appUrl = "http://static.share.example/share_en.html";
        if ("live.free.tv".contains("_jp")) {
            appUrl = "http://static.share.example/share_ja.html";
        } else if ("live.free.tv".contains("_tw")) {
            appUrl = "http://static.share.example/share_zh.html";
        }
        ShareLinkContent linkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(appUrl))
                        .build();
        // The ShareButton holds the link content; the custom Facebook row only forwards its click
        // to it through shareToFacebook.
        mFacebookShareButton.setShareContent(linkContent);
        mShareFacebookRelativeLayout.setOnClickListener(v -> {
            shareToFacebook(v);
        });

        // Messenger is offered only when the "_tw" check matches, and it shares the same encoded
        // text as Twitter.
        if ("live.free.tv".contains("_tw")) {
            mMessengerShareRelativeLayout.setVisibility(View.VISIBLE);
            mMessengerShareRelativeLayout.setOnClickListener(v -> {
                shareToMessenger(shareText, v);
            });
        } else {
            mMessengerShareRelativeLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Copies the code read fresh from AppPrefs, not the text view, under the clip label
     * InvitationCode, then confirms with a toast and logs a copy event.
     */
    private void copyInvitationCode(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("InvitationCode", AppPrefs.getUserInvitationCode(context));
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(context, context.getString(R.string.invitation_code_has_copied_toast), Toast.LENGTH_SHORT);

        TvAnalytics.logInvitationCodeItemClick(context, "copy");
    }

    /**
     * Performs a click on the configured ShareButton so the Facebook SDK runs its share flow with
     * the link set in onCreateView, then logs the fb event.
     */
    private void shareToFacebook(View view) {
        mFacebookShareButton.performClick();
        TvAnalytics.logInvitationCodeItemClick(context, "fb");
    }

    /**
     * Decodes the share text back to plain text and sends it as a text/plain ACTION_SEND
     * restricted by setPackage to one app. Any exception, such as no activity able to take the
     * intent, is only printed. This path logs no analytics event.
     */
    private void shareToMessenger(String content, View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(content, "utf-8"));
            intent.setType("text/plain");
            intent.setPackage("com.facebook.orca");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
