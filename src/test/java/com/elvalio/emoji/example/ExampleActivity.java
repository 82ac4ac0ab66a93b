/*
 * Builds a small host screen in code: a vertical layout holding the emoji field, the button that
 * toggles the panel and an empty RelativeLayout that the panel is added to. It registers two
 * stickers, points Tenor at the URL from the intent and turns on the sticker and GIF tabs before
 * constructing EmojIconActions, which ties these views together.
 */
package com.elvalio.emoji.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvalio.emoji.Actions.EmojIconActions;
import com.elvalio.emoji.Helper.EmojiconEditText;
import com.elvalio.emoji.R;
import com.elvalio.emoji.gif.GIFData;
import com.elvalio.emoji.gif.tenor.Tenor;
import com.elvalio.emoji.sticker.StaticStickerData;

/** A host app's chat screen; the intent's "tenorUrl" points Tenor at the stand-in on 127.0.0.1. */
public class ExampleActivity extends Activity {

    public EmojiconEditText field;
    public ImageView emojiButton;
    public RelativeLayout helper;
    public EmojIconActions actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field = new EmojiconEditText(this));
        root.addView(emojiButton = new ImageView(this));
        root.addView(helper = new RelativeLayout(this));
        emojiButton.setImageResource(R.drawable.smiley);
        setContentView(root);

        // addSticker appends to a static list, which the test clears before each run so that
        // repeated activities don't pile up entries.
        StaticStickerData.Companion.addSticker("smiley", R.drawable.smiley);
        StaticStickerData.Companion.addSticker("gif", R.drawable.ic_gif);
        StaticStickerData.Companion.setShowStaticStickerInEmojiconsPopup(true);
        Tenor.setBaseUrl(getIntent().getStringExtra("tenorUrl"));
        GIFData.Companion.initializeTenor("example-key");
        GIFData.Companion.setShowGIFInEmojiPopup(true);

        // The lambda receives the tapped sticker's id; one test swaps in its own actions object to
        // capture it.
        actions = new EmojIconActions(this, root, field, emojiButton, id -> Log.i("example", "sticker " + id), helper);
        emojiButton.setOnClickListener(v -> actions.toggleEmojiKeyboard());
    }
}
