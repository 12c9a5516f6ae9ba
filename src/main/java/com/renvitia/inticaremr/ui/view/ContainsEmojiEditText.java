/*
 * Removes emoji from text typed or pasted into this edit text. Each constructor appends one
 * InputFilter after any filters already set. The filter walks the inserted text one code point at
 * a time and rebuilds it without emoji, but only once it meets the first emoji. When nothing is
 * removed it returns null and the text goes in unchanged; otherwise it shows a toast and returns
 * the shortened text.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 禁止输入表情符号的输入框
 * <p>
 * An input filter, added after those from the layout (e.g. maxLength), drops emoji from typed or
 * pasted text and says so in a toast; the rest of the text is kept.
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Appending rather than replacing keeps existing filters such as a length limit; the emoji
        // filter runs last, on whatever text they pass on.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new EmojiFilter();
        setFilters(filters);
    }

    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            int i = start;
            while (i < end) {
                // Reading code points rather than chars makes a surrogate pair such as U+1F600 one
                // value with length 2, so both halves are kept or dropped together.
                int codePoint = Character.codePointAt(source, i);
                int length = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    if (kept == null) {
                        // The builder starts with the text before the first emoji; e.g. "ab😀c"
                        // gives "ab" here, then "c" is appended below, so the result is "abc".
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source, i, i + length);
                }
                i += length;
            }
            if (kept == null) {
                return null; // 没有表情，原样接受
            }
            Toast.makeText(getContext(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
            return kept;
        }
    }

    /**
     * Emoji blocks, the dingbat and symbol blocks most emoji keyboards use, and the joiner,
     * variation selector and keycap marks that build composite emoji.
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B05 && codePoint <= 0x2B55)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3
                || codePoint == 0x3030 || codePoint == 0x303D;
    }
}
