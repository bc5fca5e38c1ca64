/*
 * Hosts the SDK's main screen, which shows a loading view and then a three-tab pager. When the
 * fragment is attached to an activity, it calls FenneTiaSdk.login for that activity. The callback
 * passed to login hides the loading view and then attaches the pager adapter. The adapter builds
 * the gift list, winners and settings pages by position and takes each tab title from string
 * resources. AdManager.destroy runs when the fragment is destroyed.
 */
package app.fennetia.sdk.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.fennetia.sdk.FenneTiaSdk
import app.fennetia.sdk.R
import app.fennetia.sdk.ad.AdManager
import app.fennetia.sdk.giftlist.GiftListFragment
import app.fennetia.sdk.logException
import app.fennetia.sdk.settings.SettingsFragment
import app.fennetia.sdk.winlist.WinListFragment

internal class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fennetia_fragment_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 1. 確保 Activity 永遠存在
        val ctx = activity
        // With no activity, login is skipped and the exception is logged, so the pager is never
        // set up.
        if (ctx != null) {
            // 2. 進行登入, 確保會員資料
            FenneTiaSdk.login(ctx) {
                // 3. 隱藏初始化 Loading 畫面
                requireView().findViewById<View>(R.id.uiInitLayout).visibility = View.GONE
                // 4. 設定viewpager
                val uiViewPager = requireView().findViewById<ViewPager>(R.id.uiViewPager)
                // With three pages, a limit of 2 on each side keeps every page's fragment alive
                // wherever the user is.
                uiViewPager.offscreenPageLimit = 2
                // The pager is shown only inside the login callback, so the tabs appear only after
                // login calls back.
                uiViewPager.visibility = View.VISIBLE
                // Uses this fragment's child manager so tab pages follow this fragment's lifecycle.
                uiViewPager.adapter = MainFragmentPagerAdapter(
                    ctx,
                    childFragmentManager
                )
            }
        } else {
            logException(Exception("Context is null"))
        }
    }

    override fun onDestroy() {
        // Ad resources are released before the fragment's own teardown runs.
        AdManager.destroy()
        super.onDestroy()
    }

    /**
     * Pages go through this fragment's child manager, so getItem runs only for pages the manager
     * has not yet created or restored.
     */
    class MainFragmentPagerAdapter(private val ctx: Context, supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager){
        override fun getItem(position: Int): Fragment {
            // The positions must be 0 to 2 to match getCount; any other position throws.
            return when (position) {
                0 -> GiftListFragment()
                1 -> WinListFragment()
                2 -> SettingsFragment()
                else -> throw IllegalStateException("Unknown position: $position")
            }
        }

        override fun getPageTitle(position: Int): String {
            // Titles use the same positions as getItem, so tab 1 is the winners list.
            return when (position) {
                0 -> ctx.getString(R.string.fennetia_tab_ongoing)
                1 -> ctx.getString(R.string.fennetia_tab_winners)
                2 -> ctx.getString(R.string.fennetia_tab_settings)
                else -> throw IllegalStateException("Unknown position: $position")
            }
        }

        override fun getCount(): Int {
            // If this count changes, both when blocks need a matching branch.
            return 3
        }
    }
}
