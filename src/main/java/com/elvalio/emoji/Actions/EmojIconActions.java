/*
 * Runs an emoji, sticker and GIF panel that takes the place of the soft keyboard under a set of
 * emoji edit texts. The constructor registers the edit text for focus tracking, inflates a hidden
 * GIF search view and installs a layout listener. That listener measures the soft keyboard height,
 * saves it to preferences and reports open and close changes. toggleEmojiKeyboard hides the soft
 * input and waits briefly if it was open; doShowEmojiActionPerform then builds a fresh popup
 * inside emojiHelperLayout, either at the bottom or raised for search mode. Emoji clicks and
 * backspace go to the edit text that last gained focus, and dismissing the popup restores the
 * button icon.
 */
package com.elvalio.emoji.Actions;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.emoji.Helper.EmojiconEditText;
import com.elvalio.emoji.Helper.EmojiconRecentsManager;
import com.elvalio.emoji.Helper.EmojiconsPopupRelativeLayout;
import com.elvalio.emoji.Helper.EmoticonKeyboardLayout;
import com.elvalio.emoji.R;
import com.elvalio.emoji.gif.GIFData;
import com.elvalio.emoji.gif.tenor.TenorAdapter;
import com.elvalio.emoji.sticker.StaticStickerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojIconActions implements View.OnFocusChangeListener {

    private Context _context;
    private View rootView;
    /**
     * Rebuilt on every show and null until the first doShowEmojiActionPerform, so callers check it
     * before dismissing or updating.
     */
    private EmojiconsPopupRelativeLayout _popup;
    private boolean useSystemEmoji = false;
    private ImageView emojiButton;
    private int keyboardIcon = R.drawable.ic_action_keyboard;
    private int smileyIcon = R.drawable.smiley;

    private int iconActive;
    private int iconInactive;
    /**
     * Receives emoji and backspace input; set by focus changes, or to the first registered field
     * if it is still null when the panel opens.
     */
    private EmojiconEditText emojiconEditText;
    private KeyboardListener keyboardListener;
    private List<EmojiconEditText> emojiconEditTextList = new ArrayList<>();

    /**
     * Pixel threshold: a measured height above this counts as an open soft keyboard.
     */
    public static final int MIN_KEYBOARD_HEIGHT = 200;
    /**
     * The tab the popup opens on, and the tab whose icon the button shows after a dismiss.
     */
    public EmoticonKeyboardLayout lastEmoticonKeyboard = EmoticonKeyboardLayout.Emoticon;

    public void setIconActive(int iconActive) {
        this.iconActive = iconActive;
    }

    public void setIconInactive(int iconInactive) {
        this.iconInactive = iconInactive;
    }

    OnStaticStickerSendListener onStaticStickerSendListener;
    //Tenor GIF related Code
    RecyclerView rvGifView;
    RelativeLayout emojiHelperLayout;
    View tenorSearchView;
    EditText etTenorSearch;
    ImageView ivSearch, ivBack;
    /**
     * Last query sent to the GIF adapter; cleared whenever toggleEmojiKeyboard opens the panel.
     */
    public String searchString = null;
    /**
     * When true, the next showForEditText raises the popup for searching; showForEditText and
     * enterSearchMode both reset it.
     */
    public boolean isToEnterSearchModeRequest = false;

    /**
     * Publishes the sticker listener into StaticStickerData so the sticker adapters can reach it,
     * then starts keyboard measurement; emojiHelperLayout must not be null because it is used at
     * once.
     */
    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton, OnStaticStickerSendListener onStaticStickerSendListener, RelativeLayout emojiHelperLayout) {
        this.emojiButton = emojiButton;
        this._context = ctx;
        this.rootView = rootView;
        addEmojiconEditTextList(emojiconEditText);
        this.onStaticStickerSendListener = onStaticStickerSendListener;
        StaticStickerData.Companion.setOnStaticStickerSendListener(onStaticStickerSendListener);
        this.emojiHelperLayout = emojiHelperLayout;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that doShowEmojiActionPerform can later add it to
        // emojiHelperLayout.
        tenorSearchView = inflater.inflate(R.layout.tenor_search_view, null, false);
        rvGifView = tenorSearchView.findViewById(R.id.rvGifListSearch);
        etTenorSearch = tenorSearchView.findViewById(R.id.etTenorSearch);
        ivSearch = tenorSearchView.findViewById(R.id.ivSearch);
        ivBack = tenorSearchView.findViewById(R.id.ivBack);
        tenorSearchView.setVisibility(View.GONE);
        emojiHelperLayout.setVisibility(View.VISIBLE);
        initSearchOptions();
        addKeyboardHeightListener();
    }

    /**
     * The GIF adapter and the search click only exist when GIFData enables GIFs in the popup; the
     * back button is wired in every case and rebuilds the normal popup.
     */
    private void initSearchOptions() {
        if (GIFData.Companion.getShowGIFInEmojiPopup()) {
            final TenorAdapter tenorAdapter = new TenorAdapter(_context);
            rvGifView.setAdapter(tenorAdapter);
            // searchString is still null here, because this runs from the constructor.
            tenorAdapter.loadAndShowTenor(searchString);
            ivSearch.setOnClickListener(v -> {
                searchString = etTenorSearch.getText().toString();
                tenorAdapter.loadAndShowTenor(searchString);
            });
        }
        ivBack.setOnClickListener(v -> openPopupInNormalMode());
    }

    private int currentKeyboardHeight = 0;
    private boolean isEmojiKeyboardShowing = false;
    private boolean isKeyboardOpen = false;

    private void addKeyboardHeightListener() {
        ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverListener = () -> {
            // Example: on the first pass, a root of 2000px and a view of 1900px store 100 as the
            // bar height; a later view of 1100px gives a diff of 900 and a keyboard height of 800.
            final int diff = rootView.getRootView().getHeight() - rootView.getHeight();
            // The first measured difference is taken as the system bar height and kept for every
            // later pass.
            if (statusBarAndNavigationBarHeight == -1) {
                statusBarAndNavigationBarHeight = diff;
            }
            currentKeyboardHeight = diff - statusBarAndNavigationBarHeight;
            // Only heights past the threshold are saved, so the stored value keeps the last
            // open-keyboard height that showForEditText reads.
            if (currentKeyboardHeight > MIN_KEYBOARD_HEIGHT) {
                Log.d("reve.emoji.log", " Keybord height calculated : " + currentKeyboardHeight);
                EmojiconRecentsManager.getPreferences(_context)
                        .edit()
                        .putInt("keyboard_height", currentKeyboardHeight)
                        .apply();
            }
            // If the soft keyboard appears while the panel is up, the panel is removed so that the
            // two are not shown together.
            if (currentKeyboardHeight > MIN_KEYBOARD_HEIGHT && isEmojiKeyboardShowing) {
                Log.d("reve.emoji.log", "keyboard opening removing popup");
                emojiHelperLayout.removeAllViews();
                if (_popup != null)
                    _popup.dismiss();
            }
            // Fires only when the open state changes, flipping isKeyboardOpen first, so repeated
            // layout passes in the same state give no repeated callbacks.
            if (keyboardListener != null && (currentKeyboardHeight > MIN_KEYBOARD_HEIGHT) != isKeyboardOpen) {
                isKeyboardOpen = !isKeyboardOpen;
                if (isKeyboardOpen) keyboardListener.onKeyboardOpen();
                else keyboardListener.onKeyboardClose();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserverListener);
    }

    /**
     * Each field gets this object as its focus listener, which replaces any listener it had; a
     * field passed twice is listed twice.
     */
    public void addEmojiconEditTextList(EmojiconEditText... emojiconEditText) {
        Collections.addAll(emojiconEditTextList, emojiconEditText);
        for (EmojiconEditText et : emojiconEditText) {
            et.setOnFocusChangeListener(this);
        }
    }


    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }


    /**
     * Applies the setting to every registered field and to the current popup, if one exists.
     */
    public void setUseSystemEmoji(boolean useSystemEmoji) {
        this.useSystemEmoji = useSystemEmoji;
        for (EmojiconEditText et : emojiconEditTextList) {
            et.setUseSystemDefault(useSystemEmoji);
        }

        refresh();
    }

    private void refresh() {
        if (_popup != null) {
            _popup.updateUseSystemDefault(useSystemEmoji);
        }
    }

    /**
     * Set to the time of each show by doShowEmojiActionPerform.
     */
    long emojiKeyboardOpenTime = 0;
    /**
     * -1 means not yet measured; the first layout pass fills it.
     */
    private int statusBarAndNavigationBarHeight = -1;

    /**
     * Only reveals the overlay over the existing popup and notifies the GIFData listener, if one
     * is set.
     */
    public void enterSearchMode() {
        isToEnterSearchModeRequest = false;
        tenorSearchView.setVisibility(View.VISIBLE);
        etTenorSearch.requestFocus();
        if (GIFData.Companion.getTenorSearchModeChangeListener() != null)
            GIFData.Companion.getTenorSearchModeChangeListener().onTenorSearchModeChange(true);
    }

    /**
     * Hides the search overlay and rebuilds the whole popup rather than reusing the current one.
     */
    public void openPopupInNormalMode() {
        tenorSearchView.setVisibility(View.GONE);
        doShowEmojiActionPerform();
        if (GIFData.Companion.getTenorSearchModeChangeListener() != null)
            GIFData.Companion.getTenorSearchModeChangeListener().onTenorSearchModeChange(false);
    }

    /**
     * Bound to the Looper of the thread that constructs this object; used for the delayed show.
     */
    Handler handler = new Handler();

    /**
     * Clears earlier content and builds a new popup from the last measured keyboard height and the
     * last tab. It animates the popup in, swaps the button to the keyboard icon and wires the
     * listeners, then lets showForEditText place it.
     */
    public void doShowEmojiActionPerform() {
        emojiHelperLayout.removeAllViews();
        Log.d("reve.emoji.log", "doShowEmojiActionPerform showing popup...");
        _popup = new EmojiconsPopupRelativeLayout(this,rootView, _context, useSystemEmoji, currentKeyboardHeight, lastEmoticonKeyboard);
        emojiHelperLayout.addView(_popup);
        // Added after the popup so that it draws on top; it stays GONE until enterSearchMode.
        emojiHelperLayout.addView(tenorSearchView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        isEmojiKeyboardShowing = true;
        emojiHelperLayout.setVisibility(View.VISIBLE);
        Animation revealAnimation = AnimationUtils.loadAnimation(_context, R.anim.emoji_popup_revel_anim);
        revealAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isEmojiKeyboardShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        _popup.startAnimation(revealAnimation);
        emojiKeyboardOpenTime = System.currentTimeMillis();
        emojiButton.setImageResource(keyboardIcon);
        // On dismiss, restores the button icon for the last used tab and reopens a closed soft
        // input.
        _popup.setOnDismissListener(() -> {
            Log.d("reve.emoji.log", "on dismiss listener");
            isEmojiKeyboardShowing = false;
            tenorSearchView.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            switch (lastEmoticonKeyboard) {
                case Emoticon:
                    emojiButton.setImageResource(smileyIcon);
                    break;
                case Sticker:
                    emojiButton.setImageResource(R.drawable.ic_sticker);
                    break;
                case Gif:
                    emojiButton.setImageResource(R.drawable.ic_gif);
                    break;
                default:
                    break;
            }
            InputMethodManager im = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Soft input is reopened only when no keyboard is currently measured, meaning a height
            // at or below the threshold.
            if (currentKeyboardHeight <= MIN_KEYBOARD_HEIGHT)
                im.toggleSoftInputFromWindow(rootView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            wasKeyboardOpened = false;
        });

        _popup.setOnEmojiconClickedListener(emojicon -> {
            if (emojicon == null) {
                return;
            }
            // A negative start means there is no cursor, so the emoji is appended; otherwise min
            // and max normalise a reversed selection, so start 5 and end 2 replace characters 2 to
            // 5.
            int start = emojiconEditText.getSelectionStart();
            int end = emojiconEditText.getSelectionEnd();
            if (start < 0) {
                emojiconEditText.append(emojicon.getEmoji());
            } else {
                emojiconEditText.getText().replace(
                        Math.min(start, end),
                        Math.max(start, end),
                        emojicon.getEmoji(),
                        0,
                        emojicon.getEmoji().length()
                );
            }
        });
        _popup.setOnEmojiconBackspaceClickedListener(v -> {
            // Builds a soft-keyboard DEL press so the field deletes as if the key were tapped;
            // only ACTION_DOWN is sent.
            KeyEvent event = new KeyEvent(
                    0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
            );
            emojiconEditText.dispatchKeyEvent(event);
        });

        showForEditText();
    }

    /**
     * When the panel is showing, this dismisses it, clears the helper layout and asks for soft
     * input on rootView; otherwise it opens the panel with the search query cleared.
     */
    public void toggleEmojiKeyboard() {
        Log.d("reve.emoji.log", "toggle  " + isEmojiKeyboardShowing);
        if (isEmojiKeyboardShowing) {
            if (_popup != null) {
                _popup.dismiss();
            }
            emojiHelperLayout.removeAllViews();
            showKeyBoard();
        } else {
            searchString = null;
            showEmojIcon();
        }
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(rootView, 0);
        }
    }

    boolean wasKeyboardOpened = false;

    private void showEmojIcon() {
        if (emojiconEditText == null) {
            emojiconEditText = emojiconEditTextList.get(0);
        }

        // Uses >= here, so a height of exactly 200 counts as open. Example: at 800 the soft input
        // is hidden and the show waits 200 ms; at 0 the panel shows at once.
        wasKeyboardOpened = (currentKeyboardHeight >= MIN_KEYBOARD_HEIGHT);
        Log.d("reve.emoji.log", "showing emoji  " + wasKeyboardOpened);
        if (wasKeyboardOpened) {
            InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
            // The popup is built 200 ms after the hide request rather than immediately.
            handler.postDelayed(this::doShowEmojiActionPerform, 200);
        } else {
            doShowEmojiActionPerform();
        }
    }

    private void showForEditText() {
        // Search mode raises the popup by 96dp above the saved keyboard height. Example: at density
        // 2.0, 96dp is 192px, so an 800px keyboard gives 992.
        if (isToEnterSearchModeRequest) {
            float smallHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, _context.getResources().getDisplayMetrics());
            // Falls back to currentKeyboardHeight when no height has been saved yet.
            _popup.showAtLocation((int) (EmojiconRecentsManager.getPreferences(_context)
                    .getInt("keyboard_height", currentKeyboardHeight) + smallHeight));
        } else {
            _popup.showAtBottom();
        }
        // Reset after every show, so only the one requested show is raised.
        isToEnterSearchModeRequest = false;
        emojiButton.setSelected(true);
    }

    public boolean isEmojiKeyboardShowing() {
        return isEmojiKeyboardShowing;
    }

    /**
     * isEmojiKeyboardShowing is cleared only by the popup's dismiss listener, not by this method
     * directly.
     */
    public void closeEmojIcon() {
        if (_popup != null && _popup.isShowing())
            _popup.dismiss();

        emojiHelperLayout.removeAllViews();
    }

    /**
     * Tracks the focused EditText that receives emoji input.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus loss and non-emoji views are ignored, so the last focused emoji field stays the
        // target.
        if (hasFocus && view instanceof EmojiconEditText) {
            emojiconEditText = (EmojiconEditText) view;
        }
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Called from the layout listener once per change between open and closed.
     */
    public interface KeyboardListener {
        void onKeyboardOpen();
        void onKeyboardClose();
    }
}
