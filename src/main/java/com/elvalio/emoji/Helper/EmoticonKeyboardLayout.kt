/*
 * Lists the three layouts an emoticon keyboard can switch between.
 */
package com.elvalio.emoji.Helper

enum class EmoticonKeyboardLayout {
    Gif, Sticker, Emoticon
}
