/*
 * The settings tab fills the nickname field from shared preferences and saves edits through
 * ProfileControl. It stores the returned nickname and avatar only when the status is SUCCESS. Two
 * buttons swap the gift list below between entries and wins, and the entries list is shown first.
 */
package app.fennetia.sdk.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import app.fennetia.sdk.R
import app.fennetia.sdk.edit
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.getString
import app.fennetia.sdk.giftlist.GiftListType
import app.fennetia.sdk.giftlist.GiftListView
import app.fennetia.sdk.logException

/**
 * The settings tab: the nickname shown to other users, and the user's own entries and wins.
 */
internal class SettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fennetia_fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val act = activity ?: return this.logException(Exception("Context is null"))

        val uiNicknameInput = requireView().findViewById<EditText>(R.id.uiNicknameInput)
        // Shows whatever the last successful save stored under Nickname.
        uiNicknameInput.setText(act.getSharedPref().getString("Nickname"))
        requireView().findViewById<View>(R.id.uiNicknameSave).setOnClickListener {
            ProfileControl.getResult(act, uiNicknameInput.text.toString()) { result ->
                if (result.status == "SUCCESS") {
                    // The server's reply is stored rather than the typed text, so a nickname the
                    // server changed is what the field shows next time.
                    act.getSharedPref().edit {
                        putString("Nickname", result.nickname)
                        putString("Avatar", result.avatarPicture)
                    }
                }
            }
        }

        requireView().findViewById<View>(R.id.uiMyEntriesButton).setOnClickListener {
            showGiftList(GiftListType.ENTRIES)
        }
        requireView().findViewById<View>(R.id.uiMyWinsButton).setOnClickListener {
            showGiftList(GiftListType.WINS)
        }
        showGiftList(GiftListType.ENTRIES)
    }

    private fun showGiftList(type: GiftListType) {
        val act = activity ?: return this.logException(Exception("Context is null"))
        val container = requireView().findViewById<FrameLayout>(R.id.uiGiftListContainer)
        // Clearing the container first means it holds a single GiftListView, and each tap builds a
        // new one.
        container.removeAllViews()
        container.addView(GiftListView(act, type))
    }
}
