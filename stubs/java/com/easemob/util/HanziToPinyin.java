// Stand-in for the Easemob chat SDK, written for this project: splits a text into tokens, Han
// characters one by one, other characters in runs. Best effort, without a pinyin table: the target
// of a Han character is only the upper-case first letter of its pinyin, found from the character's
// place in the GB2312 first level (which is ordered by pinyin); a Han character outside that level
// gets "#". Other text keeps target = source.
package com.easemob.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    /** First GB2312 code of each initial (first level, ordered by pinyin), and its end. */
    private static final int[] BOUNDS = {
        0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
        0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
        0xD4D1, 0xD7FA
    };
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                addRun(tokens, run);
                String source = String.valueOf(c);
                tokens.add(new Token(Token.PINYIN, source, initial(c)));
            } else {
                run.append(c);
            }
        }
        addRun(tokens, run);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
        if (run.length() > 0) {
            String text = run.toString();
            boolean latin = text.chars().allMatch(ch -> ch < 128);
            tokens.add(new Token(latin ? Token.LATIN : Token.UNKNOWN, text, text));
            run.setLength(0);
        }
    }

    private static String initial(char c) {
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length == 2) {
            int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            for (int i = 0; i < INITIALS.length(); i++) {
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    return String.valueOf(INITIALS.charAt(i));
                }
            }
        }
        return "#";
    }
}
