/*
 * Tests the profile page of IndexActivity: the play history it builds from prefs.userPlayOffline,
 * the name and picture dialogs, and saving. Edits made in the dialogs reach the server and prefs
 * only when Save is pressed. Save with nothing changed is refused by a toast. A refusal from the
 * server leaves the page open behind a loading dialog in its no-data state.
 */
package com.sollemex.puzzlegame

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sollemex.puzzlegame.dialog.DialogLoading
import com.sollemex.puzzlegame.ui.IndexActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTest() {
    private fun profilePage() = index(IndexActivity.PAGE_PROFILE)

    @Test
    fun editsNameAndPictureAndSavesANewProfile() {
        // Two history entries separated by a comma, each laid out as date_score_game_group_icon
        // resource id; the recycler shows one row per entry.
        prefs.userPlayOffline = "17/12/2026_5_DecodePicture_Animals_${R.mipmap.game_decode},16/12/2026_3_MutePicture_Jobs_${R.mipmap.game_imge}"
        val page = profilePage()
        assertEquals(2, page.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)

        page.click(R.id.layout_name)
        val name = dialog()
        name.findViewById<EditText>(R.id.editTextName)!!.setText("Alice")
        name.click(R.id.btnAgree)
        assertEquals("Alice", page.text(R.id.mTvName))

        page.click(R.id.img_profile)
        val pictures = dialog().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The picture dialog offers three pictures; holder 1, the second, is saved as
        // img/profile_2.png under the server's url.
        assertEquals(3, pictures.adapter!!.itemCount)
        pictures.holder(1).performClick()

        page.click(R.id.btnSave)
        assertEquals("Alice", server.profiles[deviceId]!!.getString("name"))
        assertEquals(server.url() + "img/profile_2.png", server.profiles[deviceId]!!.getString("image"))
        assertEquals("Alice", prefs.userName)
        assertEquals(server.url() + "img/profile_2.png", prefs.userImage)
        // A successful save closes the page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun asksForAnEditAndShowsTheServersRefusal() {
        val page = profilePage()
        page.click(R.id.btnSave)
        // Save with nothing edited only shows this toast and sends nothing.
        assertEquals(app.getString(R.string.text_edit_not_data), ShadowToast.getTextOfLatestToast())

        // Only a picture, and no name yet: the server refuses a new profile without a name.
        page.click(R.id.img_profile)
        dialog().findViewById<RecyclerView>(R.id.recyclerView)!!.holder(0).performClick()
        page.click(R.id.btnSave)
        val loading = dialog() as DialogLoading
        assertTrue(loading.isShowing)
        assertEquals(View.VISIBLE, loading.findViewById<View>(R.id.loading_no_data)!!.visibility)
        assertEquals(app.getString(R.string.text_not_data), loading.findViewById<android.widget.TextView>(R.id.mTvLoading)!!.text)
        // The refused save must not leave the chosen picture stored on the server.
        assertFalse(server.profiles.containsKey(deviceId) && server.profiles[deviceId]!!.getString("image").isNotEmpty())
        assertFalse(page.isFinishing)
    }

    @Test
    fun updatesASavedProfile() {
        // A profile already on the server, with the same name in prefs, so Save updates it rather
        // than creating a new one.
        profile(deviceId, "Alice")
        prefs.userName = "Alice"
        val page = profilePage()
        page.click(R.id.layout_name)
        // A name with an ampersand must come back from the server unchanged.
        dialog().findViewById<EditText>(R.id.editTextName)!!.setText("Alice & Bob")
        dialog().click(R.id.btnAgree)
        page.click(R.id.btnSave)
        assertEquals("Alice & Bob", server.profiles[deviceId]!!.getString("name"))
        assertEquals("Alice & Bob", prefs.userName)
    }

    @Test
    fun wipesAHistoryItCannotRead() {
        // An entry with only a date, score and game lacks the group and icon fields, so opening
        // the page clears the whole history.
        prefs.userPlayOffline = "17/12/2026_5_DecodePicture"
        profilePage()
        assertEquals("", prefs.userPlayOffline)
    }
}
