/*
 * Shows the push notification list in a ListView whose header holds a settings row and an optional
 * email section, with an empty-state text toggled by a callback from PushAdapter. onCreateView
 * builds the header first, then attaches adapter and header, then wires clicks and fills the email
 * section from AppPrefs and AppPreferences. The host activity is cast to MainPage, so this
 * fragment only works inside it. logVisibleItems reports the visible item range for analytics and
 * does nothing once the fragment is detached.
 */
package live.free.tv.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.adapters.PushAdapter;
import live.free.tv.classes.ActionFragment;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

public class PushCenterFragment extends ActionFragment {

    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.empty_textview)
    TextView mEmptyTextView;

    private Context context;
    private View headerView;
    private ConstraintLayout settingsLayout, emailLayout;
    private ImageView emailCloseImageView;
    private TextView emailTitleTextView, emailTextView;

    /**
     * Public so other code can reach the list adapter; assigned in onCreateView, so it is null
     * before the view is created.
     */
    public PushAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the click handlers and logVisibleItems use it after creation; it
        // is cast to MainPage for the settings action.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.fragment_push_center, container, false);
        ButterKnife.bind(this, result);

        // Inflated with no parent because ListView.addHeaderView attaches it below.
        headerView = inflater.inflate(R.layout.fragment_push_center_header, null);
        settingsLayout = headerView.findViewById(R.id.push_center_settings_cl);
        emailLayout = headerView.findViewById(R.id.push_center_email_cl);
        emailCloseImageView = headerView.findViewById(R.id.push_center_email_close_iv);
        emailTitleTextView = headerView.findViewById(R.id.push_center_email_title_tv);
        emailTextView = headerView.findViewById(R.id.push_center_email_tv);

        // The empty text shows only when the adapter has no rows, e.g. count 0 gives VISIBLE and
        // count 3 gives GONE.
        adapter = new PushAdapter(context, () -> mEmptyTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE));
        adapter.reload();
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(adapter);

        settingsLayout.setOnClickListener(v -> {
            TvAnalytics.logNavBarBtnClick(context, "pushSettings");
            ((MainPage) context).openPushSettings();
        });

        emailCloseImageView.setOnClickListener(v -> {
            emailLayout.setVisibility(View.GONE);
            // The flag is persisted so later views of this screen keep the section hidden through
            // the check below.
            AppPreferences.setEmailSectionClosed(context, true);
        });

        JSONObject pushSettings = AppPrefs.getPushCenterSettings(context);
        // Both conditions must hold; optBoolean gives false for a missing key, so settings without
        // "emailSectionEnable" hide the section.
        boolean showEmail = pushSettings.optBoolean("emailSectionEnable") && !(AppPreferences.getEmailSectionClosed(context));
        emailLayout.setVisibility((showEmail) ? View.VISIBLE : View.GONE);

        // Without this key the title keeps the layout's default text.
        if (pushSettings.has("emailSectionTitle")) {
            String emailTitle = pushSettings.optString("emailSectionTitle");
            emailTitleTextView.setText(emailTitle);
        }

        emailTextView.setOnClickListener(v -> {
            Dialog dialog;
            // Passed to the dialog so the line below can be refreshed after the user edits the
            // email.
            Runnable runnable = () -> updateEmailText();
            dialog = DialogFactory.createEditEmailDialog(context, runnable);
            dialog.show();
        });

        String userEmail = AppPrefs.getUserEmail(context);
        // With no stored email the view keeps its default prompt text instead of showing the bare
        // prefix.
        if (!userEmail.equals("")) {
            String emailText = context.getString(R.string.email_content_after_edit) + userEmail;
            emailTextView.setText(emailText);
        }

        return result;
    }

    /**
     * Unlike the setup in onCreateView, this always writes prefix plus email, even when the stored
     * email is empty.
     */
    private void updateEmailText() {
        String userEmail = AppPrefs.getUserEmail(context);
        String emailText = context.getString(R.string.email_content_after_edit) + userEmail;
        emailTextView.setText(emailText);
    }

    public final void logVisibleItems() {
        // Guards against use after detach, when the list and context are no longer valid.
        if (!isAdded()) return;
        Map<String, Object> params = new ArrayMap<>();
        params.put("firstItemIndex", mListView.getFirstVisiblePosition());
        params.put("lastItemIndex", mListView.getLastVisiblePosition());
        // Positions count the header row, so the total strips header and footer rows, e.g. 6 rows
        // with one header and no footer give 5.
        int totalCount = mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        params.put("totalItemCount", totalCount);
        params.put("pageType", "pushCenter");
        TvAnalytics.logPageImpression(context, params);
    }
}
