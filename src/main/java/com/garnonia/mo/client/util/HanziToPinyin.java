/*
 * Splits a string into Token runs. Each run of characters below 256 becomes one LATIN token. Each
 * character pinyin4j can read becomes its own PINYIN token holding toneless uppercase pinyin.
 * Other characters gather into UNKNOWN runs. One shared instance holds the output format. get
 * walks the input once, buffering the current run in a StringBuilder that addToken flushes
 * whenever the run type changes or a space appears.
 */
package com.garnonia.mo.client.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * 汉字转拼音，拼音查询交给pinyin4j。
 * 输入被切分成若干Token：连续的ASCII字符为LATIN，每个汉字为PINYIN（target为不带声调的大写拼音），
 * 其它字符为UNKNOWN。
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /**
         * One of LATIN, PINYIN or UNKNOWN.
         */
        public int type;
        /** 原始文字 */
        public String source;
        /** PINYIN时为拼音，其它类型同source */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    /**
     * Fixed in the constructor to uppercase, no tone marks, and ü written as v; it is never
     * changed afterwards.
     */
    private final HanyuPinyinOutputFormat format;

    private HanziToPinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public List<Token> get(String input) {
        List<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder sb = new StringBuilder();
        int tokenType = Token.LATIN;
        final int length = input.length();
        for (int i = 0; i < length; i++) {
            final char c = input.charAt(i);
            // Spaces only end the current run and never appear in any token. Repeated spaces add
            // nothing, because addToken ignores an empty buffer.
            if (c == ' ') {
                addToken(sb, tokens, tokenType);
            } else if (c < 256) {
                // Flushes only when leaving another run type. For example, "ab中c" gives LATIN
                // "ab", PINYIN "中" with its pinyin, then LATIN "c".
                if (tokenType != Token.LATIN) {
                    addToken(sb, tokens, tokenType);
                }
                tokenType = Token.LATIN;
                sb.append(c);
            } else {
                String pinyin = toPinyin(c);
                if (pinyin != null) {
                    // The buffer is flushed before the single-character PINYIN token is added, so
                    // tokens stay in input order. tokenType is then PINYIN with an empty buffer,
                    // so the next flush finds nothing.
                    addToken(sb, tokens, tokenType);
                    tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                    tokenType = Token.PINYIN;
                } else {
                    if (tokenType != Token.UNKNOWN) {
                        addToken(sb, tokens, tokenType);
                    }
                    tokenType = Token.UNKNOWN;
                    sb.append(c);
                }
            }
        }
        // Emits whatever run is still buffered at the end of the input.
        addToken(sb, tokens, tokenType);
        return tokens;
    }

    private String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                // 多音字取第一个读音
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // 格式组合是固定的，不会发生
        }
        return null;
    }

    /**
     * The token takes the type of the run being closed. Its target equals its source, because only
     * PINYIN tokens carry converted text.
     */
    private void addToken(StringBuilder sb, List<Token> tokens, int tokenType) {
        if (sb.length() == 0) {
            return;
        }
        String str = sb.toString();
        tokens.add(new Token(tokenType, str, str));
        sb.setLength(0);
    }
}
