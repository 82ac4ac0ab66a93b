/*
 * Drives the example activity under Robolectric against a local HTTP server that answers the Tenor
 * requests. The tests cover the panel toggle, emoji insertion, recents, the system-emoji setting,
 * keyboard tracking, stickers, GIF search and images committed by a keyboard. Each test gets a
 * fresh activity and server from start, and the server's URL reaches Tenor through the intent. The
 * helpers open the panel and run the main looper, so posted work has finished before each
 * assertion.
 */
package com.elvalio.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.emoji.Actions.EmojIconActions;
import com.elvalio.emoji.Helper.EmojiconEditText;
import com.elvalio.emoji.Helper.EmojiconRecentsManager;
import com.elvalio.emoji.emoji.Emojicon;
import com.elvalio.emoji.example.ExampleActivity;
import com.elvalio.emoji.gif.GIFData;
import com.elvalio.emoji.gif.tenor.Tenor;
import com.elvalio.emoji.sticker.StaticStickerData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tenor.TenorServer;

/** Runs the example with the Tenor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    /**
     * The emoji of grid cells 0, 1 and 2 of the first category, each two UTF-16 chars long.
     */
    static final String E0 = "\uD83D\uDE00", E1 = "\uD83D\uDE01", E2 = "\uD83D\uDE02";
    HttpServer tenor;
    ActivityController<ExampleActivity> controller;
    ExampleActivity activity;

    @Before
    public void start() throws Exception {
        // The activity adds two stickers to this static list in onCreate, so clearing it first
        // keeps the sticker tab at exactly two.
        StaticStickerData.Companion.getStaticDataList().clear();
        // Port 0 lets the system pick a free port, which is read back for the URL.
        tenor = TenorServer.start(0);
        controller = Robolectric.buildActivity(ExampleActivity.class, new Intent()
                .putExtra("tenorUrl", "http://127.0.0.1:" + tenor.getAddress().getPort() + "/v2/")).create();
        activity = controller.get();
    }

    @After
    public void stop() {
        tenor.stop(0);
    }

    private RecyclerView openPanel() {
        controller.start().resume().visible();
        activity.emojiButton.performClick();
        idle();
        // The panel is the first child that the actions add to helper.
        return activity.helper.getChildAt(0).findViewById(R.id.emojiGrid);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the GIF adapter's update after a load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text() {
        return activity.field.getText().toString();
    }

    private int icon() {
        return shadowOf(activity.emojiButton.getDrawable()).getCreatedFromResId();
    }

    private static String cell(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position)).getText().toString();
    }

    private static int imageSpans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }

    @Test
    public void panelOpensTypesAnEmojiAndCloses() {
        RecyclerView grid = openPanel();
        assertTrue(activity.actions.isEmojiKeyboardShowing());
        assertEquals(R.drawable.ic_action_keyboard, icon());
        assertEquals(View.VISIBLE, activity.helper.getChildAt(0).getVisibility());
        // Cell 0 of the first emoji category, which the panel shows when it opens.
        grid.getChildAt(0).performClick();
        System.out.println("Field: " + activity.field.getText());
        assertEquals(E0, text());
        activity.emojiButton.performClick();
        assertFalse(activity.actions.isEmojiKeyboardShowing());
        // Closing removes the panel from helper rather than just hiding it, and the button's icon
        // goes back to the smiley.
        assertEquals(0, activity.helper.getChildCount());
        assertEquals(R.drawable.smiley, icon());
    }

    @Test
    public void emojiGoesToFocusedFieldAtCursorAndBackspaceDeletesIt() {
        EmojiconEditText second = new EmojiconEditText(activity);
        ((ViewGroup) activity.field.getParent()).addView(second, 1);
        activity.actions.addEmojiconEditTextList(second);
        RecyclerView grid = openPanel();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals(E0 + E1, text());
        click(R.id.backspace);
        assertEquals(E0, text());
        // Selects E0, which is two chars, so the next emoji replaces it instead of being inserted.
        activity.field.setSelection(0, 2);
        grid.getChildAt(2).performClick();
        assertEquals(E2, text());
        // Emoji go to whichever registered field has focus; the first field keeps its text.
        second.requestFocus();
        grid.getChildAt(0).performClick();
        assertEquals(E0, second.getText().toString());
        assertEquals(E2, text());
    }

    @Test
    public void recentEmojiAreShownMostRecentFirst() {
        RecyclerView grid = openPanel();
        // Clicking 0, 1 and then 0 leaves two distinct recents, with E0 moved back to the front.
        for (int position : new int[] {0, 1, 0}) grid.getChildAt(position).performClick();
        activity.actions.closeEmojIcon();
        grid = openPanel();
        ((ViewGroup) activity.findViewById(R.id.emojiCategories)).getChildAt(0).performClick();
        idle();
        assertEquals(2, grid.getChildCount());
        assertEquals(E0 + E1, cell(grid, 0) + cell(grid, 1));
    }

    @Test
    public void recentsKeepEachOnceAndDropTheOldestPastTheBound() {
        EmojiconRecentsManager manager = new EmojiconRecentsManager(activity);
        List<Emojicon> smileys = Emojicon.CATEGORIES.get(0);
        int max = EmojiconRecentsManager.MAX_RECENTS;
        // Adds max + 1 distinct smileys (indices 0 to 40), so index 0 is dropped. Re-adding index
        // 5 then moves it to the front without growing the list.
        for (int i = 0; i <= max; i++) manager.addRecentEmoji(activity, smileys.get(i));
        manager.addRecentEmoji(activity, smileys.get(5));
        // A new manager reads the preferences again, so this checks what was saved rather than the
        // in-memory list.
        List<Emojicon> recents = new EmojiconRecentsManager(activity).getRecents();
        assertEquals(max, recents.size());
        assertEquals(List.of(smileys.get(5), smileys.get(max), smileys.get(max - 1)), recents.subList(0, 3));
        assertFalse(recents.contains(smileys.get(0)));
        assertEquals(recents.lastIndexOf(smileys.get(5)), 0);
    }

    @Test
    public void ownEmojiImagesFollowTheSystemEmojiSetting() {
        RecyclerView grid = openPanel();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        for (boolean system : new boolean[] {false, true, false}) {
            activity.actions.setUseSystemEmoji(system);
            idle();
            // The two emoji in the field give two image spans and grid cell 0 holds one. With
            // system emoji both drop to zero while the text stays the same.
            assertEquals(system ? 0 : 2, imageSpans(activity.field.getText()));
            assertEquals(system ? 0 : 1, imageSpans(((TextView) grid.getChildAt(0)).getText()));
            assertEquals(E0 + E1, text());
        }
    }

    @Test
    public void keyboardIsTrackedAndClosesThePanel() {
        List<String> events = new ArrayList<>();
        activity.actions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            public void onKeyboardOpen() { events.add("open"); }
            public void onKeyboardClose() { events.add("close"); }
        });
        openPanel();
        // Window focus is needed before the soft input can be shown for the field.
        controller.windowFocusChanged(true);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(activity.field, 0);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getRootView().layout(0, 0, 100, 2000);
        for (int height : new int[] {1900, 1100, 1900}) {
            // The drop to 1100 makes the content 800 px shorter. The test expects this to count as
            // the keyboard opening: the panel closes and a keyboard height is saved. The return to
            // 1900 counts as the keyboard closing.
            content.layout(0, 0, 100, height);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            if (height == 1100) assertFalse(activity.actions.isEmojiKeyboardShowing());
            if (height == 1100) assertTrue(shadowOf(imm).isSoftInputVisible());
        }
        assertEquals(List.of("open", "close"), events);
        assertEquals(0, activity.helper.getChildCount());
        assertEquals(844, EmojiconRecentsManager.getPreferences(activity).getInt("keyboard_height", 0));
    }

    @Test
    public void stickerTapReachesTheConstructorsListener() {
        List<String> sent = new ArrayList<>();
        // Replaces the activity's actions with one whose sticker callback records the ids, so the
        // tap on sticker 1 ("gif") is captured.
        activity.actions = new EmojIconActions(activity, activity.findViewById(android.R.id.content),
                activity.field, activity.emojiButton, sent::add, activity.helper);
        RecyclerView grid = openPanel();
        click(R.id.tabSticker);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertEquals(List.of("gif"), sent);
        activity.actions.closeEmojIcon();
        assertEquals(R.drawable.ic_sticker, icon());
        // The flag is static. The next activity's onCreate sets it back to true for later tests.
        StaticStickerData.Companion.setShowStaticStickerInEmojiconsPopup(false);
        openPanel();
        assertEquals(View.GONE, activity.findViewById(R.id.tabSticker).getVisibility());
    }

    private void waitForChildren(RecyclerView grid, int count) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 s), running the main looper each time so the
        // background load's post is delivered.
        for (int i = 0; i < 250 && grid.getChildCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, grid.getChildCount());
    }

    @Test
    public void gifTabShowsTenorGifsAndSearches() throws Exception {
        List<Object> events = new ArrayList<>();
        GIFData.Companion.setTenorClickedListener(gif -> events.add(gif.getUrl()));
        GIFData.Companion.setTenorSearchModeChangeListener(events::add);
        RecyclerView grid = openPanel();
        click(R.id.tabGif);
        // The featured list has three GIFs, and cell 2 is dog-happy. The search for "happy" finds
        // two.
        waitForChildren(grid, 3);
        grid.getChildAt(2).performClick();
        // Entering search mode reports true to the search-mode listener and ivBack later reports
        // false, giving the event order url, true, false.
        click(R.id.gifSearch);
        View searchView = (View) activity.findViewById(R.id.etTenorSearch).getParent();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        ((TextView) activity.findViewById(R.id.etTenorSearch)).setText("happy");
        click(R.id.ivSearch);
        waitForChildren(activity.findViewById(R.id.rvGifListSearch), 2);
        click(R.id.ivBack);
        assertEquals(View.GONE, searchView.getVisibility());
        String url = "http://127.0.0.1:" + tenor.getAddress().getPort() + "/gifs/dog-happy.gif";
        assertEquals(List.of(url, true, false), events);
    }

    @Test
    public void tenorGivesNoGifsWhenItFails() {
        String api = Tenor.getBaseUrl();
        // The server has no handler under /v1/, so it answers with an error. With the server
        // stopped the connection fails. Both cases must give an empty list.
        Tenor.setBaseUrl(api.replace("v2", "v1"));
        assertEquals(List.of(), Tenor.INSTANCE.load("cat"));
        tenor.stop(0);
        Tenor.setBaseUrl(api);
        assertEquals(List.of(), Tenor.INSTANCE.load("cat"));
    }

    @Test
    public void committedImageReachesTheMediaListener() {
        List<Uri> media = new ArrayList<>();
        Uri gif = Uri.parse("content://keyboard/image.gif");
        InputContentInfo content = new InputContentInfo(gif, new ClipDescription("gif", new String[] {"image/gif"}));
        EditorInfo info = new EditorInfo();
        // Without a listener no MIME types are offered, and the plain connection refuses the
        // content.
        assertFalse(activity.field.onCreateInputConnection(info).commitContent(content, 0, null));
        assertNull(info.contentMimeTypes);
        activity.field.setImageKeyboardSupportMediaListener(media::add);
        assertTrue(activity.field.onCreateInputConnection(info).commitContent(content, 0, null));
        assertEquals(List.of(gif), media);
        assertArrayEquals(new String[] {"image/gif", "image/png", "image/jpeg"}, info.contentMimeTypes);
    }
}
